/* Stand-in for Amazon Mobile Ads' AdProperties: a served ad's properties, none here. */
package com.amazon.device.ads;

public class AdProperties {
}
