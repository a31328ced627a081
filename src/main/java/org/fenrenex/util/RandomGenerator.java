/*
 * Keeps two sync points beside the working seed. advanceMajor steps the major point and restarts
 * the minor point from it, and advanceMinor steps the minor point. Both reset the seed, so draws
 * after an advance depend only on the initial seed and the sequence of advances.
 */
package org.fenrenex.util;

import java.io.Serializable;

/**
 * Seeded linear congruential generator that can be resynchronized at minor and
 * major points.
 */
public class RandomGenerator implements Serializable {

    /**
     * Generated serial UID
     */
    private static final long serialVersionUID = 602900105030457338L;

    private long initialSeed;

    private long lastMinorSync;

    private long lastMajorSync;

    private long seed;

    public RandomGenerator() {
        this(System.currentTimeMillis());
    }

    public RandomGenerator(long initialSeed) {
        super();
        setInitialSeed(initialSeed);
    }

    public long getInitialSeed() {
        return initialSeed;
    }

    /**
     * Resets both sync points and the working seed, discarding all earlier advances.
     */
    public void setInitialSeed(long initialSeed) {
        this.initialSeed = initialSeed;
        lastMinorSync = initialSeed;
        lastMajorSync = initialSeed;
        this.seed = initialSeed;
    }

    public synchronized void advanceMinor() {
        lastMinorSync = lastMinorSync * 13;
        seed = lastMinorSync;
    }

    /**
     * From initial seed 1, advanceMinor twice gives seeds 13 and 169; advanceMajor then gives 17,
     * and a further advanceMinor gives 221.
     */
    public synchronized void advanceMajor() {
        lastMajorSync = lastMajorSync * 17;
        lastMinorSync = lastMajorSync;
        seed = lastMajorSync;
    }

    protected synchronized int next(int bits) {
        // Uses java.util.Random's multiplier and increment on a 48-bit state and returns the
        // requested number of top bits.
        seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        return (int) (seed >>> (48 - bits));
    }

    public int nextInt(int n) {
        if (n <= 0)
            throw new IllegalArgumentException("n must be positive");

        if ((n & -n) == n)  // i.e., n is a power of 2
            return (int) ((n * (long) next(31)) >> 31);

        int bits, val;
        do {
            bits = next(31);
            val = bits % n;
        } while (bits - val + (n - 1) < 0);
        return val;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("RandomGenerator[initial=");
        b.append(Long.toHexString(initialSeed));
        b.append(",minor=");
        b.append(Long.toHexString(lastMinorSync));
        b.append(",major=");
        b.append(Long.toHexString(lastMajorSync));
        b.append(",seed=");
        b.append(Long.toHexString(seed));
        return b.toString();
    }
}
