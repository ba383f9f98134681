/*
 * Robolectric tests of the in-app browser reached from the launcher. Each test starts at
 * MainActivity, types a query and builds ActivityWebView from the Intent the search button fires.
 * It then checks the shadow WebView rather than a real page load. The tests pin how a query
 * becomes a search URL, that the go button checks connectivity first, the toolbar buttons' WebView
 * calls, the progress bar, and the scripts run on pause and resume.
 */
package com.cyrerex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.cyrerex.tukka.R;
import com.cyrerex.videodownloader.browser.ActivityWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Prefix of every expected search URL; the percent-encoded query and fixed filter terms
     * follow, then &gws_rd=ssl.
     */
    static final String SEARCH = "https://www.google.com/search?tbm=vid&q=";

    /** Types a query on the launcher, presses search and opens the browser it starts. */
    static ActivityController<ActivityWebView> openBrowser(String query) {
        // setup runs create, start and resume, so the launcher's views and click listener exist
        // before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.search_edit_text)).setText(query);
        main.findViewById(R.id.search_button).performClick();
        // Robolectric does not really start the activity; getNextStartedActivity pops the Intent
        // that startActivity recorded, and that Intent then builds the browser.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityWebView.class, intent).setup();
    }

    @Test
    public void searchFromLauncherLoadsSearchUrl() {
        ActivityWebView browser = openBrowser("cats & dogs").get();
        assertEquals("cats & dogs", ((EditText) browser.findViewById(R.id.web_address_edit_text)).getText().toString());
        // "cats & dogs" is encoded with spaces as %20 and & as %26, and from the launcher the
        // query gains the terms dailymotion -facebook -youtube -site:youtube.com; the colon in
        // site: stays literal.
        assertEquals(SEARCH + "cats%20%26%20dogs%20dailymotion%20-facebook%20-youtube%20-site:youtube.com&gws_rd=ssl",
                shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void goButtonToastsOfflineAndLoadsOnline() {
        ActivityWebView browser = openBrowser("cats").get();
        ShadowWebView web = shadowOf((WebView) browser.findViewById(R.id.web_view));
        // Remembered so the offline click can be shown to load nothing new.
        String first = web.getLastLoadedUrl();
        ((EditText) browser.findViewById(R.id.web_address_edit_text)).setText("red fox #1+");

        ConnectivityManager cm = browser.getSystemService(ConnectivityManager.class);
        // Saved before it is cleared so the same online state can be restored afterwards.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is what NetworkState reads as offline, so the go button must toast
        // and skip loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        browser.findViewById(R.id.go_button).performClick();
        assertEquals(browser.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(first, web.getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(online);
        browser.findViewById(R.id.go_button).performClick();
        // Typed in the address field, the query gains no dailymotion term, unlike the launcher's;
        // # becomes %23 and + becomes %2B, so the query is percent-encoded rather than
        // form-encoded, where a space would be +.
        assertEquals(SEARCH + "red%20fox%20%231%2B%20-facebook%20-youtube%20-site:youtube.com&gws_rd=ssl", web.getLastLoadedUrl());
    }

    @Test
    public void navigationButtons() {
        ActivityWebView browser = openBrowser("cats").get();
        WebView webView = browser.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(webView);

        // The toolbar's home item is found by the appcompat id; pressing it must load
        // ActivityWebView.homeUrl.
        browser.findViewById(androidx.appcompat.R.id.home).performClick();
        assertEquals(ActivityWebView.homeUrl, web.getLastLoadedUrl());
        // Two history entries give the WebView a page to go back to; the test counts each call
        // rather than checking the page reached.
        web.pushEntryToHistory("https://www.dailymotion.com/");
        web.pushEntryToHistory("https://www.dailymotion.com/video/x1");
        browser.findViewById(R.id.back_arrow).performClick();
        assertEquals(1, web.getGoBackInvocations());
        browser.findViewById(R.id.forward_arrow).performClick();
        assertEquals(1, web.getGoForwardInvocations());
        browser.findViewById(R.id.refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
        // The shadow WebView keeps no record of stopLoading; the click must reach a listener.
        assertTrue(browser.findViewById(R.id.stop).performClick());
    }

    @Test
    public void progressBarFollowsPageAndHidesAt100() {
        ActivityWebView browser = openBrowser("cats").get();
        WebView webView = browser.findViewById(R.id.web_view);
        ProgressBar bar = browser.findViewById(R.id.progress_bar);
        // The chrome client is taken from the shadow and driven by hand, since no page really
        // loads.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // At 100 the bar must be GONE, not just full.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void recreatedBrowserKeepsScriptsAndProgress() {
        // recreate destroys and rebuilds the activity as a configuration change does; the new
        // instance must again enable JavaScript and attach the progress client.
        ActivityController<ActivityWebView> controller = openBrowser("cats").recreate();
        WebView webView = controller.get().findViewById(R.id.web_view);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, controller.get().findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void pauseAndResumeScriptTheVideo() {
        ActivityController<ActivityWebView> controller = openBrowser("cats");
        ShadowWebView web = shadowOf((WebView) controller.get().findViewById(R.id.web_view));
        // Pausing must run a script that pauses the page's first video element and resuming one
        // that plays it; contains is used so the rest of the script text is not pinned.
        controller.pause();
        assertTrue(web.getLastEvaluatedJavascript().contains("document.querySelector('video').pause()"));
        controller.resume();
        assertTrue(web.getLastEvaluatedJavascript().contains("document.querySelector('video').play()"));
    }
}
