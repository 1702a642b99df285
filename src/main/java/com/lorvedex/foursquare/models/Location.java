/*
 * Holds a venue's location as decoded from JSON, each field bound to the named key.
 */
package com.lorvedex.foursquare.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Location {

  @SerializedName("formattedAddress")
  public List<String> address;

  @SerializedName("distance")
  public int distance;

  @SerializedName("lat")
  public double latitude;

  @SerializedName("lng")
  public double longitude;
}
