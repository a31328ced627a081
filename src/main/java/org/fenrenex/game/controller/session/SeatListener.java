/*
 * Reports the occupant of each seat to onSeatOccupied. It does this once for each seat when
 * constructed, then again for each player the table later passes to its visitor. dispose drops the
 * table subscription, after which no more reports come.
 */
package org.fenrenex.game.controller.session;

import org.fenrenex.broadcast.Registrations;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.PlayerOptionVisitor;
import org.fenrenex.game.table.TableModel;

public abstract class SeatListener {

	private final Registrations subscriptions = new Registrations();

	public SeatListener(Controller controller) {
		// onSeatOccupied runs inside this constructor, before any field of a subclass is
		// initialized.
		bindTable(controller);
	}

	private void bindTable(Controller controller) {
		GameModel model = controller.getModel();
		TableModel table = model.getPublicModel().getTableModel();

		int seats = model.getPrivateModelCount();
		for (int i = 0; i < seats; ++i) {
			// Empty seats are reported too, with whatever the table returns for them; GameBase
			// treats null from getPlayerInfo as a free seat.
			onSeatOccupied(i, table.getPlayerInfo(i));
		}

		final PlayerOptionVisitor tableListener = createTableListener();
		subscriptions.addHandle(table.addVisitor(tableListener));
	}

	private PlayerOptionVisitor createTableListener() {
		return new PlayerOptionVisitor() {
			@Override
			public void visitPlayer(PlayerInfo playerInfo, int seat, PlayerOptions playerOptions) {
				onSeatOccupied(seat, playerInfo);
			}
		};
	}

	public void dispose() {
		subscriptions.runAndClear();
	}

	protected abstract void onSeatOccupied(int seat, PlayerInfo playerInfo);

}
