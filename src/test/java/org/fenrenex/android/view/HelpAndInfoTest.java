/*
 * Robolectric tests drive the game activity through AppDriver. They open the help dialog from the
 * menu and check its page, its mail-link handling, the version shown on a long press, a tooltip
 * and the reporting toggle, then read the events FirebaseAnalytics recorded. A second test builds
 * WebPageActivity from an intent and checks the page it loads. A third sizes custom views at fixed
 * pixel sizes and checks button width, cell placement and drawn pixels. The class-level qualifiers
 * fix one landscape screen size and density for every test.
 */
package org.fenrenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.WebPageActivity;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class HelpAndInfoTest {

	/**
	 * JUnit makes a new instance for each test method, so every test starts with its own driver.
	 */
	private final AppDriver driver = new AppDriver();

	@Test
	public void infoShowsTheHelpPageTheVersionTheTooltipsAndTheReportingToggle() throws Exception {
		GamePlayActivity activity = driver.launch(null);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		assertTrue(driver.tapOnScreen(R.id.g4a_menuToggle));

		assertTrue(driver.tapOnScreen(R.id.g4a_menuInfo));
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof HelpDialog && help.isShowing());
		// The page is read from the WebView's last loadDataWithBaseURL call, so the help content
		// is checked as loaded data rather than as a fetched URL.
		String page = shadowOf((WebView) help.findViewById(R.id.g4a_helpContent)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Fan Tan"));
		// a mail link on a device without a mail app leaves the help shown
		WebView web = (WebView) help.findViewById(R.id.g4a_helpContent);
		// With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
		// resolves a started intent, which is how a device without a mail app is modelled here.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// A true return means the client handled the mailto URL itself and the WebView does not
		// try to load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.org"));
		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		assertTrue(help.findViewById(R.id.g4a_helpTitle).performLongClick());
		// The long press on the help title opens an AlertDialog, and its message must include the
		// package's versionName.
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(info).getMessage().toString().contains(version));
		info.dismiss();
		assertTrue(help.findViewById(R.id.g4a_closeButton).performClick());
		// The dialog is checked only after driver.run, so any dismissal posted by the close button
		// has had time to run.
		driver.run(100);
		assertTrue(!help.isShowing());

		assertTrue(driver.longPressOnScreen(R.id.g4a_menuSettings));
		Dialog tooltip = ShadowDialog.getLatestDialog();
		assertTrue(tooltip instanceof TooltipDialog && tooltip.isShowing());
		tooltip.dismiss();
		driver.run(100);

		SettingsStore settings = activity.getGameApplication().getOptionsEditor();
		boolean reporting = settings.isReportingEnabled();
		// A long press on the info item opens a dialog whose first button flips reporting, so the
		// value read just before must differ afterwards.
		assertTrue(driver.longPressOnScreen(R.id.g4a_menuInfo));
		assertTrue(driver.tapInDialog(R.id.g4a_dialogButton0));
		assertNotEquals(reporting, settings.isReportingEnabled());
		// A fresh SettingsStore loaded from the activity must agree, which shows the toggle was
		// saved and not only held in memory.
		SettingsStore saved = new SettingsStore();
		saved.load(activity);
		assertEquals(settings.isReportingEnabled(), saved.isReportingEnabled());

		// the menu's taps reached analytics
		List<String> items = new ArrayList<String>();
		for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(activity).getEvents()) {
			// Each event becomes "name:item_id". When the event has no params, the ternary gives
			// null and concatenation turns it into "null", which is why "app_open:null" is
			// expected.
			items.add(event.name + ":" + (event.params == null ? null : event.params.getString("item_id")));
		}
		assertTrue(items.toString(), items.contains("app_open:null") && items.contains("menu:open") && items.contains("menu:showInfo"));
	}

	@Test
	public void webPageActivityOpensThePageItsIntentNames() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, WebPageActivity.class).setData(Uri.parse("file:///android_asset/help/index.html"));
		WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
		// The WebView is taken as the first child of the content frame, so the activity must put
		// it there directly.
		WebView page = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/help/index.html", shadowOf(page).getLastLoadedUrl());
		// a mail link on a device with no mail app is ignored
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:me@example.org"));
	}

	/**
	 * EXACTLY specs, followed by a layout at the origin, give the view exactly these pixel sizes
	 * without needing a parent.
	 */
	private static void place(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/** The game dialog made from a layout's attributes shows its buttons, a grid closes up around a gone cell, an image shows its bitmap. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void viewsShowWhatTheyHold() {
		Context context = RuntimeEnvironment.getApplication();
		for (String orientation : new String[] { "vertical", "horizontal" }) {
			// The dialog is built from an attribute set that holds only an orientation, and in
			// both orientations its single Ok view must be laid out with a nonzero width.
			AndroidGameDialog dialog = new AndroidGameDialog(context, Robolectric.buildAttributeSet().addAttribute(android.R.attr.orientation, orientation).build());
			place(dialog, 400, 200);
			ArrayList<View> ok = new ArrayList<>();
			dialog.findViewsWithText(ok, "Ok", View.FIND_VIEWS_WITH_TEXT);
			assertTrue(orientation, ok.size() == 1 && ok.get(0).getWidth() > 0);
		}

		GridLayout grid = new GridLayout(context);
		View[] cells = { new View(context), new View(context), new View(context) };
		for (View cell : cells) {
			grid.addView(cell);
		}
		// With the middle cell gone, only two cells share the 300 px width: 300 / 2 = 150, so the
		// third cell must start at 150.
		cells[1].setVisibility(View.GONE);
		place(grid, 300, 50);
		assertEquals(150, cells[2].getLeft());

		ImageCanvas image = new ImageCanvas(context, null);
		// A 10x10 red bitmap is drawn into a 30x30 view; with native graphics the pixels are
		// really rendered, so the centre pixel at (15, 15) must come out red.
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		image.setBitmap(red);
		place(image, 30, 30);
		Bitmap shown = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(shown));
		assertEquals(Color.RED, shown.getPixel(15, 15));
	}
}
