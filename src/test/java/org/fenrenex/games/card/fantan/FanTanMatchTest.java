/*
 * Whole Fan Tan matches are played headless on the test thread. newSession wires a MatchSession to
 * an executor that only queues tasks on a MarkedScheduler, and run pulls tasks off that queue one
 * at a time, so play is step by step and repeatable for a given seed. A StageDispatcher counts
 * moves per game, and after each game it releases seat 0's controller so the match goes on.
 * newSession must come before seatPlayers and run, because both use the session and queue fields
 * it sets; GameServerClientTest calls these public methods too. The tests compare repeated
 * matches, JSON round trips of a finished result and of a game saved part way through, a
 * restricted serializer, one game of each variant, and a TurnTracker built during seat 0's turn.
 */
package org.fenrenex.games.card.fantan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.control.MoveControllerFactory;
import org.fenrenex.game.control.NameKey;
import org.fenrenex.game.control.OptionRegistry;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.controller.session.Activatable;
import org.fenrenex.game.controller.session.Controller;
import org.fenrenex.game.controller.session.TurnTracker;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageDispatcher;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.rating.AbstractRatingSystem;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.game.session.SeatControllerFactory;
import org.fenrenex.game.session.SessionSeatController;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.fenrenex.json.BinaryEncoded;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.match.MatchResult;
import org.fenrenex.schedule.MarkedExecutor;
import org.fenrenex.schedule.MarkedScheduler;
import org.fenrenex.util.SoftwareVersion;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Whole Fan Tan matches played headless through MatchSession: seat 0 is a non-robot seat played
 * by @Fanny that continues after each game, as the app's end-of-game dialog does.
 */
public class FanTanMatchTest {

    private final FanTanGame spec = new FanTanGame(new SoftwareVersion(1, 0, 0, null));

    private final JsonSerializer json = new JsonSerializer();

    /**
     * Set by newSession and shared by its executor, run and the tests that step tasks by hand.
     */
    private MarkedScheduler queue;

    private MatchSession session;

    /** Moves seen per finished game, and in the game going on. */
    private final List<Integer> gameMoves = new ArrayList<Integer>();

    /**
     * Moves counted in the game going on; reset to 0 at each game end.
     */
    private int moves;

    public MatchSession newSession() {
        queue = new MarkedScheduler();
        // Every executor entry point only adds the task to the queue, so nothing runs until run or
        // runNext takes it.
        MarkedExecutor executor = new MarkedExecutor() {
            public void execute(Runnable runnable) {
                queue.enqueue(runnable, null);
            }

            public void enqueue(Runnable runnable, String mark) {
                queue.enqueue(runnable, mark);
            }

            public void enqueueWithHooks(String mark, Runnable before, Runnable after) {
                queue.enqueueWithHooks(mark, before, after);
            }
        };
        OptionRegistry<?> registry = spec.getUiFactory();
        session = new MatchSession(spec.getFactory(),
                new SeatControllerFactory(new MoveControllerFactory(), registry.getHandler(new NameKey("@Fanny")), registry),
                executor);
        session.setSendHistory(true);
        // One test instance can start several sessions, as playMatch does twice, so the counters
        // start again with each new one.
        gameMoves.clear();
        moves = 0;
        session.subscribe(new StageDispatcher() {
            @Override
            protected void onMoveEnd() {
                moves++;
            }

            @Override
            protected void onGameEnd() {
                // The game's count is stored before the reset, then seat 0's controller is
                // released so the next game can start.
                gameMoves.add(moves);
                moves = 0;
                ((Controller) session.getSeatController(0).getController()).release();
            }
        });
        return session;
    }

    public void seatPlayers() {
        session.join(new PlayerInfo("me", 0, false), new PlayerOptionsImpl());
        session.joinAsRobot(new PlayerInfo("@Fanny", 1, true), new PlayerOptionsImpl());
        session.joinAsRobot(new PlayerInfo("@Randy", 2, true), new PlayerOptionsImpl());
        session.joinAsRobot(new PlayerInfo("@Fanny", 3, true), new PlayerOptionsImpl());
    }

    private void start(FanTanVariant variant) {
        FanTanOptions options = (FanTanOptions) spec.createOptions().createOptions();
        options.setVariant(variant);
        // A fixed seed array and match id 1 make every match started here deal the same way.
        newSession().startMatch(options, 1, new GameSeed(new long[] { 11, 12, 13, 14, 15 }));
        seatPlayers();
    }

    /** Runs the session's tasks until the match ends or the given number of games has ended. */
    public void run(int games, int taskLimit) {
        // The loop stops at the first of four limits: the task limit, an empty queue, the wanted
        // number of finished games, or a match result; for example, run(1, 10000) stops when the
        // first game ends or after 10000 tasks.
        for (int task = 0; task < taskLimit && !queue.isEmpty() && gameMoves.size() < games
                && session.getMatchResult().getMatchResult() == null; task++) {
            queue.runNext();
        }
    }

    private String playMatch() throws Exception {
        start(FanTanVariant.SEVENS_PASS);
        run(Integer.MAX_VALUE, Integer.MAX_VALUE);
        MatchResult result = session.getMatchResult();
        assertNotNull(result.getMatchResult());
        assertTrue(result.isValid());
        FanTanModel model = (FanTanModel) session.getModel();
        // Some seat's match score must reach at least 20, which shows the match was played out
        // rather than cut off.
        int highest = 0;
        for (int seat = 0; seat < 4; seat++) {
            highest = Math.max(highest, model.getMatchScore(seat));
        }
        assertTrue(highest >= 20);

        // each game's result holds all of its moves, the last one included
        String text = json.toJson(result);
        // The serialized result must list one entry per counted game, and each entry's "list" must
        // hold as many moves as the dispatcher counted for that game.
        JSONArray resultMoves = new JSONObject(text).getJSONArray("gameMoves");
        assertEquals(gameMoves.size(), result.getGameCount());
        assertEquals(gameMoves.size(), resultMoves.length());
        for (int game = 0; game < gameMoves.size(); game++) {
            assertEquals((int) gameMoves.get(game), resultMoves.getJSONObject(game).getJSONArray("list").length());
        }
        return text;
    }

    @Test
    public void matchPlaysToTheScoreLimitTheSameForTheSameSeed() throws Exception {
        String first = playMatch();
        assertTrue(gameMoves.size() > 1);
        // The second playMatch builds a new session from the same seed, so its JSON text must
        // match the first one exactly.
        assertEquals(first, playMatch());
    }

    @Test
    public void resultAndModelGoToJsonAndBack() throws Exception {
        String uninterrupted = playMatch();
        // Reading the JSON back and writing it again must give identical text.
        assertEquals(uninterrupted, json.toJson(json.fromJson(uninterrupted)));

        // a game saved mid-way and restored in a new session plays on to the same result
        start(FanTanVariant.SEVENS_PASS);
        // The run is cut off after 40 tasks, and the model, result and history are saved as JSON
        // before the old session is cleared.
        run(Integer.MAX_VALUE, 40);
        String model = json.toJson(session.getModel());
        String result = json.toJson(session.getMatchResult());
        String history = json.toJson(session.getHistory());
        assertEquals(model, json.toJson(json.fromJson(model)));
        session.clear();

        // The new session continues from the restored model, result and history, and playing on
        // must produce the same result JSON as the uninterrupted match.
        newSession().finishGame((GameModel<?, ?, ?>) json.fromJson(model), (MatchResult) json.fromJson(result),
                (List<List<PlayerMove>>) json.fromJson(history));
        seatPlayers();
        run(Integer.MAX_VALUE, Integer.MAX_VALUE);
        assertEquals(uninterrupted, json.toJson(session.getMatchResult()));
    }

    /** LEFT has a body of its own, so its class is an anonymous subclass of Side. */
    enum Side { LEFT { }, RIGHT }

    /**
     * A test-only value class, marked for binary encoding, that holds any object so the restricted
     * serializer's class checks can be tried on it.
     */
    @BinaryEncoded
    static class Saved implements Serializable {
        final Object value;

        Saved(Object value) {
            this.value = value;
        }
    }

    @Test
    public void enumSetsAndBinaryValuesGoToJsonAndBack() throws Exception {
        // The set must round-trip even though LEFT's runtime class is a subclass of Side rather
        // than Side itself.
        assertEquals(EnumSet.of(Side.LEFT), json.fromJson(json.toJson(EnumSet.of(Side.LEFT))));
        // a restricted serializer reads a binary value only when all of its classes are allowed
        JsonSerializer restricted = AbstractRatingSystem.createSerializer(getClass().getPackage().getName());
        assertEquals(new Date(5), ((Saved) restricted.fromJson(restricted.toJson(new Saved(new Date(5))))).value);
        try {
            // A URI inside Saved must make fromJson throw, with a message naming the class; fail()
            // catches the case where nothing is thrown.
            restricted.fromJson(restricted.toJson(new Saved(URI.create("http://127.0.0.1/"))));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("outside package: java.net.URI"));
        }
    }

    @Test
    public void eachVariantFinishesAGame() {
        // Each variant gets a fresh session and must finish one game within 10000 tasks, with at
        // least one seat's hand empty at the end.
        for (FanTanVariant variant : FanTanVariant.values()) {
            start(variant);
            run(1, 10000);
            assertEquals(variant.toString(), 1, gameMoves.size());
            FanTanModel model = (FanTanModel) session.getModel();
            boolean handEmptied = false;
            for (int seat = 0; seat < 4; seat++) {
                handEmptied |= model.getPlayerCards(seat).isEmpty();
            }
            assertTrue(variant.toString(), handEmptied);
        }
    }

    @Test
    public void trackerMadeDuringTheSeatsTurnReportsThatTurn() {
        start(FanTanVariant.SEVENS);
        FanTanModel model = (FanTanModel) session.getModel();
        // Tasks run one by one, with no upper bound, until the model is in the move stage with
        // seat 0 to move.
        while (model.getStage() != Stage.MOVE || model.getCurrentPlayer() != 0) {
            queue.runNext();
        }
        final List<String> events = new ArrayList<String>();
        // The tracker is built while seat 0 is already to move, so subscribing must report start
        // at once and no stop.
        new TurnTracker(new SessionSeatController(session, model, 0)).subscribeActivity(new Activatable() {
            public void onStart() {
                events.add("start");
            }

            public void onStop() {
                events.add("stop");
            }
        });
        assertEquals("[start]", events.toString());
    }
}
