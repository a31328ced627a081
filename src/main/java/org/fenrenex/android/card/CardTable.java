/*
 * Game view that builds a set of hands as card containers, animates cards between spots, points a
 * turn arrow at the selected hand and turns upward drags from hand 0 into drops offered to a
 * DragHandler. The renderer and hand icons are static and shared by every table. Cards are located
 * through a CardRef whose tag names a container and whose count gives the slot. Drag state is held
 * in dropPending and pendingHand, which finishDrag, onCardDragged, onCardReleased and removeCard
 * keep in step.
 */
package org.fenrenex.android.card;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.sprite2.SpriteImage;
import org.fenrenex.android.sprite.BitmapSprite;
import org.fenrenex.android.sprite.CardFadeMove;
import org.fenrenex.android.sprite.DrawableSprite;
import org.fenrenex.android.sprite.FadeAnimation;
import org.fenrenex.android.sprite.MoveAnimation;
import org.fenrenex.android.sprite.ScaleAnimation;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.sprite.TextSprite;
import org.fenrenex.android.view.GameView;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardRef;
import org.fenrenex.card.Cards;
import org.fenrenex.card.NameCount;
import org.fenrenex.schedule.ControlledScheduler;

public class CardTable extends GameView {

	/**
	 * Set by the first constructor; later tables reuse that renderer even if they override
	 * createCardStyle.
	 */
	private static boolean initialized;

	private static CardRenderer cardStyle;

	/**
	 * Rebuilt by every initHands call, so the most recently constructed table decides the icons.
	 */
	private static SpriteImage[] handImages;

	private List<CardContainer> containers;

	private DrawableSprite arrow;
	
	private Hand hands[];

	/**
	 * Hand the arrow points at, or -1 after clearSelection; the field default makes it 0 at first.
	 */
	private int selectedIndex;

	public static interface DragHandler {
		public boolean accept(int startHandIndex);
	}
	
	/**
	 * When true, a card lifted before finishDrag is held in pendingHand instead of being dropped
	 * at once.
	 */
	private boolean dragEnabled;
	
	/**
	 * Armed by finishDrag; while set, the next lift past the threshold is offered to the handler
	 * directly.
	 */
	private boolean dropPending;
	
	private DragHandler dragHandler;
	
	/**
	 * Slot in hand 0 waiting for a drop, or -1 for none.
	 */
	private int pendingHand = -1;
	
	public void setDragHandler(DragHandler dragHandler) {
		this.dragHandler = dragHandler;
	}

	/**
	 * Returns whether the handler took the card; on success with dragging disabled, hand 0's
	 * sprites are deselected through hideCards.
	 */
	protected boolean dropToHandler(int startHandIndex) {
		if (dragHandler != null && dragHandler.accept(startHandIndex)) {
			
			if (!dragEnabled)
				getHand(0).hideCards();
			return true;
		}
		return false;
	}
	
	protected void onCardReleased(CardContainer container, int index) {
		// A pending slot other than the released one slides home; either way the pending slot is
		// forgotten.
		if (dragEnabled && pendingHand!=-1) {
			if (index != pendingHand) {
				animateBack(getHand(0), pendingHand);
			}
			pendingHand = -1;
		}
		
		CardSprite sprite = container.getSprite(index);
		// Full fade undoes the fade of 0 that animateBack's completion sets.
		sprite.setFade(255);
	}
	
	protected void onCardDragged(CardContainer container, int index, Point pos) {
		CardSprite sprite = container.getSprite(index);
		if (sprite==null) { 
			System.err.println("warning, no sprite at "+index);
			return;
		}
		
		// A card counts as lifted when its target y lies more than a fifth of the drag threshold
		// below the pointer; threshold 100 means more than 20 pixels up.
		if (sprite.getTarget().y - pos.y > getCardStyle().getDragThreshold() / 5) {
			// After finishDrag the first lift is dropped at once; if the handler refuses, the card
			// slides home and dropPending stays armed for another try.
			if (dropPending) {
			
				// finishDrag always clears pendingHand, so a pending slot here means the calls
				// came out of order.
				if (dragEnabled && pendingHand!=-1) {
					throw new AssertionError();
				}
				if (dropToHandler(index)) {
					dropPending = false;
				} else {
					animateBack(getHand(0), index);
				}
			} else {
				// Before finishDrag with dragging enabled, the lifted slot becomes pending and any
				// previously pending slot slides back.
				if (dragEnabled && pendingHand != index) {
					if (pendingHand!=-1) {
						animateBack(getHand(0), pendingHand);
					}
					pendingHand = index;
				}
			}
		} else {
			// Below the threshold any pending slot is given up, and the dragged card returns to
			// its target.
			if (dragEnabled && pendingHand != -1) {
				if (pendingHand != index) {
					animateBack(getHand(0), pendingHand);
				}
				pendingHand = -1;
			}
			animateBack(container, index);
		}
	}

    /**
     * Slides the sprite from where it is to its target over 300 units, then sets its fade to 0 and
     * restores its depth to the container's offset for that slot. Returns null without animating
     * when the slot holds no card.
     */
    public MoveAnimation animateBack(final CardContainer container, final int index) {
    	Card card = container.getCard(index);
		if (card == null) {
			System.err.println("Cannot undo drag: "+index);
			return null;
		}
		final CardSprite sprite = container.getSprite(index);
	
		MoveAnimation result = MoveAnimation.create(getContext(), 
				sprite, sprite.getPosition(), sprite.getTarget(), 300);
		
		getViewManager().schedule(result, new Runnable() {
			@Override
			public void run() {
				sprite.setFade(0x00);
				sprite.setDepth(container.getCardOffset(index));
			}
		}, 0L);
		return result;
    }

    /**
     * Reveals hand 0's top card and arms dropPending; a slot already pending is offered to the
     * handler at once, cancelling the view's drag and disarming on success, or sliding home
     * otherwise; pendingHand is cleared in both cases.
     */
    public void finishDrag() {
    	Hand hand = getHand(0);
    	hand.revealTopCard();
    	dropPending = true;
    	if (pendingHand>=0) {
			if (dropToHandler(pendingHand)) {
				getViewManager().cancelDrag();
				dropPending = false;
			} else {
				animateBack(hand, pendingHand);
			}
			pendingHand = -1;
    	}
    }
	
	/**
	 * Even indexes lay out horizontally and odd ones vertically: hands 0 and 2 horizontal, 1 and 3
	 * vertical.
	 */
	protected Hand.Orientation orientationOf(int handIndex) {
		return (handIndex % 2 == 0) ? Hand.Orientation.HORIZONTAL
				: Hand.Orientation.VERTICAL;
	}

	protected CardRenderer createCardStyle(FenreNexActivity activity) {
		return new CardRenderer(activity);
	}

	public CardTable(FenreNexActivity activity,
			ControlledScheduler endUserScheduler, int nrOfHands) {
		super(activity, endUserScheduler);

		// The static flag keeps this to one renderer across all tables.
		if (!initialized) {
			cardStyle = createCardStyle(activity);
			initialized = true;
		}

		initHands(endUserScheduler, nrOfHands);
	}

	private void initHands(ControlledScheduler endUserScheduler,
			int nrOfHands) {
		this.containers = new ArrayList<CardContainer>();

		Resources resources = getResources();
		SpriteManager animator = getViewManager();
		
		arrow = createHintIcon();
		animator.addSprite(arrow);
		
		hands = new Hand[nrOfHands];
		for (int i = 0; i < nrOfHands; i++) {
			final NameCount handId = new NameCount("hand", i);

			Drawable frame = resources
					.getDrawable(R.drawable.g4a_name_frame);

			hands[i] = createHand(i, handId, frame);

			hands[i].getNameLabel().setText("-");
			hands[i].getNameLabel().setTextSize(
					resources.getDimension(R.dimen.g4a_nameLabelSize));
			// Every hand sizes its cards with the shared static renderer.
			hands[i].setCardSize(cardStyle);

			addContainer(hands[i]);
		}

		// One icon bitmap is loaded and reused for every hand index.
		if (nrOfHands > 0) {
			handImages = new SpriteImage[nrOfHands];
			handImages[0] = new BitmapSprite(resources, R.drawable.g4a_droid);
			for (int i = 1; i < nrOfHands; i++) {
				handImages[i] = handImages[0];
			}
		}
	}

	protected Hand createHand(int i, NameCount handId, Drawable frame) {
		return new Hand(handId, getResources(), getViewManager(), frame, orientationOf(i));
	}

	/**
	 * Empty here, so setHandName's call to onLayout repositions nothing unless a subclass
	 * overrides it.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
	
	public Hand getHand(int index) {
		return hands[index];
	}

	public void setHandName(int index, String name, boolean active) {
		// Indexes at or past the hand count are ignored.
		if (index >= hands.length) {
			return;
		}
		
		TextSprite nameLabel = hands[index].getNameLabel();
		styleNameLabel(index, nameLabel, active);
		nameLabel.setText(name);
		onLayout(false, getLeft(), getTop(), getRight(), getBottom());
		invalidate();
	}

	/**
	 * The active hand shows its icon and uses bottom padding 2 instead of 6.
	 */
	protected void styleNameLabel(int handIndex, TextSprite nameLabel, boolean active) {
		if (active) {
			nameLabel.setLeftIcon(handImages[handIndex]);
			nameLabel.getPadding().bottom = 2;
		} else {
			nameLabel.setLeftIcon(null);
			nameLabel.getPadding().bottom = 6;
		}
	}

	public void clearNames() {
		for (int i = 0; i < hands.length; i++) {
			hands[i].setName(null);
		}
	}

	public void setHandCards(int index, Cards cards) {
		hands[index].setCards(cards);
		
		invalidate();
	}

	protected void resetHandStates() {
		for (final Hand hand : hands) {
			// An empty state set clears the active highlight from every name label background.
			hand.getNameLabel().getBackground().setState(new int[] {});
		}
	}

	public CardRenderer getCardStyle() {
		return cardStyle;
	}

	/**
	 * Places the arrow 5 pixels beside the selected hand's name label, vertically centred on it:
	 * to the left at 90 degrees for hands 0, 2 and 3, to the right at -90 for hand 1. An index
	 * outside the hands returns early, a label with both coordinates negative is skipped, and any
	 * index above 3 that is still within the hands throws.
	 */
	protected void showSelection(boolean animate) {
		if (selectedIndex < 0 || selectedIndex >= hands.length) {
			return;
		}
		final TextSprite name = getHand(selectedIndex).getNameLabel();
		final Point to = new Point(name.getPosition());

		if (to.x < 0 && to.y < 0) {
			return;
		}

		final float toAngle;

		// A label 40 high and an arrow 20 high lower the arrow by 10.
		to.y += (name.getHeight() - arrow.getHeight()) / 2;

		switch (selectedIndex) {
		case 0:
			to.x -= arrow.getWidth() + 5;
			toAngle = 90;
			break;

		case 1:
			to.x += name.getWidth() + 5;
			toAngle = -90;
			break;

		case 2:
			to.x -= arrow.getWidth() + 5;
			toAngle = 90;
			break;

		case 3:
			to.x -= arrow.getWidth() + 5;
			toAngle = 90;
			break;

		default:
			throw new RuntimeException(String.valueOf(selectedIndex));
		}

		resetHandStates();

		// Only an arrow already showing animates; move and rotation share one speed-based
		// duration, and the highlight is applied when the move ends.
		if (animate && arrow.isActive()) {
			final int duration = getOptions().interpolateBySpeed(100, 900);
			final MoveAnimation moveAnimation = new MoveAnimation(arrow,
					arrow.getPosition(), to, duration);
			ScaleAnimation scaleAnimation = new ScaleAnimation(arrow,
					arrow.getRotation(), toAngle, duration);

			final SpriteManager animator = getViewManager();
			animator.schedule(moveAnimation, new Runnable() {
				@Override
				public void run() {
					applyActiveState();
				}
			}, 0L);
			animator.schedule(scaleAnimation, null, 0L);
		} else {
			// Otherwise the arrow is shown and placed at once, then highlighted.
			arrow.setActive(true);
			arrow.setRotation(toAngle);
			arrow.moveTo(to);
			invalidate();

			applyActiveState();
		}
	}

	public void selectHand(int index) {
		this.selectedIndex = index;
		showSelection(true);
	}

	public void deselectHand(int index) {
		this.selectedIndex = index;
		showSelection(false);
	}

	void applyActiveState() {
		// Does nothing after clearSelection has set -1.
		if (selectedIndex >= 0) {
			getHand(selectedIndex).getNameLabel().getBackground()
					.setState(new int[] { android.R.attr.state_active });
		}
	}

	/**
	 * Called once every hand has its bounds: the turn arrow follows the name labels.
	 */
	protected void layoutCards(boolean animate) {
		if (arrow.isActive()) {
			showSelection(animate);
		}
		invalidate();
	}

	public void clearSelection() {
		this.selectedIndex = -1;
		arrow.setActive(false);
		resetHandStates();
		invalidate();
	}

	protected void addContainer(CardContainer container) {
		containers.add(container);
	}

	/**
	 * Throws instead of returning null when the container or the sprite is missing.
	 */
	protected CardSprite getSprite(CardRef location) {
		CardContainer container = findContainer(location.getTag());
		CardSprite sprite = container.getSprite(location.getCount());
		if (sprite == null)
			throw new RuntimeException("Cannot find sprite at spot: "
					+ location);

		return sprite;
	}

	/**
	 * Linear search by id equality; the first match wins if ids repeat.
	 */
	private CardContainer findContainer(NameCount handName) {
		for (CardContainer container : containers) {
			if (handName.equals(container.getId()))
				return container;
		}
		throw new RuntimeException("Cannot find container: " + handName);
	}

	/**
	 * Move a card from one hand to another.
	 * 
	 * @param card
	 *            The card shown when the move ends.
	 * @param source
	 *            The spot the card is taken from.
	 * @param target
	 *            The spot the card is moved to.
	 * @param fade
	 *            Whether the card fades out instead of staying at the target.
	 */
	public int moveCard(Card card, CardRef source, CardRef target,
			boolean fade, Runnable action) {
		// The source sprite's current card is what travels; card is what the target shows at the
		// end.
		CardSprite sourceSprite = getSprite(source);

		return moveCard(sourceSprite.getCard(), source, card, target, fade,
				action);
	}

	public int moveCard(Card sourceCard, CardRef sourceSpot, final Card card,
			CardRef targetSpot, final boolean fade, final Runnable action) {
		final CardSprite sourceSprite = getSprite(sourceSpot);
		final CardSprite targetSprite = getSprite(targetSpot);
		final SpriteManager animator = getViewManager();

		// The target slot is expected to be empty; the assert only runs when assertions are
		// enabled.
		assert targetSprite.getCard() == null;

		// Clone source sprite
		final CardSprite movingSprite = (CardSprite) sourceSprite.clone();
		// The clone carries the card while the source sprite is emptied and snapped to its target,
		// leaving a gap in the source hand.
		movingSprite.setCard(sourceCard);
		sourceSprite.setFade(0);

		// Add the cloned sprite on top of the other cards
		animator.addSprite(movingSprite);
		movingSprite.setDepth(100);
		sourceSprite.setCard(null); // Hide sprite of source hand
		sourceSprite.snapToTarget();

		// Animate movement
		final Point from = movingSprite.getPosition();
		final Point to = targetSprite.getPosition();
		// Durations are computed for two speeds and interpolateBySpeed picks between them by the
		// speed option.
		final int maxDuration = MoveAnimation.computeDuration(getContext(),
				from, to, 10000);
		final int minDuration = MoveAnimation.computeDuration(getContext(),
				from, to, 200);
		// The order is max, then min, as given to interpolateBySpeed.
		final int duration = getOptions().interpolateBySpeed(maxDuration, minDuration);

		// A different end card triggers a flip lasting half the move and starting a quarter in, so
		// the face swaps at the midpoint: for an 800 move the flip runs from 200 to 600 and swaps
		// at 400.
		if (!sourceCard.equals(card)) {
			// Animate appearance of card
			final CardFlipAnimation flipAnimation = new CardFlipAnimation(
					movingSprite, card, duration / 2);
			animator.schedule(flipAnimation, null, duration / 4);
		}

		CardFadeMove moveAnimation = new CardFadeMove(movingSprite,
				movingSprite.getPosition(), targetSprite.getPosition(),
				duration);

		// At the end the target shows card unless fading, the clone is removed, then action runs.
		animator.schedule(moveAnimation, new Runnable() {
			@Override
			public void run() {
				if (!fade) {
					targetSprite.setCard(card);
				}

				getViewManager().removeSprite(movingSprite);

				if (action != null) {
					action.run();
				}
			}
		}, 0L);

		if (fade) {
			// Fading starts halfway and lasts half the move, so the clone reaches zero as it
			// arrives.
			final int fadeDuration = duration / 2;
			FadeAnimation fadeAnimation = new FadeAnimation(movingSprite, 255,
					0, fadeDuration);
			animator.schedule(fadeAnimation, null, fadeDuration);
		}

		// Returns the move duration so callers can time later steps.
		return duration;
	}

	/**
	 * Remove a card from a hand with an animation.
	 * 
	 * @param container
	 *            The hand from which to remove the slot.
	 * @param position
	 *            The slot to remove.
	 */
	public void removeCard(CardContainer container, int position) {
		if (container instanceof Hand) {
			Hand hand = (Hand) container;
			// For hand 0, pendingHand keeps pointing at the same card: removing it clears the
			// pending slot, and removing an earlier slot shifts it down, so pending 3 with slot 1
			// removed becomes 2.
			if (hand==hands[0]) {
				if (pendingHand!=-1) {
					if (position == pendingHand) {
						pendingHand = -1;
					} else if (position<pendingHand) {
						pendingHand--;
					}
				}
			}
			// Both duration and start delay scale with the speed option.
			hand.removeCardAnimated(position, getOptions().interpolateBySpeed(50, 1000),
					getOptions().interpolateBySpeed(30, 600));
		} else {
			// Any container other than a Hand throws.
			throw new RuntimeException("Slots can only be deleted from hands");
		}
	}

}
