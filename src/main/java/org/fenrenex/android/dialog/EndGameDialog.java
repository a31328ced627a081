/*
 * Shows the outcome of one game in a panel dialog. A frame switches between a game view built by
 * the application and a duplicate panel, which DuplicateController fills only when the user is
 * logged in and the game has a contest result. The constructor wires the buttons, decides whether
 * ads are shown, and starts a countdown in which updateAdRemovalButton reposts itself through the
 * handler until adRemovalDeadline passes, relabelling the close button on each tick. Until that
 * deadline, pressing close calls the activity's onIdle instead of dismissing. The static
 * showingDuplicate flag carries the last chosen panel over to the next dialog, and the static
 * autoDismiss flag is also read by EndMatchDialog.
 */
package org.fenrenex.android.dialog;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.MarketConfig;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.ad.AdSlot;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;

/**
 * Android implementation for a dialog that appears when a game ended.
 */
public class EndGameDialog extends ActivityDialog implements View.OnClickListener {

	/**
	 * Static, so the panel chosen last through showGame or showDuplicate is restored when the next
	 * dialog opens, if that dialog has duplicate data; the initial true makes the first such
	 * dialog open on the duplicate panel.
	 */
	private static boolean showingDuplicate = true;

	/**
	 * Game view from the application, added to panelFrame at construction and shown whenever the
	 * duplicate panel is not.
	 */
	private final View fallbackPanel;

	private final View duplicatePanel;

	private final Button closeButton;

	private final ImageButton infoButton;

	private final Button switchButton;

	/**
	 * Created in the constructor, so posted runnables run on that thread's looper; it carries both
	 * the countdown ticks and the auto-dismiss.
	 */
	private final Handler handler;		

	private final ImageButton replayButton;
	
	private final G4AButton moreAppsButton;
	
	private final FrameLayout panelFrame;
	
	/**
	 * Null when the user is not logged in or the game has no contest result; the switch button is
	 * hidden in that case.
	 */
	private final DuplicateController duplicateController;
	
	private final long startTime;
	
	private final boolean showAds;

	/**
	 * Wall-clock time until which the close button offers ad removal; it equals startTime when ads
	 * are off, so the button reads continue from the start.
	 */
	private final long adRemovalDeadline;
	
	private AdSlot adBanner;
	
	public EndGameDialog(FenreNexActivity activity, MatchResult matchResult, Match match, int gameNo, boolean withDuplicateHint) {
		super(activity, android.R.style.Theme_Panel);
		// The interstitial starts loading as soon as the dialog is built, before any view is set
		// up.
		activity.getGameApplication().getAdController().loadInterstitial(activity);
		setContentView(R.layout.g4a_end_game_dialog);
		infoButton = (ImageButton)findViewById(R.id.g4a_infoButton);
		infoButton.setOnClickListener(this);

		panelFrame = (FrameLayout)findViewById(R.id.g4a_endGamePanelFrame);
		
		GameApplication application = activity.getGameApplication();
		
		fallbackPanel = application.createGameView(activity).asView();
		fallbackPanel.setVisibility(View.GONE);
		panelFrame.addView(fallbackPanel);
		
		duplicatePanel = findViewById(R.id.g4a_endGameDuplicatePanel);

		closeButton = (Button)findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);
		
        moreAppsButton = (G4AButton)findViewById(R.id.g4a_moreAppsButton);
        moreAppsButton.setOnClickListener(this);
        if (!activity.getGameApplication().getAdController().isEnabled()) {
            moreAppsButton.setVisibility(View.GONE);
        }
                
        replayButton = (ImageButton)findViewById(R.id.g4a_endGameDialogReplayButton);
        replayButton.setOnClickListener(this);

        showAds = MarketConfig.shouldShowAds(activity);
        
        handler = new Handler();
        
        startTime = System.currentTimeMillis();
        // Example: with startTime 10000 and a timeout of 5000 ms the deadline is 15000; with
        // showAds false it is 10000, and the first refresh ends the countdown at once.
        adRemovalDeadline = showAds ? startTime + application.getTimeoutMillis() : startTime;
        
        // Reads closeButton, replayButton, handler and adRemovalDeadline, so it must stay after
        // all four are assigned.
        refreshButtons();

        TextView title = (TextView)findViewById(R.id.g4a_endGameDialogTitle);
        Resources resources = activity.getResources();
        ResourceHelper resourceHelper = new ResourceHelper(activity);
        if (withDuplicateHint) {
        	title.setText(resources.getString(R.string.g4a_endMatchDialogTitle));
        	closeButton.setText(resources.getString(R.string.g4a_endGameRatings));
        } else {
        	title.setText(resourceHelper.getString("g4a_endGameDialogTitle"));
        }

        switchButton = (Button)findViewById(R.id.g4a_endGameDialogSwitchButton);
        
        ContestResult contestResult = matchResult.getGameResult(gameNo);
        AccountManager storeConnection = application.getStoreConnection();
        // The duplicate view needs both a logged-in store account and a recorded result for this
        // game number.
        boolean showDuplicate = storeConnection.isLoggedIn() && contestResult != null;
        if (showDuplicate) {
        	duplicateController = new DuplicateController(activity, duplicatePanel, false, storeConnection.getToken(), application.getRobotNames());
            duplicateController.populate(contestResult, match.getGameRatings(gameNo));
            switchButton.setOnClickListener(this);
            moreAppsButton.setText(R.string.g4a_endGameDialogMoreAppsShort);        
        } else {
        	// Clears the static flag, so a later dialog that does have duplicate data opens on the
        	// game view.
        	showingDuplicate = false;
        	duplicateController = null;
        	switchButton.setVisibility(View.GONE);
        }
        
   		LinearLayout bannerContainer = (LinearLayout)findViewById(R.id.g4a_adContainer);
   		if (showAds) {
   		    // In debug builds the banner container stays visible but no ad session is created, so
   		    // adBanner stays null.
   		    if (!MarketConfig.debugEnabled) {
   		        adBanner = application.getAdController().createSession(activity, bannerContainer, application.getGameId() + ".endgame");
   		    }
   		} else {
   			bannerContainer.setVisibility(View.GONE);
   		}
   		
   		// Both branches also write showingDuplicate, keeping the static flag in step with what is
   		// shown.
   		if (showDuplicate && showingDuplicate) {
   			showDuplicate();
   		} else {
   	        showGame();
   		}

   		Typeface typeface = application.getTypeface();
   		if (typeface != null) {
   			applyTypeface(typeface);
   		}
   		
   		// Reads the static flag at construction time; when set, the dialog closes itself one
   		// second later.
   		if (autoDismiss) {
   			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					dismiss();
				}
			};
   			long timeout = 1000;
   			handler.postDelayed(runnable, timeout);
   		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        // adBanner is null when ads are off or in debug builds, so only a created session is
        // destroyed.
        if (adBanner != null) {
            getGameActivity().getGameApplication().getAdController().destroyAd(adBanner);
        }
	}
	
	/**
	 * Licensed users get the plain time machine button; unlicensed users see a cart version only
	 * if the time machine is available, otherwise the button is hidden and disabled.
	 */
	private void showReplayButton() {
		FenreNexActivity gameActivity = getGameActivity();
		GameApplication application = gameActivity.getGameApplication();
		if (gameActivity.isLicensed()) {
		    replayButton.setEnabled(true);
		    replayButton.setVisibility(View.VISIBLE);
   		    replayButton.setBackgroundResource(R.drawable.g4a_button_time_machine);
		} else {
        	if (application.isTimeMachineAvailable()) {
    		    replayButton.setEnabled(true);
		        replayButton.setVisibility(View.VISIBLE);
       		    replayButton.setBackgroundResource(R.drawable.g4a_button_time_machine_in_cart);
        	} else {
    		    replayButton.setEnabled(false);
        		replayButton.setVisibility(View.GONE);
        	}
		}
	}

	/**
	 * Called from the constructor and on every countdown tick, so the replay button is
	 * re-evaluated as often as the close label.
	 */
	private void refreshButtons() {
		updateAdRemovalButton();
		showReplayButton();
	}
	
	private void updateAdRemovalButton() {
		Resources resources = getContext().getResources();
		long time = System.currentTimeMillis();
		// Once the deadline has passed the close button says continue, loses its icon, and nothing
		// more is posted, which ends the loop.
		if (time >= adRemovalDeadline) {
			closeButton.setText(resources.getString(R.string.g4a_continueButton));
			closeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			long timeLeft = adRemovalDeadline - time;
			// Seconds are rounded to the nearest whole: 4600 ms left gives (4600 + 500) / 1000 =
			// 5, and 400 ms gives 0.
			closeButton.setText(resources.getString(R.string.g4a_endGameDialogBuyAdRemoval, (timeLeft + 500) / 1000));
			closeButton.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.g4a_cart_ad_removal), null, null, null);
			// Ticks at most every 200 ms, but never past the deadline: with 150 ms left, the next
			// tick falls exactly on it.
			long delay = Math.min(200, timeLeft);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					refreshButtons();					
				}
			};
			handler.postDelayed(runnable, delay);
		}
	}

	/**
	 * Shows the fallback game panel and hides the duplicate panel; the switch button then offers
	 * to show the duplicate.
	 */
	private void showGame() {
        switchButton.setText(R.string.g4a_endGameDialogShowDuplicateButton);
        fallbackPanel.setVisibility(View.VISIBLE);
        duplicatePanel.setVisibility(View.INVISIBLE);
        infoButton.setVisibility(View.INVISIBLE);
        showingDuplicate = false;
	}
	
	/**
	 * Mirror of showGame; the info button is visible only together with the duplicate panel.
	 */
	private void showDuplicate() {
        switchButton.setText(R.string.g4a_endGameDialogShowGameButton);
        fallbackPanel.setVisibility(View.INVISIBLE);
        duplicatePanel.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.VISIBLE);
        showingDuplicate = true;
	}
	
	@Override
	public void onClick(View view) {
		// The cast requires the host activity to be a GamePlayActivity for any click to be
		// handled.
		GamePlayActivity gameActivity = (GamePlayActivity)getGameActivity();
		if (view == infoButton) {
			HelpDialog.showTipText(gameActivity, R.string.g4a_tip_title_duplicate, "duplicate").show();
		} else if (view == closeButton) {
			// Before the deadline the close button carries the ad-removal offer, so a press
			// records end-game as the source and calls onIdle, leaving the dialog open.
			if (System.currentTimeMillis() < adRemovalDeadline) {
				gameActivity.onIdle();
				GamePlayActivity.recordSource("end-game");
			} else {
				dismiss();
				gameActivity.getGameApplication().refreshAds();
			}
		} else if (view == switchButton) {
			if (showingDuplicate) {
				showGame();
			} else {
				showDuplicate();
			}
		} else if (view == replayButton) {
			// Unlicensed users reach onIdle instead of the replay.
			if (gameActivity.isLicensed()) {
				gameActivity.showReplay();
			} else {
				gameActivity.onIdle();
			}
		} else if (view == moreAppsButton) {
		    gameActivity.getGameApplication().getAdController().showMoreApps(gameActivity);
		}
	}
	
	/**
	 * Static and shared with EndMatchDialog through isAutoDismiss; it affects only dialogs built
	 * after it is set.
	 */
	private static boolean autoDismiss;
	
	public static void setAutoDismiss(boolean enabled) {
		autoDismiss = enabled;
	}

	public static boolean isAutoDismiss() {
		return autoDismiss;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// Hides the banner container once ad_removal is reported dismissed; the ad session itself
		// is destroyed only in onStop.
		if (getGameApplication().isDismissed("ad_removal")) {
			LinearLayout bannerContainer = (LinearLayout)findViewById(R.id.g4a_adContainer);
			bannerContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public String getDialogName() {
		return "EndGame";
	}}
