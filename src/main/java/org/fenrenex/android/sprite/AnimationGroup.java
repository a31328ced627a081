/*
 * Runs several animations as one: drawing draws each child in insertion order, and the group is
 * finished only once every child is finished.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class AnimationGroup implements Animation2
{
	public List<Animation2> animations = new ArrayList<Animation2>();

	public void add(Animation2 animation)
	{
		animations.add(animation);
	}

	@Override
	public boolean isFinished(long now)
	{
		// Starting from true makes an empty group finished at once; &= calls isFinished on every
		// child with no short-circuit, which matters for children that act inside isFinished, such
		// as CardFadeMove clearing its fade.
		boolean result = true;
		for (Animation2 animation : animations)
		{
			result &= animation.isFinished(now);
		}
		return result;
	}

	@Override
	public void draw(Canvas canvas, long now)
	{
		// Finished children are still drawn on every frame.
		for (Animation2 animation : animations)
		{
			animation.draw(canvas, now);
		}
	}

}
