// Stand-in for the Amazon Mobile Ads SDK: the targeting options sent with a banner request.
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

public class AdTargetingOptions {

    private final Map<String, String> advancedOptions = new HashMap<>();

    public AdTargetingOptions() {
    }

    public AdTargetingOptions setAdvancedOption(String key, String value) {
        advancedOptions.put(key, value);
        return this;
    }
}
