/*
 * Browses a Google video search in a WebView and, when a finished page is a Dailymotion video
 * page, collects the downloadable qualities for it. Each finished page clears videoModelArrayList;
 * a Dailymotion page starts ParseDailyMotion, which reads the embed page's player config to find a
 * manifest URL and hands it to ParseM3u8. ParseM3u8 reads that manifest, builds a VideoModel with
 * its size for each progressive stream, deduplicates them into videoModelArrayList and shows the
 * ripple around the download button. The download button sends that list to QualityDialogActivity,
 * while onPause and onResume pause and play the page's first video element through JavaScript.
 */
package com.cyrerex.videodownloader.browser;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrerex.videodownloader.Interfaces.PauseInterface;
import com.cyrerex.videodownloader.Interfaces.ResumeInterface;
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;
import com.cyrerex.tukka.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ActivityWebView extends AppCompatActivity implements PauseInterface, ResumeInterface {
    /**
     * Fixed search loaded by the home button; it does not use the typed text.
     */
    public static String homeUrl = "https://www.google.com/search?tbm=vid&q=dailymotion vimeo videos%20-facebook%20-youtube%20-site:youtube.com&gws_rd=ssl";
    ImageButton back, forward, stop, homeButton, refresh;
    ImageView goButton;
    WebView webView;
    ProgressBar progressBar;
    EditText editText;
    /**
     * Qualities found for the current page: cleared on each finished page, replaced when a
     * ParseM3u8 task completes, and read by the download button.
     */
    ArrayList<VideoModel> videoModelArrayList;

    RipplePulseLayout mRipplePulseLayout;
    FloatingActionButton btnDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String searchQuery = getIntent().getStringExtra("searchquery");
        // The query is encoded, so "cat video" becomes "cat%20video%20dailymotion...". A missing
        // extra puts the text "null" into the query.
        String url = "https://www.google.com/search?tbm=vid&q=" + Uri.encode(searchQuery) + "%20dailymotion%20-facebook%20-youtube%20-site:youtube.com&gws_rd=ssl";

        editText = findViewById(R.id.web_address_edit_text);
        editText.setText(searchQuery);

        back = findViewById(R.id.back_arrow);
        forward = findViewById(R.id.forward_arrow);
        stop = findViewById(R.id.stop);
        goButton = findViewById(R.id.go_button);
        refresh = findViewById(R.id.refresh);
        homeButton = findViewById(R.id.home);
        btnDownload = findViewById(R.id.btn_download);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.web_view);
        mRipplePulseLayout = findViewById(R.id.layout_ripplepulse);

        webView.loadUrl(url);

        videoModelArrayList = new ArrayList<>();

        // On restore, the saved history replaces the page just loaded.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        // JavaScript must be on for the injected hiding scripts and the pause and play calls to
        // run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.WHITE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar shows while a load is below 100 percent and hides only at exactly 100.
                progressBar.setProgress(newProgress);

                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(final WebView view, String url) {
                // Runs on every resource load, not once per page, hiding four results-page
                // elements by id; on a page lacking one of these ids the script only errors inside
                // the page.
                webView.loadUrl("javascript:(function() { document.getElementById('hdtb-msb').style.display='none';})()");
                webView.loadUrl("javascript:(function() { document.getElementById('tsf').style.display='none';})()");
                webView.loadUrl("javascript:(function() { document.getElementById('fprs').style.display='none';})()");
                webView.loadUrl("javascript:(function() { document.getElementById('sfcnt').style.display='none';})()");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.e("chkonLoadResource", "onLoadResource" + url);

                // The ripple is hidden for every finished page and comes back only when a
                // ParseM3u8 task finishes.
                mRipplePulseLayout.setVisibility(View.GONE);

                // Clearing here means the download button sends an empty list until parsing for
                // the new page completes.
                videoModelArrayList.clear();

                if (url.contains("google") || !url.contains("dailymotion")) {

                    mRipplePulseLayout.setVisibility(View.GONE);

                } else {

                    // A new task starts per page and earlier tasks are not cancelled, so whichever
                    // ParseM3u8 finishes last sets videoModelArrayList.
                    ParseDailyMotion parseDailyMotion = new ParseDailyMotion(url);
                    parseDailyMotion.execute();

                }

            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Without a connection only a toast is shown and no page loads.
                    if (!NetworkState.connectionAvailable(ActivityWebView.this))
                        Toast.makeText(ActivityWebView.this, R.string.check_connection, Toast.LENGTH_SHORT).show();
                    else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        // Unlike the initial search, the typed query is not combined with the
                        // dailymotion term; it only adds the exclusions.
                        String url = "https://www.google.com/search?tbm=vid&q=" + Uri.encode(editText.getText().toString()) + "%20-facebook%20-youtube%20-site:youtube.com&gws_rd=ssl";
                        webView.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.stopLoading();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(homeUrl);
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping here means the pulse runs only until the first tap after a parse.
                mRipplePulseLayout.stopRippleAnimation();

                Intent qualityIntent = new Intent(ActivityWebView.this, QualityDialogActivity.class);
                // The ArrayList goes as a Serializable extra, so every VideoModel in it must be
                // serializable.
                qualityIntent.putExtra("list", removeDuplicates(videoModelArrayList));
                startActivity(qualityIntent);
            }
        });


    }

    /**
     * Opens a connection just to read Content-Length; it returns -1 when the server sends none or
     * the size exceeds the int range, and 0 when the connection fails. It does network I/O and is
     * called from ParseM3u8's background work.
     */
    public long getFileSize(String url) {

        try {
            URLConnection urlConnection = new URL(url).openConnection();
            urlConnection.connect();

            long fileSize = urlConnection.getContentLength();
            Log.e("sasa", "file_size = " + fileSize);
            ((HttpURLConnection) urlConnection).disconnect();
            return fileSize;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Different qualities compare by where each first appears in the list, so the result keeps
     * insertion order. A null quality throws NullPointerException.
     */
    public ArrayList<VideoModel> removeDuplicates(ArrayList<VideoModel> list) {

        // Example: qualities 720, 480, 720 in the list give [720, 480]; the second 720 compares
        // equal to the first and is dropped.
        Set<VideoModel> set = new TreeSet<>(new Comparator<VideoModel>() {

            @Override
            public int compare(VideoModel o1, VideoModel o2) {

                if (o1.getQuality().equalsIgnoreCase(o2.getQuality())) {
                    return 0;
                }
                // For different qualities, whichever appears first in list sorts first; the final
                // return 1 is reached only for a quality absent from list.
                for (VideoModel model : list) {
                    if (model.getQuality().equalsIgnoreCase(o1.getQuality())) {
                        return -1;
                    }
                    if (model.getQuality().equalsIgnoreCase(o2.getQuality())) {
                        return 1;
                    }
                }
                return 1;
            }
        });

        set.addAll(list);

        // return the list
        return new ArrayList<>(set);
    }


    /**
     * First background step: turns a Dailymotion video page URL into the manifest URL from the
     * embed player's config, or null.
     */
    public class ParseDailyMotion extends AsyncTask<Object, Integer, Object> {
        String dailyMotionUrl;
        private JSONObject metadata = null;
        private Document doc;
        private Elements scriptElements;

        ParseDailyMotion(String url) {
            dailyMotionUrl = url;
        }

        @Override
        protected String doInBackground(Object... params) {

            try {

                if (dailyMotionUrl.contains("https://www.dailymotion.com/video/")) {

                    String videoId = dailyMotionUrl.split("/")[4];

                    if (videoId != null) {

                        doc = Jsoup.connect("https://www.dailymotion.com/embed/video/" + videoId + "?autoplay=1").get();
                        scriptElements = doc.getElementsByTag("script");

                        try {

                            // Takes the second script tag's full HTML as text and parses the part
                            // after its first " = " as a JSON object holding the player config.
                            String configScript = String.valueOf(scriptElements.eq(1));
                            String[] split = configScript.split(" = ");
                            Log.e("DailyMotionParsinError", "split: " + split[0]);
                            JSONObject jsonObject = new JSONObject(split[1]);

                            metadata = jsonObject.getJSONObject("metadata");
                            Log.e("DailyMotionParsinError", "meta data" + metadata.toString());

                            // Only the first entry of the auto list is used; a missing url gives
                            // an empty string rather than null, which ParseM3u8 then fails to open
                            // and reports as an empty list.
                            JSONArray jsonArray = metadata.getJSONObject("qualities").optJSONArray("auto");
                            JSONObject qualities = Objects.requireNonNull(jsonArray).getJSONObject(0);
                            Log.e("DailyMotionParsinError", "qualities: " + qualities.optString("url"));
                            String manifestUrl = qualities.optString("url");
                            Log.e("TAG", "doInBackground: " + manifestUrl);

                            return manifestUrl;

                        } catch (Exception e) {
                            Log.e("DailyMotionParsinError", "error exception" + Objects.requireNonNull(e.getMessage()));
                        }

                    }

                }


            } catch (Exception ignored) {
            }

            // A URL that is not a /video/ page, or any failure above, ends here with null.
            return null;
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);
            // Only a non-null manifest URL starts the second step; otherwise the ripple stays
            // hidden.
            if (s != null) {
                ParseM3u8 parseM3u8 = new ParseM3u8(s.toString());
                parseM3u8.execute();
            }
        }
    }

    /**
     * Second background step: reads the master playlist line by line and builds a VideoModel for
     * each stream entry that carries a progressive URI, fetching each file's size along the way.
     */
    public class ParseM3u8 extends AsyncTask<Object, Integer, ArrayList<VideoModel>> {
        String manifestUrl;

        ParseM3u8(String url) {
            manifestUrl = url;
        }

        @Override
        protected ArrayList<VideoModel> doInBackground(Object... params) {

            ArrayList<VideoModel> models = new ArrayList<>();
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(manifestUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(60 * 1000);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                String line;

                HashMap<String, Integer> resolutions = null;
                Pattern p = Pattern.compile("\\d+");

                while ((line = bufferedReader.readLine()) != null) {

                    // Stream lines are handled only after the #EXTM3U header has been read,
                    // because resolutions stays null until then.
                    if (line.equals("#EXTM3U")) {
                        resolutions = new HashMap<>();
                    } else if (line.contains("#EXT-X-STREAM-INF")) {
                        Matcher m = p.matcher(line);
                        // If the line has no digits, group(0) throws IllegalStateException; the
                        // catch below ends the list there.
                        m.find();

                        if (resolutions != null) {
                            resolutions.put(line, Integer.parseInt(m.group(0)));


                            VideoModel videoModel = new VideoModel();

                            if (line.contains("PROGRESSIVE-URI")) {

                                // The line is split on commas: the fourth field is read as
                                // NAME=VALUE, and its value with every double quote removed
                                // becomes the quality.
                                String resolutionField = line.split(",")[3];
                                String[] resolution = resolutionField.split("=");

                                // The sixth field's value after "=" loses its first character, and
                                // the rest is the download URL; its last path segment becomes the
                                // name.
                                String uriField = line.split(",")[5];
                                String[] uri = uriField.split("=");


                                videoModel.setName(Uri.parse(uri[1].substring(1)).getLastPathSegment());
                                videoModel.setQuality(resolution[1].replace("\"", ""));
                                videoModel.setUrl(uri[1].substring(1));

                                Log.e("TAG", "PROGRESSIVE-URI: " + uri[1].substring(1));

                                // One blocking size request per stream, made inside this read
                                // loop.
                                videoModel.setSize(String.valueOf(getFileSize(uri[1].substring(1))));

                                models.add(videoModel);

                            }
                        }
                    }

                }

                bufferedReader.close();

            } catch (IOException | RuntimeException e) {
                // A network or parse error stops reading but keeps the models built so far.
                Log.e("TAG", "doInBackground: " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return models;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoModel> arrayList) {
            super.onPostExecute(arrayList);

            // doInBackground always returns a list, possibly empty, so this branch runs after
            // every manifest read.
            if (arrayList != null) {
                mRipplePulseLayout.startRippleAnimation();
                mRipplePulseLayout.setVisibility(View.VISIBLE);
            }
            // Replaces rather than appends, so only the latest finished task's qualities remain.
            videoModelArrayList = removeDuplicates(arrayList);

        }
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            // The page's video is paused before the activity pauses and played again after it
            // resumes.
            onPausing();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            onResuming();
        }
    }

    public void onPausing() {
        if (webView != null) {
            // Pauses the page's first video element; the result is ignored, and a page without a
            // video only raises an error inside the page.
            webView.evaluateJavascript("javascript:document.querySelector('video').pause();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    public void onResuming() {
        if (webView != null) {
            // Plays the first video element unconditionally, even if it was already paused before
            // the activity paused.
            webView.evaluateJavascript("javascript:document.querySelector('video').play();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }
}
