/*
 * Builds the human player's action handler. The framework calls create with a model. The factory
 * makes a FanTanGameView over it with the application's settings and scheduler, installs that view
 * as the activity's screen and returns it as the player's Action.
 */
package org.fenrenex.android.games.fantan;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.fenrenex.schedule.ControlledScheduler;

/**
 * Accepts a model and configures a {@link FanTanGameView} instance for it.
 * 
 */
public class FanTanGameFactory implements ActionFactory<FanTanModel> {
	private final FenreNexActivity activity;
	private final ControlledScheduler scheduler;

	public FanTanGameFactory(FenreNexActivity activity,
			ControlledScheduler scheduler) {
		this.activity = activity;
		this.scheduler = scheduler;
	}

	@Override
	public Action create(FanTanModel model, int playerIndex, PlayerInfo player) {
		// Only seat 0, the human, is given a screen.
		assert (playerIndex == 0);
		SettingsStore options = activity.getGameApplication().getOptionsEditor();
		FanTanGameView view = new FanTanGameView(activity, options, scheduler,
				model);
		activity.setScreen(view);
		return view;
	}

}
