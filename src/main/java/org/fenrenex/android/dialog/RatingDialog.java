/*
 * Shows one RatingPanel for a principal and variant in a panel dialog, with the options title when
 * the application provides one and the application typeface when it has one; its only control is a
 * close button that dismisses it.
 */
package org.fenrenex.android.dialog;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.account.Principal;
import org.fenrenex.game.rating.RatingSystem2;

/**
 * Android implementation for an rating view.
 */
public class RatingDialog extends ActivityDialog implements View.OnClickListener {

	private final ImageButton closeButton;

	private final RatingPanel ratingPanel;

	public RatingDialog(FenreNexActivity activity, Principal principal, long variantId, RatingSystem2 ratingSystem, RatingSystem2 previousRatingSystem) {
		super(activity, android.R.style.Theme_Panel);
		setContentView(R.layout.g4a_rating_dialog);

        LinearLayout ratingContainer = (LinearLayout)findViewById(R.id.g4a_ratingDialogRatingPanel);
        ratingPanel = new RatingPanel(ratingContainer);
        // A null previousRatingSystem makes the panel hide its change columns and show current
        // values only.
        ratingPanel.populate(principal, variantId, ratingSystem, previousRatingSystem);
        closeButton = (ImageButton)findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);
		
		GameApplication application = activity.getGameApplication();
		// The overview view is shown only when a title exists.
		String overview = application.getOptionsTitle(application.getOptions());
		if (overview != null) {
			TextView overviewView = (TextView)findViewById(R.id.g4a_optionOverview);
			overviewView.setText(overview);
			overviewView.setVisibility(View.VISIBLE);
		}
		
        Typeface typeface = activity.getGameApplication().getTypeface();
        if (typeface != null) {
        	applyTypeface(typeface);
        }
	}

	@Override
	public void onClick(View view) {
		if (view == closeButton) {
			dismiss();		
		}
	}

	@Override
	public String getDialogName() {
		return "Rating";
	}

}
