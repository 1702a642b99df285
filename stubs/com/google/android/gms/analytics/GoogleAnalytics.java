/* Stand-in for Google Analytics: one instance a process, making trackers from XML resources. */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

  private static GoogleAnalytics instance;

  private final Context context;

  private GoogleAnalytics(Context context) {
    this.context = context;
  }

  public static synchronized GoogleAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleAnalytics(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Makes a tracker from an XML resource that holds <string name="ga_trackingId">.
   */
  public Tracker newTracker(int configResId) {
    String trackingId = null;
    final XmlResourceParser parser = context.getResources().getXml(configResId);
    try {
      // Only ga_trackingId is read. Other settings the library's tracker XML supports, such as
      // ga_sessionTimeout, are skipped here.
      while (parser.next() != XmlPullParser.END_DOCUMENT) {
        if (parser.getEventType() == XmlPullParser.START_TAG
            && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
          trackingId = parser.nextText().trim();
        }
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Unreadable tracker configuration", e);
    } finally {
      parser.close();
    }
    return new Tracker(trackingId);
  }
}
