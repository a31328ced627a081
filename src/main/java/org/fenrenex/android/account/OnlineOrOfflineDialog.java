/*
 * Offers the first choice of the login flow: going online or staying offline. The dialog cannot be
 * cancelled, so one of its two buttons must be used. Online dismisses it and opens a
 * SelectLoginDialog whose cancellation shows this dialog again. Offline dismisses it and fires
 * GO_OFFLINE for the SELECT_LOGIN state. The title inserts the game name read from the g4a_game
 * string resource.
 */
package org.fenrenex.android.account;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.android.view.ActivityDialog;

public class OnlineOrOfflineDialog extends ActivityDialog implements
		View.OnClickListener {

	private final TextView titleView;

	private final ImageButton onlineButton;

	private final ImageButton offlineButton;

	private final PlayStateMachine playManager;

	public OnlineOrOfflineDialog(FenreNexActivity activity,
			PlayStateMachine playManager) {
		super(activity, android.R.style.Theme_Panel);
		this.playManager = playManager;
		setContentView(R.layout.g4a_online_or_offline_dialog);
		this.titleView = (TextView) findViewById(R.id.g4a_onlineOrOfflineTitle);
		Resources resources = activity.getResources();
		ResourceHelper resourceHelper = new ResourceHelper(activity);
		String gameName = resourceHelper.getString("g4a_game");

		titleView.setText(resources.getString(R.string.g4a_onlineOrOfflineTitle, gameName));

		this.offlineButton = (ImageButton) findViewById(R.id.g4a_offline);
		this.onlineButton = (ImageButton) findViewById(R.id.g4a_online);
		this.offlineButton.setOnClickListener(this);
		this.onlineButton.setOnClickListener(this);
		setCancelable(false);
	}

	@Override
	public void onClick(View view) {
		if (view == onlineButton) {
			dismiss();
			SelectLoginDialog selectLoginDialog = new SelectLoginDialog(getGameActivity(),
					playManager);
			selectLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// This show() is the outer dialog's own, so it restores the online/offline
					// choice after the user backs out of login selection.
					show();
				}});
			selectLoginDialog.show();
		} else if (view == offlineButton) {
			dismiss();
			playManager.fireEventInState(PlayState.SELECT_LOGIN,
					PlayEvent.GO_OFFLINE);
		}
	}

}
