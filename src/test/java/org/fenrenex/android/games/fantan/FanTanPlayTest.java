package org.fenrenex.android.games.fantan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.R;
import org.fenrenex.android.card.CardSprite;
import org.fenrenex.android.card.Hand;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.games.card.fantan.FanTanMoveValidator;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Plays Fan Tan on the board as a user: cards are dragged from the hand by touch, passes are tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi", instrumentedPackages = { "org.fenrenex.android.sprite", "org.fenrenex.android.dialog" })
public class FanTanPlayTest {

	private final AppDriver driver = new AppDriver();

	private GamePlayActivity activity;

	private FanTanBoardView board() {
		return ((FanTanGameView) activity.getScreen()).getContent();
	}

	private FanTanModel model() {
		return ((FanTanGameView) activity.getScreen()).getModel();
	}

	private void start() throws Exception {
		activity = driver.launch(null);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
	}

	/** Runs the clock until the board waits for the user: the hand can be dragged or the pass button shows. */
	private boolean waitForTurn(long maxMillis) {
		for (long t = 0; t < maxMillis; t += 120) {
			driver.runFrames(120);
			FanTanBoardView board = board();
			Hand hand = board.getHand(0);
			boolean draggable = hand.getCard(0) != null && hand.getSprite(0).isSelected();
			if (model().getCurrentPlayer() == 0 && model().getStage() == Stage.MOVE
					&& !board.getViewManager().hasPendingTasks()
					&& (draggable || board.findViewById(R.id.passDialogPass).isShown())) {
				return true;
			}
		}
		return false;
	}

	/** Drags the card at that index of the hand up onto its build, as a finger does. */
	private void drag(int index) {
		FanTanBoardView board = board();
		CardSprite sprite = board.getHand(0).getSprite(index);
		int x = sprite.getPosition().x + sprite.getWidth() / 2;
		int y = sprite.getPosition().y + sprite.getHeight() / 2;
		Card card = board.getHand(0).getCard(index);
		CardSprite slot = board.getHand(card.getSuit()).getSprite(board.getFaceIndex(card.getFace()));
		int toY = slot.getPosition().y + slot.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		touch(board, down, MotionEvent.ACTION_DOWN, x, y);
		touch(board, down, MotionEvent.ACTION_MOVE, x, (y + toY) / 2);
		touch(board, down, MotionEvent.ACTION_MOVE, x, toY);
		touch(board, down, MotionEvent.ACTION_UP, x, toY);
	}

	private static void touch(View view, long down, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(down, down + 50, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Index in the human's hand of a card that fits (fits == true) or that does not, or -1. */
	private int find(boolean fits) {
		FanTanModel model = model();
		FanTanMoveValidator validator = new FanTanMoveValidator(model);
		Cards cards = model.getPlayerCards(0);
		for (int i = 0; i < cards.size(); i++) {
			if (validator.playCard(0, cards.getCard(i), i).isSucceeded() == fits) {
				return i;
			}
		}
		return -1;
	}

	/** On the user's turn: drags a card that fits, else taps pass. */
	private void playTurn() {
		int index = find(true);
		if (index >= 0) {
			drag(index);
		} else {
			assertTrue(board().findViewById(R.id.passDialogPass).performClick());
		}
	}

	@Test
	public void explore() throws Exception {
		start();
		for (int turn = 0; turn < 600; turn++) {
			boolean mine = waitForTurn(20000);
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (!mine) {
				System.out.println("turn " + turn + " stage=" + model().getStage() + " scores=" + model().getMatchScore(0) + "," + model().getMatchScore(1) + "," + model().getMatchScore(2) + "," + model().getMatchScore(3)
					+ " dialog=" + d + " showing=" + (d != null && d.isShowing()) + " state=" + activity.getStateMachine() + " games=" + activity.getGameApplication().getGameRunner().getMatchResult().getGameCount());
				if (d == null || !d.isShowing()) break;
				android.widget.TextView title = d.findViewById(R.id.g4a_endGameDialogTitle);
				System.out.println("title " + (title == null ? null : title.getText()));
				driver.runFrames(3500);
				View close = d.findViewById(R.id.g4a_closeButton);
				System.out.println("close " + close + " " + ((android.widget.TextView) close).getText());
				close.performClick();
				driver.runFrames(2000);
				d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
				System.out.println("after close dialog=" + d + " showing=" + d.isShowing() + " cards=" + model().getPlayerCards(0) + " stage=" + model().getStage());
				continue;
			}
			playTurn();
			driver.runFrames(300);
		}
	}
}
