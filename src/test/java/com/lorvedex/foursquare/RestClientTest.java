/*
 * Tests RestClient against a local HttpServer on a free loopback port, reached by pointing the
 * client's endpoint system property at it. The handler decodes every query parameter into a sorted
 * map and answers with a fixed Foursquare-style envelope. The test then checks the exact parameter
 * set sent and the venues the callback receives.
 */
package com.lorvedex.foursquare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvedex.foursquare.models.Venue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

  /**
   * Holds two venues inside the meta/response envelope that the client must unwrap. The first
   * venue has a two-line formatted address. The second is used to check a negative longitude.
   */
  private static final String ENVELOPE = "{\"meta\":{\"code\":200},\"response\":{\"venues\":["
      + "{\"id\":\"a\",\"name\":\"Bark Park\",\"location\":{\"formattedAddress\":[\"1 Main St\",\"Town\"],"
      + "\"distance\":120,\"lat\":40.5,\"lng\":-73.25}},"
      + "{\"id\":\"b\",\"name\":\"Dog Run\",\"location\":{\"formattedAddress\":[\"2 Elm St\"],"
      + "\"distance\":80,\"lat\":40.6,\"lng\":-73.3}}]}}";

  @Test
  public void everyCallCarriesTheClientParametersAndTheEnvelopeBecomesVenues() throws Exception {
    // A TreeMap sorts its keys, so its toString gives a fixed order whatever order the client
    // sends the parameters in.
    final TreeMap<String, String> query = new TreeMap<String, String>();
    // Port 0 lets the OS choose a free port, and a backlog of 0 takes the system default.
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/v2/venues/search", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
          // Splits at the first "=" only, so a value containing "=" stays whole. Values are
          // URL-decoded, for example dog%20parks or dog+parks becomes "dog parks". Names are
          // stored as sent.
          final String[] nameValue = pair.split("=", 2);
          query.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        final byte[] body = ENVELOPE.getBytes(StandardCharsets.UTF_8);
        // The exact body length is declared before the body is written. The exchange is then
        // closed to finish the response.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
      }
    });
    server.start();
    // A system property lasts for the whole JVM, so it is cleared in the finally block to keep
    // later tests from inheriting this endpoint.
    System.setProperty(RestClient.ENDPOINT_PROPERTY,
        "http://127.0.0.1:" + server.getAddress().getPort() + "/v2");
    // Holds either the venue list or the RetrofitError, whichever callback fires first.
    final AtomicReference<Object> result = new AtomicReference<Object>();
    try {
      new RestClient().getFourSquareService().searchVenues("40.500000,-73.250000", "dog parks", "browse",
          new Callback<List<Venue>>() {
            @Override
            public void success(List<Venue> venues, Response response) {
              result.set(venues);
            }

            @Override
            public void failure(RetrofitError error) {
              result.set(error);
            }
          });
      // Idles the main looper every 20 ms, for at most 5 s, so that a callback posted to it can
      // run.
      final long end = System.currentTimeMillis() + 5000;
      while (result.get() == null && System.currentTimeMillis() < end) {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
      }
    } finally {
      System.clearProperty(RestClient.ENDPOINT_PROPERTY);
      server.stop(0);
    }

    // Seven parameters are expected. radius=25000, v=20150923 and both client credentials are
    // added by the client itself, not passed in by this call.
    assertEquals("{client_id=" + RestClient.FOURSQUARE_CLIENT_ID
        + ", client_secret=" + RestClient.FOURSQUARE_CLIENT_SECRET
        + ", intent=browse, ll=40.500000,-73.250000, query=dog parks, radius=25000, v=20150923}",
        query.toString());
    // If the failure callback fired, this cast throws ClassCastException. If neither callback
    // fired before the timeout, result is null and venues.size() throws NullPointerException.
    @SuppressWarnings("unchecked")
    final List<Venue> venues = (List<Venue>) result.get();
    assertEquals(2, venues.size());
    assertEquals("Bark Park", venues.get(0).name);
    // The envelope's formattedAddress array is expected in location.address, and lng in
    // location.longitude, compared exactly with a delta of 0.
    assertEquals(Arrays.asList("1 Main St", "Town"), venues.get(0).location.address);
    assertEquals(120, venues.get(0).location.distance);
    assertEquals(-73.3, venues.get(1).location.longitude, 0);
  }
}
