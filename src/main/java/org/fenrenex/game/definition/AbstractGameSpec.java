package org.fenrenex.game.definition;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.IdBits;
import org.fenrenex.game.Variant;
import org.fenrenex.game.option.OptionSource;
import org.fenrenex.game.option.SingleVariantOptionSource;
import org.fenrenex.game.option.SingleVariantOptions;
import org.fenrenex.game.option.VariantOptionSource;
import org.fenrenex.game.option.VariantOptions;
import org.fenrenex.util.SoftwareVersion;

/**
 * Game spec whose variants are constants of an enum. The game id and the java
 * package are taken from the default variant.
 */
public abstract class AbstractGameSpec<E extends Enum<E>> implements GameSpec {
	private final String name;

	private final SoftwareVersion version;

	private final long id;

	private final Class<? extends VariantOptions> optionsClass;

	private final Variant defaultVariant;

	private final Class<E> variantClass;

	private final EnumSet<E> variants;

	/**
	 * @param name
	 *            game name
	 * @param version
	 *            software version
	 * @param optionsClass
	 *            options class, null or {@link SingleVariantOptions} for a
	 *            single fixed variant
	 * @param defaultVariant
	 *            default variant
	 * @param variants
	 *            supported variants, at least one
	 */
	public AbstractGameSpec(String name, SoftwareVersion version,
			Class<? extends VariantOptions> optionsClass, Variant defaultVariant, E... variants) {
		// At least one variant is needed, since the option source and the fallback default use the
		// first one.
		if (variants.length == 0) {
			throw new RuntimeException("missing variants");
		} else {
			this.name = name;
			this.version = version;
			this.defaultVariant = defaultVariant == null ? (Variant) variants[0] : defaultVariant;
			// The game id is the default variant id with its low 32 bits cleared.
			this.id = IdBits.clearLowInt(this.defaultVariant.getId());
			this.optionsClass = optionsClass;
			// The enum class comes from the default variant, so every variant passed must be a
			// constant of that enum.
			this.variantClass = (Class<E>) this.defaultVariant.getClass();
			// The EnumSet keeps variants in declaration order and drops duplicates.
			this.variants = EnumSet.noneOf(variantClass);
			for (int i = 0; i < variants.length; i++) {
				this.variants.add(variants[i]);
			}
		}
	}

	@Override
	public GameDescriptor createDescriptor() {
		// The java package is taken from the variant enum class.
		return new GameDescriptor(name, variantClass.getPackage().getName(), version, id,
				(Set) this.variants);
	}

	@Override
	public OptionSource createOptions() {
		if (optionsClass == null || (Class<?>) optionsClass == SingleVariantOptions.class) {
			// With no options class, the first variant in enum declaration order is used, not the
			// default variant.
			Enum fixedVariant = variants.iterator().next();
			return new SingleVariantOptionSource(fixedVariant);
		} else {
            // A single supported variant needs no choice, so only the default is offered.
            if (variants.size() == 1) {
				return new SingleVariantOptionSource((Enum) defaultVariant, optionsClass);
			} else {
				// With several variants, the list follows the enum declaration order.
				List list = new ArrayList<E>();
				list.addAll(variants);
				return new VariantOptionSource(optionsClass, list, (Enum) defaultVariant);
			}
		}
	}
}
