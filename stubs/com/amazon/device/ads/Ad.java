/* Stand-in for Amazon Mobile Ads' Ad: what an AdListener hears about. */
package com.amazon.device.ads;

public interface Ad {
}
