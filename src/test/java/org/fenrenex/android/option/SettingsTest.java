/*
 * Robolectric tests, in a 640 by 400 dp landscape configuration, of the settings dialogs reached
 * through the running game's menu. Each test goes through openSettings, which uses the shared
 * AppDriver, waits for play and taps the menu toggle and then the settings entry. The tests then
 * tap buttons in the newest dialog and change its widgets directly. They check the result on the
 * application's options, the game model, the SettingsStore or, for consent, on a fresh
 * ConsentManager.
 */
package org.fenrenex.android.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.ad.ConsentManager;
import org.fenrenex.android.card.CardRenderer;
import org.fenrenex.android.games.fantan.FanTanGameView;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.game.option.VariantOptions;
import org.fenrenex.games.card.fantan.FanTanVariant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class SettingsTest {

	/**
	 * openSettings looks at this driver's controller to decide whether to launch, so it is null
	 * until a test launches.
	 */
	private final AppDriver driver = new AppDriver();

	private GamePlayActivity openSettings() throws Exception {
		// A test that has already launched, as the consent test does, gets its running activity
		// back instead of a second launch.
		GamePlayActivity activity = driver.controller == null ? driver.launch(null) : driver.controller.get();
		// Waits up to 30000 ms of driver time for play before the menu toggle is tapped.
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		assertTrue(driver.tapOnScreen(R.id.g4a_menuToggle));
		assertTrue(driver.tapOnScreen(R.id.g4a_menuSettings));
		return activity;
	}

	/**
	 * Depth-first search in child order: each child's subtree is searched first, and the child
	 * itself is returned only if it is a Spinner with no Spinner under it. Returns null when none
	 * is found.
	 */
	private static Spinner find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			Spinner spinner = child instanceof ViewGroup ? find((ViewGroup) child) : null;
			if (child instanceof Spinner || spinner != null) {
				return spinner != null ? spinner : (Spinner) child;
			}
		}
		return null;
	}

	@Test
	public void acceptingAnotherVariantStartsAMatchOfIt() throws Exception {
		GamePlayActivity activity = openSettings();
		GameApplication app = activity.getGameApplication();
		// Kept so the test can show afterwards that accepting put a different match object in its
		// place.
		Object match = app.getCurrentMatch();
		assertTrue(driver.tapInDialog(R.id.g4a_gameSettingsButton));

		// The spinner is looked up only inside the game options panel of the dialog opened by the
		// game settings button.
		Spinner spinner = find((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.g4a_gameOptionsPanel));
		assertEquals("Sevens, passing allowed", spinner.getSelectedItem());
		spinner.setSelection(1);
		// Runs the driver for 100 ms so work queued by the selection change is done before the
		// selection is read back.
		driver.run(100);
		assertEquals("Nines", spinner.getSelectedItem());
		assertTrue(driver.tapInDialog(R.id.g4a_acceptButton));

		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		// The variant is checked on the application's options and on the game model's options, so
		// accepting must reach both.
		assertEquals(FanTanVariant.NINES, ((VariantOptions<?>) app.getOptions()).getVariant());
		assertEquals(FanTanVariant.NINES, ((VariantOptions<?>) app.getGameModel().getOptions()).getVariant());
		assertNotSame(match, app.getCurrentMatch());
	}

	@Test
	public void interfaceSettingsAreKeptOnAcceptOnly() throws Exception {
		GamePlayActivity activity = openSettings();
		// Read before the dialogs so the test can show that the animation speed changes only on
		// accept.
		SettingsStore settings = activity.getGameApplication().getOptionsEditor();
		int speed = settings.getAnimationSpeed();
		assertTrue(driver.tapInDialog(R.id.g4a_interfaceSettingsButton));
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.g4a_animSpeedBar)).setProgress(9);
		// Cancel must throw away the slider value of 9 set just above.
		assertTrue(driver.tapInDialog(R.id.g4a_cancelButton));
		assertEquals(speed, settings.getAnimationSpeed());

		assertTrue(driver.tapOnScreen(R.id.g4a_menuSettings));
		// Unlike the first time, the result of this tap is not asserted.
		driver.tapInDialog(R.id.g4a_interfaceSettingsButton);
		// The card width is read before accepting, so the small cards box can be checked as a
		// shrink in width.
		CardRenderer cards = ((FanTanGameView) activity.getScreen()).getContent().getCardStyle();
		int cardWidth = cards.getCardWidth();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.g4a_animSpeedBar)).setProgress(9);
		((android.widget.CheckBox) dialog.findViewById(R.id.g4a_smallCardsBox)).setChecked(true);
		assertTrue(driver.tapInDialog(R.id.g4a_acceptButton));
		assertEquals(9, settings.getAnimationSpeed());
		// The width is compared only after 100 ms of driver time.
		driver.run(100);
		assertTrue(cards.getCardWidth() < cardWidth);

		// A fresh store loaded from the activity shows that accepting also saved both values, and
		// not only set them in memory.
		SettingsStore reloaded = new SettingsStore();
		reloaded.load(activity);
		assertEquals(9, reloaded.getAnimationSpeed());
		assertTrue(reloaded.isSmallCards());
	}

	@Test
	@Config(qualifiers = "fr-rFR-w640dp-h400dp-land-mdpi")
	public void theConsentFormStoresTheChoice() throws Exception {
		// Launched here so the consent form can be answered before openSettings, which then reuses
		// this activity.
		driver.launch(null);
		// in the EEA the form comes at the first start
		assertTrue(driver.tapInDialog(R.id.g4a_dialogButton1));
		// A new ConsentManager reads the value back, so the answer given with dialogButton1 was
		// stored.
		assertEquals(2, new ConsentManager(driver.controller.get()).getConsent());
		// Every dialog still showing is closed with its close button, so the later taps reach the
		// game screen.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing()) {
				shown.findViewById(R.id.g4a_closeButton).performClick();
			}
		}
		openSettings();
		assertTrue(driver.tapInDialog(R.id.g4a_interfaceSettingsButton));
		assertTrue(driver.tapInDialog(R.id.g4a_adSettingsButton));
		// In the ad settings, dialogButton0 changes the stored consent value from 2 to 1.
		assertTrue(driver.tapInDialog(R.id.g4a_dialogButton0));
		assertEquals(1, new ConsentManager(driver.controller.get()).getConsent());
	}
}
