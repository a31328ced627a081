/*
 * Drives a game model through its nested stages on the server side. It allocates seats, starts
 * play once every seat has a player, and applies moves in the move stage. It also walks the stage
 * hierarchy up and down as the game reports progress. After a move, unwindStages ends the stages
 * the game has left, nextStage updates the stage counter, and enterStages starts the nested stages
 * again. Each start or end is passed to the public model's game handler. The stage counter and
 * random generators must be installed with initialize before a controller drives the model.
 */
package org.fenrenex.game.controller.server;

import org.fenrenex.game.GameApi;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageCounterImpl;
import org.fenrenex.game.lifecycle.StageTransition;
import org.fenrenex.game.lifecycle.Transition;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.util.RandomGenerator;

public class BaseServerController<G extends GameApi<M>, M extends GameModel<?, ?, ?>> implements ServerController {

	private final G game;

	private final M model;

	private final int seatCount;

	/**
	 * Use the seeds to initialize the models with the respective random number
	 * generators.
	 */
	public static void initialize(GameModel<?, ?, ?> model, GameSeed seeds) {
		// nextStage reads this counter, so it has to exist before any stage is stepped.
		model.getPublicModel().setStageCounter(new StageCounterImpl());
		// The table's generator takes the initial seed and each private model takes its seat's
		// seed, so the seeds need one entry per seat plus one.
		model.getHiddenModel().setRandomGenerator(new RandomGenerator(seeds.getInitialSeed()));
		int seatCount = model.getPrivateModelCount();
		for (int i = 0; i < seatCount; i++) {
			model.getPrivateModel(i).setRandomGenerator(new RandomGenerator(seeds.getSeed(i)));
		}

	}

	public BaseServerController(G game) {
		this.game = game;
		this.model = game.getModel();
		this.seatCount = model.getPrivateModelCount();
	}

	public G getGame() {
		return game;
	}

	public M getModel() {
		return model;
	}

	public int getSeatCount() {
		return seatCount;
	}

	/**
	 * @see org.fenrenex.game.controller.server.ServerController#getSeat(org.fenrenex.game.PlayerInfo,
	 *      org.fenrenex.game.option.PlayerOptions)
	 */
	@Override
	public int getSeat(PlayerInfo player, PlayerOptions options) {
		return game.allocateSeat(player, options);
	}

	/**
	 * Check whether enough seats are taken to start the actual game. If so, start
	 * this one.
	 */
	public void start() {
		PublicModel publicModel = model.getPublicModel();
		// A model that stands at TURN is first stepped once (turn count plus one, move count zero)
		// and has its nested stages entered before seating is checked.
		if (model.getStage() == Stage.TURN) {
			nextStage();
		}
		// Activation follows seating both ways: an active game with an empty seat is deactivated,
		// and an inactive game with every seat filled is activated.
		if (publicModel.isActive()) {
			if (!allSeated())
				deactivate(publicModel);
		} else {
			if (allSeated())
				activate(publicModel);
		}
		onModelChanged();
	}

	protected void activate(PublicModel publicModel) {
		// all seats are taken, start
		publicModel.setActive(true);
		publicModel.getStageHandler().activate();
		// Only a model that never started (stage NONE) is put into SESSION and has its stages
		// entered; a reactivated model keeps its stage and only resumes its stage handler.
		if (publicModel.getStage() == Stage.NONE) {
			publicModel.setStage(Stage.SESSION);
			enterStages();
			// enterStages stops once the game sets a target stage, and advanceStages carries on
			// from there; if the target is still DONE there is nothing to advance.
			if (model.getTargetStage() != Stage.DONE) {
				advanceStages();
			}
		}
	}

	protected void deactivate(PublicModel publicModel) {
		// not all seats are taken
		publicModel.setActive(false);
		publicModel.getStageHandler().deactivate();
	}

	private boolean allSeated() {
		TableModel table = model.getPublicModel().getTableModel();
		// A seat counts as empty while its player info is null.
		for (int i = 0; i < seatCount; i++)
			if (table.getPlayerInfo(i) == null)
				return false;
		return true;
	}

	protected void recordMove(PlayerMove playerMove) {
		PrivateModel privateModel = model.getPrivateModel(playerMove.getSeat());
		privateModel.getController().onMove(playerMove);
	}

	public MoveResult applyMove(int seat, Move move) {
		if (model.getStage() != Stage.MOVE) {
			throw new IllegalStateException("Stage: " + model.getStage());
		}
		// The move is first checked against the game's current moves; only a successful check is
		// applied, and the game's result then replaces the check result.
		MoveResult result = move.execute(seat, game.getMoves());
		if (result.isSucceeded()) {
			result = game.applyMove(seat, move);
		} else {
			logFailedMove(seat, move, result);
		}
		// Every move is reported to the mover's seat, whatever its result.
		recordMove(new PlayerMove(seat, move, result));
		// Stages advance after every move, failed ones included.
		advanceStages();
		return result;
	}

	protected void logFailedMove(int seat, Move move, MoveResult result) {
		System.err.println("warning, move " + move + " failed: " + result.toString() + ", model: " + model);
	}

	public void advanceStages() {
		// Runs at least once and repeats while the game has set a target stage other than DONE. At
		// SESSION nothing is stepped, because nextStage would throw there.
		do {
			unwindStages();
			if (model.getStage() != Stage.SESSION) {
				nextStage();
				onModelChanged();
			}
		} while (model.getTargetStage() != Stage.DONE);
	}

	protected void nextStage() {
		PublicModel publicModel = getModel().getPublicModel();
		StageCounter counter = publicModel.getStageCounter();
		// The stage's own count goes up and every deeper count is reset. For example, at ROUND
		// with match 1, game 2, round 3, turn 4, move 5, this gives round 4, turn 0, move 0. Any
		// other stage, such as SESSION or NONE, throws.
		switch (publicModel.getStage()) {
		case MATCH:
			counter.setMatchCount(counter.getMatchCount() + 1);
			counter.setGameCount(0);
			counter.setRoundCount(0);
			counter.setTurnCount(0);
			counter.setMoveCount(0);
			break;
		case GAME:
			counter.setGameCount(counter.getGameCount() + 1);
			counter.setRoundCount(0);
			counter.setTurnCount(0);
			counter.setMoveCount(0);
			break;
		case ROUND:
			counter.setRoundCount(counter.getRoundCount() + 1);
			counter.setTurnCount(0);
			counter.setMoveCount(0);
			break;
		case TURN:
			counter.setTurnCount(counter.getTurnCount() + 1);
			counter.setMoveCount(0);
			break;
		case MOVE:
			counter.setMoveCount(counter.getMoveCount() + 1);
			break;
		default:
			throw new RuntimeException("Illegal 'next' " + publicModel.getStage());
		}
		enterStages();
	}

	protected void unwindStages() {
		// Each stage the model steps back through gets its own END, ending with the game's
		// reported stage, so nextStage then moves to that stage's successor.
		notifyTransition(Transition.END);
		Stage stage = game.getStage();
		PublicModel publicModel = model.getPublicModel();
		Stage modelStage = publicModel.getStage();
		while (stage.compareTo(modelStage) < 0) {
			modelStage = modelStage.previous();
			publicModel.setStage(modelStage);
			notifyTransition(Transition.END);
			stage = game.getStage();
		}
		game.finish();
	}

	protected void enterStages() {
		PublicModel publicModel = model.getPublicModel();
		Stage i = publicModel.getStage();
		// Starts the current stage and keeps descending with next() until DONE is reached or the
		// game sets a target stage to wait for.
		do {
			publicModel.setStage(i);
			notifyTransition(Transition.START);
			i = i.next();
		} while (i != Stage.DONE && model.getTargetStage() == Stage.DONE);
	}

	private void notifyTransition(Transition transition) {
		PublicModel publicModel = model.getPublicModel();
		Stage stage = model.getStage();
		// Listeners hear the transition before the random generators change.
		publicModel.getGameHandler().onTransition(StageTransition.of(stage, transition));
		if (transition == Transition.END) {
			// The end of each move steps every seat's generator by a minor step, and the end of a
			// game resets all generators through the model.
			if (stage == Stage.MOVE) {
				int seatCount = model.getPrivateModelCount();
				for (int i = 0; i < seatCount; i++) {
					PrivateModel privateModel = model.getPrivateModel(i);
					privateModel.getRandomGenerator().advanceMinor();
				}
			}
			if (stage == Stage.GAME) {
				model.resetRandomGenerators();
			}
		}
	}

	/**
	 * Called after each stage step in advanceStages and at the end of start.
	 */
	protected void onModelChanged() {
		// do nothing, this is hook for subclass
	}

	@Override
	public void execute() {
		game.execute();
	}

	@Override
	public void stop() {
		game.startSession();
	}

}
