/*
 * Surface the controller draws on: builds, own hand, opponents' hand sizes, scores, turn marker
 * and dialogs. As a MoveVisitor it also receives replayed moves.
 */
package org.fenrenex.games.card.fantan.controller;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.action.IndexListener;
import org.fenrenex.games.card.fantan.move.MoveVisitor;

public interface FanTanView extends IndexListener, Action, MoveVisitor {

    /**
     * Callbacks from the view; each boolean reports whether the controller accepted and sent the
     * move.
     */
    public interface Listener {

        boolean onPlayCard(Card card, int index);
        
        boolean onPass();
        
        void onRefresh();
    }

    void setHandSize(int seat, int size);

    void setPlayer(int seat, PlayerInfo player);

	void setTurn(int playerSeat, boolean flash);
    
    void setHand(Cards hand);
    
    void setBuild(Suit suit, Cards build);
    
    void setMoveHandler(Listener listener);

    void showEndOfGameDialog(boolean full);

	void setScore(int seat, int score);

	void setEnabled(boolean enabled);

	void update();

	void showPassRequired();

}
