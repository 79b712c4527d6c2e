package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Defines a requested website.
 */
public class RequestedWebsite {

  //=============================
  // Attributes
  //=============================

  /** The host. */
  @SerializedName("host")
  protected String mHost;

  //=============================
  // Constructor
  //=============================

  /**
   * Constructor.
   *
   * @param host The host.
   */
  public RequestedWebsite(String host) {
    mHost = host;
  }

  //=============================
  // Static methods
  //=============================

  /**
   * Creates a requested website from a JSON string.
   *
   * @param json The JSON string.
   * @return The requested website.
   */
  public static RequestedWebsite fromJson(String json) {
    // Gson fills mHost from the "host" key and leaves it null when the key is absent.
    return new Gson().fromJson(json, RequestedWebsite.class);
  }

  /**
   * Loads a list of requested websites from a JSON string.
   *
   * @param json The JSON string.
   * @return The list of websites.
   */
  public static List<RequestedWebsite> loadListFromJson(String json) {
    // The TypeToken keeps the generic element type, so Gson builds RequestedWebsite entries rather
    // than maps.
    return new Gson().fromJson(json, new TypeToken<List<RequestedWebsite>>() {}.getType());
  }

  /**
   * Creates a JSON string from a list of requested websites.
   *
   * @param list The list.
   * @return The JSON string.
   */
  public static String saveListToJson(List<RequestedWebsite> list) {
    return new Gson().toJson(list);
  }

  /**
   * Creates a JSON string from a requested website.
   *
   * @param website The website.
   * @return The JSON string.
   */
  public static String toJson(RequestedWebsite website) {
    return new Gson().toJson(website);
  }

  //=============================
  // Methods
  //=============================

  @Override
  public boolean equals(Object obj) {
    boolean result = false;

    if (obj != null) {
      RequestedWebsite other;
      try {
        // Any other type makes this cast throw, and that is answered with false instead of an
        // exception.
        other = (RequestedWebsite)obj;
      }catch (ClassCastException e) {
        return result;
      }

      // Equality rests on the host only; when either host is null the result is false, even for
      // the same instance.
      if (other.mHost != null && mHost != null) {
        result = mHost.equals(other.mHost);
      }
    }

    return result;
  }

  //=============================
  // Getters / Setters
  //=============================

  /**
   * Gets the host.
   *
   * @return The host.
   */
  public String getHost() {
    return mHost;
  }
}
