/*
 * Chooses which ad network fills each banner slot and which network supplies interstitials, using
 * string settings kept in SharedPreferences. A background download (startDownload, then run)
 * replaces those settings with a properties file from the control URL. The query string of that
 * URL carries the per-network stats, which are then cleared. createSession reads the settings
 * through lookupSetting and builds an AdSlot of eligible networks with weights; showNextNetwork
 * draws among them, and network callbacks record stats and, on failure, draw again on the
 * handler's thread. Interstitials are loaded in list order through loadInterstitial and
 * loadNextInterstitial, and showInterstitial displays a ready one, counting it against a quota
 * that resets after six hours.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import org.fenrenex.android.MarketConfig;
import org.fenrenex.android.ad.InterstitialNetworkInterface.Status;
import org.fenrenex.schedule.ControlledScheduler;

/**
 * Implements Runnable so run can fetch the control file on its own thread, and both listener
 * interfaces so banner and interstitial networks report back to this controller.
 */
public class AdController implements Runnable, InterstitialNetworkInterface.Listener, AdNetwork.Listener {
    public static void log(String msg) {
        Log.i("G4A/AD", msg);
    }

    // set to a non-null value (e.g. "admob") to cause this network to be chosen for display
    // (even if it is not in the configurable network list)
    private static final String forcedNetwork = null;

    // set to a non-null value (e.g. "admob") to cause this network to be chosen for interstital display
    // (even if it is not in the configurable network list)
    private static final String forcedInterstitialNetwork = null;

    /**
     * Shared by all controllers; each constructor replaces it with a fresh instance.
     */
    private static Random random = new Random();

    /**
     * Set by loadInterstitial and later used to initialize interstitial networks and to check
     * whether ads may show; null until loadInterstitial has run.
     */
    private Activity activity;

    private final SharedPreferences prefs;

    private final String adControlUrl;

    private final String scope;

    private final String variant;

    private final AdNetwork defaultNetwork;

    private final String publisherId;

    private final AdFormat format;

    /**
     * Filled only by addNetwork; createSession drops any configured name not found here.
     */
    private final Map<String, AdNetwork> networksByName;

    /**
     * Keyed by the same names as networksByName, so every network added has a stats entry when
     * recordEvent looks it up.
     */
    private final Map<String, NetworkStats> statsByNetwork;

    /**
     * Impressions per network name since this controller was built; kept only in memory and
     * compared against the name.max setting.
     */
    private final Map<String, Integer> impressionCounts;

    private final Map<String, InterstitialNetworkInterface> interstitialNetworks;

    /**
     * Interstitial network names still to try; the head is the one currently loading.
     */
    private final List<String> pendingInterstitialNetworks;

    private InterstitialNetworkInterface currentInterstitial;

    /**
     * This and interstitialsShown are restored from prefs in the constructor and written back
     * after each show and after each successful control download.
     */
    private long lastInterstitialTime;

    private int interstitialsShown;

    /**
     * Persisted under "id" and sent with the network stats in the control URL.
     */
    private long userId;

    /**
     * Created on the thread that builds the controller; failure handling and the refresh after a
     * download are posted to it.
     */
    private final Handler handler;

    private ControlledScheduler listener;

    public AdController(String adControlUrl, SharedPreferences prefs, String scope, String variant,
            AdFormat format, AdNetwork defaultNetwork, String publisherId) {
        this.adControlUrl = adControlUrl;
        this.prefs = prefs;
        this.scope = scope;
        this.variant = variant;
        this.defaultNetwork = defaultNetwork;
        this.publisherId = publisherId;
        this.format = format;

        networksByName = new HashMap<String, AdNetwork>();
        statsByNetwork = new HashMap<String, AdController.NetworkStats>();
        impressionCounts = new HashMap<String, Integer>();

        interstitialNetworks = new HashMap<String, InterstitialNetworkInterface>();
        pendingInterstitialNetworks = new ArrayList<String>();

        lastInterstitialTime = prefs.getLong("lastInterstitial", 0L);
        interstitialsShown = prefs.getInt("interstitialsShown", 0);
        // Checked at startup so a count older than the reset window is dropped before any
        // interstitial is requested.
        resetInterstitialsIfExpired();

        userId = prefs.getLong("id", -1L);
        // On first run the current time in milliseconds becomes the id; it is committed right away
        // so later runs reuse it.
        if (userId == -1L)
            userId = System.currentTimeMillis();

        Editor edit = prefs.edit();
        edit.putLong("id", userId);
        edit.commit();

        random = new Random();
        handler = new Handler();

        log("DEFAULT AD NETWORK: " + defaultNetwork.getName() + " WITH PUBLISHER ID " + this.publisherId);
        // The default network is registered like any other, so it gets a stats entry and this
        // controller as listener.
        addNetwork(defaultNetwork);
    }

    public void setListener(ControlledScheduler listener) {
        this.listener = listener;
    }

    private void resetInterstitialsIfExpired() {
        // reset interstitial counter every 6 hours
        long elapsed = System.currentTimeMillis() - lastInterstitialTime;
        // 6 * 3600 * 1000 is 21,600,000 ms. Only the count is reset; lastInterstitialTime stays,
        // so the minimum interval between interstitials still applies.
        if (elapsed > 6 * 3600 * 1000) {
            interstitialsShown = 0;
            Editor ed = prefs.edit();
            ed.remove("interstitialsShown");
            ed.commit();
        }
    }

    public AdFormat getFormat() {
        return format;
    }

    /**
     * Registering the same name again replaces the network and reloads its stats from prefs.
     */
    public void addNetwork(AdNetwork network) {
        String name = network.getName();
        networksByName.put(name, network);
        NetworkStats stats = new NetworkStats(name);
        stats.loadStats(prefs);
        statsByNetwork.put(name, stats);
        network.setListener(this);
    }

    /**
     * Networks are found by name when loadNextInterstitial walks the interstitial-networks
     * setting.
     */
    public void addInterstitialNetwork(InterstitialNetworkInterface network) {
        String name = network.getName();
        interstitialNetworks.put(name, network);
        network.setListener(this);
    }

    public void startDownload() {
        // Settings written by the download affect sessions created later, not slots that already
        // exist.
        new Thread(this).start();
    }

    /**
     * Builds the candidate list from the comma-separated networks setting and starts the first
     * draw; the slot is returned even when no network could be shown.
     */
    public AdSlot createSession(Activity activity, ViewGroup container, String zone) {

        // collect available networks
        String networks = getSetting("networks", "");

        // hack for testing dummy ad network
        if (MarketConfig.testMode) {
            networks = "dummy";
        }

        // hack for testing individual networks
        if (forcedNetwork != null)
            networks = forcedNetwork;

        AdController.log("showAd, networks: " + networks);

        List<AdNetwork> adNetworks = new ArrayList<AdNetwork>();
        List<Integer> netWeights = new ArrayList<Integer>();

        // An empty setting splits into one empty name, which is then dropped because no network is
        // registered under it.
        String[] names = networks.split(",");
        int priority = 0;
        for (String name : names) {
            // get the weight of ads for each network
            int weight = Integer.parseInt(getSetting(name + ".weight", "0"));

            // round a positive weight down to a power of two
            int freq = getImpressionCount(name);
            // With no impressions yet, a weight of 100 becomes 64 and a weight of 48 becomes 32.
            if (weight > 0)
                weight = Math.max(freq >> freq, Integer.highestOneBit(weight));

            // check if network default ad count is alredy reached or it's allowed to show more ads
            int maxCount = Integer.parseInt(getSetting(name + ".max", "0"));
            // A max of 0 or less means no cap; with a max of 5, the network is dropped once it has
            // had 5 impressions from this controller.
            if (maxCount > 0 && freq >= maxCount) {
                AdController.log("dropping network because max impression reached: " + name);
                continue;
            }

            // The forced network outweighs configured ones; for example, 1000 against one other
            // network at 64 gives it 1000 of 1064 draws.
            if (name.equals(forcedNetwork))
                weight = 1000;

            // if we have an implementation for the network, we register it as alternative
            AdNetwork network = networksByName.get(name);
            if (network == null) {
                AdController.log("dropping network because no interface registered: " + name);
                continue;
            }

            // check if publisherId is configured
            String id = getPublisherId(network);
            if (id == null) {
                AdController.log("dropping network because no publisher id found: " + name);
                continue;
            }

            AdController.log("Eligible network: " + name + ", weight: " + weight + ", id: " + id);
            adNetworks.add(network);
            netWeights.add(weight);
            // priority ends as the sum of the kept weights and bounds the random draw in
            // showNextNetwork.
            priority += weight;
        }

        AdSlot slot = new AdSlot(activity, container, format, prefs, zone, adNetworks, netWeights, priority);

        showNextNetwork(slot, prefs);

        return slot;
    }

    /**
     * Only the network currently set on the slot is destroyed; networks that failed earlier are
     * not touched here.
     */
    public void destroyAd(AdSlot slot) {

        AdNetwork current = slot.getNetwork();
        if (current != null)
            current.destroy(slot);

    }

    /**
     * Draws a value in [0, priority) and walks the cumulative weights. For example, with weights
     * [64, 32] and a draw of 70, the first network leaves 6 and the second leaves -26, so the
     * second is chosen. A network that is picked is removed from the slot's list, with its weight,
     * even if creating its view fails; then the draw is made again among the networks left.
     */
    private void showNextNetwork(AdSlot slot, SharedPreferences preferences) {
        // Clearing the flag lets onAdFailed act on the first failure reported by the network
        // chosen below.
        slot.setShown(false);
        // get a weighted random selection
        int priority = slot.getPriority();

        // no ads available?
        if (priority == 0) {
            // Reached once every weighted candidate has been tried, or when all weights are zero;
            // the slot then gets no new view.
            System.err.println("warning: no ads to show");
            return;
        }

        // nextInterval requires a positive bound, which the check above guarantees; rand lies in
        // [0, priority).
        int rand = random.nextInt(priority);
        List<AdNetwork> adNetworks = slot.getNetworks();
        List<Integer> networkWeights = slot.getNetworkWeights();

        for (int i = 0; i < adNetworks.size(); i++) {
            int weight = networkWeights.get(i);

            rand -= weight;
            if (rand < 0) {
                // The weight goes with the network, so the two lists stay in step.
                AdNetwork selectedNetwork = adNetworks.remove(i);
                networkWeights.remove(i);
                priority -= weight;
                slot.setPriority(priority);
                String publisherId = getPublisherId(selectedNetwork);
                if (publisherId != null) {
                    try {
                        // Cleared first because the banner network adds its own view to this
                        // container.
                        slot.getContainer().removeAllViews();
                        View adView = selectedNetwork.createView(slot, publisherId);
                        // A null view, as when the slot has no activity, is treated like a failure
                        // and falls through to the next draw.
                        if (adView != null) {
                            slot.setView(adView);
                            slot.setNetwork(selectedNetwork);
                            AdController.log("trying next ad network: " + selectedNetwork.getName() + " with publisherId "
                                    + publisherId);
                            // This start time is what load and failure durations are measured
                            // from.
                            slot.setLastShownTime(System.currentTimeMillis());
                            return;
                        } else {
                            AdController.log("could create adView for ad network: " + selectedNetwork.getName());
                        }
                    } catch (Throwable t) {
                        // Catching Throwable means an error inside a network's SDK moves the slot
                        // on to the next network instead of ending the call.
                        t.printStackTrace();
                        AdController.log("exception creating adView for ad network: " + selectedNetwork.getName()
                                + ", message: " + t.getMessage());
                    }

                }
                // draw again among the networks left
                showNextNetwork(slot, preferences);
                return;
            }
        }
    }

    /**
     * Reads name.id. For the default network, a missing, empty or "hardcoded" value falls back to
     * the constructor's id. On other networks, "hardcoded" yields an empty string, an empty value
     * is returned as is, and a missing one yields null, which callers treat as not configured.
     */
    private String getPublisherId(AdNetwork network) {
        // check if publisherId is configured
        String publisherId = getSetting(network.getName() + ".id", null);

        // fall back to the given publisher id for the default network
        if (publisherId == null || publisherId.equals("") || publisherId.equals("hardcoded")) {
            if (network.getName().equals(defaultNetwork.getName()))
                publisherId = this.publisherId;
        }
        AdController.log("publisher id of " + network.getName() + " = " + publisherId);

        if ("hardcoded".equals(publisherId))
            return "";

        return publisherId;
    }

    private String getSetting(String key, String def) {
        return lookupSetting(prefs, scope, variant, key, def);
    }

    /**
     * Tries the most specific key first. For key "admob.weight", scope "game" and variant "b", it
     * looks up "admob.weight.game.b", then "admob.weight.game", then "admob.weight.b", then
     * "admob.weight", and returns def if none is set.
     */
    public static String lookupSetting(SharedPreferences prefs, String scope, String variant, String key, String def) {
        String value;
        value = prefs.getString(key + "." + scope + "." + variant, null);
        if (value != null)
            return value;

        value = prefs.getString(key + "." + scope, null);
        if (value != null)
            return value;

        value = prefs.getString(key + "." + variant, null);
        if (value != null)
            return value;

        value = prefs.getString(key, null);
        if (value != null)
            return value;

        return def;
    }

    @Override
    public void run() {
        // The stats are added to the URL and cleared from storage here, before the request is
        // made.
        String controlUrl = buildControlUrl();
        log("downloading new ad control from " + controlUrl);
        try {

            URL url = new URL(controlUrl);
            // Opening does not connect yet; the request is sent when getInputStream is called
            // below.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            Editor edit;
            // Seeds the default network at weight 100 only when no networks key exists, so a first
            // session has a network to draw from even if the download fails; clear removes all
            // other keys first.
            if (prefs.getString("networks", null) == null) {
                edit = prefs.edit();
                // first run, so define default network
                edit.clear();
                String network = defaultNetwork.getName();
                edit.putString("networks", network);
                edit.putString(network + ".weight", "100");
                edit.commit();
            }
            try {
                Properties properties = new Properties();
                // The body is read as a Java properties file of key=value lines; the stream is
                // consumed before the editor below is touched.
                properties.load(new BufferedInputStream(urlConnection.getInputStream()));

                // list parameters
                log("ad control download succeeded:");

                edit = prefs.edit();
                // clear drops every stored key, including stats, the id and the interstitial
                // counters, so the values held in fields are written back below; any setting
                // missing from the new file falls back to its default.
                edit.clear();
                Set<Entry<Object, Object>> entrySet = properties.entrySet();
                for (Entry<Object, Object> entry : entrySet) {
                    String key = String.valueOf(entry.getKey());
                    String value = String.valueOf(entry.getValue());
                    log("    " + key + " = " + value);
                    edit.putString(key, value);

                    // Receiving this key schedules refresh on the handler's thread rather than on
                    // the download thread.
                    if (key.equals("eledata")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refresh();
                            }
                        });
                    }
                }
                edit.putLong("lastInterstitial", lastInterstitialTime);
                edit.putInt("interstitialsShown", interstitialsShown);
                edit.putLong("id", userId);
                edit.commit();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection whether or not the body was
                // read.
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            // A bad control URL is rethrown unchecked, ending the download thread with an uncaught
            // exception.
            throw new RuntimeException(e);
        } catch (IOException e) {
            // Connection errors are only logged, and the stored settings stay as they were.
            log("error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void refresh() {
    }

    public boolean isEnabled() {
        return false;
    }

    public void attach(Activity activity) {
    }

    /** the house cross-promotion is not served here, see isEnabled */
    public void showMoreApps(Activity activity) {
    }

    /**
     * For a network with 2 impressions and 1 failure, this appends
     * "&i=<userId>&stats.admob=2x900,1x300,0x0", where the second number of each pair is the total
     * duration in ms.
     */
    private String buildControlUrl() {
        StringBuilder buffer = new StringBuilder(adControlUrl);

        // add network stats
        Editor ed = prefs.edit();
        for (NetworkStats stats : statsByNetwork.values()) {
            // Networks with no impressions and no failures are left out, even if they have clicks,
            // and they keep their counts.
            if (stats.getCount(0) != 0 || stats.getCount(1) != 0) {
                buffer.append("&i=");
                buffer.append(userId);
                buffer.append("&stats.");
                buffer.append(stats.getNetworkName());
                buffer.append('=');
                buffer.append(stats.toString());
                // Zeroes the counts in memory and queues removal of the stored string; the single
                // commit below applies all removals.
                stats.clearStats(ed);
            }
        }

        ed.commit();

        return buffer.toString();
    }

    // per event (0 = impression, 1 = failure, 2 = click): count and total duration
    static class NetworkStats {

        /**
         * Both arrays are indexed by event: 0 impression, 1 failure, 2 click.
         */
        private final int[] eventCounts;

        private final long[] durationTotals;

        private final String networkName;

        public NetworkStats(String networkName) {
            this.networkName = networkName;
            this.eventCounts = new int[3];
            this.durationTotals = new long[3];
        }

        public String getNetworkName() {
            return networkName;
        }

        /**
         * Reads the aggregate string stored under networkName.stats and hands it to parseStats.
         */
        public void loadStats(SharedPreferences prefs) {
            for (int i = 0; i < 3; i++) {
                String eventName = networkName + ".stats";

                // load aggregated stats
                String stats = prefs.getString(eventName, null);
                if (stats != null)
                    parseStats(stats);

            }
        }

        /**
         * The editor only queues the removal; the caller must commit it.
         */
        public void clearStats(Editor ed) {
            String eventName = networkName + ".stats";
            ed.remove(eventName);

            for (int i = 0; i < durationTotals.length; i++) {
                eventCounts[i] = 0;
                durationTotals[i] = 0;
            }
        }

        /**
         * Called after every event, so the stored string always matches the counts in memory.
         */
        private void saveStats(SharedPreferences prefs) {
            Editor ed = prefs.edit();
            ed.putString(networkName + ".stats", toString());
            ed.commit();
        }

        /**
         * Expects three comma-separated count x duration pairs, as written by toString, for
         * example "3x1500,1x200,0x0".
         */
        public boolean parseStats(String stats) {
            String[] tokens = stats.split(",");
            // A string with the wrong number of pairs is rejected and the arrays are left
            // unchanged.
            if (tokens.length != 3)
                return false;
            try {
                for (int i = 0; i < tokens.length; i++) {
                    String token = tokens[i];
                    int p = token.indexOf('x');
                    // A token with no digits before 'x' is skipped, and its event keeps its
                    // previous values.
                    if (p > 0) {
                        String c = token.substring(0, p);
                        String d = token.substring(p + 1);

                        eventCounts[i] = Integer.parseInt(c);
                        durationTotals[i] = Long.parseLong(d);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            // Always writes all three pairs, so the output matches what parseStats accepts.
            for (int i = 0; i < 3; i++) {
                if (i != 0)
                    buffer.append(',');
                buffer.append(eventCounts[i]);
                buffer.append('x');
                buffer.append(durationTotals[i]);
            }
            return buffer.toString();
        }

        /**
         * The event must be 0, 1 or 2; any other index throws ArrayIndexOutOfBoundsException.
         * Synchronized so concurrent callbacks cannot interleave the update and the save.
         */
        public synchronized void recordEvent(SharedPreferences prefs, int event, long duration) {
            eventCounts[event]++;
            durationTotals[event] += duration;
            saveStats(prefs);
        }

        public int getCount(int event) {
            return eventCounts[event];
        }
    }

    private int getImpressionCount(String networkName) {
        Integer n = impressionCounts.get(networkName);
        return n == null ? 0 : n.intValue();
    }

    @Override
    public void onAdLoaded(AdNetwork network, AdSlot slot) {
        // Callbacks from a network that is no longer current on the slot are ignored, so a late
        // load from a replaced network is not counted.
        if (network == slot.getNetwork()) {
            log("ad impression received from " + network.getName());
            slot.setLastLoadedTime(System.currentTimeMillis());
            // The duration is the time from showNextNetwork creating the view to the ad loading.
            recordEvent(network, 0, System.currentTimeMillis() - slot.getLastShownTime());

            String name = network.getName();
            int impressionCount = getImpressionCount(name);
            // This in-memory count is what createSession compares against the name.max setting.
            impressionCounts.put(name, impressionCount + 1);
        }
    }

    @Override
    public void onAdClicked(AdNetwork network, AdSlot slot) {
        if (network == slot.getNetwork()) {
            log("ad click received from " + network.getName());
            // The duration of a click is measured from the last load on this slot.
            recordEvent(network, 2, System.currentTimeMillis() - slot.getLastLoadedTime());
        }
    }

    private void recordEvent(AdNetwork network, int event, long duration) {
        // Every network reaching here was registered through addNetwork, which created its stats
        // entry.
        NetworkStats stats = statsByNetwork.get(network.getName());
        log("updating ad stats: " + network + ", event=" + event + ",duration=" + duration);
        stats.recordEvent(prefs, event, duration);
    }

    /**
     * Show next network if current one failed.
     */
    @Override
    public void onAdFailed(AdNetwork network, final AdSlot slot, final String event) {
        log("no ad from  " + network.getName() + " because " + event + ", trying next network");
        // The first failure sets the flag, so repeated failures are ignored until showNextNetwork
        // clears it for the next pick.
        if (slot.isShown()) {
            // ignored
        } else if (network != slot.getNetwork()) {
            // ignored
        } else {
            slot.setShown(true);
            // show the next network on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recordEvent(network, 1, System.currentTimeMillis() - slot.getLastShownTime());
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("reason", event);
                    // Each failed network's name is added to the slot's log in the order the
                    // failures happen.
                    slot.getLogs().add(network.getName());
                    showNextNetwork(slot, prefs);
                }

            });
        }

    }

    public void loadInterstitial(Activity activity) {
        this.activity = activity;
        // Records the activity first, so showInterstitial can check it even when loading is
        // skipped here.
        if (!MarketConfig.shouldShowAdsLight(activity))
            return;

        resetInterstitialsIfExpired();
        // A missing max-interstitials setting gives 0, so no interstitial loads until the control
        // file sets one; a non-numeric value throws NumberFormatException.
        int maxInterstitials = Integer.parseInt(prefs.getString("max-interstitials", "0"));
        log("loading interstitial, max=" + maxInterstitials + ", shown=" + interstitialsShown);
        if (interstitialsShown >= maxInterstitials)
            return;

        // The default is 180,000 ms. If the last interstitial was shown 120,000 ms ago, loading is
        // skipped.
        int minIntervalMillis = Integer.parseInt(prefs.getString("min-interstitial-interval", 3 * 60 * 1000 + ""));
        long intervalMillis = System.currentTimeMillis() - lastInterstitialTime;
        log("min interval=" + minIntervalMillis + ", elapsed=" + intervalMillis);
        if (intervalMillis < minIntervalMillis)
            return;

        if (currentInterstitial != null) {
            Status status = currentInterstitial.getStatus();
            log("loading interstitial " + currentInterstitial.getName() + ", status=" + status);
            // A load already in progress or ready is kept, so the order of networks restarts only
            // after a failure or an idle state.
            if (status == Status.LOADING || status == Status.READY) {
                return;
            }
        }

        // Each accepted call restarts from the first configured network.
        pendingInterstitialNetworks.clear();

        if (forcedInterstitialNetwork != null) {
            pendingInterstitialNetworks.add(forcedInterstitialNetwork);
        } else {
            String networkNames = prefs.getString("interstitial-networks", "");
            // An empty setting yields one empty name, which loadNextInterstitial drops as
            // unsupported.
            String[] tokens = networkNames.split(",");
            for (String name : tokens) {
                pendingInterstitialNetworks.add(name);
            }
            log("starting with interstitial networks: " + pendingInterstitialNetworks);
        }

        loadNextInterstitial();
    }

    private void loadNextInterstitial() {
        // Takes the head of the pending list and stops at the first network that initializes
        // without throwing; unknown networks, networks without an id, and networks that throw are
        // removed, and the loop moves on.
        while (true) {

            if (pendingInterstitialNetworks.isEmpty()) {
                log("no more interstitial networks left, giving up.");
                return;
            }

            String networkName = pendingInterstitialNetworks.get(0);

            currentInterstitial = interstitialNetworks.get(networkName);

            String publisherId = null;

            if (currentInterstitial == null) {
                log("interstititial network not supported: " + networkName);
                pendingInterstitialNetworks.remove(networkName);
            } else {
                // Unlike banners, the interstitial id is read straight from the unscoped name.id
                // key, with no fallback.
                publisherId = prefs.getString(networkName + ".id", null);

                if (publisherId == null) {
                    log("no publisher id for interstititial network: " + networkName);
                    currentInterstitial = null;
                    pendingInterstitialNetworks.remove(networkName);
                }

            }

            if (currentInterstitial != null) {

                try {
                    log("load next interstitial from " + currentInterstitial.getName() + ", publisherId=" + publisherId);
                    currentInterstitial.initialize(activity, publisherId);
                    // The network stays at the head of the list until onAdEvent reports its
                    // failure and removes it.
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                    log("exception in " + networkName + ".loadNext, skipping network.");
                    currentInterstitial = null;
                    pendingInterstitialNetworks.remove(networkName);
                }
            }

            if (currentInterstitial != null)
                return;

        }
    }

    /**
     * Needs loadInterstitial to have set the activity first. Does nothing unless the current
     * interstitial reports READY.
     */
    public void showInterstitial() {

        if (!MarketConfig.shouldShowAdsLight(activity))
            return;

        if (currentInterstitial != null) {
            log("showing interstitial from " + currentInterstitial.getName());
            log("status=" + currentInterstitial.getStatus());
            if (currentInterstitial.getStatus() == Status.READY) {
                currentInterstitial.show();
                // The counter and time are stored at once, so the quota and spacing hold after a
                // restart.
                interstitialsShown++;
                lastInterstitialTime = System.currentTimeMillis();
                prefs.edit().putLong("lastInterstitial", lastInterstitialTime)
                        .putInt("interstitialsShown", interstitialsShown).commit();
            }
        }
    }

    @Override
    public void onAdEvent(InterstitialNetworkInterface network, String event) {
        log("interstitial failed: " + event);
        // Events from a network that is no longer current are ignored; otherwise that network is
        // removed and the next one in the list is tried.
        if (currentInterstitial == network) {
            pendingInterstitialNetworks.remove(network.getName());
            currentInterstitial = null;
            loadNextInterstitial();
        }
    }

    /**
     * The interstitial network calls onShown when the ad opens and onDismissed when it closes.
     */
    @Override
    public void onShown() {
        // Needs setListener to have been called first; the scheduler is paused while the
        // interstitial covers the screen.
        listener.pause();
    }

    @Override
    public void onDismissed() {
        // Resumes the scheduler paused in onShown.
        listener.resume();
    }
}
