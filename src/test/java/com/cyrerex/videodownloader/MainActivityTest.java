package com.cyrerex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrerex.tukka.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    File dir;

    @Before
    public void twoVideosDownloaded() throws IOException {
        dir = MainActivity.downloadDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(name.getBytes());
            out.close();
        }
    }

    static RecyclerView openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.video_list);
    }

    static TextView rowName(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.file_name);
    }

    @Test
    public void startListsDownloadedVideos() {
        RecyclerView list = openList();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("a.mp4", rowName(list, 0).getText().toString());
        assertEquals("b.mp4", rowName(list, 1).getText().toString());
    }
}
