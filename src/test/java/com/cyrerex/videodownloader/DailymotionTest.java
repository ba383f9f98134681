/*
 * End-to-end Robolectric tests of finding and saving a video. A temporary folder holds one
 * sub-folder per video id with one file per quality, and DailymotionServer serves it over HTTPS as
 * embed pages, m3u8 playlists and files. Each test opens the browser, lets a video page finish,
 * presses download and reads the VideoModel list in the Intent that starts QualityDialogActivity.
 * One test goes on to pick a quality and checks the saved bytes and the launcher's list. The
 * others pin de-duplication, a malformed playlist line and pages that yield nothing.
 */
package com.cyrerex.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrerex.tukka.R;
import com.cyrerex.videodownloader.browser.ActivityWebView;
import com.cyrerex.videodownloader.browser.QualityDialogActivity;
import com.cyrerex.videodownloader.browser.VideoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.DailymotionServer;

@RunWith(RobolectricTestRunner.class)
public class DailymotionTest {

    @Rule
    public TemporaryFolder videos = new TemporaryFolder();
    /**
     * Started before each test and stopped after it, over that test's own temporary folder.
     */
    DailymotionServer server;
    /**
     * The two contents differ in length, 18 and 34 bytes, so a test can tell which quality was
     * saved and check the size the playlist reports.
     */
    byte[] low = "low quality frames".getBytes();
    byte[] high = "high quality frames, twice as many".getBytes();

    @Before
    public void twoVideosOnTheServer() throws Exception {
        // x7cats gets 380.mp4 and 720.mp4, which the server lists sorted by name, so 380 is the
        // first model; x8dogs has a single quality.
        Files.write(videos.newFolder("x7cats").toPath().resolve("380.mp4"), low);
        Files.write(videos.getRoot().toPath().resolve("x7cats/720.mp4"), high);
        Files.write(videos.newFolder("x8dogs").toPath().resolve("480.mp4"), low);
        server = new DailymotionServer(videos.getRoot());
        server.start();
        // Each AsyncTask runs as soon as it is started, so one idle of the main looper ends a job.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Frees the listening port so the next test's server can bind it.
        server.stop();
    }

    /** Lets the browser finish loading url, then presses the download button. */
    static Intent finishPageAndPressDownload(ActivityWebView browser, String url) {
        WebView webView = browser.findViewById(R.id.web_view);
        // Runs the client's page-load callbacks so the browser sees a finished page.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(url);
        // Idling the main looper runs the work the load queued; with the executor override,
        // background tasks also complete within this idle.
        shadowOf(Looper.getMainLooper()).idle();
        browser.findViewById(R.id.btn_download).performClick();
        // The Intent is returned even when it lists no qualities, which the last test relies on.
        return shadowOf(browser).getNextStartedActivity();
    }

    @Test
    public void videoPageGivesOneModelPerQuality() {
        ActivityWebView browser = BrowserTest.openBrowser("cats").get();
        Intent intent = finishPageAndPressDownload(browser, "https://www.dailymotion.com/video/x7cats");
        // The pulse layout around the download button is visible once a video page has yielded
        // qualities.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.layout_ripplepulse).getVisibility());
        assertEquals(QualityDialogActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<VideoModel> list = (ArrayList<VideoModel>) intent.getSerializableExtra("list");
        // Two files in x7cats give two models, 380 then 720; the name is the file name and the
        // size is the length of high, here "34".
        assertEquals(2, list.size());
        assertEquals("380", list.get(0).getQuality());
        assertEquals("720", list.get(1).getQuality());
        assertEquals("720.mp4", list.get(1).getName());
        assertEquals(String.valueOf(high.length), list.get(1).getSize());
    }

    @Test
    public void pickedQualityIsSavedAndListed() throws Exception {
        ActivityWebView browser = BrowserTest.openBrowser("cats").get();
        Intent intent = finishPageAndPressDownload(browser, "https://www.dailymotion.com/video/x7cats");
        // The picker is built from the very Intent the browser fired, so the list arrives through
        // the Serializable extra.
        QualityDialogActivity dialog = Robolectric.buildActivity(QualityDialogActivity.class, intent).setup().get();
        // The activity's content is the bare ListView it set, which is the first child of
        // android.R.id.content.
        ListView qualities = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Row 1 is the 720 stream; the download runs inline, and the idle then delivers
        // onPostExecute with its toast and finish.
        shadowOf(qualities).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        File saved = new File(MainActivity.downloadDir(RuntimeEnvironment.getApplication()), "720.mp4");
        // The saved file must match the served bytes exactly.
        assertArrayEquals(high, Files.readAllBytes(saved.toPath()));
        assertEquals("Downloaded 720.mp4", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        // A new launcher reads the downloads folder on resume and must show the saved file as its
        // only row.
        RecyclerView list = MainActivityTest.openList();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("720.mp4", MainActivityTest.rowName(list, 0).getText().toString());
    }

    @Test
    public void repeatedQualityIsOfferedOnceAndABadLineEndsTheList() throws Exception {
        // The folder makes the id known, but the hand-written x9mix.m3u8 beside it is what the
        // server sends as the playlist.
        videos.newFolder("x9mix");
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        // 240 appears twice; the picker must offer it once, keeping the order in which qualities
        // are first seen.
        for (String quality : new String[]{"240", "380", "480", "240"}) {
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=800,CODECS=\"avc1\",FRAME-RATE=25,NAME=\"").append(quality)
                    .append("\",CLOSED-CAPTIONS=NONE,PROGRESSIVE-URI=\"https://www.dailymotion.com/cdn/x9mix/")
                    .append(quality).append(".mp4#cell=cdn\"\n");
        }
        // A last stream line with NAME but no value and no PROGRESSIVE-URI follows; parsing must
        // stop there and keep the three models already found.
        Files.write(videos.getRoot().toPath().resolve("x9mix.m3u8"), (m3u8 + "#EXT-X-STREAM-INF:NAME\n").getBytes());
        ActivityWebView browser = BrowserTest.openBrowser("cats").get();
        Intent intent = finishPageAndPressDownload(browser, "https://www.dailymotion.com/video/x9mix");
        ArrayList<VideoModel> list = (ArrayList<VideoModel>) intent.getSerializableExtra("list");
        // Four good lines less one repeat give three models: 240, 380 and 480.
        assertEquals(3, list.size());
        assertEquals("240", list.get(0).getQuality());
        assertEquals("380", list.get(1).getQuality());
        assertEquals("480", list.get(2).getQuality());
    }

    @Test
    public void otherPagesAndUnknownVideosGiveNoQualities() {
        ActivityWebView browser = BrowserTest.openBrowser("cats").get();
        // A search page that mentions a video path, a video path on another site, and an id the
        // server answers with 404; each must give an empty list and leave the pulse hidden.
        for (String url : new String[]{"https://www.google.com/search?q=dailymotion.com/video/x7cats",
                "https://vimeo.com/video/x7cats", "https://www.dailymotion.com/video/x9none"}) {
            Intent intent = finishPageAndPressDownload(browser, url);
            assertEquals(0, ((ArrayList<?>) intent.getSerializableExtra("list")).size());
            assertEquals(View.GONE, browser.findViewById(R.id.layout_ripplepulse).getVisibility());
        }
    }
}
