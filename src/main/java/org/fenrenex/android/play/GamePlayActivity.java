/*
 * Hosts a played match: it builds a frame with the board overlay view, an ad top bar and a
 * slide-out button menu, then ties a MatchSession and a PlayStateMachine to one shared EventLoop.
 * Lifecycle callbacks, dialogs and session stage listeners send PlayEvent values such as
 * ON_RESUME, RESET, MATCH_LOADED and ON_DESTROY into the state machine, and button clicks act only
 * while it is in PLAYING. Game state is kept as Java-serialized objects in private files; saveGame
 * writes them and loadGame restores them only when every piece loads and the stored version is not
 * older than the client. The next match comes from a LoadMatchTask when logged in or is built
 * locally, and in-app billing marks bought products as dismissed in the application.
 */
package org.fenrenex.android.play;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.MarketConfig;
import org.fenrenex.android.R;
import org.fenrenex.android.account.LoginTask;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.ad.AdController;
import org.fenrenex.android.ad.AdNetwork;
import org.fenrenex.android.ad.AdSlot;
import org.fenrenex.android.ad.ConsentManager;
import org.fenrenex.android.analytics.AnalyticsHelper;
import org.fenrenex.android.analytics.InstallReceiver;
import org.fenrenex.android.billing3.BillingHelper;
import org.fenrenex.android.billing3.BillingResult;
import org.fenrenex.android.billing3.Inventory;
import org.fenrenex.android.billing3.Purchase;
import org.fenrenex.android.dialog.EndMatchDialog;
import org.fenrenex.android.dialog.RatingDialog;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.option.InterfaceSettingsDialog;
import org.fenrenex.android.option.SettingsDialog;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.android.report.CrashReporter;
import org.fenrenex.android.shop.ShopDialog;
import org.fenrenex.android.test.AutoplayScenario;
import org.fenrenex.android.test.BaseScenario;
import org.fenrenex.android.test.ScenarioRunner;
import org.fenrenex.android.util.EventLoop;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.android.util.TooltipClickListener;
import org.fenrenex.android.view.ChoiceDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.account.Principal;
import org.fenrenex.account.PrincipalImpl;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.game.control.OptionRegistry;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.controller.session.ControllerFactory;
import org.fenrenex.game.lifecycle.StageDispatcher;
import org.fenrenex.game.lifecycle.StageTransitionLogger;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.SingleVariantOptionSource;
import org.fenrenex.game.rating.RatingSystem2;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.game.session.SeatControllerFactory;
import org.fenrenex.gamestore.client.GameServerClient;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.logging.Logger;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.statemachine.AbstractTransitionListener;
import org.fenrenex.util.SoftwareVersion;

/**
 * Shows a played board.
 */
public class GamePlayActivity extends FenreNexActivity implements
		MenuItem.OnMenuItemClickListener, View.OnClickListener,
		GameSettingsDialog.OptionsListener {

	/**
	 * Period between ad refresh passes in milliseconds: 2 * 60000 = 120000, two minutes. refreshAd
	 * reposts itself with this delay.
	 */
	private static final long DEFAULT_AD_REFRESH_PERIOD = 2 * 60000;

	/**
	 * Application object behind nearly every step here (options, stores, ads, game model), so
	 * onCreate assigns it before anything else.
	 */
	private GameApplication app;

	/**
	 * Created on the UI thread in onCreate, so the delayed ad refreshes and menu auto-close checks
	 * posted through it run on that thread.
	 */
	private Handler handler;

	/**
	 * Play flow state machine. Lifecycle callbacks, dialogs and the session listener fire
	 * PlayEvent values into it, and onClick and onBackPressed test it for PlayState.PLAYING.
	 */
	private PlayStateMachine stateMachine;

	/**
	 * One event loop shared by the test harness, the action factory, the match session and the
	 * state machine; saveInBackground queues saves on it and the ratings dialog pauses it while
	 * open.
	 */
	private EventLoop backgroundExecutor;

	/**
	 * Match session built in initGameController; resetGame clears it, and loadGame and restoreGame
	 * hand it restored models through finishGame.
	 */
	private MatchSession gameController;

	/**
	 * Option registry from the application, passed into the seat controller factory and exposed by
	 * getGameEngine.
	 */
	private OptionRegistry<?> gameEngine;

	/**
	 * Content root. Children stack as game view, top bar (only with ads), menu container, and
	 * onContentReady inserts content at index 0 beneath all of them.
	 */
	private FrameLayout rootLayout;

	/**
	 * Full-size overlay view that shows hint and move animations; it is cleared at each move start
	 * and end.
	 */
	private OverlayView gameView;

	/**
	 * Content view last placed by onContentReady, kept so the next call can remove it before
	 * adding its replacement.
	 */
	private View currentView;

	/**
	 * Row holding the menu buttons; openMenu makes it visible and closeMenu's slide-out makes it
	 * invisible again when the animation ends.
	 */
	private LinearLayout menuPanel;

	/**
	 * accountButton is created only in test builds and stays null otherwise; setAccountConnected
	 * checks for that, and onClick compares by identity so a null field never matches.
	 */
	private ImageButton resetButton, accountButton, hintButton, timeMachineButton;

	/**
	 * reportButton starts gone; openMenu shows it only for ad-free players.
	 */
	private ImageButton reportButton, ratingsButton, settingsButton;

	/**
	 * shopButton has no id or tooltip and is shown only when billing is ready; infoButton opens
	 * help on click and the reporting toggle on long click.
	 */
	private ImageButton shopButton, infoButton;

	/**
	 * Frame holding the menu bar with the toggle button drawn over it; hideGameView and
	 * showGameView switch its visibility.
	 */
	private FrameLayout menuContainer;

	private ImageButton menuToggleButton;

	/**
	 * Row that begins with an invisible placeholder the size of the toggle button, so the menu
	 * panel added after it starts just right of the real toggle.
	 */
	private LinearLayout menuBar;

	/**
	 * True from openMenu until closeMenu. refreshAd skips creating ads while it is set and
	 * scheduleAutoClose closes only an open menu.
	 */
	private boolean menuOpen;

	/**
	 * Both bars are created in every case, but they are attached to the layout and filled only
	 * when ads are shown.
	 */
	private LinearLayout topBar, statusBar;

	/**
	 * Ad host, created only when ads are shown and null otherwise.
	 */
	private ViewGroup adContainer;

	/**
	 * Current ad session; refreshAd destroys and replaces it, and onPause destroys it and sets it
	 * to null.
	 */
	private AdSlot adView;

	/**
	 * Autoplay scenario started from option item 4; non-null means autoplay is running, which
	 * decides whether that item starts or stops it. Scenarios from the launch intent are not
	 * stored here.
	 */
	private BaseScenario scenario;

	/**
	 * Time in milliseconds of the last ad creation; refreshAd creates a new ad only when more than
	 * 5000 ms have passed since.
	 */
	long lastAdShownTime = 0;

	/**
	 * Updated on every click and when the menu opens; scheduleAutoClose closes the menu after
	 * 30000 ms without a newer value.
	 */
	private long lastTouchTime;

	/**
	 * True from onCreate and each onResume until onPause; ads are only refreshed while it is true.
	 */
	private boolean resumed;

	/**
	 * Incremented by each onResume. Pending ad refresh runnables carry the count they were posted
	 * with and stop when it no longer matches.
	 */
	private int resumeCount;

	/**
	 * Option menu item 4, whose title switches between start and stop as autoplay is toggled.
	 */
	private MenuItem scenarioMenuItem;

	/**
	 * Set by resetGame, passed to the next online match load and cleared right after that request.
	 */
	private boolean matchResetPending;

	/**
	 * Looping background music player, or null when no music plays; pause and resume skip when
	 * null.
	 */
	private MediaPlayer musicPlayer;

	/**
	 * When overrideOptions is set, loadGame returns false at once and an offline next match uses
	 * it in place of the application options. defaultOptions holds the options from the game-wide
	 * options file and is applied when a saved game can't be restored.
	 */
	private GameOptions overrideOptions, defaultOptions;

	/**
	 * Online next-match loader; set by downloadNextMatch and cleared when a match starts or
	 * loading fails.
	 */
	private LoadMatchTask matchLoader;

	/**
	 * Options accepted in the settings dialog and not yet saved; the next saveGame writes them as
	 * the user options file instead of the model's options and then clears them.
	 */
	private GameOptions pendingOptions;

	/**
	 * Exists only when a store is available; onDestroy disposes it and sets it to null, which
	 * pending billing callbacks check before acting.
	 */
	private BillingHelper billingHelper;

	/**
	 * True after billing setup succeeds; it gates the shop button, the in-cart icons and the shop
	 * dialog in onIdle.
	 */
	private boolean inAppBillingReady;

	/**
	 * Blocks a second purchase flow while one is open; cleared by the purchase listener or when
	 * launching throws.
	 */
	private boolean purchaseInProgress;

	/**
	 * Installed as the default uncaught-exception handler in onCreate; onStart asks it to send
	 * pending reports.
	 */
	private CrashReporter crashReporter;

	/**
	 * Created on first use in onIdle and reused afterwards, so product states are refreshed on the
	 * same instance.
	 */
	private ShopDialog shopDialog;
	
    @Override
    public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Fetched first because every later step in onCreate reads the application.
		app = getGameApplication();
		handler = new Handler();

		// Marked resumed before onResume runs so state checks made during creation see an active
		// activity.
		resumed = true;

		Intent intent = getIntent();
		// The SCENARIO extra names a test scenario class; its presence alone switches
		// MarketConfig.testMode on, and the name is passed to startGame.
		String scenarioClassName = intent.getStringExtra("SCENARIO");
		MarketConfig.testMode = scenarioClassName != null;

        initInstallReceiver();

		// The crash reporter becomes the default handler for exceptions uncaught on any thread
		// that has no handler of its own, including the deliberate crash of option item 3.
		crashReporter = new CrashReporter(this);
		Thread.setDefaultUncaughtExceptionHandler(crashReporter);

		// Window features must be requested before setContentView, which happens further down when
		// rootLayout is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		SettingsStore settings = app.getOptionsEditor();
		// When the options editor reports limited, the window goes full screen and the decor view
		// is asked for low-profile system UI.
		if ( app.getOptionsEditor().isLimited() ) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// dim the system bar where the API offers it, looked up by reflection
			View decorView = getWindow().getDecorView();
			// The field and method are looked up by name, so a platform lacking them throws
			// NoSuchFieldException or NoSuchMethodException, which the catch prints and ignores,
			// leaving only the full-screen flag.
			try {
				Field lowProfileField = View.class.getField("SYSTEM_UI_FLAG_LOW_PROFILE");
				Method setSystemUiVisibility =
				    View.class.getMethod("setSystemUiVisibility", int.class);
				if (setSystemUiVisibility != null && lowProfileField != null) {
					System.err.println("calling method at " + System.currentTimeMillis());
				    setSystemUiVisibility.invoke(decorView, lowProfileField.getInt(null));
					System.err.println("calling method done at " + System.currentTimeMillis());
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Any settings change reapplies the music volume to a playing player.
		settings.addListener(new SettingsStore.SettingsListener() {
			@Override
			public void onSettingsChanged() {
				onVolumeChanged();
			}
		});

		// The event loop must exist before startGame and initGameController, both of which pass it
		// on.
		backgroundExecutor = new EventLoop();

		// The URL extra is reported to the store and also used by startGame to derive the scenario
		// URL.
		String storeUrl = intent.getStringExtra("URL");
		if (storeUrl != null) {
			app.reportToStore(storeUrl);
		}

		startGame(storeUrl, scenarioClassName);

		rootLayout = new FrameLayout(this);
		setContentView(rootLayout);

		// Order matters: the game view is added first so the top bar and then the menu container
		// are drawn above it.
		initGameView();
		initTopBar();
		initMenu();

		// With robot rating enabled the menu container and status bar start hidden.
		if ( app.isRobotRatingEnabled() ) {
			hideGameView();
		}

		initGameController();

		// Built after the views and the session and before sendResumeEvent, which queries it and
		// fires into it.
		stateMachine = new PlayStateMachine(this, backgroundExecutor);
		// Every state transition is written to the log at INFO level under the name FSM.
		stateMachine.listen(new AbstractTransitionListener<PlayState, PlayEvent>("FSM") {
			@Override
			protected void log(String message) {
				logMessage(LogLevel.INFO, message);
			}
		});
		
		app.getMatchReport().setActivity(this);

		// Read from the game-wide options file; loadOptions already returns null when the file is
		// missing, unreadable or of another options class.
		defaultOptions = loadDefaultOptions();
		if ( defaultOptions != null && app.getOptionsStore().createOptions().getClass() != defaultOptions.getClass() ) {
			// stored options of another options class are not usable
			defaultOptions = null;
		}

		// Billing setup runs asynchronously; inAppBillingReady turns true only later in the setup
		// listener.
		initBilling();
		
		app.getAdController().loadInterstitial(this);

		// Fires ON_RESUME unless the state machine is already in PLAYING.
		sendResumeEvent();

		// The consent check is skipped entirely when ad removal is emulated.
		if ( !MarketConfig.adRemovalEmulator ) {
			checkAdConsent();
		}
	}

	/**
	 * The consent form appears only for users in the EEA or of unknown location who have no
	 * positive stored consent, have not bought ad removal and never accepted the older disclaimer;
	 * an accepted disclaimer is carried over as consent 1 with personalized status instead of
	 * asking again.
	 */
	private void checkAdConsent() {
		// from this point a dialog box can appear if the current
		// ad consent is unknown
		ConsentManager consentManager = new ConsentManager(this);
		if ( consentManager.isEeaOrUnknown() ) {
			consentManager.updateConsent();
			int consentType = consentManager.getConsent();
			// A consent value above zero is a stored answer, so it is only logged and no form is
			// shown.
			if ( consentType > 0 ) {
				android.util.Log.i("G4A", "current consent: " + consentType );
			}
			else if ( app.isDismissed("ad_removal") ) {
				android.util.Log.i("G4A", "ad removal bought, no consent dialog shown");
			}
			else {
				// if user already consented, then do not show dialog for the second time
				SharedPreferences disclaimerAccepted = getSharedPreferences("disclaimer", 0);
				if ( disclaimerAccepted.contains("accepted") ) {
					// update new ad sdk
					consentManager.setConsent(1);
					ConsentInformation.getInstance(GamePlayActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
				}
				else {
					consentManager.showConsentForm();
				}
			}
		}
	}

	/**
	 * Without a store billingHelper stays null, so every billing path later in the class does
	 * nothing. With a store, success marks billing ready and queries owned products, failure
	 * leaves it not ready.
	 */
	private void initBilling() {
		if ( app.isStoreAvailable() ) {
			billingHelper = new BillingHelper(this, app.getTitle());
			billingHelper.startSetup(new BillingHelper.SetupListener() {
				@Override
				public void onSetupFinished(BillingResult result) {
					if (result.isSuccess()) {
						// disposed of in the meantime
						if ( billingHelper == null ) {
							return;
						}

						inAppBillingReady = true;

						// check if we bought an option earlier
						queryInventory();
					} else {
						Log.d("G4A",
								"Problem setting up in-app billing: " + result);
						inAppBillingReady = false;
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("G4A", "onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);
		// billingHelper exists only when the store is available.
		if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("G4A", "onActivityResult handled by IABUtil.");
		}
	}

	private void initInstallReceiver() {
		// Records the version installed first, once per activity creation.
		InstallReceiver.recordFirstVersion(this);
	}

	/**
	 * Queries owned products so purchases from earlier sessions take effect again. The listener
	 * stops early if the helper was disposed, the query failed or no inventory came back;
	 * otherwise hint, ad_removal and time_machine are each applied when owned.
	 */
	public void queryInventory() {
		if ( billingHelper != null ) {
			try {
				billingHelper.queryInventoryAsync(new BillingHelper.InventoryListener() {
					@Override
					public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
						Log.d("G4A", "Query inventory finished.");

						// Have we been disposed of in the meantime? If so, quit.
						if (billingHelper == null) {
							return;
						}

						// Is it a failure?
						if (result.isFailure()) {
							Log.e("G4A",
									"Failed to query inventory: " + result);
							return;
						}

						if ( inventory == null ) {
							Log.e("G4A", "No inventory?");
							return;
						}

						Log.d("G4A",
								"Query inventory was successful.");

						checkPurchase("hint", inventory);
						checkPurchase("ad_removal", inventory);
						checkPurchase("time_machine", inventory);
					}
				});
			}
			catch ( IllegalStateException ex ) {
				// handle the situation when the iab service goes away in the meantime
				Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
				billingHelper.cancel();
			}
		}
	}

	/**
	 * A product is applied only when the inventory holds a purchase for that SKU; a missing one
	 * changes nothing.
	 */
	private void checkPurchase(String product, Inventory inventory) {
		if ( inventory.getPurchase(product) != null ) {
			applyPurchase(product);
		}
	}

	/**
	 * Marks the product as dismissed in the application, which checkAdConsent later reads for
	 * ad_removal. Ad removal also hides the top bar at once, and hideShowingDialogs refreshes
	 * product states of an open shop dialog.
	 */
	private void applyPurchase(String product) {
		app.markDismissed(product);

		if ( product.equals("ad_removal") ) {
			hideTopBar();
		}

		hideShowingDialogs();
	}

	public PlayStateMachine getStateMachine() {
		return stateMachine;
	}

	/**
	 * The scenario URL is the home page URL cut after its last slash with scenario appended; for
	 * example a/b/index becomes a/b/scenario. Without a URL it stays null.
	 */
	private void startGame(String gameHomePageUrl, String scenarioClassName) {
		String scenarioUrl = null;
		if ( gameHomePageUrl != null ) {
			int pos = gameHomePageUrl.lastIndexOf('/');
			scenarioUrl = gameHomePageUrl.substring(0, pos) + "/scenario";
		}
		
		// The test harness is started in every case, in test mode only when a scenario class was
		// named.
		app.startTestHarness(this, backgroundExecutor, scenarioUrl, scenarioClassName != null );

		if (scenarioClassName != null) {
			System.err.println("Url: " + scenarioUrl);
			loadScenario(scenarioClassName);
		}
	}

	/**
	 * Instantiates the named class through its no-argument constructor and starts it with
	 * autoStart true. A missing class or a failed construction is only printed to standard error
	 * and no scenario runs.
	 */
	private void loadScenario(String scenarioClassName) {
		System.err.println("Scenario: " + scenarioClassName);
		try {
			BaseScenario scenario = (BaseScenario) Class.forName(scenarioClassName).newInstance();
			startScenario(scenario, true);
		} catch (ClassNotFoundException e) {
			System.err.println("Cannot find scenario class: " + scenarioClassName);
		} catch (IllegalAccessException e) {
			System.err.println("Cannot create scenario " + scenarioClassName + ": "
					+ e.getMessage());
		} catch (InstantiationException e) {
			System.err.println("Cannot create scenario " + scenarioClassName + ": "
					+ e.getMessage());
		}
	}

	/**
	 * Hands the scenario to the test harness.
	 * 
	 * @param scenario
	 * @param autoStart
	 */
	private void startScenario(BaseScenario scenario, boolean autoStart) {
		// autoStart becomes the harness finish-on-end flag: true for scenarios from the launch
		// intent, false for autoplay from the menu.
		ScenarioRunner testHarness = app.getTestHarness();
		testHarness.setFinishOnEnd(autoStart);
		testHarness.start(scenario);
	}

	/**
	 * Builds the session from the game factory, the application services, an action factory tied
	 * to this activity and the shared loop, and registers it as the application's game runner. The
	 * dispatcher stops the session at match end, turns session end into MATCH_ENDED and maps move
	 * start and end to hint button and overlay updates.
	 */
	private void initGameController() {
		GameFactory gameFactory = app.getGameFactory();
		ControllerFactory controllerFactory = app.getGameServices();
		ActionFactory actionFactory = app.createGameHandler(this, backgroundExecutor);
		gameEngine = app.getGameRegistry();
		SeatControllerFactory services = new SeatControllerFactory(controllerFactory, actionFactory,
				gameEngine);
		gameController = new MatchSession(gameFactory, services,
				backgroundExecutor);

		app.setGameRunner(gameController);

		gameController.subscribe(new StageDispatcher() {
			@Override
			protected void onMatchEnd() {
			    GamePlayActivity.this.getGameController().stop();
			}

			@Override
			protected void onSessionEnd() {
			    onMatchEnded();
			}

			@Override
			protected void onMoveStart() {
			    onMoveStarted();
			}

			@Override
			protected void onMoveEnd() {
			    onMoveEnded();
			    // The game is saved after a move only when no remote players take part.
			    if ( !app.isMultiplayer() ) {
    				// The save is queued on the background loop rather than run inside the stage
    				// callback.
    				saveInBackground();
			    }
			}
		});

		// Session stage transitions are logged at INFO level under the name LC.
		gameController.subscribe(new StageTransitionLogger("LC") {
			@Override
			protected void write(String message) {
				logMessage(LogLevel.INFO, message);
			}
		});
	}
	
	/**
	 * Clears any hint overlay; for premium players the hint button is enabled only when the model
	 * reports a hint for argument 0.
	 */
	void onMoveStarted() {
		gameView.clearOverlay();

		if ( isPremium() && app.getGameModel().isHintAvailable(0) ) {
			hintButton.setEnabled(true);
		}
	}

	/**
	 * Premium players lose the hint button between moves, and the overlay is cleared so a shown
	 * hint does not outlive its move.
	 */
	void onMoveEnded() {
		if ( isPremium() ) {
			hintButton.setEnabled(false);
		}
		gameView.clearOverlay();
	}

	void onMatchEnded() {
		// Session end reaches the state machine through sendEvent, not fireEvent like most other
		// events here.
		stateMachine.sendEvent(PlayEvent.MATCH_ENDED);
	}

	public MatchSession getGameController() {
		return gameController;
	}

	public OptionRegistry<?> getGameEngine() {
		return gameEngine;
	}

	private void initGameView() {
		// The overlay view fills the root and is its first child, so everything added later covers
		// it.
		gameView = new OverlayView(this);
		gameView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.addView(gameView);
	}

	/**
	 * Builds the top bar: a weighted empty filler pushes the status bar, holding the ad container,
	 * to the right edge. Nothing is attached to the root unless ads are shown.
	 */
	private void initTopBar() {
		// On SDK levels below 8 HTTP keep-alive is turned off for the whole process.
		if (MarketConfig.readSdkInt() < 8) {
			System.setProperty("http.keepAlive", "false");
		}

		Resources resources = getResources();

		topBar = new LinearLayout(this);
		// A black bar background is used when extra ads are enabled; otherwise the bar has no
		// background set.
		boolean showBlackBackground = app.isExtraAdsEnabled();
		if ( showBlackBackground ) {
			topBar.setBackgroundColor(Color.BLACK);
		}
		topBar.setLayoutParams( new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT) );
		topBar.setOrientation(LinearLayout.HORIZONTAL);

		TextView filler = new TextView(this);
		filler.setLayoutParams( new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f) );

		statusBar = new LinearLayout(this);
		statusBar.setLayoutParams( new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT) );
		statusBar.setOrientation(LinearLayout.HORIZONTAL);
		statusBar.setGravity(Gravity.CENTER_VERTICAL);

		System.err.println("DIST: 1");
		if ( MarketConfig.shouldShowAds(this) ) {
			// ad host that reports framework failures instead of crashing
			adContainer = new LinearLayout(this) {
				@Override
				public void dispatchWindowFocusChanged(boolean hasFocus) {
					try {
						super.dispatchWindowFocusChanged(hasFocus);
					}
					catch ( Exception ex ) {
						reportError("focus-error");
					}
				}

				@Override
				public boolean onRequestFocusInDescendants(int direction,
						Rect previouslyFocusedRect) {
					boolean ret = false;
					try {
						ret = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
					}
					catch ( Exception ex ) {
						reportError("focus-error-2");
					}
					return ret;
				}

				@Override
				protected boolean drawChild(Canvas canvas, View child,
						long drawingTime) {
					boolean ret = false;
					try {
						ret = super.drawChild(canvas, child, drawingTime);
					}
					catch ( Exception ex ) {
						reportError("draw-error");
					}
					return ret;
				}

				@Override
				protected void onLayout(boolean changed, int l, int t, int r,
						int b) {
					try {
						super.onLayout(changed, l, t, r, b);
					}
					catch ( Exception ex ) {
						reportError("layout-error");
					}
				}

				// The network name stays empty when no ad session exists or the session has no
				// network.
				private void reportError(String action) {
					String network = "";
					if ( adView != null ) {
						AdNetwork nw = adView.getNetwork();
						if ( nw != null ) {
							network = nw.getName();
						}
					}
					AnalyticsHelper.logEventWithItem("error", action, network, 0L);
				}
			};
			// Banner size in dp from the application, index 0 width and 1 height. Height gets 4 dp
			// more and width 2 px more after conversion; if dpToPx doubled its input, a 320 by 50
			// dp banner would give a 642 by 108 px container.
			int[] adBannerSize = app.getAdBannerSize();
			int adWidth = adBannerSize[0];
			int adHeight = adBannerSize[1] + 4;
			// extra width after the ad banner
			int adWidthExtra = 2;
			int widthPx = ResourceHelper.dpToPx(resources, adWidth) + adWidthExtra;
			int heightPx = ResourceHelper.dpToPx(resources, adHeight);
			LayoutParams adContainerParams = new LayoutParams(
							widthPx,
							heightPx);
			int adContainerRightMargin = ResourceHelper.dpToPx(resources, 2);
			adContainerParams.rightMargin = adContainerRightMargin;
			adContainer.setLayoutParams(adContainerParams);

			statusBar.addView(adContainer);
			topBar.addView(filler);
			LayoutParams statusBarParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
			// The status bar keeps 12 dp from the right edge, on top of the container's own 2 dp
			// margin.
			int statusBarRightMargin = ResourceHelper.dpToPx(resources, 12);
			statusBarParams.rightMargin = statusBarRightMargin;
			topBar.addView(statusBar, statusBarParams);

			rootLayout.addView(topBar);
		}
	}

	int getResumeCount() {
		return resumeCount;
	}

	/**
	 * Replaces the ad session at most once per 5000 ms and only while the menu is closed and the
	 * activity is resumed, then posts itself again after DEFAULT_AD_REFRESH_PERIOD whatever
	 * happened. For example, a call 3000 ms after the last ad skips creation but still
	 * reschedules.
	 */
	void refreshAd() {
		if ( !menuOpen ) {
			if ( resumed ) {
				long now = System.currentTimeMillis();
				if ( now - lastAdShownTime > 5000 ) {
					AdController adController = app.getAdController();
					if ( adView != null ) {
						adController.destroyAd(adView);
						adView = null;
					}
					// The ad slot is named after the game id with .main appended.
					adView = adController.createSession(this, adContainer, app.getGameId() + ".main");
					lastAdShownTime = now;
				}
			}
		}

		// reschedule always; a later resume ends this chain by changing the resume count
		final int resumeCountSnapshot = resumeCount;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: the first resume sets the count to 1 and posts with snapshot 1; a pause
				// and resume raise it to 2 and start a new chain, and the old runnable sees 1 != 2
				// and stops.
				if (resumeCountSnapshot == getResumeCount()) {
					refreshAd();
				}
			}
		}, DEFAULT_AD_REFRESH_PERIOD);
	}

	/**
	 * Builds the menu: a container holding a full-width bar and the toggle button drawn over its
	 * start. Buttons are added to the panel in display order, each with this activity as click
	 * listener via createMenuButton, and the panel stays invisible until openMenu.
	 */
	private void initMenu() {
		menuContainer = new FrameLayout(this);
		menuContainer.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rootLayout.addView(menuContainer);

		menuToggleButton = new ImageButton(this);
		menuToggleButton.setId(R.id.g4a_menuToggle);
		menuToggleButton.setBackgroundResource(R.drawable.g4a_button_menu_open);
		menuToggleButton.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TooltipClickListener.attach(this, menuToggleButton,
				new Tooltip(R.string.g4a_tt_menu_title,
						R.string.g4a_tt_menu_content));
		
		menuBar = new LinearLayout(this);
		menuBar.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuContainer.addView(menuBar);

		menuContainer.addView(menuToggleButton);

		{
			// Invisible copy of the toggle button that reserves its width inside the bar.
			ImageButton buttonHolder = new ImageButton(this);
			buttonHolder.setBackgroundResource(R.drawable.g4a_button_menu_open);
			buttonHolder.setVisibility(View.INVISIBLE);
			buttonHolder.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			menuBar.addView(buttonHolder);
		}

		menuPanel = new LinearLayout(this);
		menuPanel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	
		// The account button exists only in test builds.
		if ( app.isTestBuild() ) {
			accountButton = createMenuButton(R.drawable.g4a_button_disconnected);
			accountButton.setId(R.id.g4a_menuAccount);
			TooltipClickListener.attach(this, accountButton,
					new Tooltip(R.string.g4a_tt_menu_account_title,
							R.string.g4a_tt_menu_account_content));
			menuPanel.addView(accountButton);
		}

		resetButton = createMenuButton(R.drawable.g4a_button_reset_match);
		resetButton.setId(R.id.g4a_menuResetMatch);
		TooltipClickListener.attach(this, resetButton,
				new Tooltip(R.string.g4a_tt_menu_reset_title,
						R.string.g4a_tt_menu_reset_content));
		menuPanel.addView(resetButton);

		timeMachineButton = createMenuButton(R.drawable.g4a_button_time_machine);
		timeMachineButton.setId(R.id.g4a_menuTimeMachine);
		TooltipClickListener.attach(this, timeMachineButton,
				new Tooltip(R.string.g4a_tt_menu_time_machine_title,
						R.string.g4a_tt_menu_time_machine_content));
		menuPanel.addView(timeMachineButton);

		ratingsButton = createMenuButton(R.drawable.g4a_button_rankings);
		ratingsButton.setId(R.id.g4a_menuRatings);
		TooltipClickListener.attach(this, ratingsButton,
				new Tooltip(R.string.g4a_tt_menu_rating_title,
						R.string.g4a_tt_menu_rating_content));
		menuPanel.addView(ratingsButton);

		settingsButton = createMenuButton(R.drawable.g4a_button_settings);
		settingsButton.setId(R.id.g4a_menuSettings);
		TooltipClickListener.attach(this, settingsButton,
				new Tooltip(R.string.g4a_tt_menu_settings_title,
						R.string.g4a_tt_menu_settings_content));
		menuPanel.addView(settingsButton);

		infoButton = createMenuButton(R.drawable.g4a_button_info);
		infoButton.setId(R.id.g4a_menuInfo);
		// The long-click listener returns true, so a long press opens only the reporting dialog
		// and not the click path.
		infoButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				showReportingDialog();
				return true;
			}
		});
		menuPanel.addView(infoButton);

		hintButton = createMenuButton(R.drawable.g4a_button_hint);
		hintButton.setId(R.id.g4a_menuHint);
		TooltipClickListener.attach(this, hintButton,
				new Tooltip(R.string.g4a_tt_menu_hint_title,
						R.string.g4a_tt_menu_hint_content));
		menuPanel.addView(hintButton);

		shopButton = createMenuButton(R.drawable.g4a_button_shopping);
		menuPanel.addView(shopButton);
	
		reportButton = createMenuButton(R.drawable.g4a_button_report);
		reportButton.setId(R.id.g4a_menuReport);
		menuPanel.addView(reportButton);
		// The report button starts gone; openMenu decides its visibility on each opening.
		reportButton.setVisibility(View.GONE);

		menuToggleButton.setOnClickListener(this);

		menuPanel.setVisibility( View.INVISIBLE );

		menuBar.addView(menuPanel);		
	}

	/**
	 * Every menu button uses its drawable as background, wraps its content with zero margins and
	 * reports clicks to this activity, which routes them by identity in onClick.
	 */
	private ImageButton createMenuButton(int drawableResource) {
		ImageButton result = new ImageButton(this);
		
		result.setBackgroundDrawable(getResources().getDrawable(drawableResource));
		result.setOnClickListener(this);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(0, 0, 0, 0);
		
		result.setLayoutParams(layoutParams);

		return result;
	}

	/**
	 * The current reporting value is captured when the dialog opens and decides the message and
	 * button text. Button 0 stores the inverse, saves the settings and closes the menu; button 1
	 * only dismisses.
	 */
	private void showReportingDialog() {
		final SettingsStore settings = app.getOptionsEditor();
		final boolean reportingEnabled = settings.isReportingEnabled();

		ChoiceDialog dialog = new ChoiceDialog(this, 2);
		dialog.setTitle(R.string.g4a_toggleReportingTitle);
		dialog.setMessageResource(reportingEnabled ? R.string.g4a_disableReportingMsg : R.string.g4a_enableReportingMsg);
		dialog.setButtonTextResource(0,
			reportingEnabled ? R.string.g4a_disableReportingButton : R.string.g4a_enableReportingButton);
		dialog.setButtonTextResource(1, R.string.g4a_cancelButton);
		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					settings.setReportingEnabled( !reportingEnabled );
					settings.save(GamePlayActivity.this);
					closeMenu();
				}
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onContentReady(View contentView) {
		// The previous view is removed, retried once if removal throws, with both failures only
		// logged. The new view goes to index 0 so the board, top bar and menu stay above it.
		if (currentView != null) {
			try {
				rootLayout.removeView(currentView);
			}
			catch (Exception ex) {
				logMessage(LogLevel.ERROR, ex.getMessage());
				try {
					rootLayout.removeView(currentView);
				}
				catch (Exception ex2) {
					logMessage(LogLevel.ERROR, "second attempt to remove view failed also: " + ex2.getMessage());
				}
			}
		}

		currentView = contentView;

		rootLayout.addView(currentView, 0);
	}

	@Override
	public void onPause() {
		// Queues a save, marks the activity not resumed so ad refreshes skip, destroys the current
		// ad session, pauses music and tells the application the game stopped.
		super.onPause();

		saveInBackground();

		resumed = false;

		if (adView != null) {
			app.getAdController().destroyAd(adView);
			adView = null;
		}

		pauseMusic();

		app.onGameStopped();
	}

	@Override
	public void onResume() {
		super.onResume();

		app.onGameStarted();

		resumeMusic();
		// Time machine visibility follows the license on every resume.
		timeMachineButton.setVisibility( isLicensed() ? View.VISIBLE : View.GONE );

		resumed = true;
		// The count rises before refreshAd, so the new refresh chain carries the new value and
		// chains from earlier resumes stop.
		resumeCount++;

		if ( MarketConfig.shouldShowAds(this) ) {
			refreshAd();
		}
	}
	
	void onHelpCancelled() {
		// Cancelling help resumes play through the same guarded ON_RESUME event.
		sendResumeEvent();
	}

	void sendResumeEvent() {
		// check local state before sending the RESUME event, if already playing, then do not resume
		if ( !stateMachine.isInState(PlayState.PLAYING) ) {
			stateMachine.fireEvent(PlayEvent.ON_RESUME);
		}
	}

	@Override
	public void onDestroy() {
		// The helper is disposed and set to null so billing callbacks still pending see null and
		// return; ON_DESTROY is fired last.
		super.onDestroy();

		if ( billingHelper != null ) {
			billingHelper.dispose();
		}
		billingHelper = null;

		stateMachine.fireEvent(PlayEvent.ON_DESTROY);
	}

	/**
	 * Buttons are matched by identity. lastTouchTime is updated on every click, even outside
	 * PLAYING, which postpones the menu auto-close.
	 */
	@Override
	public void onClick(View btn) {
		// buttons only react while playing
		if ( stateMachine.isInState(PlayState.PLAYING) ) {
			if (btn == menuToggleButton) {
				toggleMenu();
			} else if (btn == ratingsButton) {
				AnalyticsHelper.logEventWithItem("ui", "menu", "showRatings", null);
				showRatingsDialog();
			} else if (btn == settingsButton) {
				AnalyticsHelper.logEventWithItem("ui", "menu", "showSettings", null);
				showSettings();
			} else if (btn == infoButton) {
				AnalyticsHelper.logEventWithItem("ui", "menu", "showInfo", null);
				showInfo();
			} else if (btn == accountButton) {
				showLogoutDialog();
			} else if (btn == resetButton) {
				AnalyticsHelper.logEventWithItem("ui", "menu", "reset", null);
				showResetDialog();
			} else if (btn == timeMachineButton) {
				AnalyticsHelper.logEventWithItem("ui", "menu", "timeMachine", null);
				if ( isLicensed() ) {
					// if already bought, then all replays are allowed
					showReplay();
				}
				else {
					// Without the license the shop dialog opens through onIdle, and recordSource
					// receives the entry point's label.
					onIdle();
					recordSource("menu-time-machine");
				}
			} else if (btn == hintButton) {
				AnalyticsHelper.logEventWithItem("ui", "menu", "showHint", null);
				// show hint if premium
				if ( isPremium() ) {
					showHint();
				}
				else {
					onIdle();
					recordSource("menu-hint");
				}
			} else if (btn == shopButton) {
				AnalyticsHelper.logEventWithItem("ui", "menu", "openShop", null);
				// open store
				onIdle();
				recordSource("shop");
			} else if (btn == reportButton) {
				generateReport();
			}
		}

		lastTouchTime = System.currentTimeMillis();
	}

	/**
	 * Logged-in players are asked first and accept leads to logout; logged-out players are saved
	 * and sent LOGIN_REQUIRED directly, so the same event serves both directions.
	 */
	private void showLogoutDialog() {
		if (app.getStoreConnection().isLoggedIn()) {
			ChoiceDialog dialog = new ChoiceDialog(this, 2);
			dialog.setTitle(R.string.g4a_logoutDialogTitle);
			dialog.setMessageResource(R.string.g4a_logoutDialogMessage);
			dialog.setButtonTextResource(0, R.string.g4a_logoutDialogAccept);
			dialog.setButtonTextResource(1, R.string.g4a_logoutDialogCancel);
			dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						logout();
					}
				}
			});

			dialog.show();
		} else {
			saveGame();
			stateMachine.fireEvent(PlayEvent.LOGIN_REQUIRED);
		}
	}

	/**
	 * Saves on the calling thread before LOGIN_REQUIRED, unlike the queued saves after moves and
	 * on pause.
	 */
	private void logout() {
		saveGame();
		stateMachine.fireEvent(PlayEvent.LOGIN_REQUIRED);
	}

	/**
	 * The top-dialog check comes first, so a refused request never pauses the loop. Account,
	 * variant id and ratings are read when the dialog opens.
	 */
	private void showRatingsDialog() {
		// do not allow when in another dialog
		if (getTopDialog() == null) {
			PrincipalImpl principal = app.getStoreConnection().getCurrentAccount();
			long variantId = app.getOptions().getVariantId();
			GameServerClient gameStoreClient = app.getGameStoreClient();
			// Background game processing is held while the ratings dialog is open and released
			// when it is dismissed.
			backgroundExecutor.pause();
			RatingDialog dialog = new RatingDialog(this, principal, variantId,
					gameStoreClient.getRatings(), app.getGameStore());
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					backgroundExecutor.resume();
				}
			});
			dialog.show();
		}
	}

	private void showInfo() {
		// do not allow when in another dialog
		if (getTopDialog() == null) {
			// Help opens only when no other dialog is on top.
			HelpDialog.showDefaultHelp(this);
		}
	}

	private void toggleMenu() {
		if (menuOpen) {
			AnalyticsHelper.logEventWithItem("ui", "menu", "close", null);
			closeMenu();
		} else {
			AnalyticsHelper.logEventWithItem("ui", "menu", "open", null);
			openMenu();
		}
	}

	/**
	 * Before the slide-in, the time machine and hint buttons show their normal icon when owned, an
	 * in-cart icon when billing is ready and the product is on offer, and are gone otherwise. A
	 * premium hint button is enabled only if a model exists and reports a hint.
	 */
	public void openMenu() {
		// show reset button only if online
		boolean online = app.isOnline();
		// The reset button is visible only while the application reports being online.
		resetButton.setVisibility(online ? View.VISIBLE : View.GONE);

		if ( isLicensed() ) {
			final ImageButton button = timeMachineButton;
			button.setBackgroundResource(R.drawable.g4a_button_time_machine);
			button.setVisibility(View.VISIBLE);
		}
		else if ( inAppBillingReady && app.isTimeMachineAvailable() ) {
			final ImageButton button = timeMachineButton;
			button.setBackgroundResource(R.drawable.g4a_button_time_machine_in_cart);
			button.setVisibility(View.VISIBLE);
		}
		else {
			timeMachineButton.setVisibility(View.GONE);
		}
		if ( isPremium() ) {
			final ImageButton button = hintButton;
			button.setBackgroundResource(R.drawable.g4a_button_hint);
			button.setVisibility(View.VISIBLE);
			GameModel<?, ?, ?> model = app.getGameModel();
			button.setEnabled( model == null ? false : model.isHintAvailable(0) );
		}
		else if ( inAppBillingReady && app.isHintAvailable() ) {
			final ImageButton button = hintButton;
			button.setBackgroundResource(R.drawable.g4a_button_hint_in_cart);
			button.setVisibility(View.VISIBLE);
			button.setEnabled(true);
		}
		else {
			hintButton.setVisibility(View.GONE);
		}

		shopButton.setVisibility( inAppBillingReady ? View.VISIBLE : View.GONE );

		reportButton.setVisibility(app.isAdFree() ? View.VISIBLE : View.GONE);

		// The panel slides in from one width to its left over 1000 ms, each child starting a
		// quarter of the duration after the previous one.
		TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -1.00f,
						Animation.RELATIVE_TO_SELF, 0.00f,
						Animation.RELATIVE_TO_SELF, 0.00f,
						Animation.RELATIVE_TO_SELF, 0.00f
		);
		animation.setDuration(1000);
		LayoutAnimationController slideIn = new LayoutAnimationController(animation, 0.25f);
		menuBar.setLayoutAnimation(slideIn);

		menuPanel.setVisibility( View.VISIBLE );
		menuToggleButton.setBackgroundResource(R.drawable.g4a_button_menu_close);
		menuOpen = true;

		// A visible status bar slides one width to the right over 1000 ms and the whole top bar is
		// hidden when that ends; the auto-close countdown then starts from now.
		if (statusBar.getVisibility() == View.VISIBLE) {
			TranslateAnimation statusBarAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.00f,
							Animation.RELATIVE_TO_SELF, 1.00f,
							Animation.RELATIVE_TO_SELF, 0.00f,
							Animation.RELATIVE_TO_SELF, 0.00f
			);
			statusBarAnimation.setDuration(1000);
			statusBarAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					hideTopBar();
				}
			});
			statusBar.startAnimation(statusBarAnimation);

			lastTouchTime = System.currentTimeMillis();
			scheduleAutoClose();
		}
	}

	/**
	 * Closes an open menu once 30000 ms pass without a click, otherwise checks again in 30000 ms.
	 * Example: open at 0 and click at 10000; the check at 30000 sees 20000 and reposts, the one at
	 * 60000 sees 50000 and closes.
	 */
	void scheduleAutoClose() {
		if ( menuOpen && System.currentTimeMillis() - lastTouchTime >= 30000 ) {
			closeMenu();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scheduleAutoClose();
				}
			}, 30000);
		}
	}

	/**
	 * The panel slides back left over 1000 ms and turns invisible when done, while the toggle icon
	 * and menuOpen change at once, so refreshAd may already run during the animation. With ads,
	 * the top bar and status bar become visible again with a slide in from the right.
	 */
	public void closeMenu() {
		final TranslateAnimation buttonAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.00f,
						Animation.RELATIVE_TO_SELF, -1.00f,
						Animation.RELATIVE_TO_SELF, 0.00f,
						Animation.RELATIVE_TO_SELF, 0.00f
		);
		buttonAnimation.setDuration(1000);
		buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideMenuPanel();
			}
		});
		menuPanel.startAnimation(buttonAnimation);

		menuToggleButton.setBackgroundResource(R.drawable.g4a_button_menu_open);
		menuOpen = false;

		if ( MarketConfig.shouldShowAds(this) ) {
			TranslateAnimation adAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1.00f,
							Animation.RELATIVE_TO_SELF, 0.00f,
							Animation.RELATIVE_TO_SELF, 0.00f,
							Animation.RELATIVE_TO_SELF, 0.00f
			);
			adAnimation.setDuration(1000);
			LayoutAnimationController slideIn = new LayoutAnimationController(adAnimation, 0.25f);
			topBar.setLayoutAnimation(slideIn);

			try {
				topBar.setVisibility(View.VISIBLE);
				statusBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void hideMenuPanel() {
		menuPanel.setVisibility(View.INVISIBLE);
	}

	void hideTopBar() {
		topBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Single-variant option sources and multiplayer games get the interface-only settings dialog;
	 * all others get the full settings dialog. A refused request is logged with the dialog on top.
	 */
	private void showSettings() {
		// do not allow when in another dialog
		if (getTopDialog() == null) {
			if (app.getOptionsStore() instanceof SingleVariantOptionSource || app.isMultiplayer()) {
				InterfaceSettingsDialog settingsDialog = new InterfaceSettingsDialog(this);
				settingsDialog.show();
			} else {
				SettingsDialog settingsDialog = new SettingsDialog(this, this);
				settingsDialog.show();
			}
		}
		else {
			app.getLogger().warn("showSettingsDialog failed: " + getTopDialog());
		}
	}

	private void showResetDialog() {
		// skip while another dialog is showing
		if (getTopDialog() == null || !getTopDialog().isShowing()) {
			ChoiceDialog dialog = new ChoiceDialog(this, 2);
	
			dialog.setTitle(R.string.g4a_resetMatchTitle);
			dialog.setMessageResource(R.string.g4a_resetMatchMessage);
			// Logged-in players see an extra detail line in the reset dialog; button 0 resets.
			if (app.getStoreConnection().isLoggedIn()) {
				dialog.setDetailsResource(R.string.g4a_resetMatchOnlineWarning);
			}
			dialog.setButtonTextResource(0, R.string.g4a_resetMatchAcceptButton);
			dialog.setButtonTextResource(1, R.string.g4a_resetMatchRejectButton);
	
			dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						resetGame();
					}
				}
			});
	
			dialog.show();
		}
	}

	/**
	 * Asks the application for the robot's move and draws it on the overlay.
	 */
	private void showHint() {
		Move move = app.getRobotMove();
		showMove(move);
	}

	public void showMove(Move move) {
		// The animation is built for the current screen and replaces any overlay already shown.
		CanvasOverlay anim = app.createPlayAnimation(this, getScreen(), move);
		this.gameView.setOverlay(anim);
	}
	
	/**
	 * The dialog can't be cancelled, so play resumes only after options are accepted; accepting
	 * saves them as defaults and fires the guarded resume.
	 */
	public void showOptionsDialog() {
		GameSettingsDialog dialog = new GameSettingsDialog(this, new GameSettingsDialog.OptionsListener() {
			@Override
			public void onOptionsAccepted(GameOptions options) {
				GamePlayActivity.this.saveDefaultOptions( options );
				sendResumeEvent();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	public boolean hasOverrideOptions() {
		return overrideOptions != null;
	}

	public GameOptions getDefaultOptions() {
		return defaultOptions;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The five items use ids 0 to 4 that match their positions, which onPrepareOptionsMenu
		// relies on with getItem and onMenuItemClick with getItemId.
		super.onCreateOptionsMenu(menu);

		addMenuItem(menu, 0, R.string.g4a_menuReport);
		addMenuItem(menu, 1, R.string.g4a_menuLoad);
		addMenuItem(menu, 2, R.string.g4a_menuReset);
		addMenuItem(menu, 3, R.string.g4a_menuError);
		scenarioMenuItem = addMenuItem(menu, 4, R.string.g4a_menuScenarioStart);

		return true;
	}

	private MenuItem addMenuItem(Menu menu, int itemId, int titleRes) {
		MenuItem item = menu.add(0, itemId, 0, titleRes);
		item.setOnMenuItemClickListener(this);
		return item;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Report needs an ad-free player, load and reset need premium, and the crash test and
		// autoplay items also show when billing is configured.
		menu.getItem(0).setVisible(app.isAdFree());

		menu.getItem(1).setVisible(app.isPremium());
		menu.getItem(2).setVisible(app.isPremium());
		menu.getItem(3).setVisible(app.isPremium() || MarketConfig.hasBilling());
		menu.getItem(4).setVisible(app.isPremium() || MarketConfig.hasBilling());

		// For players neither subscribed nor premium, opening the options menu also toggles the
		// on-screen menu.
		if ( !(app.isSubscribed() || app.isPremium()) ) {
			toggleMenu();
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case 0: {
			generateReport();
		}
			return true;
		case 1: {
			showLoadDialog();
		}
			return true;
		case 2: {
			confirmPlayReset();
		}
			return true;
		// Item 3 throws on purpose; the exception reaches the default uncaught-exception handler
		// installed in onCreate.
		case 3:
			throw new RuntimeException("Just a test");
		// The title switches before the action, so it always names what the next selection will
		// do.
		case 4:
			if (scenario == null) {
				scenarioMenuItem.setTitle(R.string.g4a_menuScenarioStop);
				startAutoplay();
			} else {
				scenarioMenuItem.setTitle(R.string.g4a_menuScenarioStart);
				stopAutoplay();
			}
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * DigitsKeyListener limits input to digits; text that still fails to parse, such as an empty
	 * field or a number above Integer.MAX_VALUE, is ignored and nothing loads.
	 */
	private void showLoadDialog() {
		ChoiceDialog dialog = new ChoiceDialog(this, 2);

		dialog.setDialogId(R.id.g4a_loadGameDialog);
		dialog.setTitle(R.string.g4a_loadDialogTitle);
		dialog.setMessageResource(R.string.g4a_loadDialogMessage);

		final EditText input = new EditText(this);
		input.setKeyListener(new DigitsKeyListener());
		input.setId(R.id.g4a_loadGameDialogInput);
		input.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		dialog.addContent(input);

		dialog.setButtonTextResource(0, R.string.g4a_loadDialogAccept);
		dialog.setButtonTextResource(1, R.string.g4a_loadDialogCancel);

		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					try {
						downloadGame(Integer.parseInt(input.getText().toString()));
					} catch (NumberFormatException ex) {
					}
				}
			}
		});

		dialog.show();
	}

	void downloadGame(int matchId) {
		// The task gets this activity and the match id, and GAME_DOWNLOAD_INITIATED is fired once
		// it has been started.
		LoadGameTask downloadTask = new LoadGameTask(this, matchId);
		downloadTask.execute();

		stateMachine.fireEvent(PlayEvent.GAME_DOWNLOAD_INITIATED);
	}

	/**
	 * Requires a current match and a logged-in account, since both are dereferenced. The
	 * downloaded model and moves go to the session with a fresh result for the current match id
	 * and account id before GAME_DOWNLOAD_SUCCEEDED.
	 */
	public void restoreGame(GameModel<?, ?, ?> gameModel,
			List<List<PlayerMove>> moves) {
		Match match = app.getCurrentMatch();
		Principal principal = app.getStoreConnection().getCurrentAccount();
		MatchResult matchResult = new MatchResult(match.getMatchId(), principal.getId());
		gameController.finishGame(gameModel, matchResult, moves);
		Toast.makeText(this, R.string.g4a_loadGameSuccessToast, Toast.LENGTH_LONG).show();
		stateMachine.fireEvent(PlayEvent.GAME_DOWNLOAD_SUCCEEDED);
	}

	/**
	 * One-button dialog with the error code and message; the listener is attached after show, and
	 * pressing the button fires GAME_DOWNLOAD_FAILED.
	 */
	public void showLoadFailedDialog(final String msg, final int code) {
		ChoiceDialog dialog = new ChoiceDialog(this, 1);

		dialog.setDialogId(R.id.g4a_loadGameFailedDialog);
		Resources resources = getResources();
		dialog.setTitleText(resources.getString(R.string.g4a_loadGameFailure));
		dialog.setMessageText(resources.getString(R.string.g4a_loadGameErrorCode, code) + "\n"
						+ resources.getString(R.string.g4a_loadGameErrorMsg, msg));
		dialog.setButtonTextResource(0, R.string.g4a_acceptButton);

		dialog.show();

		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stateMachine.fireEvent(PlayEvent.GAME_DOWNLOAD_FAILED);
			}
		});
	}

	/**
	 * Same reset as the menu reset button, but without the online warning line.
	 */
	private void confirmPlayReset() {
		ChoiceDialog dialog = new ChoiceDialog(this, 2);

		dialog.setTitle(R.string.g4a_playResetTitle);
		dialog.setMessageResource(R.string.g4a_playResetMessage);
		dialog.setButtonTextResource(0, R.string.g4a_playResetAccept);
		dialog.setButtonTextResource(1, R.string.g4a_playResetCancel);

		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					resetGame();
				}
			}
		});

		dialog.show();
	}

	private void startAutoplay() {
		scenario = new AutoplayScenario();
		// autoStart false means the harness does not finish on end for autoplay.
		startScenario(scenario, false);
	}

	/**
	 * Called only when autoplay is running; clearing the field lets item 4 start a new scenario
	 * next time.
	 */
	private void stopAutoplay() {
		scenario.stop();
		scenario = null;
	}

	/**
	 * The options stay pending so the next saveGame writes them as the user options file; they are
	 * also saved as defaults, match reports are cleared and OPTIONS_CHANGED is fired through
	 * fireEventInState with PLAYING.
	 */
	@Override
	public void onOptionsAccepted(GameOptions options) {
		pendingOptions = options;

		saveDefaultOptions(options);

		app.getMatchReport().clearReports();

		stateMachine.fireEventInState(PlayState.PLAYING, PlayEvent.OPTIONS_CHANGED);
	}

	/**
	 * Clears the session and dialogs, deletes saved files for the current options and drops the
	 * current match; the pending-reset flag is set before RESET is fired.
	 */
	public void resetGame() {
		gameController.clear();
		clearDialogs();

		clearGameAndMatch();
		matchResetPending = true;

		stateMachine.fireEvent(PlayEvent.RESET);
	}

	/**
	 * Per-options file name: username, dash, options description, dot, suffix. For example user p1
	 * with description v3 and suffix moves gives p1-v3.moves; a logged-out player has an empty
	 * username, so the name starts with the dash.
	 */
	private String buildFileName(String fileName, GameOptions options) {
		String playerId = getAccountId();
		String optionString = options.describe();
		String pre = playerId + "-" + optionString;

		return pre + "." + fileName;
	}

	/**
	 * Per-user file name: game id, dash, username, dot, suffix, such as g-p1.version; used for the
	 * version and options files, which do not depend on the options.
	 */
	private String buildUserFileName(String fileName) {
		String playerId = getAccountId();
		String pre = app.getGameId() + "-" + playerId;

		return pre + "." + fileName;
	}

	public void clearGameAndMatch() {
		deleteSavedFiles();
		app.setCurrentMatch(null);
	}

	/**
	 * Deletes the per-options files for the suffixes game, moves, match and result under the
	 * application's current options.
	 */
	public void deleteSavedFiles() {
		GameOptions options = app.getOptions();

		deleteFile(buildFileName("game", options));
		deleteFile(buildFileName("moves", options));
		deleteFile(buildFileName("match", options));
		deleteFile(buildFileName("result", options));
	}

	/**
	 * Requests a collection first so the free figure reflects reachable objects, then logs free,
	 * max and total heap bytes.
	 */
	private void logMemory(String caption) {
		Runtime runtime = Runtime.getRuntime();

		runtime.gc();

		long freeMem = runtime.freeMemory();
		long maxMem = runtime.maxMemory();
		long totalMem = runtime.totalMemory();
		
		app.getLogger().info("Memory at " + caption + ": " + freeMem + "/" + maxMem + "/" + totalMem);
	}
	
	private void saveInBackground() {
		// Queued behind any work already on the background loop, so the save runs later than the
		// call.
		backgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				saveGame();
			}
		});
	}

	/**
	 * Nothing is written without a model or when its options are invalid. Otherwise the version
	 * file comes first, then model, moves, result and match under the model's options, then the
	 * user options file; an IOException is rethrown unchecked.
	 */
	public void saveGame() {
		logMemory("save");

		try {
			GameModel<?, ?, ?> gameModel = app.getGameModel();
			if ( gameModel == null ) {
				app.getLogger().info("no model, saving nothing.");
				return;
			}
			
			GameOptions options = gameModel.getOptions();
			
			if ( !options.isValid() ) {
				return;
			}
			
			saveVersion(app.getGameStoreClient().getVersion());

			saveModel(gameModel);

			List<List<PlayerMove>> movesList = app.getMoves();
			saveMoves(options, movesList);
	
			// A null result or match deletes its file through saveObject, so no stale object from
			// an earlier match stays on disk.
			MatchResult matchResult = app.getMatchResult();
			saveResult(options, matchResult);
	
			saveMatch(options, app.getCurrentMatch());

			if ( pendingOptions != null ) {
				// if pending then save this, because this is the current one
				saveOptionsFile(pendingOptions);
				pendingOptions = null;
			}
			else {
				saveOptionsFile(options);
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Serializes the options into a private file, replacing its old contents; write errors are
	 * printed, and the stream is closed whenever it was opened.
	 */
	void saveOptions(GameOptions options, String fileName) {
		System.err.println("SAVE OPTIONS " + fileName + ": " + options);
		ObjectOutputStream outputStream = null;
		try {
			FileOutputStream output = openFileOutput(fileName,
					Context.MODE_PRIVATE);
			outputStream = new ObjectOutputStream(output);
			outputStream.writeObject(options);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if ( outputStream != null ) {
				try {
					outputStream.close();
				} catch (IOException ex) {
					Log.e("G4A", "Failed to close " + fileName, ex);
				}
			}
		}
	}

	void saveOptionsFile(GameOptions options) throws IOException {
		saveOptions(options, buildUserFileName("options"));
	}

	/**
	 * Game-wide options file named after the game id alone, shared by all accounts.
	 */
	private String getOptionsFileName() {
		return app.getGameId() + ".options";
	}
	
	/**
	 * Write errors are swallowed; a missing version file makes the next loadGame give up.
	 */
	void saveVersion(SoftwareVersion version) {
		String fileName = buildUserFileName("version");
		ObjectOutputStream outputStream = null;
		try {
			FileOutputStream output = openFileOutput(fileName,
					Context.MODE_PRIVATE);
			outputStream = new ObjectOutputStream(output);
			outputStream.writeObject(version);
		} catch (IOException ex) {
			// silent error!
		} finally {
			if ( outputStream != null ) {
				try {
					outputStream.close();
				} catch (IOException ex) {
					Log.e("G4A", "Failed to close " + fileName, ex);
				}
			}
		}
	}
	
	/**
	 * Returns null for a missing file, unreadable data or an unknown class; loadGame treats null
	 * like an older version.
	 */
	SoftwareVersion loadVersion(String fileName) {
		try {
			FileInputStream input = openFileInput(fileName);
			ObjectInputStream inputStream = new ObjectInputStream(input);
			return (SoftwareVersion) inputStream.readObject();
		} catch (ClassNotFoundException ex) {
			return null;
		} catch (IOException ex) {
			// silent error!
			return null;
		}
	}

	/**
	 * Returns null for a missing or unreadable file and for an object of another options class;
	 * the broad catch also covers a file holding something other than options.
	 */
	GameOptions loadOptions(String fileName) {
		try {
			FileInputStream input = openFileInput(fileName);
			ObjectInputStream inputStream = new ObjectInputStream(input);
			GameOptions options = (GameOptions) inputStream.readObject();
			
			// options stored with another options class are ignored
			if ( options.getClass() != app.getOptionsStore().createOptions().getClass() ) {
				return null;
			}
			
			System.err.println("LOADED OPTIONS " + fileName + ": " + options);
			return options;
		} catch (ClassNotFoundException ex) {
			return null;
		} catch (Exception ex) {
			// silent error!
			return null;
		}
	}

	/**
	 * Writes the options both to the game-wide file, which onCreate reads back as defaults on the
	 * next start, and to the user file, then makes them the application's options and
	 * defaultOptions.
	 */
	public void saveDefaultOptions(GameOptions options ) {
		System.err.println("SAVE DEFAULT OPTIONS: " + options);
		saveOptions(options, getOptionsFileName());
		saveOptions(options, buildUserFileName("options"));
		app.setOptions(options);
		defaultOptions = options;
	}

	public GameOptions loadDefaultOptions() {
		return loadOptions(getOptionsFileName());
	}

	/**
	 * Returns true only when version, options, model, moves, result and match all load. A missing
	 * or older version or a missing options file applies defaultOptions and returns false; an
	 * incomplete set is only logged.
	 */
	public boolean loadGame() {
		if ( overrideOptions != null ) {
			return false;
		}
		
		logMemory("load");

		// The current match is dropped first, so a failed load leaves no match behind.
		app.setCurrentMatch(null);
		Logger logger = app.getLogger();
		
		try {
			SoftwareVersion version = loadVersion(buildUserFileName("version"));
			SoftwareVersion currentVersion = app.getGameStoreClient().getVersion();
			// ignore data written with an older client version
			if (version == null || version.compareVersions(currentVersion) < 0) {
				logger.infof("version too old: %s, current: ", version, currentVersion);
				app.setOptions(defaultOptions);
				return false;
			}

			String optionFileName = buildUserFileName("options");
			GameOptions options = loadOptions(optionFileName);

			if ( options == null ) {
				logger.infof("Option file not found: %s", optionFileName);
				app.setOptions( defaultOptions );
				return false;
			}

			// All four files are found through the loaded options' description, so they must come
			// from the same save as the options file.
			GameModel<?, ?, ?> model = loadModel(options);
			List<List<PlayerMove>> moves = loadMoves(options);
			MatchResult result = loadResult(options);
			Match match = loadMatch(options);

			// loadMoves replaces a null or empty list with an empty one, so only model, result and
			// match can be null here.
			if (model != null && moves != null && result != null && match != null) {
				GameOptions modelOptions = model.getOptions();
				// The model's own options become current, not the ones from the options file.
				app.setOptions(modelOptions);
				
				logger.info("<PO> ok!");
				
				app.setCurrentMatch(match);

				gameController.finishGame(model, result, moves );

				return true;
			} else {
				logger.infof("<PO> model: %b, moves: %b, result: %b, match: %b", model == null, moves == null, result == null, match == null);
			}
		} catch (Exception ex) {
			logger.infof("error loading game", ex);
			ex.printStackTrace();
		}

		return false;
	}

	private String getAccountId() {
		String playerId = app.getStoreConnection().getUsername();

		// A logged-out player has no username, so file names use an empty string in its place.
		if ( playerId == null ) {
			playerId = "";
		}
		
		return playerId;
	}

	/**
	 * A null object deletes the file instead of writing. Failures are logged, not thrown, so
	 * saveGame goes on with the next file.
	 */
	private void saveObject(GameOptions options, Object object, String suffix) {
		String fileName = buildFileName(suffix, options);
		FileOutputStream output = null;
		try {
			if (object == null) {
				deleteFile(fileName);
				return;
			}
			output = openFileOutput(fileName,
					Context.MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(
					new BufferedOutputStream(output));

			objectOutput.writeObject(object);
			objectOutput.close();
		} catch (IOException ex) {
			Log.e("G4A", "Failed to save " + fileName, ex);
		} finally {
			if ( output != null ) {
				try {
					output.close();
				} catch (IOException ex) {
					Log.e("G4A", "Failed to close output: " + fileName, ex);
				}
			}
		}
	}

	/**
	 * Returns null on any failure: IO errors such as a missing file are logged briefly, others
	 * such as an unknown class are printed with their stack trace.
	 */
	private Object loadObject(GameOptions options, String suffix) {
		String fileName = buildFileName(suffix, options);
		FileInputStream input = null;
		Object object = null;
		try {
			input = openFileInput(fileName);
			ObjectInputStream objectInput = new ObjectInputStream(
					new BufferedInputStream(input));

			object = objectInput.readObject();
			objectInput.close();
		} catch (IOException ex) {
			app.getLogger().warn("Failed to load: " + fileName + ", because: " + ex.getMessage());
			object = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			app.getLogger().warn("Could not load: " + fileName + ", because: " + ex.getMessage());
			object = null;
		} finally {
			if ( input != null ) {
				try {
					input.close();
				} catch (IOException ex) {
					Log.e("G4A", "Failed to close input " + fileName, ex);
				}
			}
		}

		return object;
	}

	private void saveModel(GameModel<?, ?, ?> gameModel) {
		saveObject(gameModel.getOptions(), gameModel, "model");
	}

	private void saveMoves(GameOptions options, List<List<PlayerMove>> moves) {
		saveObject(options, moves, "moves");
	}

	private void saveResult(GameOptions options, MatchResult matchResult) {
		saveObject(options, matchResult, "result");
	}

	private void saveMatch(GameOptions options, Match match) {
		saveObject(options, match, "match");
	}

	private GameModel<?, ?, ?> loadModel(GameOptions options) {
		return (GameModel<?, ?, ?>) loadObject(options, "model");
	}

	private MatchResult loadResult(GameOptions options) {
		return (MatchResult) loadObject(options, "result");
	}

	@SuppressWarnings("unchecked")
	private List<List<PlayerMove>> loadMoves(GameOptions options) {
		// For example, a stored list whose first element is a move rather than a list is replaced
		// by an empty list.
		List<?> movesList = (List<?>) loadObject(options, "moves");
		// only a non-empty list of move lists is used, anything else becomes an empty list
		if ( movesList == null || movesList.size() == 0 || !(movesList.get(0) instanceof List<?>) ) {
			movesList = new ArrayList<List<PlayerMove>>();
		}
		return (List<List<PlayerMove>>) movesList;
	}

	private Match loadMatch(GameOptions options) {
		return (Match) loadObject(options, "match");
	}

	public void processMatchResult() {
		// rankings
		RatingSystem2 ratings = app.getGameStoreClient().getRatings();
		PrincipalImpl player = app.getStoreConnection().getCurrentAccount();
		app.getGameStore().copyRatings(ratings, player);
	}

	/**
	 * Online, the loader gets variant id, seat count, and the previous result and seed when a
	 * match exists, plus the reset flag. Offline, a just-finished match is rated and completed
	 * first, then a local match is built and started.
	 */
	public void downloadNextMatch() {
		Logger logger = app.getLogger();
		logger.info("<PO> downloadNextMatch");

		if (app.getStoreConnection().isLoggedIn()) {
			logger.info("<PO> online");
			GameOptions options = app.getOptions();
			matchLoader = new LoadMatchTask(this);
			Match match = app.getCurrentMatch();
			GameSeed startSeed = null;
			MatchResult matchResult = null;
			if (match != null) {
				matchResult = app.getMatchResult();
				startSeed = match.getSeed();
			}
			matchLoader.load(options.getVariantId(), options.getSeatCount(), matchResult, startSeed, matchResetPending);
			// Cleared right after the request, so a reset is passed with one load only.
			matchResetPending = false;
		} else {
			logger.info("<PO> offline");
			long variantId = app.getOptions().getVariantId();
			MatchResult matchResult = app.getMatchResult();
			logger.info("<PO> matchResult: " + matchResult);
			Match match = app.getCurrentMatch();
			//check if we just finished a match
			if ( match != null && matchResult.getMatchResult() != null && matchResult.getCompletedAt() == null ) {
				logger.info("<PO> processing matchResult");
				processMatchResult();
				app.getGameStoreClient().getRatings().updateRatings(variantId, app.getStoreConnection().getCurrentAccount(), matchResult, match.getResults());
				matchResult.setCompletedAt( new Date());
				
				// save again with the completion date
				saveGame();
			}

			GameOptions options = app.getOptions();
			if ( overrideOptions != null ) {
				options = overrideOptions;
			}

			// The new seed is sized by the seat count of the options in effect, override included.
			GameSeed seed = new GameSeed(options.getSeatCount());

			logger.info("<PO> creating new match: " + options);

			// Locally created matches get match id -1 and the running software version.
			Match nextMatch = new Match(-1, options.getVariantId(),
					app.getSoftwareVersion(), seed);

			logger.info("<PO> loadMatchSucceeded: " + nextMatch);
			
			startMatch(nextMatch, false);
		}
	}

	/**
	 * Retry reruns downloadNextMatch and the other button goes offline. A null message shows as
	 * unknown; messages starting with g4a_ name string resources and are resolved, except
	 * g4a_oldClientVersion, which gets LoginTask's error dialog with the same listener.
	 */
	public void showMatchLoadError(String errorMessage) {
		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					downloadNextMatch();
				} else {
					goOffline();
				}
			}
		};
		
		matchLoader = null;

		Resources resources = getResources();
		String actualErrorMessage = errorMessage;
		if ( errorMessage == null ) {
			actualErrorMessage = "unknown";
		}
		else if ( actualErrorMessage.startsWith( "g4a_" ) ) {
			if ( actualErrorMessage.equals("g4a_oldClientVersion") ) {
				LoginTask.showErrorDialog(this, R.string.g4a_loadMatchErrorTitle, actualErrorMessage, buttonListener);
				return;
			}
			else {
				actualErrorMessage = new ResourceHelper(this).getString(actualErrorMessage);
			}
		}

		ChoiceDialog dialog = new ChoiceDialog(this, 2);
		dialog.setTitle(R.string.g4a_loadMatchErrorTitle);
		dialog.setMessageText(resources.getString(R.string.g4a_loadMatchErrorMsg, actualErrorMessage));
		dialog.setButtonTextResource(0, R.string.g4a_loadMatchErrorRetry);
		dialog.setButtonTextResource(1, R.string.g4a_loadMatchErrorOffline);
		dialog.setOnButtonClickListener(buttonListener);
		// The dialog can't be cancelled, so one of the two choices must be made.
		dialog.setCancelable(false);

		dialog.show();
	}

	void goOffline() {
		stateMachine.fireEvent(PlayEvent.GO_OFFLINE);
	}

	/**
	 * With no previous match the next one starts at once, after the ratings dialog when
	 * checkPromotion is set. When the session result has a value, an end-of-match dialog shows
	 * first; on dismiss a rotation-locked app starts the match in place and fires RESTART, others
	 * go through startNextMatch.
	 */
	public void startMatch(final Match match, boolean checkPromotion) {
		matchLoader = null;

		final Match prevMatch = app.getCurrentMatch();
		final Logger logger = app.getLogger();

		if (prevMatch == null) {
			if ( checkPromotion ) {
				showRatingsDialog();
			}
			logger.info("<PO> prevMatch == null, starting next match");
			startNextMatch(match);
		} else if (gameController.getMatchResult().getMatchResult() != null) {
			final ActivityDialog dialog = createEndMatchDialog();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if ( app.isRotationLocked() ) {
						app.setCurrentMatch(match);
						gameController.startMatch(app.getOptions(), match.getMatchId(), match.getSeed());
						saveGame();
						stateMachine.fireEvent(PlayEvent.RESTART);
					}
					else {
						startNextMatch(match);
					}
				}
			});
			logger.info("<PO> showing EndMatchDialog");
			dialog.show();
		}
	}

	/**
	 * Reads the current match and session result, so it has to run before the match is replaced,
	 * as startMatch does.
	 */
	private ActivityDialog createEndMatchDialog() {
		PrincipalImpl principal = app.getStoreConnection().getCurrentAccount();
		long variantId = app.getOptions().getVariantId();
	
		RatingSystem2 rankings = app.getGameStoreClient().getRatings();
		Match match = app.getCurrentMatch();
		return new EndMatchDialog(this, principal, variantId,
				rankings, app.getGameStore(), gameController.getMatchResult(), match);
	}

	/**
	 * The start task sets the current match, starts it on the session with the application
	 * options, saves on this thread and fires MATCH_LOADED through fireEventInState with
	 * DOWNLOADING_MATCH.
	 */
	void startNextMatch(final Match nextMatch) {
		final Logger logger = this.app.getLogger();
		logger.info("<PO> startNextMatch: " + nextMatch);

		final Runnable startTask = new Runnable() {
			@Override
			public void run() {
				logger.info("<PO> before setMatch");
				app.setCurrentMatch(nextMatch);
				logger.info("<PO> before startNewGame");
				gameController.startMatch(app.getOptions(), nextMatch.getMatchId(), nextMatch.getSeed());
				logger.info("<PO> before saveCurrentGame");
				saveGame();
				logger.info("<PO> before event MATCH_LOADED");
				stateMachine.fireEventInState(PlayState.DOWNLOADING_MATCH, PlayEvent.MATCH_LOADED);
			}
		};
		
		// When a promotion is due the task waits for one of three buttons; it runs first for any
		// choice, then promo state 1, 2 or 3 is stored and only button 0 opens the store page.
		if ( MarketConfig.shouldShowPromo(app) ) {
			ChoiceDialog promoteDialog = new ChoiceDialog(this, 3);
			promoteDialog.setTitle(R.string.g4a_promoteAppTitle);
			promoteDialog.setMessageResource( R.string.g4a_promoteAppMessage );
			promoteDialog.setButtonTextResource(0, R.string.g4a_promoteAppNow );
			promoteDialog.setButtonTextResource(1, R.string.g4a_promoteAppLater);
			promoteDialog.setButtonTextResource(2, R.string.g4a_promoteAppNever );
			promoteDialog.setCancelable(false);
			promoteDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startTask.run();
					if ( which == 0 ) {
						// "Ok, now"
						MarketConfig.openMarketPage(GamePlayActivity.this);
						MarketConfig.savePromoState(app, 1);
					}
					else if ( which == 1 ) {
						// "SHOW LATER"
						MarketConfig.savePromoState(app, 2);
					}
					else {
						// "NEVER SHOW"
						MarketConfig.savePromoState(app, 3);
					}
				}
			});
			promoteDialog.show();
		}
		else {
			startTask.run();
		}
	}

	public void setAccountConnected(boolean connected) {
		// Does nothing in builds without the account button.
		if (accountButton != null) {
			int res = connected ? R.drawable.g4a_button_connected : R.drawable.g4a_button_disconnected;
			accountButton.setBackgroundResource(res);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pending crash reports are sent on every start, not only the first.
		crashReporter.sendPendingReports();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	// -----------------------------------------------
	// settings
	// -----------------------------------------------

	public void playMusic(int resourceId) {
		// Any current player is stopped and released first; a resource id of 0 or less just leaves
		// music off.
		if (musicPlayer != null) {
			stopMusic();
		}

		if (resourceId > 0) {
			musicPlayer = MediaPlayer.create( getApplicationContext(), resourceId);
			musicPlayer.setLooping(true);
			applyMusicVolume();
			musicPlayer.start();
		}
	}

	/**
	 * Maps a percentage to a player gain for both channels; for example 75 becomes 0.75.
	 */
	private void applyMusicVolume() {
		if (musicPlayer != null) {
			int percentVolume = app.getOptionsEditor().getMusicVolume();
			float realVolume = 0.01f * percentVolume;
			musicPlayer.setVolume(realVolume, realVolume);
		}
	}

	public void stopMusic() {
		// Release frees the player and the null lets pause, resume and volume changes skip.
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	private void pauseMusic() {
		if (musicPlayer != null) {
			musicPlayer.pause();
		}
	}

	private void resumeMusic() {
		if (musicPlayer != null) {
			musicPlayer.start();
		}
	}

	/**
	 * Called from the settings listener registered in onCreate.
	 */
	private void onVolumeChanged() {
		applyMusicVolume();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Every trackball event is consumed, ACTION_DOWN and all others alike, so none reaches the
		// views.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		}
		
		return true;
	}
	
	public static final void recordSource(String source) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("source", source);
	}
	
	@Override
	public void onIdle() {
		if ( app.isStoreAvailable() && inAppBillingReady ) {
			if ( shopDialog == null ) {
				shopDialog = new ShopDialog(this);
			}
			shopDialog.updateProductStates(); // enable/disable prices
			shopDialog.show();
		}
	}

	/**
	 * Ignored without a helper or while a purchase is open. Request code 10001 comes back through
	 * onActivityResult to the helper; success applies the product and logs analytics, failure only
	 * logs. The start-buy event is logged even when launching threw.
	 */
	public void startPurchase(final String sku) {
		if ( billingHelper != null && !purchaseInProgress ) {
			// true from launch until purchase activity result arrives
			purchaseInProgress = true;
			System.err.println("startBuy: " + sku);

			try {
				billingHelper.launchPurchaseFlow(this, sku, 10001,
						new BillingHelper.PurchaseListener() {
					@Override
					public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
						System.err.println("IN APP PURCHASE FINISHED: " + result);
						purchaseInProgress = false;

						if (result.isFailure()) {
							Log.d("G4A", "Error purchasing: " + result);
							return;
						}

						applyPurchase(sku);
						AnalyticsHelper.logEventWithItem("shop", "bought", sku, 0L);
						AnalyticsHelper.logPurchase(sku);
					}
				});
			} catch (IllegalStateException ex) {
				// handle the situation when the iab service goes away in the meantime
				purchaseInProgress = false;
				Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
				billingHelper.cancel();
			}

			AnalyticsHelper.logEventWithItem("shop", "start-buy", sku, 0L);
		}
	}

	@Override
	public void hideShowingDialogs() {
		super.hideShowingDialogs();
		// An open shop dialog refreshes its product states after the superclass hides the other
		// dialogs.
		if ( shopDialog != null && shopDialog.isShowing() ) {
			shopDialog.updateProductStates();
		}
	}

	public void showGameView() {
		menuContainer.setVisibility( View.VISIBLE);
		// The status bar is shown only when ads are shown, but hideGameView hides it in every
		// case.
		if ( MarketConfig.shouldShowAds(this) ) {
			statusBar.setVisibility( View.VISIBLE);
		}
	}

	public void hideGameView() {
		menuContainer.setVisibility(View.INVISIBLE);
		statusBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		if ( app.isFullscreen() ) {
			// in fullscreen mode the back button restarts instead of leaving
			if ( stateMachine.isInState(PlayState.PLAYING) ) {
				stateMachine.fireEvent(PlayEvent.RESTART);
			}
		}
		else {
			super.onBackPressed();
		}
	}
}
