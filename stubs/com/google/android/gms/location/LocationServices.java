/*
 * Stand-in for Google Play services' LocationServices: the fused provider answers with the newest
 * last known location of the device's LocationManager providers, or null when none has one.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

  public static final Api API = new Api();

  public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
    @Override
    public Location getLastLocation(GoogleApiClient client) {
      final LocationManager manager =
          (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
      Location newest = null;
      for (String provider : manager.getAllProviders()) {
        final Location location = manager.getLastKnownLocation(provider);
        if (location != null && (newest == null || location.getTime() > newest.getTime())) {
          newest = location;
        }
      }
      return newest;
    }
  };
}
