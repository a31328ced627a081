/*
 * Base sprite state: a current position and a target position, plus depth, active, visible and
 * selection flags and a lazily created property map. setPosition moves only the position, which
 * lets an animation travel while the target stays put. placeAt and moveTo set both at once, and
 * snapToTarget jumps the position to the target; getDistanceToTarget measures the gap. Subclasses
 * supply size, drawing and hit testing.
 */
package org.fenrenex.android.sprite;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.HashMap;
import java.util.Map;

import org.fenrenex.android.util.Tooltip;

public abstract class AbstractSprite implements Sprite
{
	private Tooltip owner;

	private final Point position = new Point();

	private final Point target = new Point();

	private int depth;

	private boolean active = true;

	private boolean visible = true;

	private boolean selected;

	private boolean highlighted;

	private int layer;

	private Map<String, Object> properties;

	/**
	 * Copies position, target, depth and the active flag only; visibility, selection, properties
	 * and owner stay as they are in this sprite.
	 */
	protected void copyFrom(AbstractSprite sprite)
	{
		position.set(sprite.position.x, sprite.position.y);
		target.set(sprite.target.x, sprite.target.y);
		depth = sprite.depth;
		active = sprite.active;
	}

	@Override
	public Point getPosition()
	{
		// Returns a copy, so changing the returned point does not move the sprite.
		return new Point(position.x, position.y);
	}

	@Override
	public Point getTarget()
	{
		return new Point(target.x, target.y);
	}

	public Point getCenter()
	{
		// Integer division: a 15-pixel-wide sprite at x=10 has its center at x=17.
		return new Point(position.x + getWidth() / 2, position.y + getHeight()
				/ 2);
	}

	public void snapToTarget()
	{
		position.set(target.x, target.y);
	}

	@Override
	public void setPosition(int x, int y)
	{
		position.set(x, y);
	}

	@Override
	public void placeAt(int x, int y)
	{
		// Sets both points, so the sprite is at rest and getDistanceToTarget returns 0.
		setPosition(x, y);
		target.set(x, y);
	}

	public void moveTo(Point newLocation)
	{
		placeAt(newLocation.x, newLocation.y);
	}

	@Override
	public boolean isSelected()
	{
		return selected;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	@Override
	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}

	@Override
	public int getDepth()
	{
		return depth;
	}

	public void setDepth(int depth)
	{
		this.depth = depth;
	}

	@Override
	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	@Override
	public boolean isShown()
	{
		// A sprite counts as shown only when it is both active and visible.
		return active && visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setProperty(String key, Object value)
	{
		// The map is created on first write, so sprites without properties carry no map.
		if (properties == null)
		{
			properties = new HashMap<String, Object>();
		}
		properties.put(key, value);
	}

	public Object getProperty(String key)
	{
		// With no property ever set, every key reads as null.
		if (properties == null)
			return null;

		return properties.get(key);
	}

	public void setTag(Object tag)
	{
		// The tag is the property under the key "DEF", so setProperty with that key replaces it.
		setProperty("DEF", tag);
	}

	@Override
	public Object getTag()
	{
		return getProperty("DEF");
	}

	@Override
	public String toString()
	{
		return "AbstractSprite[x=" + position.x + ",y=" + position.y + "]";
	}

	@Override
	public Tooltip getOwner()
	{
		return owner;
	}

	@Override
	public int getDistanceToTarget()
	{
		// Euclidean distance truncated to int: an offset of (3, 4) gives 5, and (1, 1) gives 1.
		return (int) PointF.length(position.x - target.x,
				position.y - target.y);
	}

	public int getLayer()
	{
		return layer;
	}
}
