/*
 * Option source for a game with one fixed variant: it offers no selectable options, and
 * applyOptions and validateOptions do nothing. createOptions builds a SingleVariantOptions
 * carrying the variant and its seat count, or, when an options class was given, a new instance of
 * that class with the variant set.
 */
package org.fenrenex.game.option;

import java.util.Collections;
import java.util.List;

import org.fenrenex.game.Identified;
import org.fenrenex.game.Variant;

public class SingleVariantOptionSource<V extends Enum<V> & Variant & Identified> implements OptionSource {

	private final V variant;

	private Class<? extends VariantOptions> variantOptionsClass;

	public SingleVariantOptionSource(V variant) {
		this(variant, null);
	}

	public SingleVariantOptionSource(V variant, Class<? extends VariantOptions> variantOptionsClass) {
		this.variant = variant;
		this.variantOptionsClass = variantOptionsClass;
	}

	@Override
	public Options createOptions() {
		if (variantOptionsClass == null) {
			// The seat count comes from the variant, matching
			// VariantOptions.getSeatCount.
			return new SingleVariantOptions(variant.getSeatCount(), variant);
		} else {
			try {
				// Needs an accessible no-argument constructor; reflection failures are rethrown as
				// RuntimeException.
				VariantOptions options = variantOptionsClass.newInstance();
				options.setVariant(variant);
				return options;
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * No selectable options.
	 */
	@Override
	public List<Named> getOptionList() {
		return Collections.emptyList();
	}

	@Override
	public void applyOptions(Options options) {

	}

	@Override
	public void validateOptions(Options options) throws UnsupportedOptionCombination {

	}
}
