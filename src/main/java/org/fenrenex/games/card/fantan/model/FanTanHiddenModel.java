/*
 * Hidden game state for Fan Tan with no fields of its own; both constructors leave all setup to
 * the base class.
 */
package org.fenrenex.games.card.fantan.model;

import org.fenrenex.game.model.HiddenModelImpl;
import org.fenrenex.games.card.fantan.FanTanOptions;

public class FanTanHiddenModel extends HiddenModelImpl {

    private static final long serialVersionUID = 8357864730437560422L;

    public FanTanHiddenModel(FanTanOptions options) {
    }

    public FanTanHiddenModel() {
    }
}
