/*
 * Shows the end of a match: the result text, a RatingPanel and, for logged-in users, a duplicate
 * panel that DuplicateController fills for the whole match. A switch button toggles between
 * ratings and duplicate, and the static ratingsShown flag remembers the choice for the next
 * dialog. The dialog also shows the options title when there is one, applies the application
 * typeface, and closes itself after one second when EndGameDialog's static auto-dismiss flag is
 * set. Close dismisses and reloads ads.
 */
package org.fenrenex.android.dialog;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.account.Principal;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.RatingSystem2;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;

/**
 * Android implementation for an end match dialog.
 */
public class EndMatchDialog extends ActivityDialog implements View.OnClickListener {

	/**
	 * Static, so the last view chosen survives into the next dialog; its initial false makes the
	 * first logged-in dialog open on the duplicate view.
	 */
	private static boolean ratingsShown;
		
	private final ViewGroup ratingContainer;
	
	private final ViewGroup duplicatePanel;
	
	private final Button closeButton;

	private final Button switchButton;
	
	private final TextView resultText;
	
	private final DuplicateController duplicateController;

	private final RatingPanel ratingPanel;
	
	private final G4AButton moreAppsButton;
	
	public EndMatchDialog(FenreNexActivity activity, Principal principal, long variantId, RatingSystem2 ratingSystem, RatingSystem2 previousRatingSystem, MatchResult matchResult, Match match) {
		super(activity, android.R.style.Theme_Panel);
		setContentView(R.layout.g4a_end_match_dialog);

        GameApplication application = activity.getGameApplication();
        resultText = (TextView)findViewById(R.id.g4a_matchResult);
        ContestResult contestResult = matchResult.getMatchResult();

        // The text is built by the application from the match-level ContestResult.
        resultText.setText(application.getMatchResultText(activity.getResources(), contestResult));
        
        ratingContainer = (ViewGroup)findViewById(R.id.g4a_endMatchRatingPanel);
        ratingPanel = new RatingPanel(ratingContainer);
        // previousRatingSystem may be null, in which case RatingPanel hides its change columns.
        ratingPanel.populate(principal, variantId, ratingSystem, previousRatingSystem);
                
        duplicatePanel = (ViewGroup)findViewById(R.id.g4a_endMatchDuplicatePanel);
        
		closeButton = (Button)findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);
		
        moreAppsButton = (G4AButton)findViewById(R.id.g4a_moreAppsButton);
        moreAppsButton.setOnClickListener(this);
        if (!activity.getGameApplication().getAdController().isEnabled()) {
            moreAppsButton.setVisibility(View.GONE);
        }
                
        switchButton = (Button)findViewById(R.id.g4a_endMatchDialogSwitchButton);        
        
        AccountManager store = application.getStoreConnection();
        boolean loggedIn = store.isLoggedIn();
        if (loggedIn) {
            // The third argument is true here, where EndGameDialog passes false for a single game;
            // the data is the whole match result with the match ratings.
            duplicateController = new DuplicateController(activity, duplicatePanel, true, store.getToken(), application.getRobotNames());
            duplicateController.populate(matchResult.getMatchResult(), match.getRatings());
            switchButton.setOnClickListener(this);
            moreAppsButton.setText(R.string.g4a_endGameDialogMoreAppsShort);
        } else {
        	// The flag is set so that a dialog opened after a later login starts on the ratings.
        	ratingsShown = true;
        	duplicateController = null;
        	switchButton.setVisibility(View.GONE);
        }
        
        TextView ratingsTitle = (TextView)findViewById(R.id.g4a_ratingPanelTitleLabel);
        ratingsTitle.setText(activity.getResources().getString(R.string.g4a_endMatchDialogRatings));
        
        // Only logs the problem; the options title below is still requested.
        if (application.getGameModel() == null) {
        	System.err.println("NO MODEL, OPTION DESCRIPTION FALLS BACK TO DEFAULTS!");
        }
        // The overview view is made visible only when the application returns a title.
        String overview = application.getOptionsTitle(application.getOptions());
        if (overview != null) {
            TextView overviewView = (TextView)findViewById(R.id.g4a_optionOverview);
            overviewView.setText(overview);
            overviewView.setVisibility(View.VISIBLE);
        }
        
        Typeface typeface = application.getTypeface();
        if (typeface != null) {
        	applyTypeface(typeface);
        }
        
        // A logged-out user always gets the ratings, since no duplicate panel was filled.
        if (!loggedIn || ratingsShown) {
            showRatings();
        } else {
            showDuplicateView();
        }
        
   		if (EndGameDialog.isAutoDismiss()) {
   			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					dismiss();
				}
			};
   			// A fresh handler on the constructing thread posts the one-second dismiss.
   			Handler handler = new Handler();
   			long timeout = 1000;
   			handler.postDelayed(runnable, timeout);
   		}
	}

	private void showRatings() {
        ratingContainer.setVisibility(View.VISIBLE);
        duplicatePanel.setVisibility(View.INVISIBLE);
        switchButton.setText(R.string.g4a_endMatchDialogShowDuplicateButton);
        ratingsShown = true;
    }

	private void showDuplicateView() {
        ratingContainer.setVisibility(View.INVISIBLE);
        duplicatePanel.setVisibility(View.VISIBLE);
        switchButton.setText(R.string.g4a_endMatchDialogShowRatingsButton);
        ratingsShown = false;
    }

	@Override
	public void onClick(View view) {
		if (view == switchButton) {
			if (ratingsShown) {
				showDuplicateView();
			} else {
				showRatings();
			}		
		} else if (view == moreAppsButton) {
		    getGameActivity().getGameApplication().getAdController().showMoreApps(getGameActivity());
		} else if (view == closeButton) {
			// Unlike EndGameDialog, closing here calls reloadAds rather than refreshAds.
			dismiss();
			
			getGameActivity().getGameApplication().reloadAds();
		}
	}

	@Override
	public String getDialogName() {
		return "EndMatch";
	}
}
