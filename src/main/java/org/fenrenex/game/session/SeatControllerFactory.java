/*
 * Builds the controller for a seat in a session. Both methods wrap the seat's action in a
 * LifecycleController with a fresh TurnTracker on the host, then pass it to a controller factory.
 * Human players get their action from the local factory and their controller from the supplied
 * seat factory. Robots get their action from the factory registered under their name and their
 * controller from a MoveControllerFactory.
 */
package org.fenrenex.game.session;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.game.action.NoOpActionFactory;
import org.fenrenex.game.control.MoveControllerFactory;
import org.fenrenex.game.control.NameKey;
import org.fenrenex.game.control.OptionRegistry;
import org.fenrenex.game.controller.GameController;
import org.fenrenex.game.controller.session.ControllerFactory;
import org.fenrenex.game.controller.session.LifecycleController;
import org.fenrenex.game.controller.session.TurnTracker;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.test.ScriptedControllerFactory;

/**
 * Creates the controllers for the seats of a session, for human players and for
 * robots.
 */
public class SeatControllerFactory {

	private final ControllerFactory seatFactory;

	private final ActionFactory localFactory;

	private final ControllerFactory moveControllerFactory;

	private final OptionRegistry robotFactories;

	private final ActionFactory noOpFactory;

	private final ScriptedControllerFactory scriptedFactory;

	/**
	 * seatFactory makes the human controllers, and robotFactories maps robot names to their action
	 * factories.
	 */
	public SeatControllerFactory(ControllerFactory seatFactory, ActionFactory localFactory, OptionRegistry robotFactories) {
		this.seatFactory = seatFactory;
		this.localFactory = localFactory;
		moveControllerFactory = new MoveControllerFactory();
		this.robotFactories = robotFactories;
		scriptedFactory = new ScriptedControllerFactory();
		noOpFactory = new NoOpActionFactory<>();
	}

	/**
	 * Creates the controller of a human player with the local action factory.
	 */
	public GameController createHumanController(ControllerHost host, PlayerInfo player, PlayerOptions options) {
		// The host supplies both the seat index and the model, so the action and lifecycle are
		// bound to the same seat.
		int seatIndex = host.getSeatIndex();
		GameModel<?, ?, ?> model = host.getModel();
		Action action = localFactory.create(model, seatIndex, player);
		TurnTracker turnTracker = new TurnTracker(host);
		LifecycleController lifecycle = new LifecycleController(model, seatIndex, action, turnTracker, host);
		return seatFactory.createController(lifecycle);
	}

	/**
	 * Looks up the action factory for the robot's name and creates the
	 * controller of the robot with it.
	 */
	public GameController createRobotController(ControllerHost host, PlayerInfo player, PlayerOptions options) {
		// The lookup uses only the player's name. A name with no registered factory throws a
		// RuntimeException before any action or tracker is created.
		ActionFactory factory = robotFactories.getHandler(new NameKey(player.getName()));
		if (factory == null) {
			throw new RuntimeException("No robot factory found for " + player.getName());
		}
		int seatIndex = host.getSeatIndex();
		Action action = factory.create(host.getModel(), seatIndex, player);
		TurnTracker turnTracker = new TurnTracker(host);
		LifecycleController lifecycle = new LifecycleController(host.getModel(), seatIndex, action, turnTracker, host);
		// Robot controllers come from the move controller factory, not from the seat factory used
		// for humans.
		return moveControllerFactory.createController(lifecycle);
	}
}
