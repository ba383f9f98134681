/*
 * Robolectric tests of the launcher's list of downloads and the row actions MyAdapter provides:
 * play, delete, share and rename, plus the favorites store. Before each test two small files,
 * a.mp4 and b.mp4, are written to MainActivity.downloadDir. openList builds the launcher so
 * onResume lists them, and click presses a view inside one row and idles the main looper so posted
 * work runs. Files are addressed through FileProvider content URIs, so its static root cache is
 * cleared before each test.
 */
package com.cyrerex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrerex.tukka.R;
import com.cyrerex.videodownloader.Pref.MyOriginalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    File dir;

    @Before
    public void twoVideosDownloaded() throws IOException {
        // FileProvider caches its roots statically, but each test has its own files folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The folder is created here because MainActivity only lists it; each file holds its own
        // name, so a.mp4 is 5 bytes long.
        dir = MainActivity.downloadDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(name.getBytes());
            out.close();
        }
    }

    static RecyclerView openList() {
        // setup runs onResume, which fills the list; the idle lets the RecyclerView lay out its
        // rows so view holders exist for later lookups.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.video_list);
    }

    static TextView rowName(RecyclerView list, int position) {
        // Relies on openList having laid the row out; otherwise no holder exists for that
        // position.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.file_name);
    }

    @Test
    public void startListsDownloadedVideos() {
        RecyclerView list = openList();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("a.mp4", rowName(list, 0).getText().toString());
        assertEquals("b.mp4", rowName(list, 1).getText().toString());
    }

    static void click(RecyclerView list, int position, int id) {
        // Idling after the click runs what the listener posted, such as showing a dialog or
        // refreshing the list.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Uri contentUri(String name) {
        // The authority must be the one the app's FileProvider declares, or getUriForFile throws;
        // tests compare against URIs built this same way rather than fixed strings.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "com.sanayah.free.apps.dailymotionvideodownloader.contentprovider", new File(dir, name));
    }

    @Test
    public void thumbnailPlaysTheVideo() {
        RecyclerView list = openList();
        // Row 1 is b.mp4, so the player must get b.mp4's content URI as a string in "url".
        click(list, 1, R.id.thumbnail);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VidPlay.class.getName(), intent.getComponent().getClassName());
        assertEquals(contentUri("b.mp4").toString(), intent.getStringExtra("url"));

        // Building VidPlay from that Intent checks that the URI reaches the VideoView and that
        // playback was started.
        VidPlay player = Robolectric.buildActivity(VidPlay.class, intent).setup().get();
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(contentUri("b.mp4").toString(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void deleteAsksThenRemovesOnlyThatFileAndRow() {
        RecyclerView list = openList();
        // The first delete is answered no, so nothing may change; the second is answered yes and
        // must remove a.mp4 alone.
        click(list, 0, R.id.del_vid);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are You Sure?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(new File(dir, "a.mp4").exists());

        click(list, 0, R.id.del_vid);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the adapter's removal reach the RecyclerView before the remaining row is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "a.mp4").exists());
        assertTrue(new File(dir, "b.mp4").exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("b.mp4", rowName(list, 0).getText().toString());
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheContentUri() {
        RecyclerView list = openList();
        click(list, 0, R.id.share_vid);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(contentUri("a.mp4"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Opens rename on row 0, types newName and presses save; the dialog is returned so its field
     * error and shown state can be checked.
     */
    static Dialog rename(RecyclerView list, String newName) {
        click(list, 0, R.id.ren_vid);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.idEtRename)).setText(newName);
        dialog.findViewById(R.id.idSaveBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void renameChecksEmptyAndTakenNamesThenMoves() {
        RecyclerView list = openList();
        // An empty name is refused with the error "Empty" on the field; the dialog stays open and
        // still shows the old name a.mp4.
        Dialog dialog = rename(list, "");
        assertEquals("a.mp4", ((EditText) dialog.findViewById(R.id.idEtOldName)).getText().toString());
        assertEquals("Empty", ((EditText) dialog.findViewById(R.id.idEtRename)).getError().toString());
        assertTrue(dialog.isShowing());
        assertTrue(new File(dir, "a.mp4").exists());

        // Renaming b.mp4 to taken.mp4 without the list knowing sets up a clash, since the typed
        // "taken" gains .mp4 just as "clip" becomes clip.mp4 below.
        new File(dir, "b.mp4").renameTo(new File(dir, "taken.mp4"));
        rename(list, "taken");
        assertEquals("File Already exists!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "a.mp4").exists());
        // taken.mp4 keeps its 5 bytes and a.mp4 stays, so the clash moved nothing.
        assertEquals(5, new File(dir, "taken.mp4").length());

        // A free name moves the file and updates row 0 in place.
        rename(list, "clip");
        assertFalse(new File(dir, "a.mp4").exists());
        assertTrue(new File(dir, "clip.mp4").exists());
        assertEquals("clip.mp4", rowName(list, 0).getText().toString());
    }

    @Test
    public void favoritesAreAllKeptAndNotAddedTwice() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The default shared preferences are read directly: the store keeps the latest favorite
        // under "_Favorite" and marks each added URL with a true boolean keyed by the URL itself.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        MyOriginalPreferences.getInstance().initialize(app);
        MyOriginalPreferences.getInstance().addFavorite(app, "https://www.dailymotion.com/video/x1");
        assertEquals("https://www.dailymotion.com/video/x1", prefs.getString("_Favorite", null));

        MyOriginalPreferences.getInstance().addFavorite(app, "https://www.dailymotion.com/video/x2");
        assertTrue(prefs.getBoolean("https://www.dailymotion.com/video/x1", false));
        assertTrue(prefs.getBoolean("https://www.dailymotion.com/video/x2", false));
        // Adding a URL already marked must toast "Already contain" and leave "_Favorite" at the
        // last new one, x2.
        MyOriginalPreferences.getInstance().addFavorite(app, "https://www.dailymotion.com/video/x1");
        assertEquals("Already contain", ShadowToast.getTextOfLatestToast());
        assertEquals("https://www.dailymotion.com/video/x2", prefs.getString("_Favorite", null));
    }
}
