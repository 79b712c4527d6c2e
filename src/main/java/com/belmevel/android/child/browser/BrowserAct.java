/*
 * Runs a filtering browser for a child's profile by extending the library browser activity.
 * onCreate loads the user's website list and registers a receiver that reloads it whenever the
 * "websites" configuration is edited. onStart loads whether filtering is enabled and warns when it
 * is not. Each URL check is handed to FilterIO, and its result code is mapped onto the CheckURL
 * results the base class expects. A blocked page shows a ViewBrowserForbidden panel whose request
 * button adds the blocked host to the stored requested-websites list; the shared websites field
 * stays null until the first asynchronous load returns.
 */
package com.belmevel.android.child.browser;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.quavomex.android.browser.BrowserActivity;
import com.quavomex.android.browser.CacheUtils;
import com.quavomex.android.browser.CheckURL;
import com.quavomex.android.browser.ViewBrowserForbiddenBase;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.Website;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.ui.activities.WizardActivity;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class BrowserAct extends BrowserActivity {
  /**
   * Registered in onCreate and unregistered in onDestroy; it reacts only to configuration edits
   * whose field is "websites" and ignores every other field.
   */
  private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      if (intent != null && intent.getAction() != null &&
          intent.getAction().equals(SaveContract.CONFIGURATION_EDITED_ACTION)) {
        final String editedField = intent.getStringExtra(SaveContract.CONFIGURATION_EDITED_EXTRA_FIELD);
        if (editedField != null && "websites".equals(editedField)) {
          final Session session = Session.getInstance(BrowserAct.this);
          // The reload runs asynchronously, so the cache flag on the next statement is set before
          // the new list arrives.
          LoadIO.getInstance(BrowserAct.this).loadWebsites(session.getUserId(), false, new LoadContract.WebsitesLoadedListener() {
            @Override
            public void onWebsitesLoaded(final List<Website> newWebsites) {
              // Replaces the list reference rather than editing it, so a FilterIO task already
              // running keeps the list it was started with.
              websites = newWebsites;
              Logger.log("### Loading new websites");
              for (final Website website : websites) {
                Logger.log("### ---> " + website.getHost() + " : " + website.isAllowed());
              }
            }
          });
          CacheUtils.setHaveToCleanBrowserCache(true);
        }
      }
    }
  };
  /**
   * False until the asynchronous load in onStart returns, so shouldFilter reports no filtering
   * during that window.
   */
  private boolean filteringEnabled;
  private ViewBrowserForbidden forbiddenView;
  /**
   * Null until the first loadWebsites callback; FilterIO then skips the local lookup and asks the
   * remote service.
   */
  private List<Website> websites;

  @Override
  public String buildForbidUrl(final String forbiddenUrl,
                               final String forbiddenHost) {
    // Every blocked page goes to about:blank whatever the arguments, which is why startURLChecker
    // can pass null for the forbidden URL.
    return "about:blank";
  }

  @Override
  public boolean checkStart() {
    // When setup is incomplete, the setup wizard opens, this activity finishes, and false is
    // returned.
    if (!BelmeVelApp.isAppSetup(this)) {
      WizardActivity.start(this);
      finish();
      return false;
    } else {
      return true;
    }
  }

  @Override
  public ViewBrowserForbiddenBase getForbiddenWindow() {
    // The panel is created once and reused; its online flag is read from the session only at this
    // moment.
    if (forbiddenView == null) {
      forbiddenView = new ViewBrowserForbidden(this);
      forbiddenView.setOnline(Session.getInstance(this).isOnline());
      forbiddenView.setListener(new ViewBrowserForbidden.ViewBrowserForbiddenListener() {
        @Override
        public void onCloseClicked() {
          // Navigates back before hiding the panel, so the blocked page is not left behind it.
          goBack();
          displayForbidden(false);
        }

        @Override
        public void onRequest() {
          requestForbiddenWebsite();
        }
      });
    }
    return forbiddenView;
  }

  @Override
  public boolean isOurHost(final String host) {
    return false;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Session session = Session.getInstance(this);
    // Loaded asynchronously; URL checks made before the callback run with a null list.
    LoadIO.getInstance(this).loadWebsites(session.getUserId(), true, new LoadContract.WebsitesLoadedListener() {
      @Override
      public void onWebsitesLoaded(final List<Website> newWebsites) {
        websites = newWebsites;
      }
    });
    final IntentFilter configFilter = new IntentFilter();
    configFilter.addAction(SaveContract.CONFIGURATION_EDITED_ACTION);
    registerReceiver(configReceiver, configFilter);
    AnalyticsUtils.send("navigation", "browser");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // unregisterReceiver throws IllegalArgumentException when the receiver is not registered, and
    // that case is ignored here.
    try {
      unregisterReceiver(configReceiver);
    } catch (final IllegalArgumentException e) {
      // do nothing
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    final Session session = Session.getInstance(this);
    // Runs on every onStart, so the warning dialog appears each time the activity comes back to
    // the foreground while filtering is off.
    LoadIO.getInstance(this).loadFilteringEnabled(session.getUserId(), session.isOnline(), new LoadContract.FilteringEnabledLoadedListener() {
      @Override
      public void onFilteringEnabledLoaded(final boolean enabled) {
        filteringEnabled = enabled;
        if (!enabled) {
          new AlertDialog.Builder(BrowserAct.this)
              .setTitle(R.string.activity_browser_no_filter_title)
              .setMessage(getString(R.string.activity_browser_no_filter_message))
              .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                // Empty handler: the positive button only dismisses the dialog.
                public void onClick(final DialogInterface dialog, final int which) {
                }
              })
              .setIcon(android.R.drawable.ic_dialog_alert)
              .show();
        }
      }
    });
  }

  @Override
  public boolean shouldApplySafeSearch() {
    return true;
  }

  @Override
  public boolean shouldFilter() {
    return filteringEnabled;
  }

  @Override
  public void startURLChecker(final CheckURL.OnResultCallback callback,
                              final String url,
                              final String host) {
    // FilterIO.start does nothing for a null or empty url, and in that case the callback is never
    // called; NO_NETWORK and UNKNOWN_ERROR arrive with a null resultUrl.
    FilterIO.start(this, url, websites, new FilterIO.OnFilterCompleteListener() {
      @Override
      public void onFilterComplete(final int code, final String resultUrl) {
        switch (code) {
          case FilterIO.ALLOWED: {
            callback.onResult(CheckURL.RESULT_IS_OK, resultUrl, resultUrl);
            break;
          }
          case FilterIO.FORBIDDEN: {
            // The redirect target comes from buildForbidUrl, which here is always about:blank.
            callback.onResult(CheckURL.RESULT_IS_FORBIDDEN, resultUrl, buildForbidUrl(null, resultUrl));
            break;
          }
          case FilterIO.NO_NETWORK: {
            callback.onResult(CheckURL.RESULT_NETWORK_ERROR, resultUrl, null);
            break;
          }
          case FilterIO.UNKNOWN_ERROR: {
            callback.onResult(CheckURL.RESULT_UNKNOWN_ERROR, resultUrl, null);
            break;
          }
        }
      }
    });
  }

  /**
   * Shows the loading state, then loads the stored requests and appends the current forbidden host
   * unless an equal RequestedWebsite is already present. The save passes a null listener, so DONE
   * is shown right after the save call starts, not when it finishes.
   */
  private void requestForbiddenWebsite() {
    AnalyticsUtils.send("navigation", "forbidden_website", "ask");
    if (forbiddenView != null) {
      forbiddenView.setRequestState(ViewBrowserForbidden.REQUEST_STATE_LOADING);
    }
    final Session session = Session.getInstance(this);
    LoadIO.getInstance(this).loadRequestedWebsites(session.getUserId(), session.isOnline(), new LoadContract.RequestedWebsitesLoadedListener() {
      @Override
      public void onRequestedWebsitesLoaded(final List<RequestedWebsite> websites) {
        List<RequestedWebsite> newList = websites;
        // A null stored list is treated as empty, so the first request creates the list.
        if (newList == null) {
          newList = new ArrayList<>();
        }
        final RequestedWebsite requestedWebsite = new RequestedWebsite(getCurrentForbiddenHost());
        if (!newList.contains(requestedWebsite)) {
          newList.add(requestedWebsite);
          // Writes only when the host was new; a duplicate request just shows the "already
          // requested" toast.
          SaveIO.getInstance(BrowserAct.this).saveRequestedWebsites(session.getUserId(), newList, session.isOnline(), null);
          Toast.makeText(BrowserAct.this, String.format(getString(R.string.activity_browser_website_requested), getCurrentForbiddenHost()), Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(BrowserAct.this, String.format(getString(R.string.activity_browser_website_already_requested), getCurrentForbiddenHost()), Toast.LENGTH_LONG).show();
        }
        if (forbiddenView != null) {
          forbiddenView.setRequestState(ViewBrowserForbidden.REQUEST_STATE_DONE);
        }
      }
    });
  }

  public static void start(final Context context, final String url) {
    if (context != null) {
      final Intent intent = new Intent(context, BrowserAct.class);
      // A null url leaves the intent without data; FLAG_ACTIVITY_NEW_TASK lets callers outside an
      // activity, such as a service, start the browser.
      if (url != null) {
        intent.setData(Uri.parse(url));
      }
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }
}
