/*
 * Runs the browser activity under Robolectric against local stub servers for the backend and the
 * web filter, whose URLs reach the app through system properties set before the activity is built.
 * setUp saves a configuration with filtering on, makes it the session's user and marks the app set
 * up, then waits until the activity reports that it filters. The tests drive the UI through its
 * views and check what the WebView shadow last loaded, which child the view switcher shows, the
 * tab count, and what reached the backend and the download manager.
 */
package com.belmevel.android.child.browser;

import static com.belmevel.android.child.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belmevel.android.child.R;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.core.Session;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.quavomex.android.browser.CacheUtils;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;
import stubs.filter.FilterServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserActTest {

    private BackendServer backend;
    private FilterServer filter;
    private String configurationId;
    private ActivityController<BrowserAct> controller;
    private BrowserAct activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets each server pick a free port; its url is read back into the property the app
        // uses.
        backend = BackendServer.start(0);
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, backend.url());
        filter = FilterServer.start(0);
        // Only this host is forbidden, so every other host in these tests passes the filter.
        filter.setForbiddenHosts(Arrays.asList("games.example"));
        System.setProperty(FilterServer.URL_PROPERTY, filter.url());
        CacheUtils.setHaveToCleanBrowserCache(true);

        // a set-up child, paired with a configuration whose web filtering is on
        Application app = RuntimeEnvironment.getApplication();
        CustomConfiguration configuration = new CustomConfiguration();
        configuration.put("filtering_enabled", true);
        // The saved configuration's id also serves as the user id, and the backend record under
        // that id is what the forbidden-request test reads back.
        configurationId = configuration.save(app).getId();
        Session.getInstance(app).setUserId(configurationId);
        BelmeVelApp.setAppSetup(app, true);

        controller = Robolectric.buildActivity(BrowserAct.class).setup();
        activity = controller.get();
        // The flag may turn true only after work posted back to the main looper, so the test waits
        // for it instead of reading it once.
        waitFor(() -> activity.shouldFilter());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty(FilterServer.URL_PROPERTY);
        System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
        filter.stop();
        backend.stop();
    }

    private WebView currentWebView() {
        // The shown tab's WebView is the first child of this container, and switching tabs can
        // swap that child, so it is looked up each time and never kept.
        return (WebView) ((FrameLayout) activity.findViewById(R.id.activity_browser_webview)).getChildAt(0);
    }

    private Callable<Boolean> loaded(final String url) {
        // The condition looks up the shown WebView again on each poll, so it follows a tab switch.
        return () -> url.equals(shadowOf(currentWebView()).getLastLoadedUrl());
    }

    private void typeAddress(String text) {
        EditText address = (EditText) activity.findViewById(R.id.activity_browser_edit_url);
        address.setText(text);
        // Fires the Go action as the keyboard would, which makes the activity treat the text as an
        // address or a search.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    private int shownView() {
        return ((ViewSwitcher) activity.findViewById(R.id.activity_browser_view_switcher)).getDisplayedChild();
    }

    @Test
    public void startWithAnAddressOpensItInANewTab() throws Exception {
        // start only asks for the activity to start; the started intent is then handed to the
        // running activity through newIntent.
        BrowserAct.start(activity, "https://news.example/today");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.newIntent(intent);

        waitFor(loaded("https://news.example/today"));
        // The tab open since setUp plus the new one make two.
        assertEquals("2", ((TextView) activity.findViewById(R.id.activity_browser_tabs_indicator)).getText().toString());
    }

    @Test
    public void closingATabBeforeTheCurrentOneKeepsTheCurrentTabShown() throws Exception {
        // A view intent carrying an address opens it in a second tab, giving the two tabs the list
        // shows below.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/today")));
        activity.findViewById(R.id.activity_browser_tabs_indicator).performClick();
        ListView tabs = (ListView) activity.findViewById(R.id.activity_browser_tabs);
        // Idling lets the list lay out its rows before the item click.
        shadowOf(Looper.getMainLooper()).idle();
        // two tabs in rows 1 and 2 under the header: show the second, then close the first
        shadowOf(tabs).performItemClick(2);
        WebView shown = currentWebView();

        tabs.getChildAt(1).findViewById(R.id.view_adapter_close_tab).performClick();

        assertEquals(shown, currentWebView());
        assertEquals("1", ((TextView) activity.findViewById(R.id.activity_browser_tabs_indicator)).getText().toString());
    }

    @Test
    public void searchGoesToTheEngineWithSafeSearch() throws Exception {
        typeAddress("cute cats");

        // Text that is not an address becomes a search query, with + for the space and safe search
        // added.
        waitFor(loaded("https://www.google.com/search?q=cute+cats&safe=active"));
    }

    @Test
    public void forbiddenHostShowsTheForbiddenViewAndTheRequestIsSaved() throws Exception {
        typeAddress("games.example");

        // Child 1 of the switcher is the forbidden view, and the WebView is left on about:blank.
        waitFor(() -> shownView() == 1);
        assertEquals("about:blank", shadowOf(currentWebView()).getLastLoadedUrl());

        // The done view can show before the save reaches the backend, so the wait on the backend
        // record below is a separate step.
        activity.findViewById(R.id.view_browser_forbidden_request).performClick();
        waitFor(() -> activity.findViewById(R.id.view_browser_forbidden_request_done).getVisibility() == View.VISIBLE);
        // the save runs in the background, with no listener
        waitFor(() -> String.valueOf(backend.record("configuration", configurationId).get("requested_websites"))
                .contains("games.example"));
    }

    @Test
    public void linksTheFilterCannotPassByAreNotLeftToTheWebView() throws Exception {
        WebView view = currentWebView();
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();

        // True means the WebView does not load the link itself. A market link and a link to the
        // forbidden host are both kept from it, and the second leads to the forbidden view.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=games.example"));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://games.example/?next=about:blank"));
        waitFor(() -> shownView() == 1);
    }

    @Test
    public void pageDownloadGoesToTheDownloadManager() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Calls the listener as the WebView would for a link that starts a download; exactly one
        // request for that URL must then reach the download manager.
        shadowOf(currentWebView()).getDownloadListener()
                .onDownloadStart("https://files.example/report.pdf", "agent", null, "application/pdf", 10);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("https://files.example/report.pdf", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void allowedHostLoads() throws Exception {
        typeAddress("news.example/today");

        waitFor(loaded("http://news.example/today"));
        assertEquals(0, shownView());
    }
}
