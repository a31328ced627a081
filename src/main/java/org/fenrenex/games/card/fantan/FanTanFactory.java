/*
 * Builds the state and rules objects for a four-seat Fan Tan table and picks how results are
 * rated. newModel assembles a FanTanModel from one hidden part, one public part and four per-seat
 * private parts, all made from the same options. createGame wraps such a model in FanTanRules, so
 * the model it receives must be one that createModel produced.
 */
package org.fenrenex.games.card.fantan;

import org.fenrenex.game.GameApi;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.ContestResultSource;
import org.fenrenex.games.card.fantan.model.FanTanHiddenModel;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.fenrenex.games.card.fantan.model.FanTanPrivateModel;
import org.fenrenex.games.card.fantan.model.FanTanPublicModel;
import org.fenrenex.games.card.fantan.rating.GameResultFactory;
import org.fenrenex.games.card.fantan.rating.MatchResultFactory;

public class FanTanFactory implements GameFactory {

	@Override
	public GameApi createGame(GameModel model) {
		return createRules((FanTanModel) model);
	}

	@Override
	public GameModel createModel(GameOptions options) {
		return newModel(options);
	}

	public FanTanRules createRules(FanTanModel model) {
		return new FanTanRules(model);
	}

	public FanTanModel newModel(GameOptions options) {
        // Options of any other type fail here with a ClassCastException.
        FanTanOptions fantanOptions = (FanTanOptions) options;
        
		FanTanHiddenModel hiddenModel = new FanTanHiddenModel(fantanOptions);
		FanTanPublicModel publicModel = new FanTanPublicModel(fantanOptions);
		FanTanPrivateModel[] privateModels = new FanTanPrivateModel[4];
		for (int i = 0; i < 4; i++) {
			privateModels[i] = new FanTanPrivateModel(fantanOptions);
		}
		
		return new FanTanModel(hiddenModel, publicModel, privateModels);
	}

	/** 
	 * @see org.fenrenex.game.GameFactory#getRatings(org.fenrenex.game.lifecycle.Stage)
	 */
	@Override
	public ContestResultSource<FanTanModel> getRatings(Stage stage) {
		// GAME and MATCH each get their own result source; any other stage returns null.
		switch (stage) {
		case GAME:
			return new GameResultFactory();
		case MATCH:
			return new MatchResultFactory();
		}
		return null;
	}
	
}
