/*
 * Robolectric tests for extracting audio from a video, the cutter and the viewer's crop button.
 * picked writes a small file under external storage's Download folder and returns the document URI
 * a picker would give for it, and pick feeds that URI back through the activity-result path. The
 * tracks the app reads are registered on ShadowMediaExtractor under the same file path, so the
 * file's own bytes never matter. TimedSamples gives the shadow extractor sample times and seeking,
 * which lets the cutter test check exact byte ranges; outputs are read back from SharedPref's
 * download path.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selredex.videodownloader.allvideo.ActivityClasses.ItemViewActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.MainActivity;
import com.selredex.videodownloader.allvideo.fragments.VideoSitesFragment;
import com.selredex.videodownloader.allvideo.models.WAStatusModel;
import com.selredex.videodownloader.allvideo.videoTrimmer.TrimmerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The extractor shadow with sample times: samples are 4 bytes, one a second. */
    @Implements(MediaExtractor.class)
    public static class TimedSamples extends ShadowMediaExtractor {
        /**
         * Reads the shadow's private per-track read positions by reflection; the array reference
         * comes back, so writing into it moves the read point.
         */
        private int[] positions() {
            return ReflectionHelpers.getField(this, "trackSampleReadPositions");
        }

        /**
         * The index of the selected track, used to pick that track's entry in positions().
         */
        private int selected() {
            return ReflectionHelpers.getField(this, "selectedTrackIndex");
        }

        @Implementation
        protected long getSampleTime() {
            // Integer division happens before the multiply: for example, read position 9 gives 9 /
            // 4 = 2, so 2,000,000 µs, the sample that spans bytes 8 to 11.
            return positions()[selected()] / 4 * 1_000_000L;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // The inverse of getSampleTime: 1,000,000 µs gives 1 * 4 = 4, the first byte of the
            // second sample; fractions of a second are truncated and mode is ignored.
            positions()[selected()] = (int) (timeUs / 1_000_000L) * 4;
        }

        /** As on a device, the sample lands at the buffer's start. */
        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // Clearing first gives the parent the buffer's whole capacity; setting the position
            // back to 0 afterwards means the caller reads from the sample's first byte, whatever
            // position the parent leaves.
            buffer.clear();
            int size = super.readSampleData(buffer, offset);
            buffer.position(0);
            return size;
        }
    }

    @Before
    public void setUp() {
        // Every test here runs with both storage permissions granted and with
        // DocumentsStandIn.install() called.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DocumentsStandIn.install();
    }

    /** A file the document picker hands back. */
    private Uri picked(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        // The content only has to exist; the tracks the app decodes come from the shadow
        // registrations keyed by path().
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("container".getBytes());
        }
        // The external-storage provider's document id "primary:Download/<name>" names the same
        // file written above.
        return DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/" + name);
    }

    private String path(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Download/" + name).getPath();
    }

    private void pick(MainActivity main, int button, Uri uri) {
        main.findViewById(button).performClick();
        // The button must start an activity for result; that request is answered with RESULT_OK
        // and the URI as data.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> main.findViewById(R.id.videoToMp3) != null);
        return main;
    }

    private File onlyFileStartingWith(String prefix) {
        // Exactly one file in the download folder may match the prefix, so a leftover or duplicate
        // output fails the test.
        File[] found = new File(new SharedPref(app).getDownloadPth()).listFiles((dir, name) -> name.startsWith(prefix));
        assertEquals(1, found.length);
        return found[0];
    }

    @Test
    public void videoToMp3KeepsTheAudioTrackOnly() throws Exception {
        Uri clip = picked("clip.mp4");
        // Video then audio tracks are registered on the same path; the output must hold only the
        // audio bytes, so the app has to choose the audio track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path("clip.mp4")),
                MediaFormat.createVideoFormat("video/avc", 320, 240), "VIDEO-SAMPLES".getBytes());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path("clip.mp4")),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), "AUDIO-SAMPLES".getBytes());
        pick(main(), R.id.videoToMp3, clip);
        // The conversion counts as finished once the "Done!" toast is the latest one.
        Wait.until(() -> "Done!".equals(ShadowToast.getTextOfLatestToast()));
        File mp3 = onlyFileStartingWith("Audio - ");
        assertEquals("AUDIO-SAMPLES", new String(Files.readAllBytes(mp3.toPath())));
    }

    @Test
    public void onlyMp4IsAccepted() throws Exception {
        // A .3gp file must be refused with the R.string.msg toast, and a chooser must be started
        // again.
        pick(main(), R.id.videoCutter, picked("clip.3gp"));
        assertEquals(app.getString(R.string.msg), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    @Config(shadows = TimedSamples.class)
    public void cutterKeepsTheChosenPart() throws Exception {
        Uri clip = picked("cut.mp4");
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // A max input size of 4 matches one sample, so each read takes exactly one 4-byte sample.
        video.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4);
        // 16 bytes make four samples at 0, 1, 2 and 3 s under TimedSamples; the 4000 ms duration
        // below is what gives "Length: 0:00:04".
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path("cut.mp4")), video, "0000111122223333".getBytes());
        ShadowMediaMetadataRetriever.addMetadata(path("cut.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        MainActivity main = main();
        pick(main, R.id.videoCutter, clip);
        Intent cutter = shadowOf(app).getNextStartedActivity();
        // The picked URI must reach the trimmer unchanged under EXTRA_INPUT_URI.
        assertEquals(clip, cutter.getParcelableExtra(VideoSitesFragment.EXTRA_INPUT_URI));

        TrimmerActivity screen = Robolectric.buildActivity(TrimmerActivity.class, cutter).setup().get();
        assertEquals("Length: 0:00:04", ((TextView) screen.findViewById(R.id.lengthText)).getText().toString());
        ((SeekBar) screen.findViewById(R.id.startBar)).setProgress(1);
        ((SeekBar) screen.findViewById(R.id.endBar)).setProgress(2);
        // With start at 1 and end at 2, the kept part is the samples at 1 s and 2 s, bytes 4 to
        // 11, so "11112222".
        assertEquals("End: 0:00:02", ((TextView) screen.findViewById(R.id.endText)).getText().toString());
        screen.findViewById(R.id.saveBtn).performClick();
        Wait.until(() -> "Saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11112222", new String(Files.readAllBytes(onlyFileStartingWith("Cut - ").toPath())));
    }

    @Test
    public void viewerCropOpensTheCutterForAnMp4() throws Exception {
        // The file sits in the download folder itself, and the model marks it as an mp4 at that
        // path.
        File clip = new File(new SharedPref(app).getDownloadPth(), "own.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), "container".getBytes());
        WAStatusModel model = new WAStatusModel();
        model.setFileName("own.mp4");
        model.setStatusType("video/mp4");
        model.setFilePath(clip.getAbsolutePath());
        Intent intent = new Intent(app, ItemViewActivity.class).putExtra(ItemViewActivity.INFO, model);
        ItemViewActivity viewer = Robolectric.buildActivity(ItemViewActivity.class, intent).setup().get();
        viewer.findViewById(R.id.cropVideo).performClick();
        Intent cutter = shadowOf(app).getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), cutter.getComponent().getClassName());
        // The trimmer must get Uri.fromFile of the model's path rather than a document URI.
        assertEquals(Uri.fromFile(clip), cutter.getParcelableExtra(VideoSitesFragment.EXTRA_INPUT_URI));
    }
}
