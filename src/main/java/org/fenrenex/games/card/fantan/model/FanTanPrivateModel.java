/*
 * Holds one player's hand. The options constructor starts it as an empty Cards, while the
 * no-argument constructor leaves it null until something fills it.
 */
package org.fenrenex.games.card.fantan.model;

import org.fenrenex.card.Cards;
import org.fenrenex.game.model.PrivateModelImpl;
import org.fenrenex.games.card.fantan.FanTanOptions;

public class FanTanPrivateModel extends PrivateModelImpl {

    private static final long serialVersionUID = -6792506548185574711L;

    private Cards cards;

    public FanTanPrivateModel(FanTanOptions options) {
        this.cards = new Cards();
    }

    public FanTanPrivateModel() {
    }

    public Cards getCards() {
        return cards;
    }

}
