package org.fenrenex.game.controller.server;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.HiddenModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.json.value.LongConverter;

/**
 * Seeds for a game: one for the pseudo-seat of the table and one for each seat.
 * <p>
 * Entry 0 is the pseudo-seat of the table, entry 1 is seat 0 and so on.
 */
public class GameSeed implements Serializable {

	/**
	 * Shared by every GameSeed(int) call and created on first use there when still null.
	 */
	private static Random random;
	
	/**
	 * Replaces the generator used by GameSeed(int); passing null makes the next such call create a
	 * fresh SHA1PRNG.
	 */
	public static final void setRandom(Random random) {
		GameSeed.random = random;
	}
	
	private static final long serialVersionUID = -6514848349463672894L;
	
	private long[] seeds;

	/**
	 * Reads back the initial seeds the models were built with, in the same layout: 4 seats give 5
	 * entries, table first.
	 */
	public static GameSeed fromModel(GameModel<?, ?, ?> model) {
		HiddenModel hidden = model.getHiddenModel();
		int seatCount = model.getPrivateModelCount();
		long[] seeds = new long[1 + seatCount];
		seeds[0] = hidden.getRandomGenerator().getInitialSeed();
		for(int i = 0; i<seatCount; i++) {
			PrivateModel seatModel = model.getPrivateModel(i);
			seeds[i + 1] = seatModel.getRandomGenerator().getInitialSeed();
		}
		return new GameSeed(seeds);
	}

	/**
	 * Initialize with seeds for all seats
	 */
	public GameSeed(long[] genSeeds) {
		// The seeds are copied, so later changes to the caller's array do not change this seed.
		seeds = new long[genSeeds.length];
		for (int i=0; i<genSeeds.length; i++)
			seeds[i] = genSeeds[i];
	}
	
	/**
	 * Reads a comma-separated list as written by toString, e.g. "5,-3,7"; entries with "0x" are
	 * hex. Spaces are not trimmed, so "5, -3" throws NumberFormatException.
	 */
	public GameSeed(String s) {
		String[] seedTexts = s.split(",");
		seeds = new long[seedTexts.length];
		for (int i=0; i<seeds.length; i++) {
			String seedText = seedTexts[i];
			if (seedText.startsWith("0x"))
				seeds[i] = LongConverter.parseHex(seedText.substring(2));
			else
				seeds[i] = parseSeed(seedTexts[i]);
		}
	}

	private long parseSeed(String s) {
		if (s.startsWith("0x")) 
			return parseHexSeed(s.substring(2));
		else
			return Long.parseLong(s);
	}

	private long parseHexSeed(String s) {
		s = "000000000000000" + s;
		int start = s.length() - 8;
		String lowHalf = s.substring(start);
		String highHalf = s.substring(start - 8, start);
		return Long.parseLong(lowHalf, 16) + (Long.parseLong(highHalf, 16) << 32);
	}

	/**
	 * Generate seeds for 1 pseudo-seat and "count" real seats
	 */
	public GameSeed(int count) {
		if (random == null) {
			try {
				// Seeded from the platform's entropy source before first use; the generator is then
				// kept for every later call.
				random = SecureRandom.getInstance("SHA1PRNG");
				((SecureRandom) random).setSeed(SecureRandom.getSeed(20));
			} catch (NoSuchAlgorithmException e) {
				// Thrown only if the platform offers no SHA1PRNG.
				throw new RuntimeException(e);
			}
		}
		// One extra entry for the table's pseudo-seat: count 4 gives 5 seeds.
		seeds = new long[count + 1];
		for (int i=0; i<seeds.length; i++)
			seeds[i] = random.nextLong();
	}
	
	/**
	 * Leaves seeds null: toString then returns "", and both getters throw NullPointerException.
	 */
	public GameSeed() {
	}

	/**
	 * @return the seed for the pseudo-seat which is responsible for the table.
	 */
	public long getInitialSeed() {
		return seeds[0];
	}

	/**
	 * @return the seed for the player at the given seat.
	 */
	public long getSeed(int seatIndex) {
		// Seat 0 is entry 1; an index outside 0..seatCount-1 throws
		// ArrayIndexOutOfBoundsException.
		return seeds[1 + seatIndex];
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(seeds);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a GameSeed.
		if (getClass() != obj.getClass())
			return false;
		GameSeed other = (GameSeed) obj;
		if (!Arrays.equals(seeds, other.seeds))
			return false;
		return true;
	}

	/**
	 * Decimal values joined by commas, which GameSeed(String) reads back to an equal seed.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (seeds == null)
			return "";
		boolean first = true;
		for (long seed: seeds) {
			if (first) {
				first = false;
			} else {
				builder.append(',');
			}
			builder.append(seed);
		}
		return builder.toString();
	}
}
