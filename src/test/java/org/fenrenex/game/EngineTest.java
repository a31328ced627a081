/*
 * Small engine parts are checked one at a time: Broadcaster registrations removed on one thread
 * while listeners are added on another, then dispatch through its proxy; PrincipalImpl parsing and
 * nested VariableExpander expansion; BooleanOption's choices and default; a Match with no results;
 * and BlockingHandoff giving up a take when interrupted.
 */
package org.fenrenex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.account.Principal;
import org.fenrenex.account.PrincipalImpl;
import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.b.event.Element;
import org.fenrenex.game.b.event.Event;
import org.fenrenex.game.option.BooleanOption;
import org.fenrenex.match.Match;
import org.fenrenex.util.VariableExpander;
import org.fenrenex.util.handoff.BlockingHandoff;
import org.junit.Test;

/** The engine's small parts: broadcasts, descriptions and variables, options, matches and hand-offs. */
public class EngineTest {

    @Test
    public void broadcastsReachTheListenersAddedWhileOthersAreRemoved() throws Exception {
        // A one-element array lets the lambda change the count, since a captured local must be
        // effectively final.
        final int[] calls = new int[1];
        Runnable counter = () -> calls[0]++;
        // a race seldom shows at once, so twenty rounds of 20000 listeners each
        for (int round = 0; round < 20; round++) {
            // In each round 20000 registrations are removed on a second thread while 20000 more
            // listeners are added here; after the join, exactly the added ones must be called, so
            // no add may be lost and no removed listener may remain.
            Broadcaster<Runnable> broadcaster = new Broadcaster<Runnable>(Runnable.class);
            final List<Registration> old = new ArrayList<Registration>();
            for (int i = 0; i < 20000; i++) {
                old.add(broadcaster.register(counter));
            }
            Thread remover = new Thread(() -> old.forEach(Registration::unregister));
            remover.start();
            for (int i = 0; i < 20000; i++) {
                broadcaster.add(counter);
            }
            remover.join();
            // The counter is shared by all rounds, so it is reset to keep each round's count to
            // its own dispatch.
            calls[0] = 0;
            broadcaster.getProxy().run();
            assertEquals(20000, calls[0]);
        }
        Runnable proxy = new Broadcaster<Runnable>(Runnable.class).getProxy();
        // the proxy answers the Object methods, and an element dispatches through its broadcaster
        assertEquals(proxy.hashCode(), proxy.hashCode());
        assertFalse(proxy.equals(counter));
        new Element() {
        }.dispatch(new Event());
    }

    @Test
    public void descriptionsWithoutRolesAndNestedVariablesAreRead() {
        // The description is comma-separated with an empty last field; the first field reads as id
        // 7 and the second as the display name.
        Principal principal = PrincipalImpl.parse("7,ann,ann,pw,1,0,5,6,a@b,");
        assertEquals(7, principal.getId());
        assertEquals("ann", principal.getDisplayName());

        Map<String, String> values = new HashMap<String, String>();
        values.put("b", "x");
        values.put("ax", "done");
        // The inner ${b} expands first to x, making ${ax}, which then expands to done, so the
        // result is "<done>".
        assertEquals("<done>", VariableExpander.expand("<${a${b}}>", values::get, "${", "}"));
    }

    @Test
    public void booleanOptionsOfferBothValuesAndMatchesWithoutResultsAnswer() {
        BooleanOption option = new BooleanOption() {
        };
        assertEquals(Arrays.asList(false, true), option.getChoices());
        assertEquals(Boolean.FALSE, option.getValue());
        option.setValue(true);
        assertEquals(Boolean.TRUE, option.getValue());

        // A match built with no results has no ratings and still counts as finished.
        Match match = new Match(1, 2, null, null);
        assertTrue(match.getRatings().isEmpty());
        assertTrue(match.isFinished());
    }

    @Test(timeout = 20000)
    public void anInterruptEndsATake() throws Exception {
        final BlockingHandoff<String> handoff = new BlockingHandoff<String>();
        final boolean[] interrupted = new boolean[1];
        // The predicate accepts any value, so only the interrupt can end the take; the take must
        // throw a RuntimeException and leave the thread's interrupt flag set.
        Thread taker = new Thread(() -> {
            try {
                handoff.take(value -> true);
            } catch (RuntimeException e) {
                interrupted[0] = Thread.currentThread().isInterrupted();
            }
        });
        // As a daemon, a taker that never returns cannot keep the JVM alive, and join waits at
        // most 5000 ms before the alive check.
        taker.setDaemon(true);
        taker.start();
        taker.interrupt();
        taker.join(5000);
        assertFalse(taker.isAlive());
        assertTrue(interrupted[0]);
    }
}
