/* Stand-in for Fabric: the first call of with() keeps its kits and logs them; later calls keep those. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

  private static Fabric instance;

  private final Kit[] kits;

  private Fabric(Kit[] kits) {
    this.kits = kits;
  }

  public static synchronized Fabric with(Context context, Kit... kits) {
    if (instance == null) {
      instance = new Fabric(kits);
      Log.i("Fabric", "Initialized with kits " + Arrays.toString(kits));
    }
    return instance;
  }
}
