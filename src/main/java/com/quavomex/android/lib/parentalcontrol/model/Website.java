package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Defines a website.
 */
public class Website {

  //=============================
  // Attributes
  //=============================

  /** The host. */
  @SerializedName("host")
  protected String mHost;

  /** <code>true</code> if the website is allowed; <code>false</code> otherwise. */
  @SerializedName("allowed")
  protected boolean mIsAllowed;

  //=============================
  // Constructor
  //=============================

  /**
   * Constructor.
   *
   * @param host      The host.
   * @param isAllowed <code>true</code> if the website is allowed; <code>false</code> otherwise.
   */
  public Website(String host, boolean isAllowed) {
    mHost = host;
    mIsAllowed = isAllowed;
  }

  //=============================
  // Static methods
  //=============================

  /**
   * Creates a website from a JSON string.
   *
   * @param json The JSON string.
   * @return The website.
   */
  public static Website fromJson(String json) {
    // Gson fills the fields from the "host" and "allowed" keys; an absent "allowed" leaves it
    // false.
    return new Gson().fromJson(json, Website.class);
  }

  /**
   * Loads a list of websites from a JSON string.
   *
   * @param json The JSON string.
   * @return The list of websites.
   */
  public static List<Website> loadListFromJson(String json) {
    // The TypeToken keeps the generic element type, so Gson builds Website entries rather than
    // maps.
    return new Gson().fromJson(json, new TypeToken<List<Website>>() {}.getType());
  }

  /**
   * Creates a JSON string from a list of websites.
   *
   * @param list The list.
   * @return The JSON string.
   */
  public static String saveListToJson(List<Website> list) {
    return new Gson().toJson(list);
  }

  /**
   * Creates a JSON string from a website.
   *
   * @param website The website.
   * @return The JSON string.
   */
  public static String toJson(Website website) {
    return new Gson().toJson(website);
  }

  //=============================
  // Methods
  //=============================

  @Override
  public boolean equals(Object obj) {
    boolean result = false;

    if (obj != null) {
      Website other;
      try {
        // Any other type makes this cast throw, and that is answered with false instead of an
        // exception.
        other = (Website)obj;
      }catch (ClassCastException e) {
        return result;
      }

      // Only the host is compared and the allowed flag is ignored, so a list lookup finds the
      // entry for a host whatever its state. A null host never matches.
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

  /**
   * Gets if the website is allowed.
   *
   * @return <code>true</code> if the website is allowed; <code>false</code> otherwise.
   */
  public boolean isAllowed() {
    return mIsAllowed;
  }

  /**
   * Sets if the website is allowed.
   *
   * @param isAllowed <code>true</code> if the website is allowed; <code>false</code> otherwise.
   */
  public void setAllowed(boolean isAllowed) {
    mIsAllowed = isAllowed;
  }
}
