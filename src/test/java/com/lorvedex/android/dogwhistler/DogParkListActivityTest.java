/*
 * Tests the dog park list against a FoursquareServer started for each test. The server's endpoint
 * is published through RestClient's system property before any activity is built. Each test sets
 * permission and location through Robolectric shadows, builds DogParkListActivity, then drives it.
 * pullToRefresh and waitWhileRefreshing cover what Robolectric does not run on its own.
 */
package com.lorvedex.android.dogwhistler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvedex.foursquare.RestClient;
import com.lorvedex.foursquare.models.Venue;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import foursquare.FoursquareServer;

@RunWith(RobolectricTestRunner.class)
public class DogParkListActivityTest {

  private FoursquareServer server;

  @Before
  public void startServer() throws Exception {
    server = new FoursquareServer();
    System.setProperty(RestClient.ENDPOINT_PROPERTY, server.getEndpoint());
  }

  @After
  public void stopServer() {
    // Cleared so no later test reads the endpoint of a stopped server.
    System.clearProperty(RestClient.ENDPOINT_PROPERTY);
    server.stop();
  }

  /** Sets the device's last known location. */
  private static void setDeviceLocation(double latitude, double longitude) {
    final Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    // Stamped with the current time. Only the GPS provider's last known location is set.
    location.setTime(System.currentTimeMillis());
    final LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
  }

  /** Idles the main looper until the search has ended, for five seconds at most. */
  private static void waitWhileRefreshing(SwipeRefreshLayout swipeContainer) throws InterruptedException {
    final long end = System.currentTimeMillis() + 5000;
    // A do-while loop, so the looper is idled at least once even if the refreshing flag is not up
    // yet. It returns after five seconds even if the flag never clears.
    do {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    } while (swipeContainer.isRefreshing() && System.currentTimeMillis() < end);
  }

  /**
   * Calls the listener that a finished pull-to-refresh gesture calls; the gesture itself ends in an
   * animation that Robolectric does not draw.
   */
  private static void pullToRefresh(SwipeRefreshLayout swipeContainer) throws Exception {
    // Reads the support library's private mListener field. If that field is renamed,
    // getDeclaredField throws NoSuchFieldException.
    final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    // Raised first, as the gesture would, so the wait that follows sees a search in progress until
    // the screen clears it.
    swipeContainer.setRefreshing(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeContainer)).onRefresh();
  }

  /** Taps the dialog's OK; the dialog hands the click on through the main looper. */
  private static void clickOk(AlertDialog dialog) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String rowText(ListView list, int position, int viewId) {
    // getView with a null convert view builds a new row, so the row need not be on screen.
    return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
  }

  @Test
  public void listsNearbyDogParksNearestFirstAndRefreshReplacesThem() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    setDeviceLocation(40.7410, -73.9897);
    final DogParkListActivity activity = Robolectric.buildActivity(DogParkListActivity.class).setup().get();
    final ListView list = (ListView) activity.findViewById(R.id.listView);
    final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);
    // Building the activity starts the search, so the list is read only after the search ends.
    waitWhileRefreshing(swipeContainer);

    // Three parks, nearest first. The first row shows its distance in miles to one decimal,
    // "1.1mi".
    assertEquals(3, list.getAdapter().getCount());
    assertEquals("Tompkins Square Dog Run", rowText(list, 0, R.id.venue_name));
    assertEquals("E 7th St & Ave A", rowText(list, 0, R.id.venue_address));
    assertEquals("1.1mi", rowText(list, 0, R.id.venue_distance));
    assertEquals("Hoboken Dog Park", rowText(list, 1, R.id.venue_name));
    assertEquals("Riverside Dog Park", rowText(list, 2, R.id.venue_name));

    list.performItemClick(null, 0, 0);
    // Robolectric records the view intent instead of starting it.
    final Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    // The URL carries latitude and longitude with six decimals after ll, and the URL-encoded name
    // after q. For example, "Tompkins Square Dog Run" becomes Tompkins%20Square%20Dog%20Run.
    assertEquals("http://maps.google.com/?ll=40.726500,-73.981500&q=Tompkins%20Square%20Dog%20Run",
        intent.getData().toString());

    setDeviceLocation(37.7750, -122.4900);
    // A new location followed by a refresh must replace the three rows with the one park found
    // there, not add to them.
    pullToRefresh(swipeContainer);
    waitWhileRefreshing(swipeContainer);
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Golden Gate Park Dog Training Area", rowText(list, 0, R.id.venue_name));

    // A venue whose address list is empty must show "" in its address view rather than fail.
    final Venue noAddress = new Venue();
    noAddress.name = "Pier Dog Run";
    noAddress.location = new com.lorvedex.foursquare.models.Location();
    noAddress.location.address = new ArrayList<String>();
    ((VenueArrayAdapter) list.getAdapter()).add(noAddress);
    assertEquals("", rowText(list, 1, R.id.venue_address));
  }

  @Test
  public void withoutALocationTheErrorDialogClosesTheScreen() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // Permission is granted, but this test sets no location, so the screen cannot get one.
    final DogParkListActivity activity = Robolectric.buildActivity(DogParkListActivity.class).setup().get();

    final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Unable to capture location, please try again later", shadowOf(dialog).getMessage().toString());
    clickOk(dialog);
    // Tapping OK on the error dialog must finish the activity.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aDeniedPermissionWithARationaleDueIsAskedForAgain() {
    // No permission is granted, so creating the screen requests fine location with REQUEST_CODE.
    final DogParkListActivity activity = Robolectric.buildActivity(DogParkListActivity.class).setup().get();
    final ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
    assertEquals(DogParkListActivity.REQUEST_CODE, first.requestCode);
    assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, first.requestedPermissions);

    // Makes the screen see that a rationale is due before the denial arrives.
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
        Manifest.permission.ACCESS_FINE_LOCATION, true);
    activity.onRequestPermissionsResult(DogParkListActivity.REQUEST_CODE, first.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Access to Location must be enabled"));
    clickOk(dialog);

    final ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
    // A new request object, rather than the first one, shows that OK asked again, using the same
    // code.
    assertNotSame(first, again);
    assertEquals(DogParkListActivity.REQUEST_CODE, again.requestCode);
  }
}
