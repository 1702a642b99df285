/*
 * Stand-in for Amazon Mobile Ads' AdLayout, a banner View. A loaded banner is blank; a click on it
 * reports onAdExpanded, the next one onAdCollapsed.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdLayout extends View implements Ad {

  private final AdSize size;
  private AdListener listener;
  private boolean loaded;
  private boolean expanded;

  public AdLayout(Activity activity, AdSize size) {
    super(activity);
    this.size = size;
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!loaded || listener == null) {
          return;
        }
        expanded = !expanded;
        final boolean nowExpanded = expanded;
        final AdListener heard = listener;
        AdLoader.post(new Runnable() {
          @Override
          public void run() {
            if (nowExpanded) {
              heard.onAdExpanded(AdLayout.this);
            } else {
              heard.onAdCollapsed(AdLayout.this);
            }
          }
        });
      }
    });
  }

  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  /**
   * The targeting options are ignored and nothing is fetched: the result reflects only whether the
   * device reports a connected network, unlike the real SDK, which requests an ad from Amazon's ad
   * service.
   */
  public boolean loadAd(AdTargetingOptions options) {
    expanded = false;
    loaded = AdLoader.load(getContext(), this, listener);
    setBackgroundColor(loaded ? Color.LTGRAY : Color.TRANSPARENT);
    return loaded;
  }

  public void destroy() {
    loaded = false;
    listener = null;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final float density = getResources().getDisplayMetrics().density;
    setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
        resolveSize((int) (size.height * density), heightMeasureSpec));
  }
}
