/*
 * A text label sprite with an optional background drawable whose padding is honoured, an optional
 * second line of sub-text, and optional icons on the left and right. layout recomputes the cached
 * width and height whenever the text or sub-text changes. draw uses those cached sizes to place
 * the background, the icons and the centered text lines. A new label is hidden and fully opaque,
 * and clone makes a partial copy.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.fenrenex.android.sprite2.SpriteImage;

public class TextSprite extends AbstractSprite implements Cloneable
{
	private Drawable background;

	private final Rect padding = new Rect();

	private String text;

	private String subText;

	/**
	 * Cached by layout; protected so subclasses can read or adjust them.
	 */
	protected int width;

	protected int height;

	private SpriteImage leftIcon;

	private SpriteImage rightIcon;

	private int alpha;

	protected Paint paint;

	public TextSprite(Drawable backgroundDrawable)
	{
		background = backgroundDrawable;
		if (background != null)
		{
			// Fills the padding from the background; without a background the padding stays all
			// zero.
			background.getPadding(padding);
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(15);

		// Runs layout, so width and height are set from the start.
		setText("");

		alpha = 255;

		// New labels stay hidden until setVisible(true) is called.
		setVisible(false);
	}

	public Drawable getBackground()
	{
		return background;
	}

	public Rect getPadding()
	{
		return padding;
	}

	public void setTextSize(float size)
	{
		paint.setTextSize(size);
	}

	@Override
	public Object clone()
	{
		// The clone shares the same background Drawable instance. It copies the text, size, alpha
		// and paint settings, and through copyFrom the position, target, depth and active flag.
		// Sub-text, icons and visibility are not copied, so the clone starts hidden.
		TextSprite sprite = new TextSprite(background);
		sprite.text = text;
		sprite.width = width;
		sprite.height = height;
		sprite.alpha = alpha;
		sprite.paint.set(paint);
		sprite.copyFrom(this);
		return sprite;
	}

	public void setText(String text)
	{
		this.text = text;
		layout();
	}

	public void setSubText(String text)
	{
		subText = text;
		layout();
	}

	public void setLeftIcon(SpriteImage icon)
	{
		this.leftIcon = icon;
	}

	public void layout()
	{
		int iconHeight = Math.max(
				leftIcon == null ? 0 : leftIcon.getHeight(),
				rightIcon == null ? 0 : rightIcon.getHeight());

		int fontSpacing = (int) paint.getFontSpacing();

		// With font spacing 20 and a 32-pixel icon, the height before padding is 20 + max(20, 32)
		// = 52 with sub-text and max(20, 32) = 32 without.
		height = fontSpacing;
		int subWidth = 0;
		// The second line is given at least the icon height. subWidth holds the sub-text width,
		// used for the width calculation below.
		if (subText != null)
		{
			height += Math.max(fontSpacing, iconHeight);
			subWidth = (int) paint.measureText(subText);
		}
		height = Math.max(height, iconHeight);
		height += padding.top + padding.bottom;

		// Each icon adds its width plus a 2-pixel gap.
		int leftWidth = leftIcon == null ? 0 : leftIcon.getWidth() + 2;
		int rightWidth = rightIcon == null ? 0 : rightIcon.getWidth() + 2;

		// The width is the larger of the main line (text plus icons) and the sub-text line, each
		// with horizontal padding added. Text 100, left icon 24 and padding 8 on each side give
		// 142, which beats sub-text 120 + 16 = 136.
		width = Math.max((int) paint.measureText(text) + leftWidth + rightWidth
				+ padding.left + padding.right, subWidth + padding.left
				+ padding.right);
	}

	@Override
	public boolean contains(int x, int y)
	{
		Point pos = getPosition();
		int xoff = x - pos.x;
		int yoff = y - pos.y;
		// Half-open box that starts at the position and uses the cached layout size.
		return xoff >= 0 && yoff >= 0 && xoff < width && yoff < height;
	}

	@Override
	public void draw(Canvas canvas)
	{
		Point pos = getPosition();

		paint.setAlpha(alpha);

		if (background != null)
		{
			background.setBounds(pos.x, pos.y, pos.x + width, pos.y + height);
			background.setAlpha(alpha);
			background.draw(canvas);
		}

		int textLeft = pos.x + padding.left;
		int textWidth = width - padding.left - padding.right;

		int fontSpacing = (int) paint.getFontSpacing();
		int textHeight = subText == null ? fontSpacing : fontSpacing * 2;

		int iconHeight = 0;
		if (leftIcon != null)
		{
			int iconLeft = pos.x + padding.left;
			// The icon sits 2 pixels above the padded top, and an icon taller than the font
			// spacing is raised by half the excess: 32 against 20 raises it by 6.
			int iconTop = pos.y + padding.top - 2;
			iconHeight = leftIcon.getHeight();
			if (iconHeight > fontSpacing)
			{
				iconTop -= (iconHeight - fontSpacing) / 2;
			}

			int iconWidth = leftIcon.getWidth() + 2;
			textLeft += iconWidth;
			textWidth -= iconWidth;
			leftIcon.paint(canvas, iconLeft, iconTop, alpha);
		}
		if (rightIcon != null)
		{
			int iconWidth = rightIcon.getWidth();
			int iconLeft = pos.x + width - padding.right - iconWidth;
			int iconTop = pos.y + padding.top - 2;
			textWidth -= iconWidth + 2;
			rightIcon.paint(canvas, iconLeft, iconTop, alpha);
			iconHeight = Math.max(iconHeight, rightIcon.getHeight());
		}

		// Text is centered only when there are icons on both sides or on neither; with one icon it
		// starts right after that icon.
		if (leftIcon == null && rightIcon == null || leftIcon != null
				&& rightIcon != null)
		{
			textLeft += (textWidth - paint.measureText(text)) / 2;
		}
		// ascent is negative, so subtracting it moves the baseline down from the top of the
		// vertically centered text block.
		int textTop = pos.y
				+ (height - textHeight)
				/ 2
				- (int) paint.ascent();

		// shift the text down a little when an icon is shown
		float density = canvas.getDensity() / 160;

		// density comes from integer division of the canvas density by 160, so 320 gives a shift
		// of 8 pixels and 240 gives 4.
		float textShift = leftIcon != null || rightIcon != null ? 4 * density : 0;

		canvas.drawText(text, textLeft, textTop + textShift, paint);
		if (subText != null)
		{
			// The sub-text is centered across the full width, ignoring padding and icons.
			int subLeft = pos.x
					+ (width - (int) paint.measureText(subText)) / 2;
			// The sub-text baseline sits one line below the main baseline, or one icon height if
			// that is taller, plus 2 density units; it does not include the icon shift.
			int subTop = (int) (textTop + Math.max(fontSpacing, iconHeight)
					+ 2 * density);
			canvas.drawText(subText, subLeft, subTop, paint);
		}
	}

	@Override
	public int getHeight()
	{
		return height;
	}

	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}

}
