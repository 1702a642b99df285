/* Stand-in for the Crashlytics crash reporting kit: nothing is reported from here. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

  @Override
  public String toString() {
    return "Crashlytics";
  }
}
