/* Stand-in for Amazon Mobile Ads' AdSize: a banner's size in dp. */
package com.amazon.device.ads;

public class AdSize {

  public static final AdSize SIZE_320x50 = new AdSize(320, 50);

  final int width;
  final int height;

  AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
