package org.fenrenex.game.session;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.GameApi;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.GameController;
import org.fenrenex.game.controller.server.BaseServerController;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.controller.server.ServerController;
import org.fenrenex.game.controller.server.SuspendableServerController;
import org.fenrenex.game.controller.server.SuspendingServerController;
import org.fenrenex.game.history.MoveHistory;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageDispatcher;
import org.fenrenex.game.lifecycle.StageTransitionListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveRecorder;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.ContestResultSource;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.table.TableModelImpl;
import org.fenrenex.match.MatchResult;
import org.fenrenex.schedule.MarkedExecutor;
import org.fenrenex.util.Task;

/**
 * Controller for a match session.
 * <p>
 * The session manages
 * <ul>
 * <li>the model of the current match
 * <li>the server controller and the controllers of the seats
 * <li>the move history and the match result
 * </ul>
 * Tasks on the session are run through its {@link MarkedExecutor}.
 */
public class MatchSession implements Task {

	/**
	 * Null after clear until startMatch or finishGame installs a model.
	 */
	private GameModel<?, ?, ?> model;

	private ServerController server;

	private GameController[] seats;

	private MatchResult matchResult;

	private boolean sendHistory;

	private final GameFactory gameFactory;

	private final SeatControllerFactory seatFactory;

	private final MarkedExecutor executor;

	private final MoveHistory history;

	private final Broadcaster<MoveRecorder> moveListeners;

	private final List<StageSubscription> subscriptions;

	private final ContestResultSource<GameModel<?, ?, ?>> gameResultSource;

	private final ContestResultSource<GameModel<?, ?, ?>> matchResultSource;

	/**
	 * Whether the moves of a game are added to its result
	 */
	public void setSendHistory(boolean sendHistory) {
		this.sendHistory = sendHistory;
	}

	/**
	 * Instantiate a match session whose tasks run in the given executor.
	 */
	public MatchSession(GameFactory gameFactory, SeatControllerFactory seatFactory, MarkedExecutor executor) {
		this.gameFactory = gameFactory;
		this.seatFactory = seatFactory;
		this.executor = executor;
		this.history = new MoveHistory();
		this.moveListeners = new Broadcaster<MoveRecorder>(MoveRecorder.class);
		this.subscriptions = new ArrayList<StageSubscription>();

		gameResultSource = gameFactory.getRatings(Stage.GAME);
		matchResultSource = gameFactory.getRatings(Stage.MATCH);

		// Subscribed here so it moves to every later model: history is cleared at game start, a
		// new turn opened at turn start, each game's result added at game end and the match result
		// set at match end.
		subscribe(new StageDispatcher() {

			@Override
			protected void onGameStart() {
				resetHistory();
			}

			@Override
			protected void onMatchEnd() {
				notifyMatchFinished();
			}

			@Override
			protected void onTurnStart() {
				startHistoryTurn();
			}

			@Override
			protected void onGameEnd() {
				notifyGameFinished();
			}
		});
	}

	/**
	 * Subscribe to stage transitions of the current and every later model.
	 */
	public Registration subscribe(StageTransitionListener listener) {
		// Before any model exists the listener is only stored; activateModel attaches it later.
		StageSubscription subscription = new StageSubscription(listener);
		subscriptions.add(subscription);
		if (model != null) {
			subscription.setRegistration(model.getPublicModel().gameHandler(listener));
		}
		return subscription;
	}

	void unsubscribe(StageSubscription subscription) {
		subscriptions.remove(subscription);
	}

	public MarkedExecutor getExecutor() {
		return executor;
	}

	/**
	 * For restoring a match state
	 * 
	 * The current model of a game is replaced by this model. All seats are removed,
	 * the {@link MatchResult} and {@link MoveHistory} are set to the given
	 * parameters.
	 * <p>
	 * The seats still need to be assigned again.
	 */
	public void finishGame(GameModel<?, ?, ?> model, MatchResult matchResult, List<List<PlayerMove>> moves) {
		// The model comes back inactive with all seats empty, so each player must join again;
		// start() then reactivates it without re-entering stages, since its stage is no longer
		// NONE.
		PublicModel publicModel = model.getPublicModel();
		publicModel.setActive(false);
		TableModel table = publicModel.getTableModel();
		int seatCount = model.getPrivateModelCount();
		for (int seatIndex = 0; seatIndex < seatCount; seatIndex++) {
			table.setPlayerInfo(seatIndex, null);
		}
		startModel(model);
		this.matchResult = matchResult;
		history.replaceMoves(moves);
	}

	/**
	 * Initialize a model that has not been assigned any player to any seat yet.
	 */
	public void startMatch(GameOptions options, int contestId, GameSeed seeds) {
		int seatCount = options.getSeatCount();
		// Rejected before any model or table is built.
		if (seatCount == 0)
			throw new IllegalArgumentException("seatCount == 0");
		GameModel<?, ?, ?> nextModel = gameFactory.createModel(options);
		TableModel table = new TableModelImpl(seatCount);
		table.setGameOptions(options);
		nextModel.getPublicModel().setTableModel(table);
		// The seeds must hold at least seatCount + 1 entries.
		BaseServerController.initialize(nextModel, seeds);
		matchResult = new MatchResult(contestId, -1);
		resetHistory();
		startModel(nextModel);
	}

	private void startModel(GameModel<?, ?, ?> nextModel) {
		GameApi game = gameFactory.createGame(nextModel);
		activateModel(nextModel);
		server = createServer(game);
		// Reads this.model, so it must follow activateModel; every seat starts free.
		seats = new GameController[model.getPrivateModelCount()];
	}

	private void activateModel(GameModel<?, ?, ?> nextModel) {
		// reconnect the previously subscribed listeners to the next model
		for (StageSubscription subscription : subscriptions) {
			Registration registration = subscription.getRegistration();
			if (registration != null) {
				// Detached from the old model before attaching to the next, so a listener never
				// hears both.
				registration.unregister();
			}
			subscription.setRegistration(nextModel.getPublicModel().gameHandler(subscription.getListener()));
		}
		this.model = nextModel;
	}

	public GameModel<?, ?, ?> getModel() {
		return model;
	}

	/**
	 * Clear the current model, but do not touch the subscriptions.
	 * <p>
	 * Neither match result nor move history are touched
	 */
	public void clear() {
		// disconnect all listeners
		for (StageSubscription subscription : subscriptions) {
			Registration registration = subscription.getRegistration();
			if (registration != null) {
				registration.unregister();
			}
			subscription.setRegistration(null);
		}
		// Seat and server tasks run after the listeners are detached.
		model = null;
		if (seats != null) {
			for (Task seat : seats)
				if (seat != null)
					seat.execute();
		}
		if (server != null)
			server.execute();
		server = null;
		seats = null;
	}

	protected ServerController createServer(GameApi game) {
		return new SuspendingServerController(game) {

			@Override
			protected void recordMove(PlayerMove playerMove) {
				super.recordMove(playerMove);
				// Recorded before the stages advance, so the result of a game holds its last move.
				history.addMove(playerMove);
			}

			@Override
			protected void onModelChanged() {
				// Queued, not run inline, so the change event fires after the current executor
				// task; by then the model may already be cleared.
				getExecutor().enqueue(new Runnable() {

					@Override
					public void run() {
						notifyModelChanged();

					}

					@Override
					public String toString() {
						return "modelChanged";
					}

				}, "modelChanged");
			}
		};
	}

	public GameController join(PlayerInfo player, PlayerOptions options) {
		// The game picks the seat; assignSeat throws if it is already taken and may start play.
		int seatIndex = getSeatIndex(player, options);
		ControllerHost host = createSeatContext(seatIndex);
		GameController seat = seatFactory.createHumanController(host, player, options);
		assignSeat(player, seatIndex, options, seat);
		return seat;
	}

	public GameController getSeatController(int seatIndex) {
		// Null before a model is started or after clear.
		return seats == null ? null : seats[seatIndex];
	}

	public void joinAsRobot(PlayerInfo player, PlayerOptions options) {
		int seatIndex = getSeatIndex(player, options);
		ControllerHost host = createSeatContext(seatIndex);
		GameController seat = seatFactory.createRobotController(host, player, options);
		assignSeat(player, seatIndex, options, seat);
	}

	public void stop() {
		server.stop();
	}

	void notifyMatchFinished() {
		ContestResult contestResult = matchResultSource.getContestResult(model);
		matchResult.setMatchResult(contestResult);
	}

	void notifyGameFinished() {
		ContestResult result = gameResultSource.getContestResult(model);
		// Without sendHistory the game result gets an empty move list.
		ArrayList<PlayerMove> moves = sendHistory ? new ArrayList<PlayerMove>(history.getCurrentMoves())
				: new ArrayList<PlayerMove>();
		matchResult.addGameResult(result, new ArrayList<PlayerMove>(moves));
	}

	void resetHistory() {
		history.clear();
	}

	void startHistoryTurn() {
		history.startTurn();
	}

	public MatchResult getMatchResult() {
		return matchResult;
	}

	public List<List<PlayerMove>> getHistory() {
		return history.getAllMoves();
	}

	public ControllerHost createSeatContext(int seatIndex) {
		return new SessionSeatController(this, model, seatIndex);
	}

	public int getSeatIndex(PlayerInfo player, PlayerOptions options) {
		return server.getSeat(player, options);
	}

	/**
	 *
	 * @param player  The player assigned to the seat
	 * @param options
	 * @param seat    The controller that handles player interaction for the actual
	 *                player
	 */
	public void assignSeat(PlayerInfo player, int seatIndex, PlayerOptions options, GameController seat) {
		// Needs a started model; a seat can be filled only once.
		if (seats[seatIndex] != null)
			throw new RuntimeException("Seat already taken: " + seatIndex);
		seats[seatIndex] = seat;
		TableModel table = model.getPublicModel().getTableModel();
		table.setPlayerInfo(seatIndex, player);
		table.getVisitor().visitPlayer(player, seatIndex, options);

		// check whether 'server' has enough players to start
		server.start();
	}

	/**
	 * Enqueue an entry into the {@link MarkedExecutor} that lets the server check
	 * whether all seats are taken and the game can start.
	 */
	public void scheduleActivation() {
		// Queued so the check is ordered with moves on the same executor.
		this.executor.enqueue(new Runnable() {
			public void run() {
				checkActivation();
			}

			public String toString() {
				return "checkActivation";
			}

		}, "checkActivation");
	}

	/**
	 * Enqueue a task on the executor that applies the given move for the seat.
	 */
	void enqueueMove(int seat, Move move) {
		this.executor.enqueue(new Runnable() {
			public void run() {
				try {
					applyMove(seat, move);
				} catch (Exception e) {
					// Any failure is rethrown unchecked to the executor.
					throw new RuntimeException(e);
				}
			}

			public String toString() {
				return "move:" + move.toString();
			}

		}, "move");
	}

	void enqueueResume(final int i) {
		// Queued behind every task enqueued before it.
		this.executor.enqueue(new Runnable() {
			public void run() {
				resumeSeat(i);
			}

			public String toString() {
				return "resume:" + i;
			}

		}, "resume");
	}

	void enqueueRelease(final int i) {
		executor.enqueue(new Runnable() {
			@Override
			public void run() {
				releaseSeat(i);
			}
		}, "continue");
	}

	void checkActivation() {
		if (server != null)
			server.start();
	}

	void notifyModelChanged() {
		if (model != null)
			model.notifyModelHandlers();
	}

	void resumeSeat(int seatIndex) {
		// Queued tasks may run after clear has set server to null.
		if (server != null)
			((SuspendableServerController) server).resume(seatIndex);
	}

	void releaseSeat(int seatIndex) {
		if (server != null)
			((SuspendableServerController) server).release(seatIndex);
	}

	void applyMove(int seat, Move move) {
		if (server != null) {
			// The result is null when the seat's moves are ignored; it is still broadcast. The
			// server's recordMove adds the move to the history.
			MoveResult result = server.applyMove(seat, move);
			// notify the move listeners
			moveListeners.getProxy().record(seat, move, result);
		}
	}

	@Override
	public void execute() {
		// unregistering removes the subscription from the list, so iterate over a copy
		for (StageSubscription subscription : new ArrayList<StageSubscription>(subscriptions)) {
			subscription.unregister();
		}
		// Must not run after clear, which sets seats and server to null.
		for (GameController seat : seats) {
			if (seat != null)
				seat.execute();
		}
		server.execute();
	}

	/**
	 * Keeps a listener across model changes; registration is null while no model holds it.
	 */
	private class StageSubscription implements Registration {

		private Registration registration;

		private final StageTransitionListener listener;

		public StageSubscription(StageTransitionListener listener) {
			this.listener = listener;
		}

		@Override
		public void unregister() {
			if (registration != null) {
				registration.unregister();
			}
			// Also removes it from the session, so later models never receive it.
			unsubscribe(this);
		}

		public StageTransitionListener getListener() {
			return listener;
		}

		public void setRegistration(Registration registration) {
			this.registration = registration;
		}

		public Registration getRegistration() {
			return registration;
		}

	}

}
