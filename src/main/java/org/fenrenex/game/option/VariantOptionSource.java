/*
 * Option source whose one selectable option picks a variant from a fixed list and defaults to the
 * variant given at construction. createOptions builds the options class reflectively with that
 * default variant. applyOptions writes the option's current choice into the given options, and
 * validateOptions writes the options' variant back into the option.
 */
package org.fenrenex.game.option;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.game.Identified;
import org.fenrenex.game.Variant;

public class VariantOptionSource<V extends Enum<V> & Variant & Identified> implements OptionSource {

	private final Class<? extends VariantOptions<V>> optionsClass;

	private final V variant;

	private final ChoiceOption<V> variantOption;

	public VariantOptionSource(Class<? extends VariantOptions<V>> optionsClass, List<V> choices, V variant) {
		this.optionsClass = optionsClass;
		this.variant = variant;
		// The key and name strings and the choice list are copied into the ListOption; the default
		// need not be among the choices.
		variantOption = new ListOption<>("basic", "variant", choices, variant);
	}

	@Override
	public Options createOptions() {
		try {
			VariantOptions<V> options = optionsClass.newInstance();
			options.setVariant(variant);
			return options;
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Named> getOptionList() {
		List<Named> list = new ArrayList<>();
		list.add(variantOption);
		return list;
	}

	@Override
	public void applyOptions(Options options) {
		VariantOptions<V> variantOptions = (VariantOptions) options;
		variantOptions.setVariant(variantOption.getValue());
	}

	@Override
	public void validateOptions(Options options) throws UnsupportedOptionCombination {
		VariantOptions<V> variantOptions = (VariantOptions) options;
		// ListOption.setValue replaces an unlisted variant with the default or first choice and
		// notifies listeners; nothing here throws UnsupportedOptionCombination.
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Enum<?> selected = variantOptions.getVariant();
		((ChoiceOption) variantOption).setValue(selected);
	}
}
