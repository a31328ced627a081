/*
 * Edits user-interface preferences held in the application's SettingsStore: sound and music
 * volume, animation speed, round and game delays, card size and full-screen mode. The constructor
 * looks up the widgets, hides the rows whose flag is not set in the store, loads the current
 * values into the bars and boxes, and fills each value label by calling onProgressChanged
 * directly. Nothing is written back until accept. At that point every bar and box value is copied
 * into the store, saved to shared preferences, and the game screen is refreshed. Cancel only
 * dismisses the dialog.
 */
package org.fenrenex.android.option;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.ad.ConsentManager;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.android.view.G4AButton;

public class InterfaceSettingsDialog extends ActivityDialog implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Each setting row is a panel that is hidden as a unit, a seek bar, and a label that shows the
	 * bar's value in readable form.
	 */
	private final ViewGroup soundVolumePanel;
	private final SeekBar soundVolumeBar;
	private final TextView soundVolumeLabel;
	
	private final ViewGroup musicVolumePanel;
	private final SeekBar musicVolumeBar;
	private final TextView musicVolumeLabel;

	private final ViewGroup animSpeedPanel;
	private final SeekBar animSpeedBar;
	private final TextView animSpeedLabel;

	private final ViewGroup roundDelayPanel;
	private final SeekBar roundDelayBar;
	private final TextView roundDelayLabel;

	private final ViewGroup gameDelayPanel;
	private final SeekBar gameDelayBar;
	private final TextView gameDelayLabel;

	private final CheckBox smallCardsBox;
	private final CheckBox fullScreenBox;
	
	private final Button acceptButton;
	private final Button cancelButton;

	private final SettingsStore settings;

	public InterfaceSettingsDialog(FenreNexActivity activity) {
		super(activity, android.R.style.Theme_Panel);
		setContentView(R.layout.g4a_interface_settings_dialog);

		soundVolumePanel = (ViewGroup) findViewById(R.id.g4a_soundVolumePanel);
		soundVolumeBar = (SeekBar) findViewById(R.id.g4a_soundVolumeBar);
		soundVolumeLabel = (TextView) findViewById(R.id.g4a_soundVolumeLabel);
		
		musicVolumePanel = (ViewGroup) findViewById(R.id.g4a_musicVolumePanel);
		musicVolumeBar = (SeekBar) findViewById(R.id.g4a_musicVolumeBar);
		musicVolumeLabel = (TextView) findViewById(R.id.g4a_musicVolumeLabel);
		
		animSpeedPanel = (ViewGroup) findViewById(R.id.g4a_animSpeedPanel);
		animSpeedBar = (SeekBar) findViewById(R.id.g4a_animSpeedBar);
		animSpeedLabel = (TextView) findViewById(R.id.g4a_animSpeedLabel);

		roundDelayPanel = (ViewGroup) findViewById(R.id.g4a_roundDelayPanel);
		roundDelayBar = (SeekBar) findViewById(R.id.g4a_roundDelayBar);
		roundDelayLabel = (TextView) findViewById(R.id.g4a_roundDelayLabel);

		gameDelayPanel = (ViewGroup) findViewById(R.id.g4a_gameDelayPanel);
		gameDelayBar = (SeekBar) findViewById(R.id.g4a_gameDelayBar);
		gameDelayLabel = (TextView) findViewById(R.id.g4a_gameDelayLabel);

		smallCardsBox = (CheckBox) findViewById(R.id.g4a_smallCardsBox);

		fullScreenBox = (CheckBox) findViewById(R.id.g4a_fullScreenBox);
		
		acceptButton = (Button) findViewById(R.id.g4a_acceptButton);
		cancelButton = (Button) findViewById(R.id.g4a_cancelButton);
		
		// All five bars share this one listener; onProgressChanged tells them apart by identity.
		soundVolumeBar.setOnSeekBarChangeListener(this);
		musicVolumeBar.setOnSeekBarChangeListener(this);
		animSpeedBar.setOnSeekBarChangeListener(this);
		roundDelayBar.setOnSeekBarChangeListener(this);
		gameDelayBar.setOnSeekBarChangeListener(this);

		acceptButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		GameApplication app = (GameApplication)activity.getApplication();
		settings = app.getOptionsEditor();
		
		// Store flags decide which rows are visible. A hidden row's bar is still loaded below and
		// still written back on accept.
		if (!settings.hasFlag("animationSpeed")) {
			animSpeedPanel.setVisibility(View.GONE);
		}
		if (!settings.hasFlag("roundDelay")) {
			roundDelayPanel.setVisibility(View.GONE);
		}
		if (!settings.hasFlag("gameDelay")) {
			gameDelayPanel.setVisibility(View.GONE);
		}
		if (!settings.hasFlag("cardSize")) {
			smallCardsBox.setVisibility(View.GONE);
		}
		if (!settings.hasFlag("soundVolume")) {
			soundVolumePanel.setVisibility(View.GONE);
		}		
		if (!settings.hasFlag("musicVolume")) {
			musicVolumePanel.setVisibility(View.GONE);
		}
		
		// The ad-settings button shows only when the activity is a GamePlayActivity, "ad_removal"
		// is not dismissed, and ConsentManager reports the EEA or an unknown region; tapping it
		// opens the consent form, and in every other case the button is hidden.
		final G4AButton adButton = (G4AButton) findViewById(R.id.g4a_adSettingsButton);
		if (activity instanceof GamePlayActivity && !app.isDismissed("ad_removal")) {
			final ConsentManager consentManager = new ConsentManager((GamePlayActivity)activity);
			if (consentManager.isEeaOrUnknown()) {
				adButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						consentManager.showConsentForm();						
					}
				});
			} else {
				adButton.setVisibility(View.GONE);
			}
		} else {
			adButton.setVisibility(View.GONE);
		}

		// The full-screen box is always hidden, but its checked state is still set below and
		// compared on accept.
		fullScreenBox.setVisibility(View.GONE);
		
		soundVolumeBar.setProgress(settings.getSoundVolume());
		musicVolumeBar.setProgress(settings.getMusicVolume());
		animSpeedBar.setProgress(settings.getAnimationSpeed());
		roundDelayBar.setProgress(settings.getRoundDelay());
		gameDelayBar.setProgress(settings.getGameDelay());
		smallCardsBox.setChecked(settings.isSmallCards());
		fullScreenBox.setChecked(settings.isLimited());

		// Calling the listener directly fills every label from the stored value, whether or not
		// setProgress fired the listener.
		onProgressChanged(soundVolumeBar, settings.getSoundVolume(), false);
		onProgressChanged(musicVolumeBar, settings.getMusicVolume(), false);
		onProgressChanged(animSpeedBar, settings.getAnimationSpeed(), false);
		onProgressChanged(roundDelayBar, settings.getRoundDelay(), false);
		onProgressChanged(gameDelayBar, settings.getGameDelay(), false);
		
		Typeface typeface = app.getTypeface();
		if (typeface != null) {
			applyTypeface(typeface);
		}
	}

	
	@Override
	public void onClick(View view) {
		// Clicks are ignored unless isCurrent() returns true.
		if (isCurrent()) {
			if (view == acceptButton) {
				// The order is: dismiss, copy the widget values into the store, possibly relaunch
				// the activity, save, then refresh the screen.
				dismiss();
				settings.setSoundVolume(soundVolumeBar.getProgress());
				settings.setMusicVolume(musicVolumeBar.getProgress());
				settings.setAnimationSpeed(animSpeedBar.getProgress());
				settings.setRoundDelay(roundDelayBar.getProgress());
				settings.setGameDelay(gameDelayBar.getProgress());
				settings.setSmallCards(smallCardsBox.isChecked());
				// When the box differs from isLimited(), the new full-screen value is stored, the
				// game activity is finished, and a fresh GamePlayActivity is started; save and
				// refresh still run afterwards.
				if (fullScreenBox.isChecked() != settings.isLimited()) {
					settings.setFullScreen(fullScreenBox.isChecked());
					Activity activity = getGameActivity();
					activity.finish();
					activity.startActivity(new Intent(activity,
							GamePlayActivity.class));
				}
				// The save covers every field, including the values from hidden rows.
				settings.save(getContext());
				getGameActivity().getScreen().refresh();
			} else if (view == cancelButton) {
				dismiss();
			}
		}

	}

	@Override
	public String getDialogName() {
		return "InterfaceSettings";
	}

	/**
	 * Also called from the constructor with fromUser false; the label text depends only on which
	 * bar changed and its progress.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == soundVolumeBar) {
			Resources resources = getContext().getResources();
			// Zero shows the localized "sound off" text; any other value shows the raw number, so
			// 7 shows "7".
			String text = progress == 0 ? resources.getString(R.string.g4a_soundOff) : String.valueOf(progress);
			soundVolumeLabel.setText(text);
		} else if (seekBar == musicVolumeBar) {
			Resources resources = getContext().getResources();
			String text = progress == 0 ? resources.getString(R.string.g4a_soundOff) : String.valueOf(progress);
			musicVolumeLabel.setText(text);
		} else if (seekBar == animSpeedBar) {
			// The label is one higher than the progress, so progress 4 shows "5".
			animSpeedLabel.setText(String.valueOf(progress + 1));
		} else if (seekBar == roundDelayBar) {
			Resources resources = getContext().getResources();
			String text;
			// Position 9 shows the "wait" text. Any other position is shown as progress divided by
			// 2 with one decimal, so 3 shows "1.5".
			if (progress == 9) {
				text = resources.getString(R.string.g4a_roundDelayWait);
			} else {
				float value = progress / 2.0f;
				text = resources.getString(R.string.g4a_roundDelayValue,
						String.format("%1.1f", value));
			}
			roundDelayLabel.setText(text);
		} else if (seekBar == gameDelayBar) {
			Resources resources = getContext().getResources();
			String text;
			// Same mapping as the round delay; it matches getGameDelayMillis, where progress 3
			// shows "1.5" and means 1500 ms.
			if (progress == 9) {
				text = resources.getString(R.string.g4a_gameDelayWait);
			} else {
				float value = progress / 2.0f;
				text = resources.getString(R.string.g4a_gameDelayValue,
						String.format("%1.1f", value));
			}
			gameDelayLabel.setText(text);
		}
	}

	/**
	 * Touch start and stop need no handling, because labels update through onProgressChanged and
	 * values are read only on accept.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
