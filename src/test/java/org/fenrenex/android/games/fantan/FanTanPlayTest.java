/*
 * Plays Fan Tan on a launched GamePlayActivity as a user would, through AppDriver and synthetic
 * touch events. start launches the activity and waits for PLAYING. waitForTurn advances the clock
 * until seat 0 can act. find asks FanTanMoveValidator for a fitting or non-fitting card, drag
 * moves that card up onto its build, and playTurn combines them or taps pass. The activity field
 * is shared by these helpers and must be replaced after a recreate. The last test checks hand,
 * sprite, renderer, chart and path parts on their own with plain input.
 */
package org.fenrenex.android.games.fantan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.R;
import org.fenrenex.android.card.CardRenderer;
import org.fenrenex.android.card.CardSprite;
import org.fenrenex.android.chart.ChartData;
import org.fenrenex.android.chart.ChartView;
import org.fenrenex.android.chart.DefaultChartStyle;
import org.fenrenex.android.dialog.EndGameDialog;
import org.fenrenex.android.card.Hand;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.sprite.SpriteListener;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.sprite.TextSprite;
import org.fenrenex.android.sprite2.PathDrawable;
import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.NameCount;
import org.fenrenex.card.Suit;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.games.card.fantan.FanTanMoveValidator;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Fan Tan on the board as a user: cards are dragged from the hand by touch, passes are tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class FanTanPlayTest {

	private final AppDriver driver = new AppDriver();

	/**
	 * Set by start and replaced after recreate. board and model read its current screen and throw
	 * ClassCastException if that screen is not a FanTanGameView.
	 */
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
		// Steps of 120 ms, so 30000 ms means at most 250 steps. Steps where another screen shows
		// are skipped.
		for (long t = 0; t < maxMillis; t += 120) {
			driver.run(120);
			if (!(activity.getScreen() instanceof FanTanGameView)) {
				continue;
			}
			FanTanBoardView board = board();
			Hand hand = board.getHand(0);
			// The hand counts as draggable when it has a first card and that card's sprite is
			// selected.
			boolean draggable = hand.getCard(0) != null && hand.getSprite(0).isSelected();
			// All must hold: it is seat 0's turn in MOVE, the board has no pending tasks, and
			// either a card can be dragged or the pass button shows.
			if (model().getCurrentPlayer() == 0 && model().getStage() == Stage.MOVE
					&& !board.getViewManager().hasPendingTasks()
					&& (draggable || board.findViewById(R.id.passDialogPass).isShown())) {
				return true;
			}
		}
		return false;
	}

	/** Drags the card at that index of the hand up onto its build, as a finger does. */
	private Point drag(int index) {
		FanTanBoardView board = board();
		CardSprite sprite = board.getHand(0).getSprite(index);
		// Starts at the centre of the hand card. It ends at the vertical centre of the build slot
		// for the card's suit and face, keeping x, so the drag is straight up or down.
		int x = sprite.getPosition().x + sprite.getWidth() / 2;
		int y = sprite.getPosition().y + sprite.getHeight() / 2;
		Card card = board.getHand(0).getCard(index);
		CardSprite slot = board.getHand(card.getSuit()).getSprite(board.getFaceIndex(card.getFace()));
		int toY = slot.getPosition().y + slot.getHeight() / 2;
		// All four events share one down time. The middle move goes half way, so the board sees a
		// real drag before the release.
		long down = SystemClock.uptimeMillis();
		touch(board, down, MotionEvent.ACTION_DOWN, x, y);
		touch(board, down, MotionEvent.ACTION_MOVE, x, (y + toY) / 2);
		touch(board, down, MotionEvent.ACTION_MOVE, x, toY);
		touch(board, down, MotionEvent.ACTION_UP, x, toY);
		return new Point(x, toY);
	}

	private static void touch(View view, long down, int action, int x, int y) {
		// Event time is down + 50 and meta state is 0. The event goes back to the pool after
		// dispatch.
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
			// Returns the first index whose playCard outcome for seat 0 matches fits.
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
			// With no fitting card, the pass button must be there and accept the click.
			assertTrue(board().findViewById(R.id.passDialogPass).performClick());
		}
	}

	/** Plays as a user until the end-of-game dialog shows; returns it. */
	private Dialog playToEndOfGame() {
		// At most 60 turns. The loop also stops as soon as waitForTurn gives up after 30 s without
		// a turn.
		for (int turn = 0; turn < 60 && waitForTurn(30000); turn++) {
			playTurn();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof EndGameDialog && dialog.isShowing());
		return dialog;
	}

	/** The state of the game as the board shows it. */
	private String state() {
		FanTanModel model = model();
		// Stage, current player and seat 0's hand, then "cards/passes/match score" for each of the
		// four seats, then the build of each suit.
		StringBuilder state = new StringBuilder(model.getStage() + " turn " + model.getCurrentPlayer() + " hand " + model.getPlayerCards(0));
		for (int seat = 0; seat < 4; seat++) {
			state.append(" " + model.getCardCount(seat) + "/" + model.getPassCount(seat) + "/" + model.getMatchScore(seat));
		}
		for (Suit suit : Suit.values()) {
			state.append(" " + model.getBuild(suit));
		}
		return state.toString();
	}

	/**
	 * Depth-first, returning the first ChartView found, or null.
	 */
	private static ChartView find(View view) {
		if (view instanceof ChartView) {
			return (ChartView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ChartView chart = find(((ViewGroup) view).getChildAt(i));
			if (chart != null) {
				return chart;
			}
		}
		return null;
	}

	@Test
	public void dragPlaysACardThatFitsAndRefusesOneThatDoesNot() throws Exception {
		start();
		assertTrue(waitForTurn(30000));
		// Plays on until the hand holds both a fitting card and one that does not fit.
		while (find(true) < 0 || find(false) < 0) {
			playTurn();
			assertTrue(waitForTurn(30000));
		}
		Hand hand = board().getHand(0);
		int misfit = find(false);
		Card bad = hand.getCard(misfit);
		// A refused drag leaves the card in the model and at the same hand index. Its sprite
		// returns to its target, and the turn stays with seat 0.
		drag(misfit);
		driver.run(1000);
		assertTrue(model().getPlayerCards(0).contains(bad));
		assertEquals(bad, hand.getCard(misfit));
		assertEquals(hand.getSprite(misfit).getTarget(), hand.getSprite(misfit).getPosition());
		assertEquals(0, model().getCurrentPlayer());

		Card good = hand.getCard(find(true));
		Point at = drag(find(true));
		// A tap on the card flying to its build is ignored.
		driver.run(20);
		long down = SystemClock.uptimeMillis();
		// Taps the point where the dragged card was released.
		touch(board(), down, MotionEvent.ACTION_DOWN, at.x, at.y);
		touch(board(), down, MotionEvent.ACTION_UP, at.x, at.y);
		driver.run(1000);
		assertFalse(model().getPlayerCards(0).contains(good));
		// The played card now sits in its suit's build at its face's index.
		assertEquals(good, board().getHand(good.getSuit()).getCard(board().getFaceIndex(good.getFace())));

		// SEVENS_PASS: the pass button also shows while a card fits; a tap passes, marked "X" under the name.
		assertTrue(waitForTurn(30000));
		// Waits for a turn where a card fits, so a shown pass button proves the SEVENS_PASS rule.
		while (find(true) < 0) {
			playTurn();
			assertTrue(waitForTurn(30000));
		}
		int passes = model().getPassCount(0);
		assertTrue(board().findViewById(R.id.passDialogPass).performClick());
		driver.run(500);
		assertEquals(passes + 1, model().getPassCount(0));
		Field text = TextSprite.class.getDeclaredField("subText");
		text.setAccessible(true);
		// One X per pass. With 0 passes before the click the label is "X"; passes above 2 would
		// make substring throw.
		assertEquals("XXX".substring(0, passes + 1), text.get(hand.getNameLabel()));
	}

	@Test
	public void gamePlayedToItsEndShowsTheScoresClosingDealsTheNextGameAndResetStartsANewMatch() throws Exception {
		start();
		Dialog dialog = playToEndOfGame();
		FanTanModel model = model();
		// The chart is looked up inside the end-of-game panel frame.
		ChartView chart = find(dialog.findViewById(R.id.g4a_endGamePanelFrame));
		assertTrue(chart.isShown() && chart.getHeight() > 0);
		Field data = ChartView.class.getDeclaredField("data");
		data.setAccessible(true);
		ChartData scores = (ChartData) data.get(chart);
		int total = 0;
		// For each seat, the bar label is "name: cards left" and segment 1 shows the count. The
		// counts add up to total.
		for (int seat = 0; seat < 4; seat++) {
			int left = model.getPlayerCards(seat).size();
			assertEquals(activity.getGameApplication().getPlayerName(seat) + ": " + left, scores.getBarLabel(seat));
			assertEquals(String.valueOf(left), scores.getSegmentLabel(seat, 1));
			total += left;
		}
		assertTrue(total > 0);
		assertEquals(1, activity.getGameApplication().getGameRunner().getMatchResult().getGameCount());

		driver.run(3500);
		assertTrue(driver.tapInDialog(R.id.g4a_closeButton));
		assertTrue(waitForTurn(30000));
		assertFalse(dialog.isShowing());
		// After closing the dialog, the match scores add up to the cards left at the end of the
		// last game. The next game deals 13 cards to seat 0.
		assertEquals(total, model().getMatchScore(0) + model().getMatchScore(1) + model().getMatchScore(2) + model().getMatchScore(3));
		assertEquals(13, model().getPlayerCards(0).size());
		int index = find(true);
		// If a card fits in the new game, dragging it must remove it from the hand.
		if (index >= 0) {
			Card card = model().getPlayerCards(0).getCard(index);
			drag(index);
			driver.run(1000);
			assertFalse(model().getPlayerCards(0).contains(card));
		}

		// "Reset match" from the menu starts a new match.
		assertTrue(driver.tapOnScreen(R.id.g4a_menuToggle));
		assertTrue(driver.tapOnScreen(R.id.g4a_menuResetMatch));
		// Button 0 of the confirmation dialog confirms the reset, after which the game count and
		// scores are back to 0.
		assertTrue(driver.tapInDialog(R.id.g4a_dialogButton0));
		assertTrue(waitForTurn(30000));
		assertEquals(0, activity.getGameApplication().getGameRunner().getMatchResult().getGameCount());
		assertEquals(0, model().getMatchScore(0) + model().getMatchScore(1) + model().getMatchScore(2) + model().getMatchScore(3));
	}

	@Test
	public void gameInProgressIsTheSameAfterTheActivityIsRecreated() throws Exception {
		start();
		assertTrue(waitForTurn(30000));
		playTurn();
		assertTrue(waitForTurn(30000));
		String before = state();

		driver.controller.recreate();
		activity = driver.controller.get();
		// A new activity starts with the tip of the day, which the user closes.
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		assertTrue(waitForTurn(30000));
		assertEquals(before, state());
		Hand hand = board().getHand(0);
		// The hand's cards must follow the model's order, index by index.
		for (int i = 0; i < model().getPlayerCards(0).size(); i++) {
			assertEquals(model().getPlayerCards(0).getCard(i), hand.getCard(i));
		}
		playTurn();
		driver.run(1000);
		// A turn played after recreation must change the state.
		assertNotEquals(before, state());
	}

	/** The board's parts on plain input: a stack that lost a card, a tap on two cards of one depth, a cloned card, the size, a chart without bars, a path drawn elsewhere. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void boardPartsShowWhatTheyHold() {
		Context context = RuntimeEnvironment.getApplication();
		List<Object> seen = new ArrayList<>();
		// The renderer records "alpha/sheetAlpha" for each draw call instead of drawing.
		CardRenderer style = new CardRenderer(context) {
			@Override
			public void draw(Canvas canvas, Card card, int x, int y, Paint paint, float rotation, int alpha, int sheetAlpha) {
				seen.add(alpha + "/" + sheetAlpha);
			}
		};
		// setSize must notify the size listener exactly once.
		style.addSizeListener(() -> seen.add("size"));
		style.setSize(new SettingsStore(), 200, 300);
		assertEquals(List.of("size"), seen);
		SpriteManager sprites = new SpriteManager(null);
		// The proxy records the argument of onClick and returns null for every other listener
		// method.
		sprites.registerListener((SpriteListener) Proxy.newProxyInstance(SpriteListener.class.getClassLoader(), new Class<?>[] { SpriteListener.class },
				(proxy, method, args) -> method.getName().equals("onClick") ? seen.add(args[0]) : null));

		// Three clubs are set, the nine is removed and the rest set again. revealTopCard must then
		// select sprite 1, the top of the two left.
		Hand stack = new Hand(new NameCount("stack", 0), context.getResources(), sprites, null, Hand.Orientation.STACK);
		stack.setCardSize(style);
		Cards cards = new Cards();
		for (Face face : new Face[] { Face.SEVEN, Face.EIGHT, Face.NINE }) {
			cards.add(new Card(face, Suit.CLUBS));
		}
		stack.setCards(cards);
		cards.remove(2);
		stack.setCards(cards);
		stack.revealTopCard();
		assertTrue(stack.getSprite(1).isSelected());

		CardSprite under = new CardSprite(style, cards.get(0));
		CardSprite over = new CardSprite(style, cards.get(1));
		// Both sprites sit at the same point. A down and up at (510, 510) must click the one added
		// last.
		for (CardSprite card : new CardSprite[] { under, over }) {
			card.placeAt(500, 500);
			sprites.addSprite(card);
		}
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			sprites.onTouchEvent(MotionEvent.obtain(0, 0, action, 510, 510, 0));
		}
		assertEquals(over, seen.get(seen.size() - 1));

		// With fade 255 and alpha 128, both the sprite and its clone draw with 128/128.
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		over.setFade(255);
		over.setAlpha(128);
		over.draw(canvas);
		((CardSprite) over.clone()).draw(canvas);
		assertEquals(List.of("128/128", "128/128"), seen.subList(seen.size() - 2, seen.size()));

		ChartView chart = new ChartView(context);
		chart.setStyle(new DefaultChartStyle(context));
		// A ChartData whose every method returns 0, which gives a chart with no bars. onDraw must
		// finish without throwing.
		chart.setData((ChartData) Proxy.newProxyInstance(ChartData.class.getClassLoader(), new Class<?>[] { ChartData.class }, (proxy, method, args) -> 0));
		chart.onDraw(canvas);

		Path square = new Path();
		square.addRect(0, 0, 10, 10, Path.Direction.CW);
		Paint red = new Paint();
		red.setColor(Color.RED);
		Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// Paints the 10×10 square offset by (20, 20), so (25, 25) is red and (5, 5) stays
		// untouched at 0.
		new PathDrawable(square, red, red).paint(new Canvas(drawn), 20, 20, 255);
		assertEquals(Color.RED, drawn.getPixel(25, 25));
		assertEquals(0, drawn.getPixel(5, 5));
	}
}
