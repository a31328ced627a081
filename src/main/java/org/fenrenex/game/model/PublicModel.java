/*
 * State of the game kept for all seats: current and target stage, stage counter, table model,
 * active flag, last move and past moves, plus registration of Activatable and
 * StageTransitionListener handlers. GameModelImpl reads stage, target stage, table model and last
 * move from here.
 */
package org.fenrenex.game.model;

import java.util.List;

import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageTransitionListener;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.table.TableModel;

public interface PublicModel {

	Registration stageHandler(Activatable handler);

	Registration gameHandler(StageTransitionListener handler);

	TableModel getTableModel();

	void setStage(Stage stage);

	void setStageCounter(StageCounter stageCounter);

	void setLastMove(PlayerMove move);

	void setTableModel(TableModel tableModel);

	void setActive(boolean active);

	Stage getStage();

	void setTargetStage(Stage targetStage);

	Stage getTargetStage();

	StageCounter getStageCounter();

	StageTransitionListener getGameHandler();

	boolean isActive();

	Activatable getStageHandler();

	PlayerMove getLastMove();

	/**
	 * PublicModelImpl returns its live list, so changes made through it alter the model.
	 */
	List<PlayerMove> getPastMoves();

}
