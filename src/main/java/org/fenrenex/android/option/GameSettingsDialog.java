/*
 * Shows the game-rule options in a panel dialog and hands the edited options to a listener when
 * the player accepts. The constructor copies the application's current options, checks them
 * against the option store, and falls back to freshly created options if the store rejects the
 * combination. It then embeds an AndroidOptionsEditor built from the store into the layout's
 * options panel. On accept the dialog dismisses itself, applies the selected options to the store,
 * logs them, and notifies the listener, in that order.
 */
package org.fenrenex.android.option;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionSource;
import org.fenrenex.game.option.UnsupportedOptionCombination;

public class GameSettingsDialog extends ActivityDialog implements
		View.OnClickListener {

	public interface OptionsListener {
		public void onOptionsAccepted(GameOptions options);
	}

	private final OptionsListener listener;

	private final Button acceptButton;

	private GameOptions selectedOptions;

	private final OptionSource optionSet;

	public GameSettingsDialog(FenreNexActivity gameActivity,
			OptionsListener listener) {
		super(gameActivity, android.R.style.Theme_Panel);
		this.listener = listener;
		setContentView(R.layout.g4a_game_settings_dialog);

		GameApplication application = ((GameApplication) gameActivity
				.getApplication());
		optionSet = application.getOptionsStore();

		// copy current values, not just options
		selectedOptions = application.getOptions().copy();
		try {
			// A rejected combination arrives as UnsupportedOptionCombination; the message is
			// logged and the copy is replaced, so the editor never starts from an invalid set.
			optionSet.validateOptions(selectedOptions);
		} catch (UnsupportedOptionCombination e) {
			Log.e("G4A", "Unsupported option combination: " + e.getMessage());
			selectedOptions = (GameOptions) optionSet.createOptions();
		}

		// setContentView has already run, so the panel lookup below can find the container for the
		// editor view.
		View optionsView = createOptionsView(gameActivity);

		final ViewGroup optionsPanel = (ViewGroup) findViewById(R.id.g4a_gameOptionsPanel);
		optionsPanel.addView(optionsView);

		acceptButton = (Button) findViewById(R.id.g4a_acceptButton);
		acceptButton.setOnClickListener(this);

		Typeface typeface = application.getTypeface();
		if (typeface != null) {
			applyTypeface(typeface);
		}
	}

	private View createOptionsView(FenreNexActivity gameActivity) {
		AndroidOptionsEditor.Translator translator = ((GameApplication) gameActivity
				.getApplication()).getTranslator();
		// The map stays empty, so no option name maps to the editor's missingValue object and
		// every choice option gets a spinner.
		Map<String, Object> overrides = new HashMap<String, Object>();
		AndroidOptionsEditor optionsEditor = new AndroidOptionsEditor(
				gameActivity, optionSet, overrides, translator,
				((GameApplication) gameActivity.getApplication()).getTypeface());

		View view = optionsEditor.asView();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		return view;
	}

	@Override
	public void onClick(View view) {
		// A click is acted on only when it comes from the accept button and isCurrent() returns
		// true.
		if (view == acceptButton && isCurrent()) {
			dismiss();
			// The options are applied to the store before the listener runs, so the listener sees
			// the store already updated.
			optionSet.applyOptions(selectedOptions);
			getGameActivity().getGameApplication().getLogger()
					.info("Selected options: " + selectedOptions);
			listener.onOptionsAccepted(selectedOptions);
		}

	}

	@Override
	public String getDialogName() {
		return "GameSettings";
	}

}
