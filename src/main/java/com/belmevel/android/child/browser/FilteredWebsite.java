/*
 * Holds the filter service's verdict for one host and converts it to and from JSON with Gson. host
 * and forbidden map to JSON keys through their annotations. timestamp has no annotation, so Gson
 * uses the field name itself. fromJson strips comments from the text before parsing, while the
 * list helpers convert JSON arrays directly without stripping.
 */
package com.belmevel.android.child.browser;

import com.android.arsnova.utils.string.StringUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FilteredWebsite {
  @SerializedName("host")
  private String host;
  @SerializedName("forbidden")
  private boolean forbidden;
  /**
   * Left at 0 when the JSON has no "timestamp" key.
   */
  private long timestamp;

  public FilteredWebsite(final String host, final boolean forbidden, final long timestamp) {
    this.host = host;
    this.forbidden = forbidden;
    this.timestamp = timestamp;
  }

  /**
   * Throws JsonSyntaxException on malformed text, and returns null when the cleaned text is empty;
   * FilterIO handles both cases.
   */
  public static FilteredWebsite fromJson(final String json) {
    final String cleanedData = StringUtil.removeComments(json);
    final Gson gson = new Gson();
    return gson.fromJson(cleanedData, FilteredWebsite.class);
  }

  public static List<FilteredWebsite> loadListFromJson(final String stringData) {
    return new Gson().fromJson(stringData, new TypeToken<List<FilteredWebsite>>() {}.getType());
  }

  public static String saveListToJson(final List<FilteredWebsite> filteredWebsites) {
    return new Gson().toJson(filteredWebsites);
  }

  public static String toJson(final FilteredWebsite filteredWebsite) {
    return new Gson().toJson(filteredWebsite);
  }

  public String getHost() {
    return host;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public boolean isForbidden() {
    return forbidden;
  }
}
