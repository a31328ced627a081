package org.fenrenex.game.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.game.action.ActionKey;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.util.matcher.ValueMatcher;

/**
 * Registry mapping names to action factories.
 * <p>
 * Each name also has a matcher, which determines the options the factory is
 * suitable for, and an enabled flag.
 */
public class OptionRegistry<Model extends GameModel<?, ?, ?>> {
	/**
	 * Keyed by name; registering an existing name again replaces the factory, matcher and flag
	 * together.
	 */
	private final Map<String, ActionFactory<Model>> factories = new HashMap<>();

	/**
	 * Insertion order here defines the order of getAvailableNames and so which name firstEnabled
	 * picks.
	 */
	private final Map<String, ValueMatcher<GameOptions>> filters = new LinkedHashMap<>();

	private final Map<String, Boolean> enabled = new HashMap<>();

	public void register(String name, ValueMatcher<GameOptions> matcher,
			ActionFactory<Model> factory, boolean enabled) {
		this.factories.put(name, factory);
		this.filters.put(name, matcher);
		this.enabled.put(name, enabled);
	}

	/**
	 * Finds an action handler for an action key.
	 * 
	 * @param key Key to define Action
	 * @return Returns the fitting factory
	 */
	public ActionFactory<Model> getHandler(ActionKey key) {
		// Only NameKey is supported; any other ActionKey throws ClassCastException. An unknown
		// name returns null.
		NameKey nameKey = (NameKey) key;
		return factories.get(nameKey.getName());
	}

	/**
	 * Gets all names whose entry's matcher accepts the options
	 * 
	 * @param options Rules for the game
	 * @return List of matching names
	 */
	public List<String> getAvailableNames(GameOptions options) {
		List<String> result = new ArrayList<>();
		for (Map.Entry<String, ValueMatcher<GameOptions>> filter : filters
				.entrySet()) {
			ValueMatcher<GameOptions> matcher = filter.getValue();
			// A null matcher accepts every option set.
			if (matcher == null || matcher.matches(options)) {
				result.add(filter.getKey());
			}
		}
		return result;
	}

	/**
	 * @return true, if the action handler for name is enabled
	 */
	private boolean isEnabled(String name) {
		// Every name in the filters map was registered with a flag, so the unboxing finds a value
		// for any available name.
		return enabled.get(name).booleanValue();
	}

	/**
	 * @return the first enabled name for options, may be null
	 */
	public String firstEnabled(GameOptions options) {
		// Returns the earliest registered name that both matches and is enabled.
		for (String name : getAvailableNames(options)) {
			if (isEnabled(name)) {
				return name;
			}
		}
		return null;
	}

}
