/*
 * Runs an abstract tabbed WebView browser that screens each URL before loading it. Subclasses
 * supply the start gate, the view shown for blocked pages and the task that checks a URL. onCreate
 * builds the tabs and shows the current one, and each shown tab gets a WebViewClient that reports
 * back through checkURL, setLoadingEnabled and the other filter callbacks. checkURL turns the
 * checker's result into a normal load, the forbidden view plus a replacement page, a media
 * download or an error toast. Long presses go from onTouch through a GestureDetector to
 * requestFocusNodeHref, then to LongPressHandler, handleLongPress and a dialog, and image
 * downloads wait on the storage permission.
 */
package com.quavomex.android.browser;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.arsnova.utils.network.ArsNovaUrlUtil;
import com.android.arsnova.utils.network.NetworkInfoUtil;
import com.android.arsnova.utils.util.MediaUtils;
import com.quavomex.android.browser.download.DownloadHandler;
import com.quavomex.android.browser.download.DownloadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BrowserActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        TextView.OnEditorActionListener,
        TabsAdapter.TabCloseListener,
        TabsHeaderView.TabsHeaderListener,
        WebViewClient.WebViewFilterCallback
{
    /**
     * Writes the URL into the address bar unchanged, unlike displaySafeUrl, which can mask it.
     */
    @Override
    public void setURL(String url) {
        urlEditText.setText(url);
    }

    /**
     * Shows or hides both progress bars. When loading ends, it copies the WebView's final URL and
     * title into the current Tab, refreshes the drawer list and resets the address bar, so the
     * saved tab matches the page the WebView actually shows.
     */
    @Override
    public void setLoadingEnabled(boolean enabled) {
        clippedProgressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        pageProgressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) {
            final String url = mAdapter.getCurrentTab().getWebView().getUrl();
            final String title = mAdapter.getCurrentTab().getWebView().getTitle();
            mAdapter.getCurrentTab().setTitle(title);
            mAdapter.getCurrentTab().setUrl(url);
            mAdapter.notifyDataSetChanged();
            urlEditText.setText(url);
        }
    }

    /**
     * For hosts accepted by isOurHost, the address bar shows a fixed resource string instead of
     * the real URL.
     */
    @Override
    public void displaySafeUrl(final String url) {
        if (isOurHost(url)) {
            urlEditText.setText(getResources().getString(R.string.niqqel_url_safe));
        } else {
            urlEditText.setText(url);
        }
    }

    /**
     * Host of the last URL the checker reported as forbidden; null until one is reported or when
     * the stored URL cannot be parsed.
     */
    protected String getCurrentForbiddenHost() {
        return BrowserUtils.getHostFromUrl(forbiddenUrl);
    }

    /**
     * Returns true only when the current tab had history to go back to, which lets onBackPressed
     * fall through to the default behaviour otherwise.
     */
    protected boolean goBack() {
        if (mAdapter.getCurrentTab().getWebView().canGoBack()) {
            mAdapter.getCurrentTab().getWebView().goBack();
            return true;
        }
        return false;
    }

    /**
     * The view switches only on a real change of state, and showing also needs a non-null
     * forbidden window. The forbiddenShown guard keeps showNext and showPrevious strictly
     * alternating, so the switcher's visible child stays in step with the flag.
     */
    @Override
    public void displayForbidden(boolean show) {
        if (forbiddenShown != show && (!show || getForbiddenWindow() != null)) {
            getForbiddenWindow().reset();
            forbiddenShown = show;
            if (viewSwitcher != null) {
                if (show) {
                    viewSwitcher.showNext();
                } else {
                    viewSwitcher.showPrevious();
                }
            }
        }
    }

    /**
     * May return null; the forbidden view is then never added or shown, because both onCreate and
     * displayForbidden test for it.
     */
    public abstract ViewBrowserForbiddenBase getForbiddenWindow();
    /**
     * checkURL passes its first parameter as url and its second as host.
     */
    public abstract void startURLChecker(CheckURL.OnResultCallback callback, String url, String host);
    /**
     * Gates onCreate: when it returns false, no layout is inflated and the view fields and
     * mAdapter stay null, which is why onStop checks mAdapter.
     */
    public abstract boolean checkStart();

    private ViewSwitcher viewSwitcher;
    /**
     * True while the switcher displays the forbidden child rather than the browser content.
     */
    private boolean forbiddenShown;
    protected static final String TAG = BrowserActivity.class.getSimpleName();
    public static final String EXTRA_URL =
            "com.quavomex.android.parentalcontrol.browser.BrowserActivity.EXTRA_URL";
    private EditText urlEditText;
    private TextView tabsIndicator;
    private ProgressBar loadingBar;
    private ProgressBar pageProgressBar;
    private View clippedProgressBar;
    private DrawerLayout drawerLayout;
    protected TabsAdapter mAdapter;
    private GestureDetector gestureDetector;
    /**
     * Receives the href message that requestFocusNodeHref sends after a long press.
     */
    private final LongPressHandler handler = new LongPressHandler(this);
    /**
     * A download parked while the storage permission request is pending;
     * onRequestPermissionsResult uses it and clears it on success.
     */
    private String pendingDownloadUrl;
    private String pendingUserAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (checkStart()) {
            setContentView(R.layout.activity_browser);

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            // Fades between the browser content and the forbidden view whenever displayForbidden
            // switches them.
            viewSwitcher = (ViewSwitcher) findViewById(R.id.activity_browser_view_switcher);
            Animation inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            Animation outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            viewSwitcher.setInAnimation(inAnimation);
            viewSwitcher.setOutAnimation(outAnimation);

            // The subclass view is placed into its container once per creation.
            if (getForbiddenWindow() != null) {
                FrameLayout forbiddenContainer = (FrameLayout) findViewById(R.id.activity_browser_view_forbidden);
                forbiddenContainer.addView(getForbiddenWindow());
            }
            forbiddenShown = false;

            loadingBar = (ProgressBar) findViewById(R.id.activity_browser_loading);

            urlEditText = (EditText) findViewById(R.id.activity_browser_edit_url);
            // The Enter key code serves as the IME action id, so the keyboard's Go button reaches
            // onEditorAction with an id other than IME_NULL.
            urlEditText.setImeActionLabel(getString(android.R.string.search_go), KeyEvent.KEYCODE_ENTER);
            urlEditText.setOnEditorActionListener(this);

            tabsIndicator = (TextView) findViewById(R.id.activity_browser_tabs_indicator);
            tabsIndicator.setOnClickListener(this);

            pageProgressBar = (ProgressBar) findViewById(R.id.pb);
            clippedProgressBar = findViewById(R.id.clippedProgressBar);

            // The launching intent's data URI, if there is one, becomes an extra tab after the
            // saved ones.
            final String url = getIntent() != null ? getIntent().getDataString() : null;
            setupTabs(url);
            // Must follow setupTabs, because showCurrentTab reads mAdapter and the views found
            // above.
            showCurrentTab();
        }
    }

    /**
     * Opens a tab only for a data URL that differs from the last one received here. For example, A
     * then A opens one tab, while A, B, A opens three. The URL from the launching intent never
     * sets lastIntentUrl.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            final String url = intent.getDataString();
            Log.d(Browser.class.getSimpleName(), "123456 onNewIntent : " + url);
            if (url != null && !url.equals(lastIntentUrl)) {
                addAndShowTab(getNewTab("Loading...", url));
                lastIntentUrl = url;
            }
        }
    }

    private String forbiddenUrl = null;
    private String lastIntentUrl = null;

    /**
     * params must hold at least two entries: the URL and its host.
     */
    @Override
    public void checkURL(String... params) {
        // Hands params[0] as the URL and params[1] as the host to the subclass checker. The
        // callback then maps the result code to what happens in the current tab.
        startURLChecker(new CheckURL.OnResultCallback() {
            @Override
            public void onResult(int result, String checkedUrl, String forbidUrl) {
                String url = null;
                switch (result) {
                    // An allowed URL loads exactly as checked.
                    case CheckURL.RESULT_IS_OK : {
                        url = checkedUrl;
                        break;
                    }
                    // A forbidden URL still loads a page: the forbidden view is shown and the tab
                    // loads the URL built from forbidUrl and the forbidden host.
                    case CheckURL.RESULT_IS_FORBIDDEN : {
                        // Stored so that getCurrentForbiddenHost can report the blocked host
                        // later.
                        Log.d(TAG, "The forbidden url is " + checkedUrl);
                        forbiddenUrl = checkedUrl;
                        displayForbidden(true);
                        url = buildForbidUrl(forbidUrl, BrowserUtils.getHostFromUrl(checkedUrl));
                        break;
                    }
                    // Error results return before caching and loading, so the tab keeps its
                    // current page and only a toast appears.
                    case CheckURL.RESULT_NETWORK_ERROR : {
                        Toast.makeText(BrowserActivity.this, getString(R.string.ad_no_network_title), Toast.LENGTH_LONG).show();
                        return;
                    }
                    case CheckURL.RESULT_UNKNOWN_ERROR : {
                        Toast.makeText(BrowserActivity.this, getString(R.string.niqqel_url_error), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Any other result code is dropped with no feedback.
                    default:
                        return;
                }

                // Maps the checked host to the URL actually used, which for a blocked page is the
                // replacement URL. CacheUtils leaves search-engine entries out.
                CacheUtils.putInCache(BrowserUtils.getHostFromUrl(checkedUrl), url);

                // A media URL is downloaded rather than loaded. setLoadingEnabled(false) hides the
                // bars and syncs the tab with whatever page the WebView still shows.
                if (MediaUtils.isMediaUrl(url)) {
                    Toast.makeText(BrowserActivity.this, getString(R.string.niqqel_media_downloading), Toast.LENGTH_LONG).show();
                    MediaUtils.downloadMedia(BrowserActivity.this, url);
                    setLoadingEnabled(false);
                }
                else {
                    // The address bar is set before loading, so it shows the masked text for hosts
                    // isOurHost accepts.
                    displaySafeUrl(url);
                    mAdapter.getCurrentTab().loadURL(url, false);
                }
            }
        }, params[0], params[1]);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_browser_tabs_indicator) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onAddTabRequested() {
        addAndShowTab(getNewTab());
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Ignores a null tab. A new tab becomes current and is shown at once, and the counter shows
     * the new tab count.
     */
    private void addAndShowTab(Tab tab) {
        if (tab != null) {
            int index = mAdapter.addTab(tab);
            mAdapter.setCurrentTab(index);
            showCurrentTab();
            tabsIndicator.setText(String.valueOf(mAdapter.getCount()));
        }
    }

    /**
     * Reloads the URL stored in the Tab, which setLoadingEnabled(false) keeps in step with the
     * WebView.
     */
    public void onRefreshRequested() {
        mAdapter.getCurrentTab().loadURL(mAdapter.getCurrentTab().getURL());
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The framework sends IME_NULL for a raw Enter key event, and those calls are ignored; any
        // other action id submits the address.
        if (actionId != EditorInfo.IME_NULL) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            String url = null;
            // url stays null if the event came from another TextView or no input manager was
            // found, and isValidUrl then rejects it.
            if (textView.getId() == R.id.activity_browser_edit_url) {
                if (urlEditText != null && imm != null) {
                    imm.hideSoftInputFromWindow(urlEditText.getWindowToken(), 0);
                    url = urlEditText.getText().toString().trim();
                }
            }
            // The network check comes first, so offline users see the no-network toast even for
            // empty input.
            if (NetworkInfoUtil.checkNetworkState(this)) {
                if (BrowserUtils.isValidUrl(url)) {
                    goToUrl(url);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.niqqel_url_invalid), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.ad_no_network_title), Toast.LENGTH_LONG).show();
            }
        }
        // Returning false leaves the framework's default editor handling in place.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        mAdapter.setCurrentTab(index);
        showCurrentTab();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return false;
    }

    /**
     * showCurrentTab adds a default tab if the adapter has no current tab left, so the page area
     * is never empty.
     */
    @Override
    public void onCloseTab(int index) {
        showCurrentTab();
        tabsIndicator.setText(String.valueOf(mAdapter.getCount()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mAdapter is null when checkStart refused startup.
        if (mAdapter != null) {
            Tab.saveTabs(this, mAdapter.getTabs());
        }
    }

    @Override
    public void onBackPressed() {
        if (!goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Prefers the href from the message and uses the WebView hit test only to choose between the
     * image and link dialogs. When the href is null, the hit-test extra supplies the URL, and if
     * that is also missing no dialog appears.
     */
    private void handleLongPress(final String url) {
        WebView.HitTestResult webViewResult = mAdapter.getCurrentTab().getWebView().getHitTestResult();
        if (url != null) {
            if (webViewResult == null) {
                Log.d(TAG, "---> Link with URL: " + url);
                showLongPressLinkDialog(this, url);
            }
            else {
                // Both plain images and images inside links count as images, which offers download
                // instead of copy.
                if (webViewResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || webViewResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Log.d(TAG, "---> Image with URL: " + url);
                    showLongPressImageDialog(this, url);
                } else {
                    Log.d(TAG, "---> Link with URL: " + url);
                    showLongPressLinkDialog(this, url);
                }
            }
        } else {
            if (webViewResult != null && webViewResult.getExtra() != null) {
                final String realUrl = webViewResult.getExtra();
                if (webViewResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || webViewResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Log.d(TAG, "---> Image with URL type : , " + realUrl);
                    showLongPressImageDialog(this, realUrl);
                } else {
                    Log.d(TAG, "---> Link with URL: " + realUrl);
                    showLongPressLinkDialog(this, realUrl);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    protected void goToUrl(String url) {
        displayForbidden(false);

        String realUrl;

        // check if the url is has http:// or https:// if no add http:// by default
        if (!(url.contains("http://")) && !(url.contains("https://"))) {
            realUrl = "http://" + url;
        }
        else {
            realUrl = url;
        }

        if (ArsNovaUrlUtil.isValidUrl(realUrl)) {
            Log.d(TAG, "Url valide : " + realUrl);
        }
        else {
            Log.d(TAG, "Url non valide : " + realUrl);
            realUrl = ArsNovaUrlUtil.getSearchUrlWithGivenSearchEngine(url, "google", this);
            Log.d(TAG, "... transformation en lien de recherhe : " + realUrl);
        }
        mAdapter.getCurrentTab().loadURL(realUrl);
    }

    /**
     * Loads the saved tabs and appends the intent URL as a tab. A default tab is created only when
     * nothing was saved and no URL arrived, so the adapter never starts empty. tabsIndicator must
     * already be set by onCreate.
     */
    private void setupTabs(String initialUrl) {
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_browser_drawer_layout);
        final ListView tabList = (ListView) findViewById(R.id.activity_browser_tabs);
        final TabsHeaderView headerView = new TabsHeaderView(this);
        headerView.setListener(this);
        tabList.addHeaderView(headerView);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mAdapter = new TabsAdapter(this, this);
        tabList.setAdapter(mAdapter);
        tabList.setOnItemClickListener(this);
        tabList.setOnItemLongClickListener(this);
        final List<Tab> tabs = Tab.loadTabs(this);
        // Only the number of tabs changes the counter; which tab is current is left to the
        // adapter.
        if (initialUrl != null) {
            tabs.add(getNewTab("Loading...", initialUrl));
        } else if (tabs.isEmpty()) {
            tabs.add(getNewTab());
        }
        mAdapter.setData(tabs);
        tabsIndicator.setText(String.valueOf(mAdapter.getCount()));
    }

    /**
     * Puts the current tab's WebView into the holder, creating it lazily on first show. It then
     * attaches fresh chrome and page clients, so progress and filter callbacks always come from
     * the visible tab, and resets the address bar, forbidden view and settings.
     */
    private void showCurrentTab() {
        final FrameLayout webViewHolder = (FrameLayout) findViewById(R.id.activity_browser_webview);
        // A view can have only one parent, so the holder is cleared before any WebView, including
        // this tab's own, is added again.
        webViewHolder.removeAllViews();
        if (mAdapter.getCount() == 0 || mAdapter.getCurrentTab() == null) {
            mAdapter.addTab(getNewTab());
        }

        // Tabs loaded from storage have no WebView until they are first shown.
        if(mAdapter.getCurrentTab().getWebView() == null){
            mAdapter.getCurrentTab().init(this);
        }

        webViewHolder.addView(mAdapter.getCurrentTab().getWebView());

        // Only the visible tab drives the progress bar; a tab shown earlier keeps the client it
        // was given then.
        mAdapter.getCurrentTab().getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pageProgressBar.setProgress(newProgress);
            }

        });

        mAdapter.getCurrentTab().attachWebViewClient(new WebViewClient(this, this));
        mAdapter.getCurrentTab().start();

        urlEditText.setText(mAdapter.getCurrentTab().getURL());

        displayForbidden(false);
        configureWebView();
    }

    public Tab getNewTab() {
        return getNewTab("Google" , "https://google.com");
    }

    /**
     * Stamps the tab with the current time in milliseconds.
     */
    public Tab getNewTab(final String title, final String url) {
        return new Tab(this, title, url, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Runs on every tab show. Each setting is applied only on the API levels its version check
     * allows, and a new GestureDetector replaces the one onTouch uses.
     */
    private void configureWebView() {
        final WebView webView = mAdapter.getCurrentTab().getWebView();
        final WebSettings webSettings = webView.getSettings();

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        }

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setEnableSmoothTransition(true);
        }

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setBuiltInZoomControls(true);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.getSettings().setSupportZoom(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setGeolocationEnabled(false);
        webView.setDownloadListener(new DownloadListener(this));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOnTouchListener(this);

        // File and content URLs may load, but pages from file URLs get no cross-origin or
        // universal access.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // onTouch uses this detector, so touch events before the first showCurrentTab would find
        // it unset.
        gestureDetector = new GestureDetector(this, new LongPressListener());
    }

    public static boolean isSpecialUrl(@Nullable final String url) {
        return url != null && url.startsWith("file://") &&
                (url.endsWith("bookmarks.html") ||
                    url.endsWith("history.html") ||
                    url.endsWith("homepage.html"));
    }

    /**
     * Gives the touched view focus so it receives key input, then feeds the gesture detector. It
     * returns false so the WebView still handles the touch for scrolling and clicks.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view != null) {
            if (!view.hasFocus()) {
                view.requestFocus();
            }
            gestureDetector.onTouchEvent(motionEvent);
        }
        return false;
    }

    /**
     * A double tap turns long-press handling off until the next show-press turns it back on, so a
     * long press that ends a double tap opens no dialog.
     */
    private class LongPressListener extends GestureDetector.SimpleOnGestureListener {
        private boolean longPressEnabled = true;

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            if (longPressEnabled) {
                Log.d(TAG, "---> Long Press detected");
                // requestFocusNodeHref fills the message's data bundle with the focused node's
                // url, title and src, then sends it to the handler.
                final Message msg = handler.obtainMessage();
                if (msg != null) {
                    msg.setTarget(handler);
                    mAdapter.getCurrentTab().getWebView().requestFocusNodeHref(msg);
                }
            }
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            longPressEnabled = false;
            return false;
        }


        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return super.onFling(motionEvent, motionEvent1, v, v1);
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            longPressEnabled = true;
        }
    }

    public void showLongPressImageDialog(final Activity context, final String url) {
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEUTRAL :
                                onDownloadImageRequested(url, mAdapter.getCurrentTab().getWebView().getSettings().getUserAgentString());
                                break;
                            case DialogInterface.BUTTON_NEGATIVE :
                                mAdapter.getCurrentTab().loadURL(url);
                                break;
                        }
                    }

                };
        new AlertDialog.Builder(context)
                .setTitle(url.replace("http://",""))
                .setCancelable(true)
                .setMessage(R.string.niqqel_long_press_image_message)
                .setNegativeButton(R.string.niqqel_long_press_image_open, listener)
                .setNeutralButton(R.string.niqqel_long_press_image_download, listener)
                .show();
    }

    /**
     * The neutral button copies the URL to the clipboard, but only on API 11 or later; the
     * negative button opens it in the current tab.
     */
    public void showLongPressLinkDialog(final Context ctx, final String url) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEUTRAL :
                                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    clipboard.setPrimaryClip(ClipData.newPlainText("label", url));
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE :
                                mAdapter.getCurrentTab().loadURL(url);
                                break;
                        }
                    }

                };
        new AlertDialog.Builder(ctx)
                .setTitle(url)
                .setCancelable(true)
                .setMessage(R.string.niqqel_long_press_image_message)
                .setNegativeButton(R.string.niqqel_long_press_link_open, listener)
                .setNeutralButton(R.string.niqqel_long_press_link_copy, listener)
                .show();
    }

    /**
     * Request code that matches the permission result to the parked download.
     */
    private static final int PERMISSION_DOWNLOAD = 654;

    /**
     * Starts the download at once if storage writing is allowed. Otherwise it parks the URL and
     * user agent and asks for the permission.
     */
    public void onDownloadImageRequested(final String url, final String userAgent) {
        Log.d(TAG, "---> Download requested");
        final boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            Log.d(TAG, "---> Storage not allowed");
            pendingDownloadUrl = url;
            pendingUserAgent = userAgent;
            final List<String> perms = new ArrayList<>();
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this, perms.toArray(new String[perms.size()]), PERMISSION_DOWNLOAD);
        } else {
            Log.d(TAG, "---> Storage good");
            DownloadHandler.onDownloadStart(this, url, userAgent);
        }
    }

    /**
     * Starts the parked download only if the result array is non-empty and every entry is granted;
     * an empty array means the request was interrupted. On refusal the pending values stay set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_DOWNLOAD: {
                boolean canDownload = grantResults != null && grantResults.length != 0;
                if (canDownload) {
                    for (int res : grantResults) {
                        if (res != PackageManager.PERMISSION_GRANTED) {
                            canDownload = false;
                        }
                    }
                }
                if (canDownload) {
                    DownloadHandler.onDownloadStart(this, pendingDownloadUrl, pendingUserAgent);
                    pendingDownloadUrl = null;
                    pendingUserAgent = null;
                }
                else {
                    Log.d(TAG, "---> Download is not starting");
                }
            }
        }
    }

    /**
     * Holds the activity through a WeakReference so a queued message does not keep a destroyed
     * activity alive. If the activity is gone, the message is dropped.
     */
    private static class LongPressHandler extends Handler {
        @NonNull
        private final WeakReference<BrowserActivity> activityRef;

        public LongPressHandler(final BrowserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull final Message msg) {
            super.handleMessage(msg);
            // The url key set by requestFocusNodeHref; it is null when the pressed node has no
            // link.
            final String url = msg.getData().getString("url");
            final BrowserActivity activity = activityRef.get();
            if (activity != null) {
                Log.d(TAG, "---> long click on: " + url);
                activity.handleLongPress(url);
            }
        }
    }
}
