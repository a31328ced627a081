/*
 * Contract for a game made of one hidden part, one public part and a private part per seat, with
 * listener registration, stage queries and per-seat turn and hint checks.
 */
package org.fenrenex.game.model;

import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.lifecycle.StartStopListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;

public interface GameModel<//
		Hidden extends HiddenModel, //
		Public extends PublicModel, //
		Private extends PrivateModel>
{

	public Registration lifecycleHandler(StartStopListener handler);

	Hidden getHiddenModel();

	Private getPrivateModel(int seat);

	/**
	 * GameModelImpl only stores this as the public model's target stage, so getStage keeps its
	 * value.
	 */
	void setStage(Stage stage);

	Public getPublicModel();

	boolean isTurn(int seat);

	boolean isHintAvailable(int seat);

	int getPrivateModelCount();

	GameOptions getOptions();

	Stage getStage();

	Stage getTargetStage();

	void notifyModelHandlers();

	Registration modelHandler(ModelCallback handler);

	void startStage();

	void endStage();

	PlayerMove getLastMove();

	void resetRandomGenerators();
}
