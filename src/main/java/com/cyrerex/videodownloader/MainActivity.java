/*
 * Launcher screen: the search button passes the field's text to onBrowsing, which starts
 * ActivityWebView with it in the "searchquery" extra. Each onResume rebuilds videoDetails from the
 * files in downloadDir and asks MyAdapter to redraw. The list and the adapter share one ArrayList,
 * so onCreate must build the adapter before onResume refills it. The list is cleared and refilled
 * in place rather than replaced, which keeps the adapter's reference valid.
 */
package com.cyrerex.videodownloader;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrerex.tukka.R;
import com.cyrerex.videodownloader.Adapter.MyAdapter;
import com.cyrerex.videodownloader.Interfaces.webViewInterface;
import com.cyrerex.videodownloader.browser.ActivityWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Start screen: a search field that opens the browser, and the list of downloaded videos.
 */
public class MainActivity extends AppCompatActivity implements webViewInterface {

    EditText searchEditText;
    /**
     * Handed to MyAdapter in onCreate, so both see the same rows; changes must be made to this
     * instance.
     */
    ArrayList<VideoDetail> videoDetails = new ArrayList<>();
    MyAdapter myAdapter;

    /**
     * The folder that downloads are saved in and MyAdapter renames into.
     */
    public static File downloadDir(Context context) {
        // The folder is not created here; QualityDialogActivity's download calls mkdirs before
        // writing into it.
        return new File(context.getExternalFilesDir(null), "SanayahDailyMotionDownloaderDir");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        searchEditText = findViewById(R.id.search_edit_text);
        Button searchButton = findViewById(R.id.search_button);
        RecyclerView recyclerView = findViewById(R.id.video_list);

        myAdapter = new MyAdapter(this, videoDetails);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(myAdapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBrowsing(searchEditText.getText().toString());
            }
        });
    }

    /**
     * Refills the list, so a download or a delete shows when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        videoDetails.clear();
        // listFiles gives null when the folder does not exist yet, as before the first download,
        // so that case leaves the list empty.
        File[] files = downloadDir(this).listFiles();
        if (files != null) {
            // Sorting by path gives alphabetical rows, so a.mp4 comes before b.mp4 whatever order
            // the file system reports.
            Arrays.sort(files);
            for (File file : files) {
                videoDetails.add(new VideoDetail(file.getName(), file.getAbsolutePath(),
                        ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND)));
            }
        }
        // Needed because the list was changed without the adapter's knowledge; without it the rows
        // from before the pause would stay on screen.
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBrowsing(String website) {
        Intent intent = new Intent(this, ActivityWebView.class);
        intent.putExtra("searchquery", website);
        startActivity(intent);
    }
}
