/*
 * Describes one rating type: its type id, variant and rating names, initial rating and value,
 * flags, display format, options text and minimum match count. toString and parse convert it to
 * and from a pipe-separated line. The field order is type id, variant, rating name, initial
 * rating, initial value, comma-separated flags, minimum matches, options and format, and parse
 * depends on exactly this order.
 */
package org.fenrenex.game.rating;

import java.io.Serializable;
import java.util.EnumSet;

import org.fenrenex.game.IdBits;
import org.fenrenex.util.EnumUtil;

/**
 * Beskrivning på en rating i formatet:
 * 
 * &lt;ratingtyp-id&gt;|&lt;variantnamn&gt;|&lt;ratingnamn&gt;|&lt;initial rating&gt;|&lt;initial value&gt;|&lt;flaggor&gt;|&lt;minsta antal&gt;|&lt;options&gt;|&lt;format&gt;
 * 
 * Formatsträngen avser hur en individuell rating ska formateras.
 */
public class RatingDescriptor implements Serializable {

	private static final long serialVersionUID = 3932120255742102367L;

	/** Ratingtypens id */
	private long ratingTypeId;

	/** Variantens namn */
	private String variantName;

	/** Ratingens namn */
	private String ratingName;

	/** Initial rating */
	private long initialRating;

	/** Initialt värde */
	private long initialValue;

	/** Flaggor som styr hur ratingen ska skötas */
	private EnumSet<Flag> flags;

	/** Formatering av ratingen, se {@link String#format(String, Object...)} */
	private String format;

	/** Eventuella specialoptioner */
	private String options;

	/** Minimum number of games or matches until the rating becomes stable */
	private int minimumMatches;

	public RatingDescriptor(long ratingTypeId, String variantName, String ratingName, long initialRating,
			long initialValue, EnumSet<Flag> flags, String format, String options, int minimumMatches) {
		this.ratingTypeId = ratingTypeId;
		this.variantName = variantName;
		this.ratingName = ratingName;
		this.initialRating = initialRating;
		this.initialValue = initialValue;
		// A null flag set becomes an empty EnumSet, so hasFlag can be called; the no-argument
		// constructor below leaves flags null.
		this.flags = flags == null ? EnumSet.noneOf(Flag.class) : flags;
		this.format = format;
		this.options = options;
		this.minimumMatches = minimumMatches;
	}

	public RatingDescriptor() {
	}

	public long getRatingTypeId() {
		return ratingTypeId;
	}

	public long getRatingKey() {
		return IdBits.clearLowWord(ratingTypeId);
	}

	public String getVariantName() {
		return variantName;
	}

	public String getRatingName() {
		return ratingName;
	}

	public long getInitialRating() {
		return initialRating;
	}

	public long getInitialValue() {
		return initialValue;
	}

	/**
	 * Returns the stored set itself, so changes to it change this descriptor.
	 */
	public EnumSet<Flag> getFlags() {
		return flags;
	}

	public boolean hasFlag(Flag flag) {
		return flags.contains(flag);
	}

	public String getFormat() {
		return format;
	}

	public String getOptions() {
		return options;
	}

	public void setVariantName(String variantName) {
		this.variantName = variantName;
	}

	public void setRatingName(String ratingName) {
		this.ratingName = ratingName;
	}

	public void setInitialRating(long initialRating) {
		this.initialRating = initialRating;
	}

	public void setInitialValue(long initialValue) {
		this.initialValue = initialValue;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	@Override
	public String toString() {
		// A null options or format value is written as the text "null", and parse reads that back
		// as the string, not as null.
		return getRatingTypeId() + "|" + getVariantName() + "|" + getRatingName() + "|" + getInitialRating() + "|"
				+ getInitialValue() + "|" + EnumUtil.toDelimitedString(Flag.class, getFlags(), ",") + "|"
				+ minimumMatches + "|" + getOptions() + "|" + getFormat();
	}

	public int getMinimumMatches() {
		return minimumMatches;
	}

	public static RatingDescriptor parse(String string) {
		// The pipe is escaped because split takes a regex. split also drops trailing empty fields,
		// so an empty format at the end leaves fewer than nine elements and array[8] throws
		// ArrayIndexOutOfBoundsException.
		String[] array = string.split("\\|");
		// A malformed number throws NumberFormatException.
		long ratingTypeId = Long.parseLong(array[0]);
		String variantName = array[1];
		String ratingName = array[2];
		long initialRating = Long.parseLong(array[3]);
		long initialValue = Long.parseLong(array[4]);
		EnumSet<Flag> flags = EnumUtil.parseEnumSet(Flag.class, array[5], ",");
		int minimumMatches = Integer.parseInt(array[6]);
		String options = array[7];
		String format = array[8];
		// The constructor takes format before options, the reverse of their order in the text.
		return new RatingDescriptor(ratingTypeId, variantName, ratingName, initialRating, initialValue, flags, format,
				options, minimumMatches);
	}

	/** Flaggor för ratingen */
	public enum Flag {

		RATING_ASCENDING,

		VALUE_ASCENDING,

		/**
		 * Set by MonotonicRatingSystem.
		 */
		MONOTONIC,

		POSITIVE;

	};
}
