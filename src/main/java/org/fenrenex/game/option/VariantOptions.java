/*
 * Game options for a variant drawn from the enum V; the variant supplies the seat count, the id
 * and the description. A new instance has no variant, and getSeatCount and getVariantId
 * dereference it, so setVariant must be called first. equals and hashCode add the variant to the
 * inherited extras and seat-count checks. Two instances with the same variant but different stored
 * seatCount values are therefore unequal, even though both report the same getSeatCount.
 */
package org.fenrenex.game.option;

import org.fenrenex.game.Identified;
import org.fenrenex.game.Variant;

/**
 * Generisk spelvariantoption.
 */
public class VariantOptions<V extends Enum<V> & Variant & Identified> extends GameOptionsImpl {
    private static final long serialVersionUID = -7783469328022863353L;

    private V variant;

    public VariantOptions() {
    }

    @Override
    public int getSeatCount() {
        // The seat count comes from the variant, not from the inherited seatCount field;
        // setSeatCount does not change this result.
        return variant.getSeatCount();
    }

    public V getVariant() {
        return variant;
    }

    public void setVariant(V variant) {
        this.variant = variant;
    }

    @Override
    public long getVariantId() {
        return variant.getId();
    }

    @Override
    public String toString() {
        // A null variant prints as "null" here and in describe.
        return "GameOptions[variant=" + variant + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((variant == null) ? 0 : variant.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VariantOptions<?> other = (VariantOptions<?>) obj;
        if (variant == null) {
            if (other.variant != null) {
                return false;
            }
        } else if (!variant.equals(other.variant)) {
            return false;
        }
        return true;
    }

    @Override
    public String describe() {
        return String.valueOf(variant);
    }
}
