/*
 * Offers a choice between creating a new account and logging in to an existing one, with the game
 * name inserted in the title. Either button dismisses the dialog and fires CREATE_ACCOUNT or
 * LOGIN_EXISTING, with SELECT_LOGIN as the expected state. Unlike the online/offline dialog it
 * stays cancelable, and a cancel listener set by the caller, such as the one OnlineOrOfflineDialog
 * adds, handles backing out.
 */
package org.fenrenex.android.account;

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

public class SelectLoginDialog extends ActivityDialog implements
		View.OnClickListener {

	private final TextView titleView;

	private final ImageButton existingButton;

	private final ImageButton newButton;

	private final PlayStateMachine playManager;

	public SelectLoginDialog(FenreNexActivity activity, PlayStateMachine playManager) {
		super(activity, android.R.style.Theme_Panel);
		this.playManager = playManager;
		setContentView(R.layout.g4a_select_login_dialog);
		this.titleView = (TextView) findViewById(R.id.g4a_selectLoginTitle);
		Resources resources = activity.getResources();
		ResourceHelper resourceHelper = new ResourceHelper(activity);
		String gameName = resourceHelper.getString("g4a_game");

		titleView.setText(resources.getString(R.string.g4a_selectLoginDialogTitle, gameName));

		this.newButton = (ImageButton) findViewById(R.id.g4a_selectLoginNew);
		this.existingButton = (ImageButton) findViewById(R.id.g4a_selectLoginExisting);
		this.newButton.setOnClickListener(this);
		this.existingButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == newButton) {
			dismiss();
			playManager.fireEventInState(PlayState.SELECT_LOGIN,
					PlayEvent.CREATE_ACCOUNT);
		} else if (view == existingButton) {
			dismiss();
			playManager.fireEventInState(PlayState.SELECT_LOGIN,
					PlayEvent.LOGIN_EXISTING);
		}
	}

}
