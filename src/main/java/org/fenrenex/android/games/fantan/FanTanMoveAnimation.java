/*
 * Draws an arrow over the board for a card played from the human hand. Each call to draw reads the
 * current card size and sprite centers again, so the arrow follows a new layout. It starts up and
 * left of the hand card's center and ends above the card's slot in its suit row.
 */
package org.fenrenex.android.games.fantan;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.card.CardRenderer;
import org.fenrenex.android.card.Hand;
import org.fenrenex.android.play.CanvasOverlay;
import org.fenrenex.android.play.OverlayView;
import org.fenrenex.card.Card;

/**
 * Draws an arrow from the played card in the hand to its place on the table.
 * 
 */
public class FanTanMoveAnimation implements CanvasOverlay {

	private final FanTanGameView gameView;

	private final Card card;

	private final int handIndex;

	public FanTanMoveAnimation(FanTanGameView gameView, Card card,
			int handIndex) {
		this.gameView = gameView;
		this.card = card;
		this.handIndex = handIndex;
	}

	@Override
	public void draw(Canvas canvas) {
		FanTanBoardView board = gameView.getHand();

		// quarter card
		CardRenderer cardSize = board.getCardStyle();
		int width = cardSize.getScaledWidth();
		int height = cardSize.getScaledHeight();

		// from the card in the bottom hand
		Hand bottomHand = board.getHand(0);
		// The start is always in hand 0, so handIndex must be a slot in the human hand. With a 120
		// x 180 card, the start moves 30 px left and 45 px up.
		Point sourcePoint = bottomHand.getSprite(handIndex).getCenter();
		sourcePoint.x -= width / 4;
		sourcePoint.y -= height / 4;

		Hand targetHand = board.getHand(card.getSuit());
		Point targetPoint = targetHand.getSprite(board.getFaceIndex(card
				.getFace())).getCenter();
		// The end is raised a third of a card height, 60 px for a 180 px card.
		targetPoint.y -= cardSize.getScaledHeight() / 3;

		OverlayView.drawArrow(gameView.getActivity(), canvas, sourcePoint,
				targetPoint);
	}

}
