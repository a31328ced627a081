/*
 * Contract for an interstitial ad network: initialize with an activity and a code, query its
 * Status, show the ad, and report events, showing and dismissal through Listener.
 */
package org.fenrenex.android.ad;

import android.app.Activity;

public interface InterstitialNetworkInterface {
	
	String getName();
	
	void initialize(Activity activity, String code);

	Status getStatus();

	void show();
	
	void setListener(Listener listener);
	
	enum Status {
		IDLE,
		LOADING,
		NO_FILL,
		FAILURE,
		READY
	}
	
	interface Listener {

		void onAdEvent(InterstitialNetworkInterface source, String eventId);
		
		void onShown();

		void onDismissed();

	}

}
