/*
 * Venue record decoded from JSON by the keys named on each field.
 */
package com.lorvedex.foursquare.models;

import com.google.gson.annotations.SerializedName;

public class Venue {

  @SerializedName("name")
  public String name;

  @SerializedName("id")
  private String id;

  @SerializedName("location")
  public Location location;
}
