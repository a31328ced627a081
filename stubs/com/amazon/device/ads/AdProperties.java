// Stand-in for the Amazon Mobile Ads SDK: the properties of a loaded ad. The stand-in SDK loads
// none, so nothing creates one.
package com.amazon.device.ads;

public interface AdProperties {
}
