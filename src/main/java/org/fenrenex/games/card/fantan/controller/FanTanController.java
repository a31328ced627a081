/*
 * Connects one seat's FanTanView to the shared game session. The constructor builds a local
 * FanTanMoveValidator on the session model, subscribes to lifecycle and stage events, installs a
 * view listener that checks clicks before sending PlayCard or Pass moves, and then draws the
 * current state. Stage callbacks redraw the table at game start, flash the turn when a move begins
 * and replay each finished move onto the view. execute tears the subscriptions and the view down.
 */
package org.fenrenex.games.card.fantan.controller;

import org.fenrenex.broadcast.Registrations;
import org.fenrenex.card.Card;
import org.fenrenex.card.Suit;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.GameController;
import org.fenrenex.game.controller.session.Controller;
import org.fenrenex.game.controller.session.SeatListener;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageDispatcher;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.games.card.fantan.FanTanMoveValidator;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.fenrenex.games.card.fantan.move.Pass;
import org.fenrenex.games.card.fantan.move.PlayCard;

public class FanTanController extends StageDispatcher implements GameController {

    /**
     * The subscriptions we have in the context
     */
    private final Registrations subscriptions = new Registrations();

    /**
     * The game context
     */
    private final Controller context;

    /**
     * Passes each seat's occupant to the view as players take their seats.
     */
    private final SeatListener seatListener;
    
    private final FanTanMoveValidator validator;

    public FanTanController(Controller context) {
        this.context = context;
        seatListener = new SeatListener(context) {
            
            @Override
            public void onSeatOccupied(int seat, PlayerInfo player) {
                getView().setPlayer(seat, player);
            }
        };
        
        FanTanModel model = (FanTanModel) context.getModel();
        int ourSeat = context.getSeat();
        
        // The validator must exist before bindView runs, because bindView captures it in the view
        // listener.
        validator = new FanTanMoveValidator(model);

        subscribeLifecycle(context);

        bindView(context);

        subscribeController(context);

        // Drawing comes last, once the listener and subscriptions are in place.
        updateView(model, ourSeat);
    }

    @Override
    public Controller getController() {
        return context;
    }

    public FanTanView getView() {
        return (FanTanView) context.getHost();
    }

    FanTanModel getModel() {
        return (FanTanModel) context.getModel();
    }
    
    FanTanMoveValidator getValidator() {
        return validator;
    }
    
    /**
     * Subscribe to any move events which might happen
     * 
     * @param context
     */
    void subscribeLifecycle(final Controller context) {
        // Handles are collected in subscriptions so that execute can cancel them all together.
        subscriptions.addHandle(context
                .subscribeLifecycle(new LifecycleListener() {

                    @Override
                    public void onUpdate() {
                        // After each update, the pass control is refreshed for this seat.
                        showTurn();
                    }

                    @Override
                    public void onMove(PlayerMove pm) {
                        if (!pm.isSucceeded()) {
                            System.err.println("Warning, move failed: " + pm);
                        }
                    }

                    @Override
                    public void onSuspend() {
                        // This controller does not handle suspension and stops with an exception
                        // instead.
                        throw new RuntimeException("play suspended?");
                    }
                }));
    }

    @Override
    protected void onGameStart() {
        FanTanModel model = getModel();
        FanTanView view = getView();
        
        for (Suit suit : Suit.values()) {
			view.setBuild(suit, model.getBuild(suit));
		}
        
        // Hand sizes and pass counts are copied for seats 1 to 3, and the view's score slot shows
        // the pass count. This seat's own cards are shown in full.
        for (int seat = 1; seat < 4; seat++) {
			view.setHandSize(seat, model.getCardCount(seat));
			view.setScore(seat, model.getPassCount(seat));
		}
        
        view.setHand(model.getPlayerCards(context.getSeat()));
        // The turn marker is set here without flashing; onMoveStart is where it flashes.
        view.setTurn(model.getCurrentPlayer(), false);
        view.update();
    }
    
	@Override
	protected void onGameEnd() {
		getView().showEndOfGameDialog(false);
	}
    
	@Override
	protected void onMoveStart() {
		getView().setTurn(getModel().getCurrentPlayer(), true);
	}
	
    @Override
    protected void onMoveEnd() {
        // The view is itself a MoveVisitor, so the last move is replayed onto it along with the
        // seat that made it.
        PlayerMove move = getModel().getLastMove();
        int playerSeat = move.getSeat();
        move.getMove().execute(playerSeat, getView());
    }


    private void updateView(FanTanModel model, int ourSeat) {
        FanTanView view = getView();
        // NONE draws nothing, GAME opens the full end-of-game dialog, and every other stage
        // redraws the table through onGameStart.
        switch (model.getStage()) {
        case NONE:
        	break;

        default:
        	onGameStart();
            break;

        case GAME:
            view.showEndOfGameDialog(true);
            break;
        }
    }

    private void subscribeController(Controller context) {
        subscriptions.addHandle(context.subscribeStages(this));
    }

    private void bindView(final Controller context) {
        final FanTanMoveValidator moveValidator = getValidator();
        FanTanView.Listener listener = new FanTanView.Listener() {
        	
            @Override
            public boolean onPlayCard(Card card, int index) {
            	// Moves are checked locally for this seat before being sent, so an illegal click
            	// returns false and nothing is applied.
            	if (moveValidator.playCard(context.getSeat(), card, index).isSucceeded()) {
            		context.applyMove(new PlayCard(card, index));
            		return true;
            	}
                return false;
            }

            @Override
            public boolean onPass() {
            	// A pass is sent only when the validator allows it. That is always when no card
            	// fits, and otherwise only in SEVENS_PASS with fewer than three passes used.
            	if (moveValidator.pass(context.getSeat()).isSucceeded()) {
            		context.applyMove(new Pass());
            		return true;
            	}
                return false;
            }

            @Override
            public void onRefresh() {
                // A refresh request releases the session.
                context.release();
            }
        };

        getView().setMoveHandler(listener);
    }

    void showTurn() {
        FanTanView view = getView();
        int seat = context.getSeat();
        // With no playable card the view demands a pass. Otherwise the view is enabled according
        // to whether a voluntary pass is still allowed, which in SEVENS or NINES it never is.
        if (validator.cannotPlay(seat)) {
			view.showPassRequired();
        } else {
        	view.setEnabled(validator.canPass(seat));
        }
    }

    @Override
    public void execute() {
        // Teardown runs in this order: cancel the subscriptions, dispose the seat listener,
        // dispose the view, then stop the session.
        subscriptions.runAndClear();
        seatListener.dispose();
        getView().dispose();
        context.stop();
    }

}
