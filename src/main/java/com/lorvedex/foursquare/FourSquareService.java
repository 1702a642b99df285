/*
 * Declares the venue search call: the point, query text and intent become query parameters, and
 * results arrive asynchronously through the callback.
 */
package com.lorvedex.foursquare;

import com.lorvedex.foursquare.models.Venue;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FourSquareService {

  @GET("/venues/search")
  void searchVenues(
      @Query("ll") String searchPoint,
      @Query("query") String searchQuery,
      @Query("intent") String intent,
      Callback<List<Venue>> callback);
}
