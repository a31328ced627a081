/*
 * Serializable PublicModel holding the current and target stage, stage counter, table model,
 * active flag, last move and a list of past moves. Two transient broadcasters hold Activatable and
 * StageTransitionListener handlers; getStageHandler and getGameHandler return their proxies.
 * Fields are plain values set through setters with no checks or listener calls.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageTransitionListener;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.table.TableModel;

public class PublicModelImpl implements Serializable, PublicModel {

	private static final long serialVersionUID = -4939293802848783631L;

	private transient Broadcaster<Activatable> stageHandlers;

	/**
	 * False until setActive is called; no other method here changes it.
	 */
	private boolean active;

	private transient Broadcaster<StageTransitionListener> gameHandlers;

	private PlayerMove lastMove;
	
	private StageCounter stageCounter;

	private TableModel tableModel;

	private Stage targetStage;

	private Stage stage;

	private final List<PlayerMove> pastMoves = new ArrayList<>();

	public PublicModelImpl() {
		initHandlers();
		// A new model starts in stage NONE, while targetStage, stageCounter, tableModel and
		// lastMove stay null.
		this.stage = Stage.NONE;
	}

	private void initHandlers() {
		stageHandlers = new Broadcaster<>(Activatable.class);
		gameHandlers = new Broadcaster<>(StageTransitionListener.class);
	}

	/**
	 * Recreates the transient broadcasters empty, since deserialization leaves them null and skips
	 * the constructor.
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		initHandlers();
	}

	@Override
	public Registration stageHandler(Activatable handler) {
		return stageHandlers.register(handler);
	}

	@Override
	public Activatable getStageHandler() {
		return stageHandlers.getProxy();
	}

	@Override
	public Registration gameHandler(StageTransitionListener handler) {
		return gameHandlers.register(handler);
	}

	@Override
	public StageTransitionListener getGameHandler() {
		return gameHandlers.getProxy();
	}

	@Override
	public Stage getStage() {
		return stage;
	}

	@Override
	public void setStage(Stage stage) {
		this.stage = stage;
	}

	@Override
	public void setTargetStage(Stage targetStage) {
		this.targetStage = targetStage;
	}

	@Override
	public Stage getTargetStage() {
		return targetStage;
	}

	@Override
	public void setStageCounter(StageCounter stageCounter) {
		this.stageCounter = stageCounter;
	}

	@Override
	public StageCounter getStageCounter() {
		return stageCounter;
	}

	@Override
	public void setTableModel(TableModel tableModel) {
		this.tableModel = tableModel;
	}

	@Override
	public TableModel getTableModel() {
		return tableModel;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public void setLastMove(PlayerMove lastMove) {
		// Does not append to pastMoves; the last move and the history are kept separately.
		this.lastMove = lastMove;
	}

	@Override
	public PlayerMove getLastMove() {
		return lastMove;
	}

	@Override
	public List<PlayerMove> getPastMoves() {
		// Returns the field itself, not a copy, so callers can read and modify the history
		// directly.
		return pastMoves;
	}

	@Override
	public String toString() {
		return "PublicModelImpl[stageCounter=" + stageCounter + ", tableModel=" + tableModel + ", stage=" + stage + ", targetStage="
				+ targetStage + ", active=" + active + ", lastMove=" + lastMove + ", pastMoves=" + pastMoves + "]";
	}

}
