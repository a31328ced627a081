package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * this object represents one ad slot
 *
 * <p>A slot holds the activity, the container view, the format and the ad networks tried for it.
 */
public class AdSlot {

	/** the activity showing this slot */
	private final WeakReference<Activity> activityRef;

	/** the ad-holding parent view */
	private final ViewGroup container;

	/** the format of this slot */
	private final AdFormat format;

	/** the preferences used for this slot  */
	private final SharedPreferences preferences;

	/** the zone this slot is shown in */
	private final String zone;

	/** the list of ad networks tried for this slot */
	private final List<AdNetwork> networks;

	/** the weights of the networks tried for this slot */
	private final List<Integer> networkWeights;

	/** the current priority of the slot */
	private int priority;

	/** the last loaded time */
	private long lastLoadedTime;

	/** the last shown time */
	private long lastShownTime;

	/** the network of this slot */
	private AdNetwork network;

	/** the ad view of this slot */
	private View view;

	/** slot has the ad shown to the user*/
	private boolean shown;

	/**
	 * the creation time of this slot
	 */
	private final long createdTime;

	/**
	 *  log messages collected for this slot
	 */
	private final List<String> logs;

	/**
	 * Creates a slot.
	 */
	public AdSlot(Activity activity,
					 ViewGroup container,
					 AdFormat format,
					 SharedPreferences preferences,
					 String zone,
					 List<AdNetwork> networks,
					 List<Integer> networkWeights,
					 int priority) {

		// A weak reference, so the slot does not keep a finished activity alive; getActivity can
		// then return null.
		this.activityRef = new WeakReference<>(activity);
		this.container = container;
		this.format = format;
		this.preferences = preferences;
		this.zone = zone;
		// The lists are kept as given, not copied, so later changes by the caller are visible
		// through the getters.
		this.networks = networks;
		this.networkWeights = networkWeights;
		this.priority = priority;

		this.logs = new ArrayList<String>();

		// Creation time is stamped from the wall clock in milliseconds when the slot is built.
		this.createdTime = System.currentTimeMillis();
	}

	/**
	 * Returns null once the activity has been collected, and callers must check for it, as
	 * AmazonBannerNetwork.createView does.
	 */
	public Activity getActivity() {
		return activityRef.get();
	}

	public ViewGroup getContainer() {
		return container;
	}

	public AdFormat getFormat() { return format; }

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public List<AdNetwork> getNetworks() {
		return networks;
	}

	public List<Integer> getNetworkWeights() {
		return networkWeights;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public List<String> getLogs() {
		return logs;
	}

	public void setLastLoadedTime(long lastLoadedTime) {
		this.lastLoadedTime = lastLoadedTime;
	}

	public long getLastLoadedTime() {
		return lastLoadedTime;
	}

	public void setLastShownTime(long lastShownTime) {
		this.lastShownTime = lastShownTime;
	}

	public long getLastShownTime() { return this.lastShownTime; }

	public AdNetwork getNetwork() { return network; }

	public void setNetwork(AdNetwork network) { this.network = network; }

	public View getView() { return view; }

	public void setView(View view) { this.view = view; }

	public boolean isShown() { return shown; }

	public void setShown(boolean shown) { this.shown = shown; }
}
