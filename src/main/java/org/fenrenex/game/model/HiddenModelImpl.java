/*
 * Serializable HiddenModel storing one RandomGenerator as a serialized field; it stays null until
 * setRandomGenerator is called, and toString prints it.
 */
package org.fenrenex.game.model;

import java.io.Serializable;

import org.fenrenex.util.RandomGenerator;

public class HiddenModelImpl implements Serializable, HiddenModel
{
	private static final long serialVersionUID = 7445622290817747223L;

	private RandomGenerator randomGenerator;

	@Override
	public void setRandomGenerator(RandomGenerator randomGenerator) {
		this.randomGenerator = randomGenerator;
	}

	@Override
	public RandomGenerator getRandomGenerator() {
		return randomGenerator;
	}
	
	@Override
	public String toString()
	{
		return "HiddenModelImpl[randomGenerator=" + randomGenerator + "]";
	}	
	
}
