/*
 * Screen that wraps a card table and forwards index events to it: a selected position moves the
 * turn arrow to that hand, and update clears every hand's name.
 */
package org.fenrenex.android.card;

import org.fenrenex.android.GameScreen;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.game.action.IndexListener;
import org.fenrenex.schedule.ControlledScheduler;

public class HandController<T extends CardTable> extends GameScreen<T> implements IndexListener {

	public HandController(FenreNexActivity activity,
			ControlledScheduler scheduler, T hand) {
		super(activity, scheduler, hand);
	}

	public T getHand() {
		return getContent();
	}

	@Override
	public void select(int position) {
		getHand().selectHand(position);
	}

	public void update() {
		getHand().clearNames();
	}

}
