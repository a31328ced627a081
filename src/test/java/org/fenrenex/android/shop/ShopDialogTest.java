/*
 * Robolectric tests of ShopDialog, opened from the running game's menu. openShop launches, waits
 * for play, opens the menu and clicks the activity's private shopButton, read by reflection, then
 * returns the dialog. row finds a product's row by the product id in its buy button's tag. One
 * test checks the three rows, a help page and a buy that ends unpaid, using the private
 * purchaseInProgress flag. The other marks time_machine paid after the shop is open and restores
 * it with the update all button.
 */
package org.fenrenex.android.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.R;
import org.fenrenex.android.billing3.BillingHelper;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The shop, opened from the running game's menu, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class ShopDialogTest {

	private final AppDriver driver = new AppDriver();

	/**
	 * Set by openShop; field reads from it, so field needs openShop first.
	 */
	private GamePlayActivity activity;

	@After
	public void clearPurchases() {
		BillingHelper.clearPaidForTest();
	}

	/** Opens the menu and taps its shop button (the button has no id: it is read from the activity). */
	private ShopDialog openShop() throws Exception {
		activity = driver.launch(null);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		assertTrue(activity.findViewById(R.id.g4a_menuToggle).performClick());
		driver.run(1500);
		View shopButton = (View) field(GamePlayActivity.class, "shopButton");
		assertTrue(shopButton.isShown());
		assertTrue(shopButton.performClick());
		driver.run(200);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShopDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return (ShopDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads a private field of the current activity. type must be the class that declares the
	 * field, because getDeclaredField does not look in superclasses.
	 */
	private Object field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}

	/**
	 * Each child of the content is a row, and the Product in its buy button's tag is matched by
	 * id. A missing product raises AssertionError instead of returning null.
	 */
	private static ViewGroup row(ShopDialog shop, String sku) {
		ViewGroup content = (ViewGroup) shop.findViewById(R.id.g4a_shopDialogContent);
		for (int i = 0; i < content.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) content.getChildAt(i);
			if (((Product) row.findViewById(R.id.g4a_shopDialogBuy).getTag()).getProductId().equals(sku)) {
				return row;
			}
		}
		throw new AssertionError("no row for " + sku);
	}

	@Test
	public void listsTheThreeProductsAndABuyEndsNotPaid() throws Exception {
		ShopDialog shop = openShop();
		// Exactly three rows, one for each product in the table below.
		assertEquals(3, ((ViewGroup) shop.findViewById(R.id.g4a_shopDialogContent)).getChildCount());
		// Each entry holds the product id, then the title string and the description string
		// expected in its row.
		String[][] texts = {
				{ "hint", activity.getString(R.string.g4a_product_hint), activity.getString(R.string.g4a_product_hint_description) },
				{ "ad_removal", activity.getString(R.string.g4a_product_ad_removal), activity.getString(R.string.g4a_product_ad_removal_description) },
				{ "time_machine", activity.getString(R.string.g4a_product_time_machine), activity.getString(R.string.g4a_product_time_machine_description) } };
		for (String[] product : texts) {
			ViewGroup row = row(shop, product[0]);
			// Row layout: child 0 is the icon, and child 1 holds the title and then the
			// description.
			assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
			ViewGroup text = (ViewGroup) row.getChildAt(1);
			assertEquals(product[1], ((TextView) text.getChildAt(0)).getText().toString());
			assertEquals(product[2], ((TextView) text.getChildAt(1)).getText().toString());
			assertTrue(row.findViewById(R.id.g4a_shopDialogBuy).isShown());
		}
		// the info button of a row shows the product's help page
		assertTrue(row(shop, "hint").getChildAt(3).performClick());
		driver.run(200);
		// The title is compared with a fixed English text, so this depends on the default strings.
		assertEquals("About Hints", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.g4a_helpTitle)).getText().toString());
		assertTrue(driver.tapInDialog(R.id.g4a_closeButton));

		View buy = row(shop, "time_machine").findViewById(R.id.g4a_shopDialogBuy);
		assertTrue(buy.performClick());
		// True straight after the click, before the driver runs, so the purchase is still pending
		// at that moment.
		assertTrue((Boolean) field(GamePlayActivity.class, "purchaseInProgress"));
		// Gives the billing answer 200 ms to arrive.
		driver.run(200);
		// the stand-in answered: not paid, nothing unlocked, the product can be bought again
		assertFalse((Boolean) field(GamePlayActivity.class, "purchaseInProgress"));
		// The unpaid product is not marked dismissed and does not license the activity.
		assertFalse(activity.getGameApplication().isDismissed("time_machine"));
		assertFalse(activity.isLicensed());
		assertTrue(buy.isShown());
		assertFalse(row(shop, "time_machine").findViewById(R.id.g4a_shopDialogBought).isShown());
	}

	@Test
	public void updateAllQueriesTheInventoryAndRestoresAPurchase() throws Exception {
		ShopDialog shop = openShop();
		// Marked paid only after the shop is open, so the activity did not see it at launch, as
		// the next assert shows.
		BillingHelper.markPaidForTest("time_machine");
		assertFalse(activity.isLicensed());

		// The update all click, confirmed with dialogButton0, must bring the purchase into the
		// activity.
		assertTrue(shop.findViewById(R.id.g4a_shopDialogUpdateAll).performClick());
		driver.run(200);
		assertTrue(driver.tapInDialog(R.id.g4a_dialogButton0));
		driver.run(200);
		assertTrue(activity.isLicensed());
		assertFalse(activity.isPremium());
		// Only the paid product shows its bought mark.
		assertTrue(row(shop, "time_machine").findViewById(R.id.g4a_shopDialogBought).isShown());
		assertFalse(row(shop, "hint").findViewById(R.id.g4a_shopDialogBought).isShown());
	}
}
