/*
 * Abstract GameModel that keeps the hidden, public and per-seat private models and routes most
 * queries to the public model and its table model. Stage, target stage, last move and options are
 * all read from the public model, so this class keeps no stage of its own. Model-change and
 * start/stop listeners live in two transient broadcasters; notifyModelHandlers, startStage and
 * endStage call onChange, onStart and onEnd through their proxies. Subclasses supply isTurn, which
 * isHintAvailable combines with the current stage.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.lifecycle.StartStopListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.util.RandomGenerator;

/**
 * Base game model holding one hidden part, one public part and one private part per seat.
 * Subclasses supply isTurn.
 */
public abstract class GameModelImpl<//
Hidden extends HiddenModel, //
Public extends PublicModel, //
Private extends PrivateModel>//
		implements Serializable, GameModel<Hidden, Public, Private> {

	private static final long serialVersionUID = -7862342959717149223L;

	/**
	 * Transient, so listeners registered before serialization are not carried over; readObject
	 * builds an empty replacement.
	 */
	private transient Broadcaster<ModelCallback> modelHandlers;

	private transient Broadcaster<StartStopListener> lifecycleHandlers;

	private LocalModel[] localModels;

	private Hidden hiddenModel;

	private Public publicModel;

	/**
	 * Indexed by seat; its length is the seat count used by getPrivateModelCount and
	 * resetRandomGenerators.
	 */
	private Private[] privateModels;

	/**
	 * Leaves all three models null, so getters return null and delegates such as getStage throw
	 * until the fields are set.
	 */
	protected GameModelImpl() {
		initHandlers();
	}

	public GameModelImpl(Hidden hiddenModel, Public publicModel, Private[] privateModels) {
		this();

		this.hiddenModel = hiddenModel;
		this.publicModel = publicModel;
		this.privateModels = privateModels;
	}

	private void initHandlers() {
		modelHandlers = new Broadcaster<>(ModelCallback.class);
		lifecycleHandlers = new Broadcaster<>(StartStopListener.class);
	}

	/**
	 * Deserialization restores only non-transient fields and does not run this class's
	 * constructors, so without this call the broadcasters would be null.
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		initHandlers();
	}

	@Override
	public void notifyModelHandlers()
	{
		modelHandlers.getProxy().onChange();
	}

	@Override
	public Registration modelHandler(ModelCallback listener)
	{
		return modelHandlers.register(listener);
	}

	@Override
	public Registration lifecycleHandler(StartStopListener listener)
	{
		return lifecycleHandlers.register(listener);
	}

	@Override
	public void startStage()
	{
		lifecycleHandlers.getProxy().onStart();
	}

	@Override
	public void endStage()
	{
		lifecycleHandlers.getProxy().onEnd();
	}

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Game models
//
///////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Hidden getHiddenModel() {
		return hiddenModel;
	}

	@Override
	public Public getPublicModel() {
		return publicModel;
	}

	@Override
	public Private getPrivateModel(int seat) {
		// A seat outside 0 to getPrivateModelCount() - 1 throws ArrayIndexOutOfBoundsException.
		return privateModels[seat];
	}

	@Override
	public int getPrivateModelCount() {
		return privateModels.length;
	}

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Delegates
//
///////////////////////////////////////////////////////////////////////////////////////////////////

	public TableModel getTableModel()
	{
		return publicModel.getTableModel();
	}

	@Override
	public GameOptions getOptions() {
		TableModel tableModel = getTableModel();
		return tableModel.getGameOptions();
	}

	@Override
	public Stage getStage() {
		return getPublicModel().getStage();
	}

	/**
	 * A hint, the move a robot would make, can be given to a seat while it is that seat's turn.
	 */
	@Override
	public boolean isHintAvailable(int seat) {
		// Checks the current stage, not the target stage; with stage MOVE but isTurn false for
		// that seat the result is false.
		return getStage() == Stage.MOVE && isTurn(seat);
	}

	@Override
	public void resetRandomGenerators() {
		// The hidden generator takes a minor step first, then seats 0 to count - 1 each take a
		// major step in order.
		hiddenModel.getRandomGenerator().advanceMinor();
		int count = getPrivateModelCount();
		for (int seat = 0; seat < count; seat++) {
			privateModels[seat].getRandomGenerator().advanceMajor();
		}
	}

	public String getPlayerName(int seat) {
		PublicModel publicModel = getPublicModel();
		TableModel tableModel = publicModel.getTableModel();
		PlayerInfo playerInfo = tableModel.getPlayerInfo(seat);
		// A seat with no player info yields the placeholder "-" instead of a null name.
		if (playerInfo == null) {
			return "-";
		} else {
			return playerInfo.getName();
		}
	}
	
	public RandomGenerator getRandomGenerator()
	{
		return hiddenModel.getRandomGenerator();
	}

	@Override
	public PlayerMove getLastMove() {
		return publicModel.getLastMove();
	}
	
	@Override
	public void setStage(Stage stage) {
		// Only the target stage changes here; getStage still returns the old stage until
		// PublicModel.setStage is called.
		publicModel.setTargetStage(stage);
	}

	@Override
	public Stage getTargetStage() {
		return publicModel.getTargetStage();
	}
	
	@Override
	public String toString()
	{
		final JsonSerializer jsonSerializer = new JsonSerializer();
		try {
			// The whole model, including every submodel, goes through JsonSerializer; an
			// IOException is rethrown unchecked because toString cannot declare it.
			return jsonSerializer.toJson(this);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
