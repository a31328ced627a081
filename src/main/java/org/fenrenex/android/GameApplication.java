/*
 * Application-wide hub for one game. The constructor sets up logging. onCreate then builds, in
 * order, the parsed app version, the game spec and its factories, the settings, the ad controller,
 * the rating store with its server client, and analytics. A running MatchSession is registered
 * later through setGameRunner, and the getters for moves, results, the game model and the match
 * dialog read from it. The class also provides player and robot names, the list of purchasable
 * products, localized match-result text, and "dismissed" flags kept in shared preferences.
 * Subclasses supply the game spec, robot name keys, the view and handler factories, and may
 * override the many feature-flag defaults.
 */
package org.fenrenex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.UUID;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.ad.AdController;
import org.fenrenex.android.ad.AdFormat;
import org.fenrenex.android.ad.AdMobBannerNetwork;
import org.fenrenex.android.ad.AdMobInterstitialNetwork;
import org.fenrenex.android.ad.AdMobNetwork;
import org.fenrenex.android.ad.AmazonBannerNetwork;
import org.fenrenex.android.ad.AmazonInterstitialAd;
import org.fenrenex.android.ad.DummyAdNetwork;
import org.fenrenex.android.ad.FacebookBannerAdNetwork;
import org.fenrenex.android.ad.FacebookInterstitialAdNetwork;
import org.fenrenex.android.ad.HouseAdNetwork;
import org.fenrenex.android.analytics.AnalyticsHelper;
import org.fenrenex.android.dialog.EndGameDialog;
import org.fenrenex.android.option.AndroidOptionsEditor;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.android.play.CanvasOverlay;
import org.fenrenex.android.shop.Product;
import org.fenrenex.android.report.CrashReporter;
import org.fenrenex.android.report.ReportRecorder;
import org.fenrenex.android.test.ScenarioRunner;
import org.fenrenex.android.util.EventLoop;
import org.fenrenex.android.util.PreferencesStore;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.Variant;
import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.game.control.MoveProvider;
import org.fenrenex.game.control.NameKey;
import org.fenrenex.game.control.OptionRegistry;
import org.fenrenex.game.controller.session.ControllerFactory;
import org.fenrenex.game.definition.GameSpec;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionSource;
import org.fenrenex.game.option.RobotOptions;
import org.fenrenex.game.option.RobotOptionsImpl;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.MatchCountRating;
import org.fenrenex.game.rating.RatingRule;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.gamestore.client.FileRatingStore;
import org.fenrenex.gamestore.client.GameServerClient;
import org.fenrenex.gamestore.client.MemoryRatingStore;
import org.fenrenex.logging.CompositeLogSink;
import org.fenrenex.logging.DefaultLogFormatter;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.logging.Logger;
import org.fenrenex.logging.PrintStreamLogSink;
import org.fenrenex.logging.RingLogBuffer;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.schedule.ControlledScheduler;
import org.fenrenex.account.Principal;
import org.fenrenex.account.Roles;
import org.fenrenex.util.SoftwareVersion;

public abstract class GameApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate; getGameId and createRatings call createDescriptor on it each time, so
     * both need onCreate to have run first.
     */
    private GameSpec gameModule;

    private GameFactory<?, ?> gameFactory;

    private ControllerFactory gameServices;

    private OptionSource optionsStore;

    private RobotOptions robotOptions;

    private ReportRecorder matchReport;

    /**
     * Null until initGameStore runs; getStoreConnection, isSubscribed, isPremium and isNewPlayer
     * all dereference it.
     */
    private GameServerClient gameStoreClient;
    
    /**
     * In-memory ratings seeded at startup from the file-backed store under
     * AccountManager.NO_ACCOUNT.
     */
    private MemoryRatingStore gameStore;
    
    private GameOptions options;
    
    /**
     * Set only through setGameRunner. getGameModel tolerates null here, but getMoves and
     * getMatchResult do not.
     */
    private MatchSession gameRunner;

    private ScenarioRunner testHarness;

    /**
     * Passed unchanged to EndGameDialog by createMatchDialog.
     */
    private Match currentMatch;

    /**
     * Filled once by loadProducts. The three product fields below are picked out of it by product
     * id.
     */
    private List<Product> products;

    private Product timeMachineProduct;

    private Product hintProduct;

    private Product adRemovalProduct;
    
    private AdController adController;

    /**
     * Cache filled on the first getRobotNames call and returned as the same array afterwards.
     */
    private String[] robotNames;

    private SoftwareVersion version;

    private final Logger logger;
    
    /**
     * Receives all logger output in both sink setups chosen in the constructor.
     */
    private final RingLogBuffer logBuffer;

    private final SettingsStore optionsEditor;

    /**
     * Keys marked dismissed during this process. Persisted keys are checked in shared preferences
     * before this set.
     */
    private final Set<String> dismissed;

    /**
     * Logging is configured here rather than in onCreate, so it is ready before any startup step
     * runs, and the logger is also installed as the shared Logger instance.
     */
    public GameApplication() {
        logger = Logger.getLogger("G4A");
        Logger.setInstance(logger);

        logBuffer = new RingLogBuffer(1000, new DefaultLogFormatter());
        // With billing present, entries go both to the ring buffer and to System.err. Otherwise
        // they go to the buffer alone.
        if (MarketConfig.hasBilling()) {
            CompositeLogSink sink = new CompositeLogSink();
            sink.addSink(logBuffer);
            sink.addSink(new PrintStreamLogSink(System.err, new DefaultLogFormatter(), true));
            logger.setSink(sink);
        } else {
            logger.setSink(logBuffer);
        }

        logger.setLevel(LogLevel.DEBUG);
        this.optionsEditor = new SettingsStore();
        this.dismissed = new HashSet<>();
    }

    public Logger getLogger() {
        return logger;
    }

    public RingLogBuffer getLogBuffer() {
        return logBuffer;
    }

    /**
     * Creates the specification that configures this game.
     * @return the game specification
     */
    public abstract GameSpec createGameModule();
    
    @Override
    public void onCreate() {
        // The order matters: gameModule must exist before createAdController, which calls
        // getGameId, and before initGameStore, which calls createRatings and createDescriptor.
        super.onCreate();

        // A version string that SoftwareVersion cannot parse aborts startup with a
        // RuntimeException.
        try {
            version = new SoftwareVersion(CrashReporter.getAppVersion(this));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        gameModule = createGameModule();
        gameFactory = gameModule.getFactory();
        gameServices = gameModule.getControllerFactory();
        optionsStore = gameModule.createOptions();
        robotOptions = new RobotOptionsImpl();

        optionsEditor.setDefaultCardSize(1);
        optionsEditor.load(this);

        adController = createAdController();

        initGameStore();
        
        AnalyticsHelper.initialize(this);
    }
    
    /**
     * Rules are registered on the file store before load, so the loaded data has rules to match.
     * The loaded ratings are then copied into a fresh memory store, and the same file store and
     * login preferences are handed to the server client.
     */
    public void initGameStore() {
        PreferencesStore preferencesStore= new PreferencesStore(getSharedPreferences("login-prefs", Context.MODE_PRIVATE));        
        File offlineFile = new File(getFilesDir(),  "offline-ratings.dat");
        // isOfflineRatingsEnabled returns true by default and is passed to the file store as its
        // strict flag.
        boolean strict = isOfflineRatingsEnabled();
        FileRatingStore permanentRatings = new FileRatingStore(offlineFile, strict);
        
        gameStore = new MemoryRatingStore(true);
        List<RatingRule> ratings = createRatings();
        for (RatingRule rating : ratings) {
            permanentRatings.registerRule(rating);
        }
        permanentRatings.load();
        gameStore.copyRatings(permanentRatings, AccountManager.NO_ACCOUNT);
        try {
            String versionString = CrashReporter.getAppVersion(this);
            SoftwareVersion version = new SoftwareVersion(versionString);
            // The same persistent id is sent with every client built here, because it is generated
            // once and then read back from preferences.
            String deviceUUID = getOrCreateDeviceId();
            gameStoreClient = new GameServerClient("https://cloud.gamestudio.example/games", version, 
                    gameModule.createDescriptor(), deviceUUID,
                    preferencesStore, permanentRatings);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Synchronized on the application so two concurrent first calls cannot each generate and store
     * a different id. A stored value that is not in UUID form makes UUID.fromString throw
     * IllegalArgumentException.
     */
    private synchronized String getOrCreateDeviceId() {
        SharedPreferences prefs = getSharedPreferences("login-prefs", Context.MODE_PRIVATE);
        String uuidStr = prefs.getString("device-id", null);
        
        UUID uuid;
        
        if (uuidStr != null) {
            uuid = UUID.fromString(uuidStr);
        } else {
            uuid = UUID.randomUUID();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("device-id", uuid.toString()).apply();
        }
            
        return uuid.toString();
    }
    
    public MemoryRatingStore getGameStore() {
        return gameStore;
    }

    /**
     * Gets the application version only.
     */
    public String getVersion() {
        return CrashReporter.getAppVersion(this);
    }


    public SoftwareVersion getSoftwareVersion() {
        return version;
    }

    /**
     * Get the package's versionCode.
     * @return the versionCode, or 0 if it cannot be read
     */
    public int getVersionCode() {
        // Any failure, not only a missing package, is printed and mapped to 0.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Screen pixels are converted to density-independent units before choosing a banner format
     * from two thirds of the width and one eighth of the height. Example: 1080x1920 px at density
     * 3 gives 360x640, so width 240 is below 468 and the format is SMALL. 1600x2560 at density 2
     * gives 800x1280, so width 533 and height/8 of 160 give MEDIUM. LARGE needs a width of at
     * least 728, that is a screen at least 1092 units wide, and a height of at least 720.
     */
    private AdController createAdController() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int totalHeight = (int) (dm.heightPixels / dm.density);
        int availableWidth = (int) (dm.widthPixels / dm.density);
        int width = availableWidth * 2 / 3;

        AdFormat format;
        if (width >= 468 && totalHeight / 8 >= 60) {
            if (width >= 728 && totalHeight / 8 >= 90) {
                format = AdFormat.LARGE;
            } else {
                format = AdFormat.MEDIUM;
            }
        } else {
            format = AdFormat.SMALL;
        }

        // The query string carries the game id, version name, version code, store, SDK level,
        // URL-encoded device brand and banner format for the controller's configuration download.
        StringBuilder stringBuilder = new StringBuilder("https://cloud.gamestudio.example/docs/ad-control");
        stringBuilder.append("?game=");
        stringBuilder.append(getGameId());

        stringBuilder.append("&version=");
        stringBuilder.append(getVersion());

        stringBuilder.append("&versionNumber=");
        stringBuilder.append(getVersionCode());

        stringBuilder.append("&platform=");
        stringBuilder.append(MarketConfig.getDefaultStore());

        stringBuilder.append("&android=");
        stringBuilder.append(MarketConfig.sdkInt);

        // UTF-8 is a charset every Java platform must support, so the fallback branch only guards
        // the checked exception.
        try {
            stringBuilder.append("&brand=");
            stringBuilder.append(URLEncoder.encode(Build.BRAND, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            stringBuilder.append("&brand=unknown");
        }

        stringBuilder.append("&bannerFormat=").append(format.name());
        SharedPreferences settings = getSharedPreferences("ads", Context.MODE_PRIVATE);

        // On first run the ad preferences are seeded with a single "blank" network at weight 100,
        // so the controller has a configuration to start from. The "dummy" network, which
        // AdController forces in test mode, needs no unit id ("hardcoded").
        if (settings.getString("networks", null) == null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("networks", "blank");
            editor.putString("blank.weight", "100");
            editor.putString("dummy.weight", "100");
            editor.putString("dummy.id", "hardcoded");
            editor.commit();
        }

        String packageName = getPackageName();
        try {
            PackageManager packageManager = getPackageManager();
            // The AdMob publisher id comes from the manifest meta-data. If that key is absent,
            // publisherId is null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            String publisherId =(String) bundle.get("ADMOB_PUBLISHER_ID");

            // The field is assigned here as well as returned. Banner networks are added through
            // addNetwork and interstitial ones through addInterstitialNetwork, each under its own
            // name string.
            adController = new AdController(stringBuilder.toString(), getSharedPreferences("ads", Context.MODE_PRIVATE),
                    getGameId(),
                    MarketConfig.getDefaultStore(),
                    format,
                    new AdMobBannerNetwork("admob"),
                    publisherId);

            adController.addNetwork(new DummyAdNetwork());

            // Two extra AdMob banner slots are registered only when a subclass overrides
            // isExtraAdsEnabled to return true.
            if (isExtraAdsEnabled()) {
                adController.addNetwork(new AdMobBannerNetwork("admob2"));
                adController.addNetwork(new AdMobBannerNetwork("admob3"));
            }

            adController.addNetwork(new AdMobNetwork("admob-native1"));
            adController.addNetwork(new AdMobNetwork("admob-native2"));
            adController.addNetwork(new AdMobNetwork("admob-native3"));

            adController.addNetwork(new FacebookBannerAdNetwork("facebook"));
            adController.addNetwork(new FacebookBannerAdNetwork("facebook2"));
            adController.addNetwork(new FacebookBannerAdNetwork("facebook3"));

            adController.addNetwork(new AmazonBannerNetwork("amazon"));
            adController.addNetwork(new AmazonBannerNetwork("amazon2"));
            adController.addNetwork(new AmazonBannerNetwork("amazon3"));

            adController.addNetwork(new HouseAdNetwork("house"));
            adController.addNetwork(new HouseAdNetwork("house2"));
            adController.addNetwork(new HouseAdNetwork("house3"));
            adController.addNetwork(new HouseAdNetwork("house4"));

            adController.addInterstitialNetwork(new AdMobInterstitialNetwork("admob-inter"));
            adController.addInterstitialNetwork(new AdMobInterstitialNetwork("admob-inter2"));

            adController.addInterstitialNetwork(new AmazonInterstitialAd("amazon-inter"));
            adController.addInterstitialNetwork(new AmazonInterstitialAd("amazon-inter2"));

            adController.addInterstitialNetwork(new FacebookInterstitialAdNetwork("facebook-inter"));
            adController.addInterstitialNetwork(new FacebookInterstitialAdNetwork("facebook-inter2"));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The download starts only after every network has been registered.
        adController.startDownload();

        return adController;
    }

    public AdController getAdController() {
        return adController;
    }

    public void reportToStore(String urlBase) {
        gameStoreClient.setBaseUrl(urlBase);
    }

    public void startTestHarness(FenreNexActivity activity, EventLoop eventLoop,
            String commands, boolean restartView) {

        testHarness= new ScenarioRunner(activity, eventLoop, commands, restartView);
    }

    public ScenarioRunner getTestHarness() {
        return testHarness;
    }

    public SettingsStore getOptionsEditor() {
        return optionsEditor;
    }

    public GameServerClient getGameStoreClient() {
        return gameStoreClient;
    }
    
    public AccountManager getStoreConnection() {
        return gameStoreClient.getSession();
    }
    
    /**
     * Needs onCreate to have finished, because it uses the store connection and the ad controller.
     * The executor is cast to ControlledScheduler, so any other executor type throws
     * ClassCastException. The report recorder is rebuilt for each new runner, and the scheduler
     * becomes the ad controller's listener.
     */
    public void setGameRunner(MatchSession gameRunner) {
        this.gameRunner = gameRunner;
        ControlledScheduler taskRunner = (ControlledScheduler) gameRunner.getExecutor();
        this.matchReport = new ReportRecorder(
                getStoreConnection(),
                gameRunner,
                taskRunner,
                isReportEnabled());

        adController.setListener(taskRunner);
    }
    
    public MatchSession getGameRunner() {
        return gameRunner;
    }

    public List<List<PlayerMove>> getMoves() {
        return gameRunner.getHistory();
    }
    
    public MatchResult getMatchResult() {
        return gameRunner.getMatchResult();
    }

    /**
     * Returns null before setGameRunner has been called, and BaseScreen falls back to Stage.GAME
     * in that case.
     */
    public GameModel<?, ?, ?> getGameModel() {
        if (gameRunner == null) {
            System.err.println("<PO> gameRunner == null!");
            return null;
        }
        return gameRunner.getModel();
    }
    
    public RobotOptions getRobotOptions() {
        return robotOptions;
    }
    
    public GameFactory<?, ?> getGameFactory() {
        return gameFactory;
    }

    public ControllerFactory getGameServices() {
        return gameServices;
    }
    
    public OptionRegistry<?> getGameRegistry() {
        return gameModule.getUiFactory();
    }

    public OptionSource getOptionsStore() {
        return optionsStore;
    }

    /**
     * For each variant of the descriptor, one MatchCountRating is added, followed by the spec's
     * own ratings for that variant. initGameStore registers the whole list with the file store.
     */
    public List<RatingRule> createRatings() {
        List<RatingRule> ret = new ArrayList<>();
        Set<Variant> variants = gameModule.createDescriptor().getVariants();
        for (Variant variant : variants) {
            ret.add(new MatchCountRating(variant, 999));
            ret.addAll(gameModule.getRatings(variant, false));
        }
        return ret;
    }

    /**
     * Account roles decide these two checks: TESTER for isSubscribed and DEVELOPER for isPremium.
     * With no current account, both return false.
     */
    public boolean isSubscribed() {
        Principal account = getStoreConnection().getCurrentAccount();
        return account != null && account.hasRole(Roles.TESTER);
    }
    
    public boolean isPremium() {
        Principal account = getStoreConnection().getCurrentAccount();
        return account != null && account.hasRole(Roles.DEVELOPER);
    }

    public boolean isTestBuild() {
        return MarketConfig.isDebugBuild();
    }

    public ReportRecorder getMatchReport() {
        return matchReport;
    }

    /**
     * Each name defaults to its key. A non-empty key is looked up as the string resource
     * "g4a_robot" plus the key, so key "x1" looks up "g4a_robotx1". getIdentifier returns 0 when
     * there is no such resource, and the key is then kept. Null and empty keys are left as they
     * are.
     */
    public synchronized String[] getRobotNames() {
        if (robotNames != null) {
            return robotNames;
        }
        String[] keys = getRobotNameKeys();
        robotNames = new String[keys.length];
        String packageName = getPackageName();
        Resources resources = getResources();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            robotNames[i] = key;
            if (key != null && !key.equals("")) {
                try {
                    String lookupKey = "g4a_robot" + key;
                    int id = resources.getIdentifier(lookupKey, "string", packageName);
                    if (id > 0) {
                        robotNames[i] = resources.getString(id);
                    } else {
                        System.err.println("no robot name translation found for " + key);
                    }
                } catch (MissingResourceException e) {
                    logger.info("no robot name translations");
                }
            }
        }
        return robotNames;
    }


    public abstract String[] getRobotNameKeys();


    /**
     * An id outside the key array throws ArrayIndexOutOfBoundsException.
     */
    public String getRobotName(int id) {
        return getRobotNames()[id];
    }

    /**
     * Seat 0 is the local player's resource string. Any other seat i indexes the robot names
     * directly, so getRobotNameKeys is indexed by seat number.
     */
    public String getPlayerName(int i) {
        if (i == 0) {
            return getResources().getString(R.string.g4a_player);
        } else {
            return getRobotName(i);
        }
    }

    /**
     * Requires a registered game runner. A result with no games yet would give gameNo -1.
     */
    public ActivityDialog createMatchDialog(final FenreNexActivity activity, boolean hideButton) {
        GameApplication app = activity.getGameApplication();

        final MatchResult result = app.getGameRunner().getMatchResult();
        // The game that just ended is the last of the match result's games.
        int gameNo = result.getGameCount() - 1;

        return new EndGameDialog(activity, result, currentMatch, gameNo, hideButton);
    }

    /**
     * Creates a robot from the first enabled robot handler of the model's variant,
     * always playing for the first player.
     */
    public MoveProvider createRobot(GameModel<?, ?, ?> gameModel, int seat) {
        // A fresh game module is built on each call to obtain the option registry. The robot
        // handler is the registry's first enabled name for the model's options.
        OptionRegistry<?> registry = createGameModule().getUiFactory();
        String robotName = registry.firstEnabled(gameModel.getOptions());
        ActionFactory handler = registry.getHandler(new NameKey(robotName));
        return (MoveProvider) handler.create(gameModel, 0, gameModel.getPublicModel().getTableModel().getPlayerInfo(0));
    }

    /**
     * A new robot is created on each call and asked once for its move on the current model.
     */
    public Move getRobotMove() {
        MoveProvider moveProvider = createRobot(getGameModel(), 0);
        return moveProvider.nextMove();
    }

    /**
     * Builds a new list with three products on each call, each created with false as its last
     * argument. loadProducts caches the first list.
     */
    public List<Product> getProducts() {
        List<Product> products = new ArrayList<>();
        Resources res= getResources();

        products.add(createAdRemovalProduct());

        Drawable icon =  res.getDrawable(R.drawable.g4a_time_machine_down);
        products.add(new Product("time_machine",
                res.getString(R.string.g4a_product_time_machine),
                res.getString(R.string.g4a_product_time_machine_description),
                icon,
                false));

        icon =  res.getDrawable(R.drawable.g4a_hint_down);
        products.add(new Product("hint",
                res.getString(R.string.g4a_product_hint),
                res.getString(R.string.g4a_product_hint_description),
                icon,
                false));

        return products;
    }

    protected Product createAdRemovalProduct() {
        Resources res= getResources();
        Drawable icon =  res.getDrawable(R.drawable.g4a_ad_removal);
        return  new Product("ad_removal",
                res.getString(R.string.g4a_product_ad_removal),
                res.getString(R.string.g4a_product_ad_removal_description),
                icon,
                false);
    }

    /**
     * The descriptor is created anew on each call, and its id is returned as a decimal string.
     */
    public String getGameId() {
        return String.valueOf(gameModule.createDescriptor().getId());
    }

    public GameOptions getOptions() {
        // Created lazily from the options store. Passing null to setOptions makes the next call
        // create fresh options.
        if (options == null) {
            options = (GameOptions) optionsStore.createOptions();
        }
        return options;
    }

    public void setOptions(GameOptions options) {
        this.options = options;
    }

    public Match getCurrentMatch() {
        return currentMatch;
    }

    public void setCurrentMatch(Match currentMatch) {
        this.currentMatch = currentMatch;
    }

    public String getMatchResultText(Resources res, ContestResult result) {
        int stringKey;
        int rank;
        if (result.getSeatCount() == 2) {
            // For two seats, seat 0's comparison with seat 1 picks the text. A win or tie gives
            // rank 1 and a loss gives rank 2.
            switch (result.comparePoints(0, 1)) {
                case WIN:
                    stringKey = R.string.g4a_endMatchResultWin;
                    rank = 1;
                    break;
                case LOSS:
                    stringKey = R.string.g4a_endMatchResultLoss;
                    rank = 2;
                    break;
                case TIE:
                    stringKey = R.string.g4a_endMatchResultTie;
                    rank = 1;
                    break;
                // Any outcome other than WIN, LOSS or TIE is rejected.
                default:
                    throw new RuntimeException();
            }
        } else {
            int nbWins = 0;
            int nbTies = 0;
            int nbPlayers = result.getSeatCount();
            // Counts player 0's outcomes against every other seat. Rank is one more than the
            // number of players that beat player 0, so tied players share it. Example: 4 players
            // with 2 wins gives rank 2, and with 1 win and 1 tie shared rank 2.
            for (int i = 1; i < nbPlayers; i++) {
                switch (result.comparePoints(0, i)) {
                    case WIN:
                        nbWins++;
                        break;
                    case LOSS:
                        break;
                    case TIE:
                        nbTies++;
                        break;
                    default:
                        break;
                }
            }
            
            // The first branch takes priority. Example with 3 players: 2 wins gives First at rank
            // 1, and 1 win plus 1 tie gives FirstShared at rank 1. An all-tie result lands here as
            // FirstShared, not LastShared. With 0 wins and 0 ties the text is Last at rank 3, and
            // 0 wins with 1 tie gives LastShared at rank 2.
            if (nbWins + nbTies == nbPlayers - 1) {
                if (nbTies > 0) {
                    stringKey = R.string.g4a_endMatchResultFirstShared;
                } else  {
                    stringKey = R.string.g4a_endMatchResultFirst;
                }
            } else if (nbWins == 0) {
                if (nbTies > 0) {
                    stringKey = R.string.g4a_endMatchResultLastShared;
                } else  {
                    stringKey = R.string.g4a_endMatchResultLast;
                }
            } else {
                if (nbTies > 0) {
                    stringKey = R.string.g4a_endMatchResultPlaceShared;
                } else  {
                    stringKey = R.string.g4a_endMatchResultPlace;
                }
            }
            rank = nbPlayers - nbWins - nbTies;
        }

        // The text resource receives the result's string form and the computed rank as its two
        // format arguments.
        return res.getString(stringKey, result.toString(), rank);
    }
    
    public boolean isStoreAvailable() {
        return MarketConfig.isStoreAvailable();
    }

    /**
     * Runs its body only once per process. Products whose id matches none of the three cases are
     * ignored and leave their field null.
     */
    private void loadProducts() {
        if (products == null) {
            products = getProducts();

            for (Product product : products) {
                switch (product.getProductId()) {
                    case "hint":
                        hintProduct = product;
                        break;

                    case "time_machine":
                        timeMachineProduct = product;
                        break;

                    case "ad_removal":
                        adRemovalProduct = product;
                        break;
                }
            }
        }
    }

    /**
     * Unlike the hint check, the time machine check also requires a reachable store.
     */
    public boolean isTimeMachineAvailable() {
        loadProducts();
        return isStoreAvailable() && timeMachineProduct != null && !timeMachineProduct.isOwned();
    }

    public boolean isHintAvailable() {
        loadProducts();
        return hintProduct != null && !hintProduct.isOwned();
    }

    /**
     * Either feature counts as enabled if any one of these holds: billing, a test build, the
     * ad-removal default, a persisted or in-process dismissal of its key, or a version name
     * starting with "0.".
     */
    public boolean isHintsEnabled() {
        return MarketConfig.hasBilling() || MarketConfig.isTestBuild() || MarketConfig.adRemovalDefault || isDismissed("hint") || getVersion().startsWith("0.");
    }

    public boolean isTimeMachineEnabled() {
        return MarketConfig.hasBilling() || MarketConfig.isTestBuild() || MarketConfig.adRemovalDefault || isDismissed("time_machine") || getVersion().startsWith("0.");
    }

    /**
     * @return true if the player has logged in at most once.
     */
    public boolean isNewPlayer() {
        return getStoreConnection().getLoginCount() <= 1;
    }

    public boolean shouldShowAds() {
        return !isTestBuild() && !MarketConfig.isTestBuild();
    }

    /**
     * Any of five conditions makes the app ad-free, including a TESTER account via isSubscribed
     * and reporting being enabled in the settings store.
     */
    public boolean isAdFree() {
        return getVersion().startsWith("0.") || MarketConfig.isTestBuild() || MarketConfig.hasBilling()  ||isSubscribed()
                || getOptionsEditor().isReportingEnabled();
    }

    public void refreshAds() {
        adController.showInterstitial();
    }

    public void reloadAds() {
        adController.showInterstitial();
    }

    /**
     * Overridable default. A subclass returning true adds the two extra AdMob banner networks in
     * createAdController.
     */
    public boolean isExtraAdsEnabled() {
        return false;
    }

    public boolean isInterstitialEnabled() {
        return true;
    }
    
    public String getOptionsTitle(GameOptions options) {
        return null;
    }
    
    public Typeface getTypeface() {
        return null;
    }
    
    public boolean isFullscreen() {
        return false;
    }

    public boolean isAutoReportEnabled() {
        return false;
    }
    
    public boolean isRotationLocked() {
        return false;
    }

    public int getOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
    
    public void onGameStarted() {
    }
    
    public void onGameStopped() {
    }
    
    public ActivityDialog createDialog(FenreNexActivity activity) {
        return null;
    }
    
    public CanvasOverlay createPlayAnimation(Context context,
            BaseScreen layers, Move move) {
        return null;
    }
    
    public abstract ViewProvider createGameView(FenreNexActivity activity);
    
    public abstract ActionFactory<?> createGameHandler(FenreNexActivity activity, ControlledScheduler scheduler);
    
    public AndroidOptionsEditor.Translator getTranslator() {
        return null;
    }

    public MoveContext getMoveSource() {
        return null;
    }

    public boolean isAnimationEnabled() {
        return true;
    }
    
    /**
     * Overridable default timeout of 3000 milliseconds.
     */
    public int getTimeoutMillis() {
        return 3000;
    }
    
    public boolean isMultiplayer() {
        return false;
    }
    
    public boolean isTestMode() {
        return false;
    }
    
    public boolean isCloudSyncEnabled() {
        return true; 
    }
    
    public boolean isRobotRatingEnabled() {
        return false; 
    }

    public boolean isOnline() {
        return true;
    }
    
    protected boolean isOfflineRatingsEnabled() {
        return true;
    }
    
    protected boolean isReportEnabled() {
        return true;
    }

    /**
     * The flag is written under the hashed key from getPreferenceKey, and apply stores it
     * asynchronously. The in-memory set also records the key for this process.
     */
    public void markDismissed(String key) {
        dismissed.add(key);
        SharedPreferences preferences = getSharedPreferences("fenrenex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(getPreferenceKey(key), true);
        editor.apply();
    }

    /**
     * Derives a shared preferences key from the device's Android id and the given key.
     */
    private String getPreferenceKey(String key) {
        // A fixed fallback string stands in for a missing ANDROID_ID. The result is the decimal
        // String.hashCode of id plus key, which can carry a minus sign, so the stored key differs
        // from device to device.
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "d9774d56d682e549e";
        }
        return String.valueOf((androidId + key).hashCode());
    }

    public boolean isDismissed(String key) {
        SharedPreferences preferences = getSharedPreferences("fenrenex", Context.MODE_PRIVATE);

        // Persisted flags are checked first, then keys marked during this process.
        if (preferences.getBoolean(getPreferenceKey(key), false)) {
            return true;
        }
        return dismissed.contains(key);
    }

    /**
     * Throws unless a subclass overrides it.
     */
    public String getTitle() {
        throw new UnsupportedOperationException();
    }

    /**
     * The banner is reported wider than the format by its own height. A format of width 320 and
     * height 50 gives {370, 50}.
     */
    public int[] getAdBannerSize() {
        AdFormat format = getAdController().getFormat();
        int height = format.getHeight();
        int width = format.getWidth() + height;
        return new int[] {width, height};
    }
}
