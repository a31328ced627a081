/*
 * Connects the Fan Tan controller to the board view. The controller calls this class to deal
 * hands, show whose turn it is, record passes and play cards. User actions flow back through the
 * listener from setMoveHandler: card drops call onPlayCard, and the pass button calls onPass.
 * setMoveHandler must be called before any pass or dialog close reaches this view. onModel may
 * replace the model that every query reads.
 */
package org.fenrenex.android.games.fantan;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.card.CardTable;
import org.fenrenex.android.card.Hand;
import org.fenrenex.android.card.HandController;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.action.ModelListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.fenrenex.games.card.fantan.controller.FanTanView;
import org.fenrenex.schedule.ControlledScheduler;

/**
 * Handles the display of a game
 * 
 */
public class FanTanGameView extends HandController<FanTanBoardView> implements CardTable.DragHandler,
		FanTanBoardView.PassListener, ModelListener, FanTanView {
	private final SettingsStore options;

	private FanTanModel model;

	private FanTanView.Listener moveHandler;

	public FanTanGameView(FenreNexActivity parent, SettingsStore options,
			ControlledScheduler taskRunner, FanTanModel model) {
		super(parent, taskRunner, new FanTanBoardView(parent, taskRunner,
				model.getVariant()));

		this.options = options;
		this.model = model;

		// The board forwards its pass button to this view, which forwards it to the move handler.
		getHand().setPassListener(this);
	}

	@Override
	public void onModel(GameModel generic) {
		this.model = (FanTanModel) generic;
	}

	@Override
	public void setMoveHandler(final FanTanView.Listener moveHandler) {
		// This drag handler replaces the view's own accept method as the one the board uses, and
		// checks the index before reading the card.
		getHand().setDragHandler(new CardTable.DragHandler() {

			@Override
			public boolean accept(int oldIndex) {
				Cards cards = getModel().getPlayerCards(0);
				if (oldIndex >= 0 && oldIndex < cards.size()) {
					Card card = cards.getCard(oldIndex);
					return moveHandler.onPlayCard(card, oldIndex);
				} else {
					return false;
				}
			}

		});
		this.moveHandler = moveHandler;
	}

	
	FanTanModel getModel() {
		return model;
	}

	@Override
	public void setHand(Cards cards) {
		getHand().setHandCards(0, cards);
	}

	@Override
	public void setHandSize(int playerIndex, int count) {
		Cards handCards = new Cards();
		// Opponents show face-down cards; the same hidden card is appended count times.
		Card hiddenCard = Card.createHidden();
		for (int i = 0; i < count; i++) {
			handCards.append(hiddenCard);
		}
		getHand().setHandCards(playerIndex, handCards);
	}

	@Override
	public void setPlayer(int playerIndex, PlayerInfo player) {
		String info = getPlayerName(playerIndex);
		getHand().setHandName(playerIndex, info, playerIndex != 0);
	}

	/**
	 * Get the name of the player.
	 * 
	 * @param player
	 *            The player index
	 * @return The player name
	 */
	private String getPlayerName(int player) {
		if (player == 0) {
			return model.getPlayerName(player);
		} else {
			// The human name comes from the model; robot names come from the application's name
			// list.
			return getActivity().getGameApplication().getRobotName(player);
		}
	}

	@Override
	public void showPassRequired() {
		getHand().showMustPass();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// The human's turn starts: the cards of the hand can be dragged onto the table.
		getHand().finishDrag();
		getHand().showPassOption(enabled);
	}


	@Override
	public void setTurn(int index, boolean active) {
		FanTanBoardView board = getHand();
		if (active) {
			board.selectHand(index);
		} else {
			board.deselectHand(index);
		}
		// In variants without pass counts, any "pass" label left by setPassLabel is cleared
		// whenever the turn changes.
		if (!model.getVariant().isDisplayPassLabel()) {
			getHand().getHand(index).setName(null);
		}
	}

	@Override
	protected void onBeforeDialog() {
		getHand().clearSelection();
	}

	@Override
	protected void onAfterDialog() {
		moveHandler.onRefresh();
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public MoveResult pass(final int player) {
		// Counting variants show one X per pass; the others show a "pass" label, set through the
		// task runner.
		if (model.getVariant().isDisplayPassLabel()) {
			int passCount = model.getPassCount(player);
			setScore(player, passCount);
		} else {
			getTaskRunner().execute(new Runnable() {
				@Override
				public void run() {
					getHand().setPassLabel(player);
				}
			});
		}
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult playCard(int player, Card card, int index) {
		// The target slot is the card's position in the model's build for its suit.
		int atIndex = model.getBuild(card.getSuit()).indexOf(card);
		getHand().animatePlay(player, card, index, atIndex);
		return MoveResult.SUCCEEDED;
	}

	@Override
	public void setBuild(Suit suit, Cards cards) {
		getHand().setSuitCards(suit, cards);
	}

	@Override
	public boolean accept(int index) {
		Cards cards = model.getPlayerCards(0);
		Card card = cards.getCard(index);
		// Unlike the drag handler set in setMoveHandler, this does not check that the index is in
		// range.
		return moveHandler.onPlayCard(card, index);
	}

	@Override
	public void onPass() {
		moveHandler.onPass();
	}

	@Override
	public void setScore(int player, int passCount) {
		Hand hand = getHand().getHand(player);
		// passCount 0 clears the name; 1 to 3 give that many X characters, for example 2 gives
		// "XX".
		if (passCount == 0) {
			hand.setName(null);
		} else {
			hand.setName("XXX".substring(0, passCount));
		}
	}

}
