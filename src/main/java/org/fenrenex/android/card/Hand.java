package org.fenrenex.android.card;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.fenrenex.android.sprite.AnimationGroup;
import org.fenrenex.android.sprite.MoveAnimation;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.sprite.TextSprite;
import org.fenrenex.android.sprite.TextSprite2;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardMapping;
import org.fenrenex.card.CardRef;
import org.fenrenex.card.Cards;
import org.fenrenex.card.NameCount;

/**
 * The cards of one hand as shown on the card table.
 */
public class Hand implements CardContainer {
	public enum Orientation {
		HORIZONTAL, VERTICAL, STACK
	}

	private boolean centered;
	
	private final Rect bounds = new Rect();

	private int viewWidth;

	private int viewHeight;

	private final NameCount handId;

	private final SpriteManager animator;

	private final Drawable frame;

	private TextSprite nameLabel;

	private int minY;

	private Orientation orientation;

	/** All cards in the hand */
	private final Cards cards;

	private int spacing;

	private CardRenderer cardSize;

	private final List<CardSprite> sprites;

	private final List<CardLocation> locations;

	private final CardMapping sorter;

	private int gravity;

	private final TextSprite2  labelRenderer;
	
	private Tooltip tooltip;
	
	private static final Rect tmpBounds = new Rect();

	public Tooltip getTooltip() {
		return tooltip;
	}

	public Hand(NameCount handId, Resources resources, SpriteManager animator, Drawable frame, Orientation orientation) {
		this.handId = handId;
		this.animator = animator;
		this.frame = frame;
		this.orientation = orientation;
		this.cards = new Cards();
		this.sprites = new ArrayList<CardSprite>();
		this.locations = new ArrayList<CardLocation>();
		this.sorter = new CardMapping();
		this.spacing = 100;
		this.gravity = Gravity.BOTTOM;
		
		this.labelRenderer = new TextSprite2(resources.getDisplayMetrics().densityDpi, Paint.Align.CENTER);
		labelRenderer.setDepth(Integer.MAX_VALUE);
		labelRenderer.setActive(false);
		animator.addSprite(labelRenderer);
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setName(String name) {
		getNameLabel(); // force creation
		nameLabel.setSubText(name);
		
		updateNameLabel();
	}
	
	public TextSprite getNameLabel() {
		if (nameLabel == null) {
			nameLabel = new TextSprite(frame);
			nameLabel.setDepth(1000);
			animator.addSprite(nameLabel);
		}
		return nameLabel;
	}

	public void setCardSize(CardRenderer cardSize) {
		this.cardSize = cardSize;
	}
	
	public void layout(int left, int top, int right, int bottom, int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		
		labelRenderer.setTextSize(Math.min(viewHeight/10, viewWidth/20));
		
		bounds.set(left, top, right, bottom);

		refresh();
	}

	/**
	 * Refresh the position of the hand on the screen.
	 */
	public void refresh() {
		ensureSprites();
		placeCards(computePositions());
		updateNameLabel();
		updateNameLabelPosition();
	}

	public void updateNameLabel() {
		if (nameLabel != null) {
			nameLabel.layout();
			Point namePos = computeNamePosition();
			nameLabel.placeAt(namePos.x, namePos.y);
		}		
	}

	private Point computeNamePosition() {
		final int LABEL_BORDER = 2;
		final int nameWidth = nameLabel.getWidth();
		
		// Position label horizontally
		int x;
		if (centered) {
			// The name label ends just left of the middle card, with a border of 2 between label
			// and card.
			x = (bounds.left + bounds.right) / 2 - nameWidth - cardSize.getScaledWidth() / 2 - LABEL_BORDER;
		} else {
			// The label is centred on the bounds but kept at least 2 from the left edge; the next
			// check pulls it back inside the right edge.
			x = Math.max((bounds.left + bounds.right - nameWidth) / 2, LABEL_BORDER);
			if (x + nameWidth > viewWidth - LABEL_BORDER) {
				x = viewWidth - LABEL_BORDER - nameWidth;
			}
		}

		// Position label vertically
		final int y;
		if (gravity == Gravity.BOTTOM) {
			y = bounds.bottom - nameLabel.getHeight() - cardSize.getScaledHeight()
					/ 16;
		} else if (gravity == Gravity.TOP) {
			int top = Math.max(0, bounds.top);
			y = top + cardSize.getScaledHeight() / 16;
		} else {
			y = bounds.top + (bounds.bottom - bounds.top - nameLabel.getHeight()) / 2;
		}
		// The label never goes above minY, whatever the gravity.
		final int adjustedY = Math.max(minY, y);

		return new Point(x, adjustedY);
	}

	public void updateNameLabelPosition() {
		int w=labelRenderer.getTextWidth();
		int h=labelRenderer.getLineHeight();
		int x=bounds.left + bounds.width()/2;
		int y=bounds.top + bounds.height()/2;
		// Keep the label inside the view
		y=Math.max(minY+h/2, y);
		x=Math.max(w/2, x);
		x=Math.min(viewWidth - w/2, x);
		y=Math.max(h/2, y);
		y=Math.min(viewHeight - h/2, y);
		labelRenderer.placeAt(x, y);
	}

	/**
	 * Update the sprites with their new card and position.
	 * 
	 * @param positions
	 *            The new target position of the cards.
	 * 
	 */
	void placeCards(List<Point> positions) {
		// Show sprites for all cards in the hand
		for (int i = 0; i < positions.size(); i++) {
			CardSprite sprite = sprites.get(i);
			sprite.setCard(cards.getCard(i));
			sprite.setTag(locations.get(i));
			sprite.setActive(true);
			// Set depth
			sprite.setDepth(spacing + sorter.positionOf(i));
			Point p = positions.get(i);
			sprite.placeAt(p.x, p.y);
		}

		// Hide sprites without card
		for (int i = positions.size(); i < sprites.size(); i++) {
			CardSprite sprite = sprites.get(i);
			sprite.setActive(false);
		}
	}

	@Override
	public int getCardOffset(int position) {
		return spacing + sorter.positionOf(position);
	}
	
	/**
	 * Sprites move from where they are now to the given positions; placeCards runs again when the
	 * group ends, so the final places are exact even if a move was skipped or cut short.
	 */
	private void animateCards(List<Point> positions, int duration, int offset,
			final Runnable action) {
		final AnimationGroup group = new AnimationGroup();

		final int n = positions.size();

		// Show sprites for all cards in the hand
		for (int i = 0; i < n; i++) {
			CardSprite sprite = sprites.get(i);
			sprite.setCard(cards.getCard(i));
			sprite.setTag(locations.get(i));
			sprite.setActive(true);
			
			// Add movement to group animation
			final Point oldPos = sprite.getPosition();
			final Point newPos = positions.get(i);
			// Only cards whose place changes get a MoveAnimation.
			if (!newPos.equals(oldPos)) {
				MoveAnimation animation = new MoveAnimation(sprite, oldPos,
						newPos, duration);
				group.add(animation);
			}
		}

		// Hide sprites without card
		for (int i = n; i < sprites.size(); i++) {
			CardSprite sprite = sprites.get(i);
			sprite.setActive(false);
		}

		animator.schedule(group, new Runnable() {
			@Override
			public void run() {
				placeCards(positions);

				if (action != null) {
					action.run();
				}
			}
		}, offset);
	}

	/**
	 * Positions are built in display order, and each card index is then mapped through the sorter;
	 * the sort must happen before positionOf is read.
	 */
	private List<Point> computePositions() {
		Point[] p;
		
		switch (orientation) {
		case HORIZONTAL:
			p = horizontalPositions();
			break;
			
		case VERTICAL:
			p = verticalPositions();
			break;

		case STACK:
			p = stackPositions();
			break;

		default:
			throw new RuntimeException(String.valueOf(orientation));
		}

		List<Point> result = new ArrayList<Point>(p.length);
		// Sorting here keeps the sorter in step with the current cards before any lookup.
		sorter.sort(cards);
		
		for (int i = 0; i < p.length; i++) {
			result.add(p[sorter.positionOf(i)]);
		}
		return result;
	}

	private Point[] horizontalPositions() {
		return spreadPositions(cardSize, cards, bounds, getMaxSpacing(cardSize.getScaledWidth()));
	}

	/**
	 * Helper method to compute card positions spread horizontally within the bounds.
	 * 
	 * @param maxSpacing
	 *            The maximum gap between two neighbouring cards.
	 * @return An array of card positions
	 */
	static synchronized public Point[] spreadPositions(CardRenderer cardStyle,
			Cards cards, Rect bounds, int maxSpacing) {
		final int n = cards.size();
		final Point[] result = new Point[n];

		final int cardWidth = cardStyle.getScaledWidth();
		final int cardHeight = cardStyle.getScaledHeight();
		final int boundsWidth = bounds.right - bounds.left;
		final int boundsHeight = bounds.bottom - bounds.top;
		
		int spacing, contentWidth;
		if (n == 0) {
			spacing = 0;
			contentWidth = 0;
		} else if (n == 1) {
			spacing = 0;
			contentWidth = cardWidth;
		} else {
			// The whole bounds width is shared out over the gaps. Example: width 500, card 80, 6
			// cards gives (500-80)/5 = 84, so the visible gap is 4. The spacing is capped at
			// cardWidth + maxSpacing.
			spacing = (boundsWidth - cardWidth) / (n - 1);
			if (spacing - cardWidth > maxSpacing) {
				spacing = cardWidth + maxSpacing;
			}
			contentWidth = (n - 1) * spacing + cardWidth;
		}
		// The cards are centred on both axes; with zero cards the content width is 0.
		int yOffs = bounds.top + (boundsHeight - cardHeight) / 2;
		int xOffs = bounds.left + (boundsWidth - contentWidth) / 2;
		
		for (int i = 0; i < n; i++) {
			result[i] = new Point(xOffs + i * spacing, yOffs);
		}
		
		tmpBounds.set(xOffs, yOffs, xOffs + contentWidth, yOffs + cardHeight);
		
		return result;
	}

	protected int getMaxSpacing(int cardWidth) {
		return cardWidth / 5;
	}

	private Point[] verticalPositions() {
		final int n = cards.size();
		final Point[] result = new Point[n];

		final int cardWidth = cardSize.getScaledWidth();
		final int cardHeight = cardSize.getScaledHeight();
		final int boundsWidth = bounds.right - bounds.left;
		final int boundsHeight = bounds.bottom - bounds.top;
		
		int spacing, contentHeight;
		if (n == 0) {
			spacing = 0;
			contentHeight = 0;
		} else if (n == 1) {
			spacing = 0;
			contentHeight = cardHeight;
		} else {
			// This is the vertical version of the horizontal spread, with the gap capped at a
			// fifth of the card height.
			spacing = (boundsHeight - cardHeight) / (n - 1);
			int max = cardHeight / 5;
			if (spacing - cardHeight > max) {
				spacing = cardHeight + max;
			}
			contentHeight = (n - 1) * spacing + cardHeight;
		}
		int xOffs = bounds.left + (boundsWidth - cardWidth) / 2;
		int yOffs = bounds.top + (boundsHeight - contentHeight) / 2;
		
		for (int i = 0; i < n; i++) {
			result[i] = new Point(xOffs, yOffs + i * spacing);
		}
		
		tmpBounds.set(xOffs, yOffs, xOffs + cardWidth, yOffs + contentHeight);

		return result;
	}

	private Point centerPosition() {
		final int cardWidth = cardSize.getScaledWidth();
		final int cardHeight = cardSize.getScaledHeight();
		
		final int boundsWidth = bounds.right - bounds.left;
		final int boundsHeight = bounds.bottom - bounds.top;
		
		// Put first card in the center
		int x = bounds.left + (boundsWidth - cardWidth) / 2;
		int y = bounds.top + (boundsHeight - cardHeight) / 2;
		
		return new Point(x, y);
	}

	private Point[] stackPositions() {
		// Put all cards in the center
		Point p = centerPosition();
		final int n = cards.size();
		Point[] result = new Point[n];
		for (int i = 0; i < n; i++) {
			result[i] = new Point(p);
		}
		return result;
	}

	/**
	 * Ensure that the sprites list contains at least cards.size() sprites.
	 */
	private void ensureSprites() {
		int n = cards.size();

		// Create sprites if necessary
		while (sprites.size() < n) {
			final int index = sprites.size();
			final CardSprite sprite = new CardSprite(cardSize,
					Card.createHidden()) {
					@Override
					public Tooltip getOwner() {
						return Hand.this.getTooltip();
					}
			};
			
			animator.addSprite(sprite);
			sprites.add(sprite);
			// Each sprite has a matching CardLocation at the same index, so sprites and locations
			// always grow together.
			locations.add(new CardLocation(this, index));
		}

		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).setActive(i < n);
			sprites.get(i).setAlpha(255);
		}
	}

	// ----- Getter and setter for card model

	/**
	 * Set the cards of the hand.
	 * 
	 * @param cards
	 *            The cards for the hand.
	 */
	public void setCards(Cards cards) {
		this.cards.assign(cards);
		// The cards are copied into this hand's own Cards, and the sprites are laid out again at
		// once.
		refresh();
	}

	/**
	 * Set one card of the hand.
	 * 
	 * @param position
	 *            The position of the card to replace.
	 * @param card
	 *            The new card.
	 */
	public void setCard(int position, Card card) {
		// This does not refresh the sprites; the change shows on the next refresh.
		cards.replaceAt(position, card);
	}

	/**
	 * Retrieve the card at the given position.
	 * 
	 * @param position
	 *            The position at which the card is retrieved.
	 */
	@Override
	public Card getCard(int position) {
		if (position < 0 || position >= cards.size()) {
			return null;
		} else {
			return cards.getCard(position);
		}
	}

	public void revealTopCard() {
		if (orientation == Orientation.STACK) {
			// For a stack only the sprite of the top card is shown; the list can hold more sprites
			// than cards. This fails if the stack holds no card.
			final CardSprite sprite = sprites.get(cards.size() - 1);
			sprite.setSelected(true);
		} else {
			for (final CardSprite sprite : sprites) {
				sprite.setSelected(true);
			}
		}
	}

	public void hideCards() {
		for (final CardSprite sprite : sprites) {
			sprite.setSelected(false);
		}
	}

	// ------- Interface CardContainer

	@Override
	public CardSprite getSprite(int position) {
		return sprites.get(position);
	}

	@Override
	public NameCount getId() {
		return handId;
	}

	public CardRef getSpot(int position) {
		return new CardRef(handId, position);
	}

	public void removeCardAnimated(int position, int duration, int startDelay) {
		removeCardAnimated(position, duration, startDelay, null);
	}
	
	/**
	 * Remove one slot from the hand with an animation.
	 * 
	 * @param position
	 *            The position of the card in the hand.
	 * @param duration
	 *            The animation duration.
	 * @param startDelay
	 *            The animation delay.
	 * @param action 
	 *            Run when the animation has finished, may be null.
	 */
	public void removeCardAnimated(int position, int duration,
			int startDelay, Runnable action) {
		// The old positions are taken before removal, with the removed slot dropped, so the index
		// of each remaining card lines up with its new index.
		final List<Point> oldPositions = computePositions();

		oldPositions.remove(position);

		// Delete cards
		cards.removeAt(position);
		final List<Point> newPositions = computePositions();

		final int n = cards.size();
		// Show sprites for all cards in the hand
		for (int i = 0; i < n; i++) {
			final CardSprite sprite = sprites.get(i);
			// Each sprite is snapped to the old place of the card it now shows, then animated to
			// that card's new place.
			sprite.moveTo(oldPositions.get(i));
			sprite.setCard(cards.get(i));
			sprite.setTag(locations.get(i));
			sprite.setDepth(spacing + sorter.positionOf(i));
		}

		animateCards(newPositions, duration, startDelay, action);
	}
	
	/**
	 * Set a new comparator to define the order of the slots.
	 * 
	 * @param comparator
	 *            The comparator to use.
	 */
	public void setComparator(Comparator<Card> comparator) {
		sorter.setComparator(comparator);
	}
	
	@Override
	public String toString() {
		return "Hand[id=" + handId + ",cards=" + cards + ",bounds=" + bounds
				+ ",vw=" + viewWidth + ",vh=" + viewHeight + "]";
	}
}
