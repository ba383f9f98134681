/*
 * Second step of a download. The "list" extra carries the VideoModel streams found on a page,
 * shown one row each as quality and byte size. A tap starts a DownloadVideo task for that row's
 * model. The task copies the stream's URL into a file named after the model in
 * MainActivity.downloadDir, off the main thread. It then toasts the outcome and finishes the
 * activity, and MainActivity's next onResume lists the new file.
 */
package com.cyrerex.videodownloader.browser;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrerex.videodownloader.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the qualities in the "list" extra; picking one downloads it into the downloads folder.
 */
public class QualityDialogActivity extends AppCompatActivity {

    /**
     * Kept as a field so the click listener can map a row back to its model: row i shows
     * videoModels.get(i).
     */
    ArrayList<VideoModel> videoModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select Quality");
        // The sender must put an ArrayList of VideoModel under "list"; an empty list gives an
        // empty screen.
        videoModels = (ArrayList<VideoModel>) getIntent().getSerializableExtra("list");

        ArrayList<String> rows = new ArrayList<>();
        for (VideoModel videoModel : videoModels) {
            // For example, a 720 stream of 34 bytes reads "720 - 34 bytes"; the size is shown as
            // the string the model holds.
            rows.add(videoModel.getQuality() + " - " + videoModel.getSize() + " bytes");
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(QualityDialogActivity.this, "Downloading...", Toast.LENGTH_SHORT).show();
                // Each tap builds its own task, so two taps start two downloads.
                new DownloadVideo(videoModels.get(position)).execute();
            }
        });
    }

    /**
     * Saves the stream's url under the model's name in the downloads folder.
     */
    public class DownloadVideo extends AsyncTask<Object, Integer, Boolean> {
        VideoModel videoModel;

        DownloadVideo(VideoModel videoModel) {
            this.videoModel = videoModel;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            File dir = MainActivity.downloadDir(QualityDialogActivity.this);
            // mkdirs creates the folder on the first download and does nothing when it exists; its
            // result is unchecked, so a failure shows up as the FileOutputStream's IOException.
            dir.mkdirs();
            // Try-with-resources closes both streams even when a read fails; a file of the same
            // name already in the folder is overwritten.
            try (InputStream inputStream = new URL(videoModel.getUrl()).openConnection().getInputStream();
                 OutputStream outputStream = new FileOutputStream(new File(dir, videoModel.getName()))) {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 only at end of stream; just count bytes are written, since the
                // last read usually fills the 8 KB buffer only in part.
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
                return true;
            } catch (IOException e) {
                // Any network or file error ends here and becomes the false result.
                Log.e("TAG", "doInBackground: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            super.onPostExecute(done);
            Toast.makeText(QualityDialogActivity.this, done ? "Downloaded " + videoModel.getName() : "Download failed", Toast.LENGTH_LONG).show();
            // Runs on the main thread after the copy; the picker closes whether the copy worked or
            // not.
            finish();
        }
    }
}
