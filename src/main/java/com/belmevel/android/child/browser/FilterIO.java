/*
 * Decides on a background thread whether a URL's host is allowed and reports a code and URL to a
 * listener on the main thread. It checks the network state, extracts the host, and looks for the
 * host in the given website list. Failing that, it sends a GET to the filter service with the host
 * and an encrypted token, then parses the JSON reply. Both local and remote verdicts are written
 * to the shared CacheUtils cache, with an allowed host mapped to itself and a forbidden host
 * mapped to a single space. Any failure ends as UNKNOWN_ERROR with a null URL.
 */
package com.belmevel.android.child.browser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.android.arsnova.utils.network.NetworkInfoUtil;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.quavomex.android.browser.BrowserUtils;
import com.quavomex.android.browser.CacheUtils;
import com.quavomex.android.lib.parentalcontrol.model.Website;
import com.quavomex.android.lib.parentalcontrol.utils.IOUtils;
import com.google.gson.JsonSyntaxException;
import com.belmevel.android.child.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FilterIO extends AsyncTask<Void, Void, Pair<Integer, String>> {
  /**
   * Result codes that BrowserAct switches on; it ignores any other value.
   */
  public static final int ALLOWED = 0;
  public static final int FORBIDDEN = 1;
  public static final int NO_NETWORK = 2;
  public static final int UNKNOWN_ERROR = 3;

  private Context context;
  private String url;
  private List<Website> websites;
  private OnFilterCompleteListener listener;

  public interface OnFilterCompleteListener {
    void onFilterComplete(int result, String url);
  }

  public FilterIO(final Context context,
                  final String url,
                  final List<Website> websites,
                  final OnFilterCompleteListener listener) {
    this.context = context;
    this.url = url;
    this.websites = websites;
    this.listener = listener;
  }

  /**
   * Encrypts the host with IOUtils and then URL-encodes it so it fits in a query parameter;
   * returns null if UTF-8 encoding throws.
   */
  private String encryptAndEncodeHost(final String host) {
    String token = null;
    try {
      token = URLEncoder.encode(IOUtils.encrypt(host), "utf-8");
    } catch (final UnsupportedEncodingException e) {
      // in real life should not happen
    }
    return token;
  }

  public static void start(final Context context,
                           final String url,
                           final List<Website> websites,
                           final OnFilterCompleteListener listener) {
    // Invalid input starts no task, so the listener is never called.
    if (context != null && url != null && !url.isEmpty()) {
      new FilterIO(context, url, websites, listener).execute();
    }
  }

  @Override
  protected Pair<Integer, String> doInBackground(Void... params) {
    // The network is checked first, so an offline device gets NO_NETWORK even for hosts in the
    // local list.
    if (!NetworkInfoUtil.checkNetworkState(context)) {
      return new Pair<>(NO_NETWORK, null);
    }
    final String host = BrowserUtils.getHostFromUrl(url);
    if (host == null) {
      return new Pair<>(UNKNOWN_ERROR, null);
    }

    // check in saved websites
    final Website tempWebsite = new Website(host, false); // we only need it for host check
    if (websites != null && websites.contains(tempWebsite)) {
      // indexOf cannot return -1 here because contains just matched the same object.
      final Website website = websites.get(websites.indexOf(tempWebsite));
      if (website != null) {
        // pre-add current webiste in cache
        if (website.isAllowed()) {
          // For example, an allowed "example.org" is cached as example.org → example.org, while a
          // forbidden one is cached as example.org → " ".
          CacheUtils.putInCache(website.getHost(), website.getHost());
        } else {
          CacheUtils.putInCache(website.getHost(), " ");
        }
        // Returns the original URL rather than the host, so the browser loads what was asked for.
        return new Pair<>(website.isAllowed() ? ALLOWED : FORBIDDEN, url);
      }
    }

    // The base address can be overridden through a system property; the host is appended
    // unencoded, while the token is URL-encoded.
    final String requestUrl = new StringBuilder().append(System.getProperty("belmevel.filter.url", "https://content-check.example/filter"))
        .append("?host_name=").append(host)
        .append("&token=").append(encryptAndEncodeHost(host))
        .append("&application_id=").append("YOUR_APPLICATION_ID")
        .toString();

    final NetworkResult networkResult = NetworkUtil.get(requestUrl, "");
    Logger.log("##==## This is my request: " + requestUrl);
    Logger.log("##==## This is my response: " + networkResult.getResultData());

    // Only result code 1 counts as a usable reply; any other code falls through to UNKNOWN_ERROR.
    if (networkResult.getResultCode() == 1) {
      try {
        final FilteredWebsite filteredWebsite = FilteredWebsite.fromJson(networkResult.getResultData());
        if (filteredWebsite != null) {
          // pre-add current webiste in cache
          if (filteredWebsite.isForbidden()) {
            // The cache is keyed by the host named in the reply, not by the host that was
            // requested.
            CacheUtils.putInCache(filteredWebsite.getHost(), " ");
          } else {
            CacheUtils.putInCache(filteredWebsite.getHost(), filteredWebsite.getHost());
          }
          return new Pair<>(filteredWebsite.isForbidden() ? FORBIDDEN : ALLOWED, url);
        }
      } catch (final JsonSyntaxException e) {
        // do nothing, return error
      }
    }

    // Reached on a non-success reply, malformed JSON, or a null parse result.
    return new Pair<>(UNKNOWN_ERROR, null);
  }

  @Override
  protected void onPostExecute(final Pair<Integer, String> result) {
    if (listener != null) {
      listener.onFilterComplete(result.first, result.second);
    }
  }
}
