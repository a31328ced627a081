/*
 * A small panel dialog that leads to one of the two settings dialogs. The game-settings button
 * opens a GameSettingsDialog that receives the listener passed in here. The interface button opens
 * an InterfaceSettingsDialog. The application typeface is applied when one is set.
 */
package org.fenrenex.android.option;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.ActivityDialog;

public class SettingsDialog extends ActivityDialog implements View.OnClickListener {

	private final ImageButton gameSettingsButton;

	private final ImageButton interfaceSettingsButton;

	private final FenreNexActivity activity;
	
	private final GameSettingsDialog.OptionsListener listener;

	public SettingsDialog(FenreNexActivity activity, GameSettingsDialog.OptionsListener listener) {
		super(activity, android.R.style.Theme_Panel);
		this.activity = activity;
		this.listener=listener;
		setContentView(R.layout.g4a_settings_dialog);

		gameSettingsButton = (ImageButton) findViewById(R.id.g4a_gameSettingsButton);
		interfaceSettingsButton = (ImageButton) findViewById(R.id.g4a_interfaceSettingsButton);

		gameSettingsButton.setOnClickListener(this);
		interfaceSettingsButton.setOnClickListener(this);
		Typeface typeface = activity.getGameApplication().getTypeface();
		if (typeface != null) {
			applyTypeface(typeface);
		}
	}

	@Override
	public void onClick(View view) {
		// This dialog dismisses itself before the next one is created and shown, so only one of
		// them is on screen at a time.
		if (view == gameSettingsButton) {
			dismiss();
			final GameSettingsDialog dialog = new GameSettingsDialog(activity, listener);
			dialog.show();
		} else if (view == interfaceSettingsButton) {
			dismiss();
			final InterfaceSettingsDialog dialog = new InterfaceSettingsDialog(activity);
			dialog.show();
		}
	}

	@Override
	public String getDialogName() {
		return "Settings";
	}
}
