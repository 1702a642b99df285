/*
 * Runs the app end to end in Robolectric against a local FoursquareServer and prints the text of
 * each screen it reaches. The server endpoint, the location permission and the last known location
 * are all set before any activity is built. open builds an activity from an intent and prints its
 * name, and print walks a view tree.
 */
package com.lorvedex.android.dogwhistler;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvedex.foursquare.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import foursquare.FoursquareServer;

/**
 * Starts the app in its host, Robolectric, and prints what its screens show; not a test (README):
 * the Foursquare stand-in serves the parks, the device is given a location (-Dlocation=LAT,LNG),
 * the manifest's launcher opens, then its dog parks button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    final FoursquareServer server = new FoursquareServer();
    System.setProperty(RestClient.ENDPOINT_PROPERTY, server.getEndpoint());
    final Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // For example, -Dlocation=37.7750,-122.4900 splits into two parts. A value without a comma
    // leaves one part, and latLng[1] then throws.
    final String[] latLng = System.getProperty("location", "40.7410,-73.9897").split(",");
    final Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(Double.parseDouble(latLng[0]));
    location.setLongitude(Double.parseDouble(latLng[1]));
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

    final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    final Activity launcher = open(launch);
    print(launcher.getWindow().getDecorView());
    System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

    // Robolectric records the started intent instead of launching it, and getNextStartedActivity
    // hands that intent to open.
    launcher.findViewById(R.id.parksButton).performClick();
    final Activity parks = open(shadowOf(launcher).getNextStartedActivity());
    final AdapterView<?> list = (AdapterView<?>) parks.findViewById(R.id.listView);
    // Waits up to 250 rounds of 20 ms, five seconds in all, until the adapter has rows. The sleep
    // gives the request time to finish, and idle runs what it posted to the main looper. If the
    // limit is reached, the empty list is printed.
    for (int wait = 0; wait < 250 && list.getCount() == 0; wait++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    print(parks.getWindow().getDecorView());
    server.stop();
  }

  private static Activity open(Intent intent) throws ClassNotFoundException {
    final Activity activity = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    // getShortClassName drops the package prefix, so the launcher prints as "== .WhistleActivity".
    // The line comes after setup, so it appears below anything printed while the activity was
    // created.
    System.out.println("== " + intent.getComponent().getShortClassName());
    return activity;
  }

  /** Prints the texts of the view and its children, an adapter's rows included. */
  private static void print(View view) {
    // This case comes first, so buttons, which are TextViews, print their labels.
    if (view instanceof TextView) {
      System.out.println(((TextView) view).getText());
    } else if (view instanceof AdapterView) {
      // getView with a null convert view builds every row the adapter holds. This case precedes
      // the ViewGroup one because an AdapterView's own children are only its laid-out rows.
      final AdapterView<?> list = (AdapterView<?>) view;
      for (int i = 0; i < list.getCount(); i++) {
        print(list.getAdapter().getView(i, null, list));
      }
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
