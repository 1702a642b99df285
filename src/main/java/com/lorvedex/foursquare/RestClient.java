/*
 * Sets up the remote venue API client: responses are decoded by a Gson instance carrying
 * PayloadTypeAdapterFactory, the interceptor adds credential, version and radius query parameters
 * to every request, and the endpoint comes from a system property. The FourSquareService is built
 * once in the constructor and handed out by getFourSquareService.
 */
package com.lorvedex.foursquare;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RestClient {

  public static final String FOURSQUARE_CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
  public static final String FOURSQUARE_CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";
  /**
   * Numbers are kept as strings because the interceptor adds query parameters as text.
   */
  public static final String FOURSQUARE_API_VERSION = String.valueOf(20150923);
  public static final String FOURSQUARE_SEARCH_RADIUS = String.valueOf(25000);

  private FourSquareService fourSquareService;

  private static final String BASE_URL = "https://api.foursquare.com/v2";

  /**
   * System property that points the client at another endpoint; BASE_URL when unset.
   */
  public static final String ENDPOINT_PROPERTY = "foursquare.endpoint";

  public RestClient() {
    final Gson gson = new GsonBuilder()
        .registerTypeAdapterFactory(new PayloadTypeAdapterFactory())
        .create();

    // Runs on each request, so these parameters need not appear in the service method signatures.
    final RequestInterceptor requestInterceptor = new RequestInterceptor() {
      @Override
      public void intercept(RequestFacade request) {
        request.addQueryParam("client_id", FOURSQUARE_CLIENT_ID);
        request.addQueryParam("client_secret", FOURSQUARE_CLIENT_SECRET);
        request.addQueryParam("v", FOURSQUARE_API_VERSION);
        request.addQueryParam("radius", FOURSQUARE_SEARCH_RADIUS);
      }
    };

    final RestAdapter restAdapter = new RestAdapter.Builder()
        .setLogLevel(RestAdapter.LogLevel.FULL)
        .setEndpoint(System.getProperty(ENDPOINT_PROPERTY, BASE_URL))
        .setConverter(new GsonConverter(gson))
        .setRequestInterceptor(requestInterceptor)
        .build();

    this.fourSquareService = restAdapter.create(FourSquareService.class);
  }

  public FourSquareService getFourSquareService() {
    return fourSquareService;
  }
}
