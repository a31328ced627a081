/*
 * Dialog that shows one row per product the application returns, each with a title, a description,
 * a state area and an info button. The constructor builds the rows, keeps them in a map by product
 * id, and calls updateProductStates to choose which of the stacked state widgets each row shows.
 * onClick handles close and update-all by identity, then dispatches any tagged view: a Product tag
 * starts a purchase through the activity, and a String tag opens that product's help page.
 */
package org.fenrenex.android.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.android.view.ChoiceDialog;
import org.fenrenex.android.view.HelpDialog;

public class ShopDialog extends Dialog implements View.OnClickListener {

    private final GamePlayActivity activity;

    private final Button closeButton;

    private final Button updateAllButton;

    /**
     * Row creation and updateProductStates both iterate this list in its order.
     */
    private final List<Product> products;

    /**
     * Maps product id to row view, and updateProductStates finds each row's widgets through it. A
     * repeated id replaces the earlier row's entry, so that earlier row is no longer updated.
     */
    private final Map<String, View> productViews;

    public ShopDialog(GamePlayActivity activity) {
        super(activity, android.R.style.Theme_Panel);
        this.activity = activity;
        setContentView(R.layout.g4a_shop_dialog);

        updateAllButton = (Button) findViewById(R.id.g4a_shopDialogUpdateAll);
        updateAllButton.setOnClickListener(this);

        closeButton = (Button) findViewById(R.id.g4a_closeButton);
        closeButton.setOnClickListener(this);

        LinearLayout content = (LinearLayout) findViewById(R.id.g4a_shopDialogContent);

        GameApplication app = activity.getGameApplication();
        products = app.getProducts();

        productViews = new HashMap<String, View>();
        for (Product product : products) {
            View productView = createProductView(product);
            content.addView(productView);
            productViews.put(product.getProductId(), productView);
        }

        // Runs after every row exists, because it looks each row up in productViews.
        updateProductStates();
    }

    /**
     * Builds a horizontal row: icon, text column, a FrameLayout stacking four state widgets, and
     * an info button. Purchase views carry the Product as tag and the info button carries the id
     * String, which is how onClick tells them apart.
     */
    private View createProductView(Product product) {
        Context context = getContext();
        Resources resources = context.getResources();

        LinearLayout productView = new LinearLayout(context);
        productView.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        imageView.setImageDrawable(product.getIcon());
        productView.addView(imageView);

        LinearLayout textHolder = new LinearLayout(context);
        textHolder.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 makes the text column take whatever width the icon, state area
        // and info button leave over.
        textHolder.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
                1f));

        // Clickable even for owned products, which get no listener, so taps on their text are
        // consumed and do nothing.
        textHolder.setClickable(true);
        textHolder.setTag(product);
        if (!product.isOwned()) {
            // Only items that are not owned respond to clicks on their text.
            textHolder.setOnClickListener(this);
        }

        TextView textView = new TextView(context);
        textView.setText(product.getTitle());
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX rather than a
        // scaled unit.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
                .getDimension(R.dimen.g4a_shopDialogProductTitleSize));
        textView.setTextColor(resources.getColor(R.color.g4a_shopDialogProductTitleColor));
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        textHolder.addView(textView);

        textView = new TextView(context);
        textView.setText(product.getDescription());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
                .getDimension(R.dimen.g4a_shopDialogProductDescriptionSize));
        textView.setTextColor(resources.getColor(R.color.g4a_shopDialogProductDescriptionColor));
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        textHolder.addView(textView);

        productView.addView(textHolder);

        FrameLayout boughtBuyHolder = new FrameLayout(context);
        boughtBuyHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 0));

        // The four children share one FrameLayout cell and overlap; updateProductStates makes
        // exactly one of them visible.
        ImageView bought = new ImageView(context);
        bought.setImageResource(R.drawable.g4a_bought);
        bought.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        bought.setId(R.id.g4a_shopDialogBought);
        boughtBuyHolder.addView(bought);

        ImageButton imageButton = new ImageButton(context);
        imageButton.setBackgroundResource(R.drawable.g4a_button_shopping);
        FrameLayout.LayoutParams iParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iParams.gravity = Gravity.CENTER;
        // Padding is in raw pixels, so its visual size varies with screen density.
        imageButton.setPadding(20, 0, 20, 0);
        imageButton.setLayoutParams(iParams);
        imageButton.setId(R.id.g4a_shopDialogBuy);
        boughtBuyHolder.addView(imageButton);

        // The Product tag sends this button's clicks to startPurchase in onClick.
        imageButton.setTag(product);
        imageButton.setOnClickListener(this);

        ProgressBar progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleSmall);
        // updateProductStates hides this spinner in every branch.
        progressBar.setIndeterminate(true);

        FrameLayout.LayoutParams pParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        pParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(pParams);
        progressBar.setId(R.id.g4a_shopDialogProcessing);
        boughtBuyHolder.addView(progressBar);

        ImageView comingSoon = new ImageView(context);
        comingSoon.setImageResource(R.drawable.g4a_coming_soon);

        FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        cParams.gravity = Gravity.CENTER;
        comingSoon.setLayoutParams(cParams);
        comingSoon.setId(R.id.g4a_shopDialogComingSoon);
        boughtBuyHolder.addView(comingSoon);

        productView.addView(boughtBuyHolder);

        ImageButton infoButton = new ImageButton(context);
        infoButton.setBackgroundResource(R.drawable.g4a_button_info);
        infoButton.setOnClickListener(this);
        infoButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // A String tag, unlike the Product tags above, sends this button's clicks to
        // showProductHelp.
        infoButton.setTag(product.getProductId());
        productView.addView(infoButton);

        productView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        return productView;
    }

    /**
     * Reads each product's dismissal state from the application on every call, so it can be run
     * again after that state changes. Product's owned flag is final, so that branch stays fixed
     * for the dialog's life.
     */
    public void updateProductStates() {
        GameApplication app = (GameApplication) getContext().getApplicationContext();

        Iterator<Product> pi = products.iterator();

        while (pi.hasNext()) {
            Product product = pi.next();

            View productView = productViews.get(product.getProductId());
            View purchased = productView.findViewById(R.id.g4a_shopDialogBought);
            View buy = productView.findViewById(R.id.g4a_shopDialogBuy);
            View processing = productView.findViewById(R.id.g4a_shopDialogProcessing);
            View comingSoon = productView.findViewById(R.id.g4a_shopDialogComingSoon);

            if (product.isOwned()) {
                purchased.setVisibility(View.INVISIBLE);
                buy.setVisibility(View.INVISIBLE);

                processing.setVisibility(View.INVISIBLE);

                comingSoon.setVisibility(View.VISIBLE);
            } else if (app.isDismissed(product.getProductId())) {
                // A dismissed product id shows the bought image and hides the buy button.
                purchased.setVisibility(View.VISIBLE);
                buy.setVisibility(View.INVISIBLE);
                processing.setVisibility(View.INVISIBLE);
                // GONE, unlike INVISIBLE, drops the widget from layout, so it no longer affects
                // the frame's measured size.
                comingSoon.setVisibility(View.GONE);
            } else {
                purchased.setVisibility(View.INVISIBLE);
                buy.setVisibility(View.VISIBLE);
                processing.setVisibility(View.INVISIBLE);
                comingSoon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Close returns at once; update-all opens the confirmation and then continues to the tag
        // check below.
        if (v == closeButton) {
            dismiss();
            return;
        } else if (v == updateAllButton) {
            ChoiceDialog confirmDialog = new ChoiceDialog(activity, 2);
            confirmDialog.setTitle(R.string.g4a_shopDialogUpdateAllTitle);
            confirmDialog.setMessageResource(R.string.g4a_shopDialogUpdateAllMessage);
            confirmDialog.setButtonTextResource(0, R.string.g4a_shopDialogUpdateAll);
            confirmDialog.setButtonTextResource(1, R.string.g4a_cancelButton);

            confirmDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Button 0 carries the update-all label set above; cancel (1) or any other
                    // value does nothing.
                    if (which == 0) {
                        updateAllProducts();
                    }
                }
            });

            confirmDialog.show();
        }

        Object tag = v.getTag();

        // Views with no tag, or with a tag of another type, are ignored.
        if (tag != null) {
            if (tag instanceof Product) {
                Product product = (Product) tag;
                // Both the text column of an unowned product and its buy button arrive here.
                activity.startPurchase(product.getProductId());
            } else if (tag instanceof String) {
                showProductHelp((String) tag);
            }
        }
    }

    /**
     * Runs only after confirmation. Row visibility changes only when updateProductStates runs
     * again.
     */
    void updateAllProducts() {
        activity.queryInventory();
    }

    private void showProductHelp(String productId) {
        HelpDialog dialog = new HelpDialog(activity);
        Resources resources = activity.getResources();
        ResourceHelper resourceHelper = new ResourceHelper(activity);
        // Looks up the display name by resource name: for id abc that is g4a_product_abc, and the
        // asset page is product_abc. The name is also formatted into the help title.
        String product = resourceHelper.getString("g4a_product_" + productId);
        dialog.loadAssetPage(resources.getString(R.string.g4a_shopDialogProductHelpTitle, product),
                "product_" + productId);

        dialog.show();
    }
}
