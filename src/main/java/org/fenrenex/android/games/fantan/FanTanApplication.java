/*
 * Hooks the Fan Tan game into the shared Android game framework. It builds the game rules object,
 * the factory that makes the human player's screen, the score chart view and the translator. When
 * a card is played it picks an arrow overlay. It also turns on the speed, delay and card size
 * settings in the constructor.
 */
package org.fenrenex.android.games.fantan;

import android.content.Context;

import org.fenrenex.android.BaseScreen;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.AndroidOptionsEditor;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.android.play.CanvasOverlay;
import org.fenrenex.android.util.TranslatorHandler;
import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.definition.GameSpec;
import org.fenrenex.games.card.fantan.FanTanGame;
import org.fenrenex.games.card.fantan.move.PlayCard;
import org.fenrenex.schedule.ControlledScheduler;

public class FanTanApplication extends GameApplication {

	/** The names of the robot players. */
	private static final String[] playerNames = new String[] { "-", "Farrah",
			"Jason", "Senna" };

	public FanTanApplication() {
		// Each flag is set before any screen is built, so the settings editor offers animation
		// speed, game delay and card size for this game.
		SettingsStore optionsEditor = getOptionsEditor();
		optionsEditor.setFlag("animationSpeed", true);
		optionsEditor.setFlag("gameDelay", true);
		optionsEditor.setFlag("cardSize", true);

		optionsEditor.setDefaultGameDelay(4);
	}

	@Override
	public GameSpec createGameModule() {
		return new FanTanGame(getSoftwareVersion());
	}

	@Override
	public ActionFactory<?> createGameHandler(FenreNexActivity activity,
			ControlledScheduler taskRunner) {
		return new FanTanGameFactory(activity, taskRunner);
	}

	@Override
	public ViewProvider createGameView(FenreNexActivity activity) {
		return new FanTanCountView(activity);
	}

	@Override
	public AndroidOptionsEditor.Translator getTranslator() {
		return TranslatorHandler.create(AndroidOptionsEditor.Translator.class, this);
	}

	@Override
	public MoveContext getMoveSource() {
		return super.getMoveSource();
	}

	/**
	 * A PlayCard move gets an arrow from its hand slot to its place on the table; any other move
	 * falls back to the framework's default. The cast requires that the screen passed in is the
	 * FanTanGameView made by FanTanGameFactory.
	 */
	@Override
	public CanvasOverlay createPlayAnimation(
			Context context, 
			BaseScreen gameViewProvider,
			Move move) {
	
		if (move instanceof PlayCard) {
			PlayCard playCard = (PlayCard) move;
			return new FanTanMoveAnimation((FanTanGameView) gameViewProvider,
					playCard.getCard(), playCard.getIndex());
		}
		return super.createPlayAnimation(context, gameViewProvider, move);
	}

	@Override
	public boolean isTestBuild() {
		return false;
	}

	@Override
	public String[] getRobotNameKeys() {
		return playerNames;
	}

	@Override
	public String getTitle() {
		return "YOUR_LICENSE_PUBLIC_KEY";
	}

}
