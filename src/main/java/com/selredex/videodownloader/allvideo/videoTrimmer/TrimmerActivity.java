/*
 * Resolves the incoming Uri to a file path and reads its duration once. Whole seconds become the
 * range of two SeekBars, start and end. One shared listener keeps start at or below end and
 * refreshes the labels after every change. The save button hands the range in milliseconds to
 * AudioConverter's AsyncTaskRunner, which writes a timestamped file. An unresolvable Uri leaves
 * path null and a length of zero, so saving is refused.
 */
package com.selredex.videodownloader.allvideo.videoTrimmer;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.fragments.VideoSitesFragment;
import com.selredex.videodownloader.allvideo.utils.AudioConverter;
import com.vidzone.video_trimmer_library.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cuts the video given in the EXTRA_INPUT_URI extra: shows its length, lets the user set a start and an
 * end, and saves that part as an mp4 in the download folder.
 */
public class TrimmerActivity extends AppCompatActivity {
    /**
     * Null until the Uri resolves. cut refuses to run while it stays null.
     */
    String path;
    SeekBar startBar, endBar;
    TextView startText, endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        try {
            // A missing action bar throws here and is ignored, so the screen opens without an Up
            // arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        startBar = findViewById(R.id.startBar);
        endBar = findViewById(R.id.endBar);
        startText = findViewById(R.id.startText);
        endText = findViewById(R.id.endText);

        Uri uri = getIntent().getParcelableExtra(VideoSitesFragment.EXTRA_INPUT_URI);
        int seconds = 0;
        try {
            path = new FileUtils().getPath(this, uri);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // The duration text is in milliseconds, and integer division drops the rest: 90500 ms
            // gives 90 seconds. Any failure in this block keeps seconds at 0.
            seconds = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            retriever.release();
        } catch (Exception e) {
        }
        ((TextView) findViewById(R.id.lengthText)).setText("Length: " + time(seconds));
        // Both bars span 0 to the length in whole seconds, so a cut can only start and end on a
        // full second.
        startBar.setMax(seconds);
        endBar.setMax(seconds);
        // The end handle starts at the full length, so the whole video is selected at first.
        endBar.setProgress(seconds);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // the start never passes the end
                if (seekBar == startBar && progress > endBar.getProgress()) endBar.setProgress(progress);
                // The mirror case: dragging end below start pushes start down with it.
                if (seekBar == endBar && progress < startBar.getProgress()) startBar.setProgress(progress);
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        // Called once so the labels show before any drag.
        showRange();
        findViewById(R.id.saveBtn).setOnClickListener(v -> cut());
    }

    private void showRange() {
        startText.setText("Start: " + time(startBar.getProgress()));
        endText.setText("End: " + time(endBar.getProgress()));
    }

    private static String time(int seconds) {
        // Hours, then zero-padded minutes and seconds: 3725 gives "1:02:05".
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    private void cut() {
        // At least one second has to be selected. Equal handles or an unresolved file only show a
        // toast.
        if (path == null || endBar.getProgress() <= startBar.getProgress()) {
            Toast.makeText(this, "Please choose a part to keep.", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(new SharedPref(this).getDownloadPth());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name carries the time to the second, so each save in a different second gets its own
        // file.
        String output = new File(dir, "Cut - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".mp4").getPath();
        AudioConverter converter = new AudioConverter(this) {
            @Override
            protected void onComplete() {
                Toast.makeText(TrimmerActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailed() {
                // The toast is posted to the UI thread, so onFailed may be called from a worker
                // thread.
                runOnUiThread(() -> Toast.makeText(TrimmerActivity.this, "something went wrong!", Toast.LENGTH_SHORT).show());
            }
        };
        // Seconds become milliseconds: a range of 10 to 25 seconds is sent as 10000 and 25000.
        converter.new AsyncTaskRunner(this, path, output, startBar.getProgress() * 1000, endBar.getProgress() * 1000, true, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and closes this screen.
        onBackPressed();
        return true;
    }
}
