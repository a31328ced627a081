package org.fenrenex.game.definition;

import java.util.List;

import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.Variant;
import org.fenrenex.game.control.OptionRegistry;
import org.fenrenex.game.controller.session.ControllerFactory;
import org.fenrenex.game.option.OptionSource;
import org.fenrenex.game.rating.RatingRule;

/**
 * Specification of a game type: its descriptor, options and the factories
 * for its parts.
 */
public interface GameSpec {

	/**
	 * @param variant
	 *            variant to get the rating rules for
	 * @param isMatch
	 *            whether the rules are for a match
	 * @return rating rules
	 */
	List<RatingRule> getRatings(Variant variant, boolean isMatch);

	GameDescriptor createDescriptor();

	OptionSource createOptions();

	GameFactory<?, ?> getFactory();

	ControllerFactory getControllerFactory();

	OptionRegistry<?> getUiFactory();

}
