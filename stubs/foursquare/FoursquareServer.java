/*
 * Stand-in for the Foursquare venues API, which can't be reached here: a small HTTP server on
 * loopback answering GET /v2/venues/search from a JSON data file (venues.json beside this file,
 * or the file that the system property foursquare.venues names). Venues within `radius` metres of
 * `ll` whose name or category holds each word of `query` come back in Foursquare's envelope, each
 * with its distance in metres from ll.
 */
package foursquare;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FoursquareServer implements HttpHandler {

  private static final double EARTH_RADIUS_METRES = 6371000;

  private final JsonArray venues;
  private final HttpServer server;

  /** Starts the server on a free loopback port. */
  public FoursquareServer() throws IOException {
    final String file = System.getProperty("foursquare.venues");
    try (Reader reader = file != null
        ? Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)
        : new InputStreamReader(FoursquareServer.class.getResourceAsStream("venues.json"), StandardCharsets.UTF_8)) {
      venues = JsonParser.parseReader(reader).getAsJsonArray();
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/v2/venues/search", this);
    server.start();
  }

  /** The endpoint to give RestClient, such as http://127.0.0.1:PORT/v2. */
  public String getEndpoint() {
    return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/v2";
  }

  public void stop() {
    server.stop(0);
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
    final JsonObject body = new JsonObject();
    final JsonObject meta = new JsonObject();
    body.add("meta", meta);
    final JsonObject response = new JsonObject();
    body.add("response", response);
    int code = 200;
    // Only the presence of client_id, client_secret and v is checked. Their values are never
    // validated, unlike Foursquare, which rejects unknown credentials.
    if (!query.containsKey("client_id") || !query.containsKey("client_secret") || !query.containsKey("v")) {
      code = 400;
      meta.addProperty("errorType", "invalid_auth");
      meta.addProperty("errorDetail", "Missing access credentials or version.");
    } else {
      response.add("venues", search(query));
    }
    meta.addProperty("code", code);
    final byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private JsonArray search(Map<String, String> query) {
    final String[] ll = query.get("ll").split(",");
    final double lat = Double.parseDouble(ll[0]);
    final double lng = Double.parseDouble(ll[1]);
    final double radius = query.containsKey("radius") ? Double.parseDouble(query.get("radius")) : 100000;
    // The intent parameter is never read, so browse and checkin searches behave alike, unlike
    // Foursquare, where intent changes how ll and radius are applied.
    final String[] words = query.containsKey("query") ? normalize(query.get("query")).split(" ") : new String[0];

    final JsonArray found = new JsonArray();
    for (JsonElement element : venues) {
      final JsonObject venue = element.getAsJsonObject();
      final double venueLat = venue.get("lat").getAsDouble();
      final double venueLng = venue.get("lng").getAsDouble();
      final long distance = Math.round(distance(lat, lng, venueLat, venueLng));
      final String text = normalize(venue.get("name").getAsString() + " " + venue.get("category").getAsString());
      boolean matches = distance <= radius;
      for (String word : words) {
        matches &= word.isEmpty() || (" " + text + " ").contains(" " + word + " ");
      }
      if (matches) {
        final JsonObject location = new JsonObject();
        location.add("formattedAddress", venue.get("formattedAddress"));
        location.addProperty("distance", distance);
        location.addProperty("lat", venueLat);
        location.addProperty("lng", venueLng);
        // Each result carries only id, name and location. Foursquare venues also carry fields such
        // as categories, which this stub uses only for matching.
        final JsonObject result = new JsonObject();
        result.addProperty("id", venue.get("id").getAsString());
        result.addProperty("name", venue.get("name").getAsString());
        result.add("location", location);
        found.add(result);
      }
    }
    return found;
  }

  /** Lower case, one word each, with a plural s dropped: "Dog Parks" becomes "dog park". */
  private static String normalize(String text) {
    final StringBuilder result = new StringBuilder();
    for (String word : text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
      if (word.isEmpty()) {
        continue;
      }
      if (word.length() > 1 && word.endsWith("s")) {
        word = word.substring(0, word.length() - 1);
      }
      result.append(result.length() > 0 ? " " : "").append(word);
    }
    return result.toString();
  }

  /** Great-circle distance in metres (haversine). */
  static double distance(double lat1, double lng1, double lat2, double lng2) {
    final double dLat = Math.toRadians(lat2 - lat1);
    final double dLng = Math.toRadians(lng2 - lng1);
    final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
  }

  private static Map<String, String> parseQuery(String rawQuery) throws IOException {
    final Map<String, String> query = new HashMap<String, String>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        final int equals = pair.indexOf('=');
        final String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
        query.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
      }
    }
    return query;
  }
}
