/*
 * Fan Tan's move rules are tested on hand-built models. model makes a four-seat table with the
 * chosen variant, puts the given cards in seat 0's hand and 2C in seat 1's, and makes seat 0 the
 * one to move. FanTanMoveValidator is checked for which cards fit, card indexes and passing;
 * FanTanRules for applying or refusing a move; and FanTanController, through dynamic proxies, for
 * moves made from the controller's own seat.
 */
package org.fenrenex.games.card.fantan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.controller.session.Controller;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.table.TableModelImpl;
import org.fenrenex.games.card.fantan.controller.FanTanController;
import org.fenrenex.games.card.fantan.controller.FanTanView;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.fenrenex.games.card.fantan.move.Pass;
import org.fenrenex.games.card.fantan.move.PlayCard;
import org.junit.Test;

/** The Fan Tan move rules: which cards fit, when a pass is allowed, what a move changes. */
public class FanTanRulesTest {

    /** A model of the given variant in which seat 0 holds the given cards and is to move. */
    static FanTanModel model(FanTanVariant variant, String hand) {
        FanTanOptions options = new FanTanOptions();
        options.setVariant(variant);
        // The variant is set on the options before the factory builds the model, and the same
        // options go on the table attached to the public model.
        FanTanModel model = new FanTanFactory().newModel(options);
        TableModel table = new TableModelImpl(4);
        table.setGameOptions(options);
        model.getPublicModel().setTableModel(table);
        model.getPlayerCards(0).addAll(new Cards(hand));
        // Seat 1 always holds 2C, which lets tests try a move by a seat that is not to move.
        model.getPlayerCards(1).addAll(new Cards("2C"));
        model.setCurrentPlayer(0);
        return model;
    }

    @Test
    public void cardIsAcceptedOnlyWhereItFits() {
        FanTanModel model = model(FanTanVariant.SEVENS, "8H 7H 6S");
        FanTanMoveValidator validator = new FanTanMoveValidator(model);
        // Hand "8H 7H 6S" has indexes 0, 1 and 2. With nothing built yet, 8H does not fit, 6S at
        // its own index 2 does not fit either, and only 7H at index 1 is accepted.
        assertFalse(validator.playCard(0, Card.parse("8H"), 0).isSucceeded());
        assertFalse(validator.playCard(0, Card.parse("6S"), 2).isSucceeded());
        assertTrue(validator.playCard(0, Card.parse("7H"), 1).isSucceeded());
        // the card must be the one at the index, and only the current player may move
        assertFalse(validator.playCard(0, Card.parse("7H"), 0).isSucceeded());
        // Seat 1 does hold 2C at index 0, but seat 0 is the one to move.
        assertFalse(validator.playCard(1, Card.parse("2C"), 0).isSucceeded());

        // Once 7H is on the hearts build, 8H and 6H fit next to it, but 9H does not, since 8H is
        // not yet there.
        model.getBuild(Suit.HEARTS).append(Card.parse("7H"));
        assertTrue(validator.playCard(0, Card.parse("8H"), 0).isSucceeded());
        assertTrue(validator.fitsBuild(Card.parse("6H")));
        assertFalse(validator.fitsBuild(Card.parse("9H")));
    }

    @Test
    public void ninesOpenWithTheNineOfDiamonds() {
        // In NINES only 9D opens; 9S and the non-adjacent 7D are refused until 9D is built, after
        // which 9S fits.
        FanTanModel model = model(FanTanVariant.NINES, "9S 9D 7D");
        FanTanMoveValidator validator = new FanTanMoveValidator(model);
        assertFalse(validator.fitsBuild(Card.parse("9S")));
        assertFalse(validator.fitsBuild(Card.parse("7D")));
        assertTrue(validator.fitsBuild(Card.parse("9D")));
        model.getBuild(Suit.DIAMONDS).append(Card.parse("9D"));
        assertTrue(validator.fitsBuild(Card.parse("9S")));
    }

    @Test
    public void passOnlyWhereTheVariantAndTheHandAllowIt() {
        // In SEVENS a hand with the playable 7H may not pass, while "8H 2S" has nothing that fits,
        // so passing is allowed.
        FanTanMoveValidator sevens = new FanTanMoveValidator(model(FanTanVariant.SEVENS, "7H 2S"));
        assertFalse(sevens.pass(0).isSucceeded());
        assertTrue(new FanTanMoveValidator(model(FanTanVariant.SEVENS, "8H 2S")).pass(0).isSucceeded());

        FanTanModel model = model(FanTanVariant.SEVENS_PASS, "7H 2S");
        FanTanMoveValidator sevensPass = new FanTanMoveValidator(model);
        // SEVENS_PASS lets seat 0 pass even with 7H playable, but not once its pass count is set
        // to 3, and seat 1 may not pass because it is not to move.
        assertTrue(sevensPass.pass(0).isSucceeded());
        model.setPassCount(0, 3);
        assertFalse(sevensPass.pass(0).isSucceeded());
        assertFalse(sevensPass.pass(1).isSucceeded());
    }

    @Test
    public void refusedMoveLeavesTheModelUnchanged() {
        FanTanModel model = model(FanTanVariant.SEVENS, "8H 7H");
        FanTanRules rules = new FanTanRules(model);
        // The model's toString is compared before and after, so it has to reflect the hands,
        // builds and turn.
        String before = model.toString();
        assertFalse(rules.applyMove(0, new PlayCard(Card.parse("8H"), 0)).isSucceeded());
        assertFalse(rules.applyMove(0, new Pass()).isSucceeded());
        assertEquals(before, model.toString());

        // The accepted move takes 7H from seat 0's hand, puts it on the hearts build and hands the
        // turn to seat 1.
        assertTrue(rules.applyMove(0, new PlayCard(Card.parse("7H"), 1)).isSucceeded());
        assertNotEquals(before, model.toString());
        assertEquals(new Cards("8H"), model.getPlayerCards(0));
        assertEquals(new Cards("7H"), model.getBuild(Suit.HEARTS));
        assertEquals(1, model.getCurrentPlayer());
    }

    @Test
    public void localPlayerOnAnotherSeatMovesFromItsOwnHand() {
        FanTanModel model = model(FanTanVariant.SEVENS, "8H");
        model.getPlayerCards(1).addAll(new Cards("7H"));
        model.setCurrentPlayer(1);
        final FanTanView.Listener[] handler = new FanTanView.Listener[1];
        final List<Object> sent = new ArrayList<Object>();
        // The view proxy keeps the listener passed to setMoveHandler and answers every call with
        // null.
        final Object view = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { FanTanView.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("setMoveHandler")) {
                        handler[0] = (FanTanView.Listener) args[0];
                    }
                    return null;
                });
        // The controller proxy reports seat 1, the prepared model and the view proxy; applyMove
        // records its move and then falls through to return null.
        Controller context = (Controller) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { Controller.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getModel": return model;
                    case "getSeat": return 1;
                    case "getHost": return view;
                    case "applyMove": sent.add(args[0]);
                    default: return null;
                    }
                });
        // The constructor must give the view its move handler, otherwise handler[0] stays null
        // below.
        new FanTanController(context);
        // seat 1 holds 2C 7H and is to move; seat 0's hand and turn do not count
        assertFalse(handler[0].onPlayCard(Card.parse("2C"), 0));
        // A pass is refused because seat 1 holds 7H, which it can play.
        assertFalse(handler[0].onPass());
        assertTrue(handler[0].onPlayCard(Card.parse("7H"), 1));
        // Only the accepted play reached applyMove.
        assertEquals(1, sent.size());
    }
}
