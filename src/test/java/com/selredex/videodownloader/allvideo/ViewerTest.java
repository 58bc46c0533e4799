/*
 * Robolectric tests of ItemViewActivity, which shows one stored file, and of VideoPlayerActivity.
 * item() writes a small file and wraps it in a WAStatusModel; view() passes that model and a who
 * string as extras and keeps the ActivityController, so a test can drive the rest of the
 * lifecycle. Tests pass either Constants.WHATSAPP_STATUSES_LOC, where a save button is expected,
 * or GalleryFragment as who. Results are read from the views, the files written and the intents
 * the shadow application records.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.selredex.videodownloader.allvideo.ActivityClasses.ItemViewActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.VideoPlayerActivity;
import com.selredex.videodownloader.allvideo.models.WAStatusModel;
import com.selredex.videodownloader.allvideo.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the five bytes of media, so a saved copy can be compared byte for byte, and points
     * both filePath and destPath at the file itself.
     */
    private WAStatusModel item(File file, String type) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("media".getBytes());
        }
        WAStatusModel model = new WAStatusModel();
        model.setFileName(file.getName());
        model.setStatusType(type);
        model.setFilePath(file.getAbsolutePath());
        model.setDestPath(file.getAbsolutePath());
        return model;
    }

    /**
     * Kept from the last view() call, so audioPlaysWithItsControls can drive pause, stop and
     * destroy.
     */
    private ActivityController<ItemViewActivity> viewing;

    private ItemViewActivity view(WAStatusModel model, String who) {
        Intent intent = new Intent(app, ItemViewActivity.class).putExtra(ItemViewActivity.INFO, model).putExtra(ItemViewActivity.WHO, who);
        viewing = Robolectric.buildActivity(ItemViewActivity.class, intent).setup();
        return viewing.get();
    }

    @Test
    public void shareCarriesTheFileProviderUri() throws Exception {
        // on a device the download folder lies under external storage; Robolectric keeps them apart
        File photo = new File(Environment.getExternalStorageDirectory(), "Download/Vidzone/photo.jpg");
        ItemViewActivity screen = view(item(photo, "image/jpeg"), "GalleryFragment");
        // An image shows no play icon.
        assertEquals(View.GONE, screen.findViewById(R.id.playIcon).getVisibility());
        screen.findViewById(R.id.imgIcShare).performClick();
        // Sharing goes through a chooser; the send intent sits under EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's own authority ending in .provider, not a
        // file URI.
        assertEquals("com.selredex.videodownloader.allvideo.provider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/photo.jpg"));
        // The read grant lets the receiving app open that content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aStatusIsSavedAndAVideoPlaysInThePlayer() throws Exception {
        File clip = new File(Constants.WHATSAPP_STATUSES_LOC, "clip.mp4");
        ItemViewActivity screen = view(item(clip, "video/mp4"), Constants.WHATSAPP_STATUSES_LOC);
        ImageView save = screen.findViewById(R.id.imgIcDownload);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Saving copies the file under the same name into the folder SharedPref reports, so the
        // copy must read back as media.
        File saved = new File(new SharedPref(app).getDownloadPth(), "clip.mp4");
        assertEquals("media", new String(Files.readAllBytes(saved.toPath())));
        // After saving, the icon switches to file_download_false.
        assertEquals(R.drawable.file_download_false, shadowOf(save.getDrawable()).getCreatedFromResId());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.cropVideo).getVisibility());
        screen.findViewById(R.id.playIcon).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the file's absolute path in the url extra.
        assertEquals(clip.getAbsolutePath(), player.getStringExtra("url"));
    }

    @Test
    public void audioPlaysWithItsControls() throws Exception {
        File song = new File(new SharedPref(app).getDownloadPth(), "song.mp3");
        // The shadow media player knows only durations registered beforehand: 185000 ms with no
        // preparation delay. 185 s is 3 min 5 s, shown below as 0:03:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(185_000, 0));
        ItemViewActivity screen = view(item(song, "audio/mpeg"), "GalleryFragment");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.controlerView).getVisibility());
        ImageView playPause = screen.findViewById(R.id.actionPlayPause);
        // The pause icon means playback starts as soon as the screen opens.
        assertEquals(R.drawable.player_action_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(R.drawable.player_action_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // Two seconds of looper clock run whatever the screen scheduled before the total time is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("0:03:05", ((android.widget.TextView) screen.findViewById(R.id.totalTime)).getText().toString());

        viewing.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // No task is left on the main looper after destroy, so anything the screen kept scheduling
        // must have been cancelled along the way.
        assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void playerOffersDownloadForWebVideosOnly() {
        Intent web = new Intent(app, VideoPlayerActivity.class).putExtra("url", "https://www.example.com/v/clip.mp4");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, web).setup().get();
        View download = player.findViewById(R.id.downloadBtn);
        // An https url extra shows the download button.
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        assertEquals("https://www.example.com/v/clip.mp4", Downloads.newest().getUri().toString());

        Intent local = new Intent(app, VideoPlayerActivity.class).putExtra("uri", "file:///sdcard/Download/clip.mp4");
        player = Robolectric.buildActivity(VideoPlayerActivity.class, local).setup().get();
        // A local file passed in the uri extra gets no download button.
        assertEquals(View.GONE, player.findViewById(R.id.downloadBtn).getVisibility());

        Intent shared = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/video/7"), "video/mp4");
        // A VIEW intent from another app carries only data and type, and the player must play that
        // data URI.
        player = Robolectric.buildActivity(VideoPlayerActivity.class, shared).setup().get();
        // The videoPlayer view may wrap the VideoView, so the view tree is searched for it.
        android.widget.VideoView video = findVideoView(player.findViewById(R.id.videoPlayer));
        assertEquals("content://media/external/video/7", shadowOf(video).getVideoURIString());
    }

    /**
     * Depth-first search returning the first VideoView in the tree, the view itself included, or
     * null if there is none.
     */
    private static android.widget.VideoView findVideoView(View view) {
        if (view instanceof android.widget.VideoView) return (android.widget.VideoView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.VideoView found = findVideoView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
