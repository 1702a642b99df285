/* Stand-in for Amazon Mobile Ads' AdTargetingOptions: no targeting is used here. */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
