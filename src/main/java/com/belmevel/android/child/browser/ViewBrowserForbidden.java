/*
 * Shows the blocked-page panel, inflates its layout into itself, and sends close and request taps
 * to one listener. The request area has three states, and at most one of its three child views is
 * visible at a time. While offline, none of them is shown. setOnline and reset both return the
 * area to the REQUEST state.
 */
package com.belmevel.android.child.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavomex.android.browser.ViewBrowserForbiddenBase;
import com.belmevel.android.child.R;

public class ViewBrowserForbidden extends ViewBrowserForbiddenBase implements View.OnClickListener {
  /**
   * A value outside 0–2 leaves all three request views hidden.
   */
  public static final int REQUEST_STATE_REQUEST = 0;
  public static final int REQUEST_STATE_LOADING = 1;
  public static final int REQUEST_STATE_DONE = 2;

  private ViewBrowserForbiddenListener listener;
  private Button requestButton;
  private ProgressBar loadingView;
  private TextView doneView;
  /**
   * Defaults to false, so the request area stays hidden until setOnline(true) is called.
   */
  private boolean online;

  public ViewBrowserForbidden(final Context context) {
    super(context);
    initViews(context);
  }

  public ViewBrowserForbidden(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public ViewBrowserForbidden(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(final Context context) {
    // attachToRoot is true, so the inflated children belong to this view and findViewById finds
    // them here.
    LayoutInflater.from(context).inflate(R.layout.view_browser_forbidden, this, true);
    final Button closeButton = (Button) findViewById(R.id.view_browser_forbidden_button);
    closeButton.setOnClickListener(this);

    requestButton = (Button) findViewById(R.id.view_browser_forbidden_request);
    requestButton.setOnClickListener(this);
    loadingView = (ProgressBar) findViewById(R.id.view_browser_forbidden_request_loading);
    doneView = (TextView) findViewById(R.id.view_browser_forbidden_request_done);

    // At construction online is still false, so this call only hides all three request views.
    setRequestState(REQUEST_STATE_REQUEST);
  }

  @Override
  public void onClick(final View view) {
    // Taps on views other than the two buttons are ignored; without a listener, both buttons do
    // nothing.
    switch (view.getId()) {
      case R.id.view_browser_forbidden_button: {
        if (listener != null) {
          listener.onCloseClicked();
        }
        break;
      }
      case R.id.view_browser_forbidden_request: {
        if (listener != null) {
          listener.onRequest();
        }
        break;
      }
    }
  }

  @Override
  public void reset() {
    setRequestState(REQUEST_STATE_REQUEST);
  }

  public void setListener(final ViewBrowserForbiddenListener listener) {
    this.listener = listener;
  }

  public void setOnline(final boolean online) {
    // Also resets the state, so switching connectivity mid-request drops any loading or done
    // indicator.
    this.online = online;
    setRequestState(REQUEST_STATE_REQUEST);
  }

  public void setRequestState(final int requestState) {
    // Skips the update when any of the three request views is missing.
    if (requestButton != null && loadingView != null && doneView != null) {
      // Hides all three views first so that the chosen state is the only one visible.
      requestButton.setVisibility(View.GONE);
      loadingView.setVisibility(View.GONE);
      doneView.setVisibility(View.GONE);
      if (online) {
        switch (requestState) {
          case REQUEST_STATE_REQUEST: {
            requestButton.setVisibility(View.VISIBLE);
            break;
          }
          case REQUEST_STATE_LOADING: {
            loadingView.setVisibility(View.VISIBLE);
            break;
          }
          case REQUEST_STATE_DONE: {
            doneView.setVisibility(View.VISIBLE);
            break;
          }
        }
      }
    }
  }

  public interface ViewBrowserForbiddenListener {
    void onCloseClicked();
    void onRequest();
  }
}
