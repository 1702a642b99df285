/*
 * Lists dog parks near the device, nearest first, from a Foursquare venue search. onCreate builds
 * and connects a location client and wires up the list and pull-to-refresh; once connected,
 * onConnected shows the refresh indicator and either asks for fine location permission or loads
 * venues at once. refreshVenues reads the last known location, searches asynchronously and
 * replaces the adapter contents with the sorted results. A granted permission result also calls
 * refreshVenues, and tapping a row opens the venue on a maps web page.
 */
package com.lorvedex.android.dogwhistler;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.lorvedex.foursquare.FourSquareService;
import com.lorvedex.foursquare.RestClient;
import com.lorvedex.foursquare.models.Venue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity that provides a list of dog parks near the device's last known location.
 */

public class DogParkListActivity extends Activity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Links the permission requests in onConnected and in the rationale dialog to the check in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 10014;

    private GoogleApiClient googleApiClient;
    private VenueArrayAdapter venueArrayAdapter;
    private ListView listView;
    private SwipeRefreshLayout swipeContainer;

    public DogParkListActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dogpark);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Connecting is asynchronous; the first venue load waits for onConnected instead of
        // happening here.
        googleApiClient.connect();
        venueArrayAdapter = new VenueArrayAdapter(this);
        venueArrayAdapter.sort(new Comparator<Venue>() {
            @Override
            public int compare(Venue lhs, Venue rhs) {
                return 0;
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(venueArrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Coordinates are formatted with Locale.ENGLISH so the decimal separator is always
                // a dot; latitude 40.5 and longitude -73.9 give "40.500000,-73.900000".
                Venue venue = venueArrayAdapter.getItem(position);
                String geoUri = String.format(Locale.ENGLISH, "%f,%f", venue.location.latitude, venue.location.longitude);
                String urlPattern = "geo:%s?q=";
                String venueUrl = String.format(Locale.ENGLISH, urlPattern, geoUri) + Uri.encode(venue.name);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(venueUrl));

                String webUrlPattern = "http://maps.google.com/?ll=%s&q=";
                String webUrl = String.format(Locale.ENGLISH, webUrlPattern, geoUri) + Uri.encode(venue.name);

                // This web URL intent, with the coordinates in ll and the URI-encoded venue name
                // in q, is the one started.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                startActivity(intent);

            }
        });

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Pulling down repeats the same search from the current last known location.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVenues();
            }
        });
    }

    /**
     * A new RestClient is built on each call. The location stays null when neither location
     * permission is held or the fused provider has no cached fix.
     */
    void refreshVenues() {
        RestClient restClient = new RestClient();
        FourSquareService service = restClient.getFourSquareService();
        Location myLocation = null;
        if (isLocationPermissionsGranted()) {

            myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }

        // Without a location the indicator is stopped, and the dialog's OK button finishes the
        // activity.
        if (myLocation == null) {
            swipeContainer.setRefreshing(false);
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Unable to capture location, please try again later")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            // Six decimals in English locale, such as "40.500000,-73.900000", form the location
            // parameter of the search.
            String location = String.format(Locale.ENGLISH, "%1.6f,%1.6f", myLocation.getLatitude(), myLocation.getLongitude());
            service.searchVenues(location, "dog parks", "browse", new Callback<List<Venue>>() {
                @Override
                public void success(List<Venue> venues, Response response) {
                    Collections.sort(venues, new Comparator<Venue>() {
                        @Override
                        public int compare(Venue lhs, Venue rhs) {
                            // Ascending by distance, so the nearest park is listed first.
                            return lhs.location.distance - rhs.location.distance;
                        }
                    });
                    // The indicator is stopped on both success and failure; on failure the
                    // previous list stays as it was.
                    swipeContainer.setRefreshing(false);
                    // Clearing before addAll replaces the old results instead of appending to
                    // them.
                    venueArrayAdapter.clear();
                    venueArrayAdapter.addAll(venues);
                    venueArrayAdapter.notifyDataSetChanged();
                }

                @Override
                public void failure(RetrofitError error) {
                    swipeContainer.setRefreshing(false);
                }
            });
        }
    }

    private boolean isLocationPermissionsGranted() {
        // Either coarse or fine permission is enough to read the last location.
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        return;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Let's make a call to foursquare.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        // Only fine location is requested; the answer arrives in onRequestPermissionsResult.
        if (!isLocationPermissionsGranted()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE);
        } else {
            refreshVenues();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the connect call made in onCreate.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Only the first result is checked because a single permission is requested. When it
            // is denied and a rationale should be shown, a dialog explains and its OK button asks
            // again; Cancel, or a denial without rationale, does nothing further.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshVenues();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setMessage("Access to Location must be enabled in order to search for the closest dok parks.  Is this OK?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(DogParkListActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        REQUEST_CODE);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();
            }
        }
    }
}
