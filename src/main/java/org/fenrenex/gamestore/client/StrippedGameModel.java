package org.fenrenex.gamestore.client;

import org.fenrenex.game.model.GameModelImpl;
import org.fenrenex.game.model.HiddenModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;

/**
 * A model stripped of some information. It can be inspected, but part of
 * the information might not be available.
 *
 */
public class StrippedGameModel extends GameModelImpl<HiddenModel, PublicModel, PrivateModel> {

	private static final long serialVersionUID = 3667294844461955154L;

	public StrippedGameModel() {
	}

	/**
	 * The private models array is passed through as given, one entry per player in the parent
	 * model.
	 */
	public StrippedGameModel(HiddenModel hiddenModel, PublicModel publicModel, PrivateModel[] privateModels) {
		super(hiddenModel, publicModel, privateModels);
	}


	/**
	 * Always false, whatever the player id, so the stripped model never reports a player as
	 * available.
	 */
	@Override
    public boolean isTurn(int playerId) {
        return false;
    }

}
