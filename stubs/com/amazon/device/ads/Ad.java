// Stand-in for the Amazon Mobile Ads SDK: an ad object (a banner layout or an interstitial).
package com.amazon.device.ads;

public interface Ad {
}
