// Stand-in for the in-app billing service: it answers unpaid. Setup succeeds, the inventory holds
// no purchase, and a purchase flow ends as not paid. Only a test's own call, markPaidForTest, puts
// a product in the inventory. The answers come later on the main looper, as a service's would.
package org.fenrenex.android.billing3;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class BillingHelper {

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** The products a test has marked as paid. */
    private static final Set<String> paidForTest = new LinkedHashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingHelper(Activity activity, String base64PublicKey) {
    }

    /** For tests only: the inventory holds a purchase of the product from now on. */
    public static synchronized void markPaidForTest(String sku) {
        paidForTest.add(sku);
    }

    /** For tests only: no product is paid any more. */
    public static synchronized void clearPaidForTest() {
        paidForTest.clear();
    }

    public void startSetup(final SetupListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final InventoryListener listener) {
        final Inventory inventory;
        synchronized (BillingHelper.class) {
            inventory = new Inventory(new ArrayList<>(paidForTest));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** No purchase flow opens an activity here, so no activity result is billing's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "Purchase not paid."), null);
            }
        });
    }

    /** Drops the answers still pending. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
