/*
 * Lays out the Fan Tan table: four player hands inherited from CardTable (index 0 at the bottom, 1
 * left, 2 top, 3 right) and four suit rows in the middle, one per suit. Sprite events from
 * dragging or tapping cards go to the inherited CardTable handlers. The pass dialog's button goes
 * to the PassListener, which must be registered before the first pass click. Card size and every
 * hand position are worked out again in onLayout from the view size.
 */
package org.fenrenex.android.games.fantan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.fenrenex.android.MarketConfig;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.card.CardLocation;
import org.fenrenex.android.card.CardRenderer;
import org.fenrenex.android.card.CardTable;
import org.fenrenex.android.card.Hand;
import org.fenrenex.android.sprite.Sprite;
import org.fenrenex.android.sprite.SpriteListener;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardRef;
import org.fenrenex.card.Cards;
import org.fenrenex.card.DefaultComparator;
import org.fenrenex.card.Face;
import org.fenrenex.card.NameCount;
import org.fenrenex.card.Suit;
import org.fenrenex.games.card.fantan.FanTanMoveValidator;
import org.fenrenex.games.card.fantan.FanTanVariant;
import org.fenrenex.schedule.ControlledScheduler;

/**
 * Display the game board.
 * 
 */
public class FanTanBoardView extends CardTable {

	/**
	 * Listener of the pass button.
	 */
	public interface PassListener {

		void onPass();

	}

	private final FanTanVariant variant;

	/** The table center: one hand for each suit */
	private final Hand[] hands;

	/** The pass dialog. */
	private final View passDialog;

	/** The pass button inside the dialog. */
	private final G4AButton passButton;

	/** The label of the "pass" dialog. */
	private final TextView passLabel;

	private PassListener listener;

	public FanTanBoardView(final FenreNexActivity activity,
			final ControlledScheduler scheduler, final FanTanVariant variant) {
		// Four player hands; onLayout puts hand 0 at the bottom, 1 on the left, 2 at the top and 3
		// on the right.
		super(activity, scheduler, 4);
		this.variant = variant;

		Hand playerHand = getHand(0);
		// Sorts the human hand by the game's own face order instead of the default one.
		playerHand.setComparator(new DefaultComparator() {

			@Override
			public int compareFaces(Face a, Face b) {
				return FanTanMoveValidator.compareFaces(a, b);
			}

		});

		SpriteManager spriteManager = getViewManager();
		CardRenderer size = getCardStyle();

		// one hand for each suit
		hands = new Hand[4];

		// all suit hands
		for (Suit suit : Suit.values()) {
			Hand hand = new Hand(new NameCount("build-" + suit.name()),
					activity.getResources(), spriteManager, null,
					Hand.Orientation.HORIZONTAL);
			hand.setCardSize(size);
			// Spacing shrinks with the suit ordinal: ordinal 0 gets -60 and ordinal 3 gets -15.
			hand.setSpacing((4 - suit.ordinal()) * -15);

			hands[suit.ordinal()] = hand;
			addContainer(hand);
		}

		// register for sprite methods.
		spriteManager.registerListener(new SpriteListener() {

			@Override
			public void onDragEnd(Sprite sprite) {
				CardLocation cardPosition = (CardLocation) sprite.getTag();
				FanTanBoardView.this.onCardDragged(cardPosition.getContainer(),
						cardPosition.getIndex(), sprite.getPosition());
			}

			@Override
			public void onClick(Sprite sprite) {
				// The flying copy of a moving card carries no location.
				if (!(sprite.getTag() instanceof CardLocation)) {
					return;
				}
				CardLocation cardPosition = (CardLocation) sprite.getTag();
				FanTanBoardView.this.onCardReleased(cardPosition.getContainer(),
						cardPosition.getIndex());
			}

			@Override
			public void onIdle() {
				FanTanBoardView.this.invalidate();
			}

			@Override
			public void onOwnerChanged(Tooltip tip) {
				FanTanBoardView.this.showInfo(tip);
			}

			@Override
			public void onDragStart(Sprite sprite) {
			}

			@Override
			public void onDrag(final Sprite sprite, int x, int y) {
			}

			@Override
			public void onDragAborted(Sprite sprite) {
			}

		});

		passDialog = activity.getLayoutInflater().inflate(
				R.layout.pass_dialog, null);
		passButton = passDialog.findViewById(R.id.passDialogPass);
		passButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onPassClicked();
			}

		});
		// Starts hidden; only showMustPass and showPassOption make it visible.
		passDialog.setVisibility(View.INVISIBLE);
		passLabel = passDialog.findViewById(R.id.passDialogLabel);

		addView(passDialog);
	}

	public void setPassListener(PassListener listener) {
		this.listener = listener;
	}

	/**
	 * Indicates that the player must pass.
	 */
	public void showMustPass() {
		passLabel.setText(getResources().getString(R.string.pass_dialog_must_pass));
		passDialog.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Indicates that the player may pass.
	 * @param canPass whether the pass dialog is shown
	 */
	public void showPassOption(boolean canPass) {
		// The table is redrawn first, so the dialog's state matches the new turn.
		redraw();
		if (canPass) {
			passLabel.setText(getResources().getString(R.string.pass_dialog_can_pass));
			passDialog.setVisibility(View.VISIBLE);
			
		} else {
			passDialog.setVisibility(View.INVISIBLE);
			
		}
	}

	/**
	 * The dialog is hidden before the listener runs, so a listener that shows it again is not
	 * overridden; a listener must already be set through setPassListener.
	 */
	void onPassClicked() {
		passDialog.setVisibility(View.INVISIBLE);
		listener.onPass();
	}

	@Override
	protected boolean dropToHandler(int index) {
		// A drop the parent accepted means a card was played, so the pass offer is withdrawn.
		if (super.dropToHandler(index)) {
			passDialog.setVisibility(View.INVISIBLE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each card may take a quarter of the width less 6 px and the height less 6 px divided by 2.8;
	 * for example, a 1080 x 1920 view asks for 264 x 683.
	 */
	private void updateCardSize(int width, int height) {
		width = width / 4 - 6;

		double availableHeight = height - 6;
		CardRenderer size = getCardStyle();
		size.setSize(getOptions(), width, (int) (availableHeight / 2.8d));
	}

	@Override
	protected void onLayout(boolean changed, int left0, int top0, int right0,
			int bottom0) {
		super.onLayout(changed, left0, top0, right0, bottom0);

		int width = right0 - left0;
		// Layout runs before the view has a size; the early returns skip card sizing until both
		// sides are positive.
		if (width <= 0) {
			return;
		}
		int height = bottom0 - top0;
		if (height <= 0) {
			return;
		}

		updateCardSize(width, height);
		CardRenderer cardSize = getCardStyle();
		int cardWidth = cardSize.getScaledWidth();
		int cardHeight = cardSize.getScaledHeight();

		// top of the upper hand
		int topTop;
		// When the view is taller than 6.5 cards, the top hand sits 4 px below the edge. Otherwise
		// it is pushed up by three quarters of a card. With ads on, it is pushed no higher than
		// leaves its bottom 4 px below a 52 dp bar.
		if (height > cardSize.getScaledHeight() * 6.5d) {
			topTop = top0 + 4;
		} else {
			// upper hand partly out of view
			topTop = top0 - cardSize.getScaledHeight() * 3 / 4;

			if (MarketConfig.shouldShowAds((Context) getActivity())) {
				// keep clear of the ad bar
				int adViewHeight = ResourceHelper.dpToPx(getResources(), 52);
				topTop = Math.max(topTop, adViewHeight + 4 - cardHeight);
			}
		}

		int rightLeft;
		int leftLeft;
		// Side hands get 6 px margins only when the width exceeds nine cards; otherwise half of
		// each is off screen.
		if (width > cardSize.getScaledWidth() * 9) {
			// side hands fully visible
			rightLeft = right0 - 6 - cardWidth;
			leftLeft = 6;
		} else {
			// side hands half out of view
			leftLeft = -cardWidth / 2;
			rightLeft = right0 - cardWidth / 2;
		}

		int handEnlarge = 40;
		// The top hand is kept 40 px clear of each side hand's card width.
		int sideLeft = cardWidth + handEnlarge;
		int sideRight = right0 - cardWidth - handEnlarge;
		int topBottom = topTop + cardHeight;
		int topHandBottom = topBottom + 2;
		int bottomTop = bottom0 - cardHeight - 2;

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		getHand(0).layout(0, bottomTop, right0, bottom0, viewWidth, viewHeight);

		Hand leftHand = getHand(1);
		int leftRight = leftLeft + cardWidth;
		leftHand.layout(leftLeft, 4, leftRight, bottomTop, viewWidth,
				viewHeight);

		getHand(2).layout(sideLeft, topTop, sideRight, topHandBottom,
				viewWidth, viewHeight);

		getHand(3).layout(rightLeft, 4, rightLeft + cardWidth, bottomTop,
				viewWidth, viewHeight);

		int suitLeft = leftRight + 6;
		int suitRight = rightLeft - 6;

		int lowerBound = topBottom + 6;
		// The rows share the space between the top hand and the bottom hand, but the span is never
		// less than two card heights, so the gap is at least a third of a card. Example:
		// lowerBound 300, bottomTop 1500, cardHeight 200 gives max(1494, 700) = 1494, a gap of
		// (1494 - 300 - 200) / 3 = 331, and rows at 300, 631, 962 and 1293.
		int suitGap = (Math.max(bottomTop - 6, lowerBound + cardHeight * 6 / 3) - lowerBound - cardHeight) / 3;
		for (int i = 0; i < 4; i++) {
			int suitTop = lowerBound + suitGap * i;
			Hand suitHand = hands[i];
			suitHand.layout(suitLeft, suitTop, suitRight, suitTop + cardHeight,
					viewWidth, viewHeight);
		}

		// Cards are placed only after every hand has its new bounds.
		layoutCards(false);

		// measure properly
		passDialog.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		int dialogWidth = passDialog.getMeasuredWidth();
		int dialogHeight = passDialog.getMeasuredHeight();

		// centered at the bottom
		int passDialogLeft = left0 + (width - dialogWidth) / 2;
		// The dialog is centered horizontally and set 6 dp below the bottom edge, so its lower
		// margin is cut off.
		int passDialogTop = bottom0 - dialogHeight
				+ ResourceHelper.dpToPx(getResources(), 6);

		passDialog.layout(passDialogLeft, passDialogTop, passDialogLeft
				+ dialogWidth, passDialogTop + dialogHeight);

	}

	/**
	 * Builds a row with one empty slot per face in the variant's sequence, then drops each card
	 * into its face slot. Cards keep fixed positions, and faces not yet played stay empty.
	 */
	public void setSuitCards(Suit suit, Cards cards) {
		Cards hand = new Cards();
		for (int i = 0; i < FanTanMoveValidator.faceSequences[variant.ordinal()].length; i++) {
			hand.add(null);
		}

		// add all real cards
		for (Card card : cards) {
			int face = getFaceIndex(card.getFace());
			hand.replaceAt(face, card);
		}

		hands[suit.ordinal()].setCards(hand);
	}

	public void setPassLabel(int index) {
		// Hand 0 is the human; passing ends the offer, so the dialog is hidden.
		if (index == 0) {
			passDialog.setVisibility(View.INVISIBLE);
		}
		Hand hand = getHand(index);
		hand.setName(getActivity().getResources().getString(R.string.pass));
	}

	/**
	 * Animate a play move.
	 * 
	 * @param player
	 *            The playing player
	 * @param card
	 *            The card that is playing
	 * @param index
	 *            The index in the player hand
	 * @param atIndex
	 *            The index in the target hand
	 */
	public void animatePlay(int player, final Card card, int index, int atIndex) {
		Hand sourceHand = getHand(player);

		// The card flies from its hand slot to its suit slot and is put into the suit row only
		// when the flight ends. It is taken out of the player's hand at once, while it is still
		// flying.
		moveCard(card, sourceHand.getSpot(index),
				getCardPosition(card), false, new Runnable() {

					@Override
					public void run() {
						addCard(card);
					}

				});

		removeCard(sourceHand, index);
	}

	void addCard(Card card) {
		int handIndex = getFaceIndex(card.getFace());
		Hand targetHand = hands[card.getSuit().ordinal()];
		targetHand.setCard(handIndex, card);
	}

	private CardRef getCardPosition(Card card) {
		int handIndex = getFaceIndex(card.getFace());
		Hand targetHand = hands[card.getSuit().ordinal()];
		return targetHand.getSpot(handIndex);
	}

	/**
	 * Get the zero-based index of a given face. For the NINES variant the
	 * index is counted from the six.
	 * 
	 * @param face
	 *            The card face
	 * @return The zero based index, to be used to access a hand of cards.
	 */
	int getFaceIndex(Face face) {
		// In the NINES variant the six maps to slot 0, matching the shorter face sequence that
		// setSuitCards allocates.
		int result = face.ordinal();
		if (variant == FanTanVariant.NINES) {
			result -= Face.SIX.ordinal();
		}
		return result;
	}

	Hand getHand(Suit suit) {
		return hands[suit.ordinal()];
	}

}
