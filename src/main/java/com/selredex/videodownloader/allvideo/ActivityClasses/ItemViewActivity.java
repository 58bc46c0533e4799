/*
 * Shows one status item passed in through the launching intent and offers actions on it. onCreate
 * binds the views, puts a banner ad into its container, reads the WAStatusModel and the caller
 * tag, creates a MediaPlayer and then calls setUpData. setUpData branches on the status type.
 * Audio plays in place, with a seek bar and time labels refreshed by a repeating Handler task.
 * Images and videos are loaded into the thumbnail, and videos also get a play button and possibly
 * a trim button. The single MediaPlayer is shared by audio playback, the play/pause toggle,
 * onPause, onBackPressed and onDestroy, which releases it.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.models.WAStatusModel;
import com.selredex.videodownloader.allvideo.utils.Constants;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;
import com.selredex.videodownloader.allvideo.videoTrimmer.ThirdPartyIntentsUtil;
import com.selredex.videodownloader.allvideo.videoTrimmer.TrimmerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ItemViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code used when VideoPlayerActivity is started; when a result with this code comes
     * back, onActivityResult shows an interstitial.
     */
    final int AD_REQUEST = 223;
    /**
     * Intent extra keys. INFO carries the parcelable WAStatusModel, and WHO carries the caller tag
     * that checkIfStorySaved compares against the Constants status locations.
     */
    public static final String INFO = "info";
    public static final String WHO = "who";
    private WAStatusModel mStatusModel;
    private ImageView mIcThumb, mIcDownload, mIcShare, mIcPlay;

    private LinearLayout mLayoutBottom;
    private String mWhoIs = "";
    /**
     * Only "mp4" is listed, so trimming is offered only for MIME types resolved from this one
     * extension.
     */
    private ArrayList<String> allowedVideoFileExtensions =
            new ArrayList<>(Arrays.asList("mp4"));
    /**
     * Starts empty and is filled in onCreate. An extension the platform map cannot resolve adds
     * nothing, and then no URI passes checkIfUriCanBeUsedForVideo.
     */
    private ArrayList<String> videosMimeTypes = new ArrayList<>(allowedVideoFileExtensions.size());
    ImageView cropVideo;
    LinearLayout controlerView;
    TextView currentTime;
    SeekBar seekBar;
    Runnable runnable;

    MediaPlayer mediaPlayer;
    TextView titleView;
    TextView totalTime;
    ImageView skipToNext;
    ImageView skipToPrevious;
    ImageView actionPlayPause;
    LinearLayout trackIcon;
    LinearLayout smartBannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Resolves each allowed extension to its MIME type once, so the trim check can compare
        // MIME types rather than file names.
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        for (String extension : allowedVideoFileExtensions) {
            String mimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(extension);
            if (mimeTypeFromExtension != null) {
                this.videosMimeTypes.add(mimeTypeFromExtension);
            }
        }
        // Must run before setUpData, which uses mIcThumb, mIcPlay, cropVideo and, through
        // checkIfStorySaved, mIcDownload.
        init();


        trackIcon=findViewById(R.id.trackIcon);
        seekBar=findViewById(R.id.seekBar);
        currentTime=findViewById(R.id.currentTime);
        titleView=findViewById(R.id.titleView);
        totalTime=findViewById(R.id.totalTime);
        skipToNext=findViewById(R.id.skipToNext);
        skipToPrevious=findViewById(R.id.skipToPrevious);
        actionPlayPause=findViewById(R.id.actionPlayPause);
        controlerView=findViewById(R.id.controlerView);
        smartBannerLayout=findViewById(R.id.smartBannerView);
        // The ad view is built in code, sized by MethodUtils, and replaces whatever the container
        // held before it is bound.
        AdView adview = new AdView(this);
        AdSize adSize = new MethodUtils(ItemViewActivity.this).getAdSize();
        adview.setAdSize(adSize);
        smartBannerLayout.removeAllViews();
        smartBannerLayout.addView(adview);
        new MethodUtils(ItemViewActivity.this).bindAdView(adview);
        // May be null if the extra is absent; setUpData then only shows an error toast.
        mStatusModel = getIntent().getParcelableExtra(INFO);
        mWhoIs = getIntent().getStringExtra(WHO);
        // Created before setUpData so that playAudio has a player. One player serves the whole
        // screen until onDestroy releases it.
        mediaPlayer = new MediaPlayer();

        // The three player buttons pass their own view to onClick, so the id switch there
        // dispatches them like the other clickable views.
        skipToPrevious.setOnClickListener(v -> onClick(skipToPrevious));
        skipToNext.setOnClickListener(v -> onClick(skipToNext));
        actionPlayPause.setOnClickListener(v -> onClick(actionPlayPause));


        // Runs last, after every view is bound and the player exists.
        setUpData(mStatusModel);

    }

    /**
     * Prepares synchronously on the calling thread. On a failure the player stays unprepared,
     * the title and pause icon are not set, and a toast says so.
     */
    public void playAudio(String url) {
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
            actionPlayPause.setImageDrawable(getDrawable(R.drawable.player_action_pause));
            // The title is the last path segment, e.g. "/music/song.mp3" shows "song.mp3".
            titleView.setText(new File(url).getName());
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Configures the screen for the given item. It sets the download icon first, then chooses the
     * audio or image/video layout from getStatusType.
     */
    private void setUpData(WAStatusModel mStatusModel) {
        if (mStatusModel != null) {
            checkIfStorySaved();
            // This check lowercases the type, so "Audio/mpeg" also counts as audio. The image
            // check below compares the type as given.
            if (mStatusModel.getStatusType().toLowerCase().contains("audio")) {
                trackIcon.setVisibility(View.VISIBLE);
                controlerView.setVisibility(View.VISIBLE);
                playAudio(mStatusModel.getFilePath());
                cropVideo.setVisibility(View.INVISIBLE);
                mIcPlay.setVisibility(View.GONE);
                // When playback ends, the button shows the restart icon. Pressing it calls start
                // again through onPlayPauseClicked, because isPlaying is then false.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        actionPlayPause.setImageDrawable(getDrawable(R.drawable.player_action_restart));
                    }
                });

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek. The periodic setProgress calls arrive with
                        // fromUser false, so they do not feed back into seekTo.
                        if (fromUser) {
                            mediaPlayer.seekTo(progress);
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Created on the main thread in onCreate, so the task below runs on the UI thread
                // and may touch views.
                final Handler handler = new Handler();
                // Runs first after 500 ms, then every 1000 ms. It reschedules itself even when a
                // read throws, until the screen is destroyed.
                handler.postDelayed(runnable = new Runnable() {
                    public void run() {
                        try {
                            // Positions are in milliseconds and are reduced to whole seconds for
                            // display. For example, 3725 s gives 3725/3600 = 1 hour, 125/60 = 2
                            // minutes and 125%60 = 5 seconds, which shows as "1:02:05".
                            int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
                            currentTime.setText(String.format("%d:%02d:%02d", currentPosition / 3600, (currentPosition % 3600) / 60, currentPosition % 60));
                            int duration = mediaPlayer.getDuration() / 1000;
                            totalTime.setText(String.format("%d:%02d:%02d", duration / 3600, (duration % 3600) / 60, duration % 60));
                            // The seek bar works in milliseconds, the same unit that seekTo
                            // receives.
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            seekBar.setMax(mediaPlayer.getDuration());
                        } catch (Exception exception) {
                        }
                        if (!isDestroyed()) handler.postDelayed(runnable, 1000);
                    }
                }, 500);



            }else{
                // Non-audio items hide the player controls. The thumbnail prefers the document URI
                // and falls back to the file path.
                trackIcon.setVisibility(View.INVISIBLE);
                controlerView.setVisibility(View.INVISIBLE);
                if (mStatusModel.getmDocUri() != null) {
                Glide.with(this).load(mStatusModel.getmDocUri()).into(mIcThumb);
            } else {
                Glide.with(this).load(mStatusModel.getFilePath()).into(mIcThumb);
            }
            // Images get neither a play nor a trim button. Every other non-audio type is treated
            // as a video.
            if (mStatusModel.getStatusType().contains("image")) {
                cropVideo.setVisibility(View.INVISIBLE);
                mIcPlay.setVisibility(View.GONE);
            } else {
                mIcPlay.setVisibility(View.VISIBLE);
                // Takes the text from the last dot, e.g. "clip.mp4" gives ".mp4". The name must
                // contain a dot, because lastIndexOf returns -1 otherwise and substring(-1)
                // throws.
                if (mStatusModel.getFileName().substring(mStatusModel.getFileName().lastIndexOf(".")).contains("mp4")) {
                    cropVideo.setVisibility(View.VISIBLE);
                } else {
                    cropVideo.setVisibility(View.INVISIBLE);
                }
                // The listener is attached even when the trim button is hidden. A tap opens the
                // trimmer only when the URI passes the video check; otherwise nothing happens.
                cropVideo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Uri videoUri;
                        if (mStatusModel.getmDocUri() == null) {
                            videoUri = Uri.fromFile(new File(mStatusModel.getFilePath()));
                        } else {
                            videoUri = mStatusModel.getmDocUri();
                        }
                        if (videoUri != null && checkIfUriCanBeUsedForVideo(videoUri)) {
                            startTrimActivity(videoUri);
                        }
                    }
                });
            }
        }
        } else {
            // Reached only when the intent carried no model. The screen then stays unpopulated.
            Toast.makeText(this, "Error Loading Picture/Video!", Toast.LENGTH_SHORT).show();
        }
    }

    private void startTrimActivity(@NonNull Uri videoPath) {
        Intent cropIntent = new Intent(ItemViewActivity.this, TrimmerActivity.class);
        // Hands the chosen video URI to TrimmerActivity under the "EXTRA_INPUT_URI" key.
        cropIntent.putExtra("EXTRA_INPUT_URI", videoPath);
        startActivity(cropIntent);
    }
    /**
     * A URI passes three gates in turn: its MIME type is in videosMimeTypes, a read descriptor
     * opens with a non-null file descriptor, and an input stream opens. Any exception along the
     * way yields false.
     */
    private boolean checkIfUriCanBeUsedForVideo(@NonNull Uri uri) {
        String mimeType = ThirdPartyIntentsUtil.getMimeType(this, uri);
        if (mimeType == null || !this.videosMimeTypes.contains(mimeType)) {
            return false;
        }
        try {
            // Try-with-resources closes the descriptor whether or not the check returns early.
            try (ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, "r")) {
                if (descriptor.getFileDescriptor() == null) {
                    return false;
                }
            }
            // The stream is closed at once; opening it only proves that the content is readable.
            getContentResolver().openInputStream(uri).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow reuses back handling, so it also triggers the ad load and the player pause.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super runs first and starts finishing the screen. The ad preload and the pause still run
        // afterwards.
        super.onBackPressed();
        MethodUtils.getAdmobInstance(ItemViewActivity.this).loadAd();
        try{
            if(mediaPlayer!=null) {
                mediaPlayer.pause();
            }
        }catch (Exception e){

        }
    }

    /**
     * The download icon is shown only when the caller tag matches one of the two status locations.
     * Its image tells whether a file with the same name already exists in the download folder from
     * SharedPref.
     */
    private void checkIfStorySaved() {
        if (mWhoIs != null &&
                (mWhoIs.equalsIgnoreCase(Constants.WHATSAPP_STATUSES_LOC) ||
                        mWhoIs.equalsIgnoreCase(Constants.WA_BUSINESS_STATUSES_LOC))) {
            mIcDownload.setVisibility(View.VISIBLE);
            // Builds the saved-file path, e.g. download path "/storage/Downloads" plus "a.jpg"
            // gives "/storage/Downloads/a.jpg".
            File sf = new File(new SharedPref(ItemViewActivity.this).getDownloadPth() + "/" + mStatusModel.getFileName());
            if (sf.exists()) {
                mIcDownload.setImageResource(R.drawable.file_download_false);
            } else {
                mIcDownload.setImageResource(R.drawable.file_download);
            }
        } else {
            mIcDownload.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Without a model, none of the actions has data, so every click is ignored.
        if (mStatusModel == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.actionPlayPause:
                onPlayPauseClicked();
                break;
            case R.id.skipToNext:
                onNextClicked();
                break;
            case R.id.skipToPrevious:
                onPreviousClicked();
                break;
            case R.id.imgIcDownload:
                // Uses the document URI when there is one; otherwise it builds a file URI from the
                // path.
                if (mStatusModel.getmDocUri() == null)
                    new MethodUtils(ItemViewActivity.this).downloadWhatsFileSDK30(
                            Uri.fromFile(new File(mStatusModel.getFilePath())),
                            mStatusModel.getFileName()
                    );
                else
                    new MethodUtils(ItemViewActivity.this).downloadWhatsFileSDK30(
                            mStatusModel.getmDocUri(),
                            mStatusModel.getFileName()
                    );
                // The icon switches to the saved state right after the call, without waiting for
                // any result.
                mIcDownload.setImageResource(R.drawable.file_download_false);
                break;
            case R.id.imgIcShare:
                doShareFile();
                break;
            case R.id.imageView:
                shiftVisibility();
                break;
            case R.id.playIcon:
                playVideo();
                break;
        }
    }

    /**
     * Toggles playback and keeps the button icon in step: pause shows the play icon, start shows
     * the pause icon. Player errors are ignored.
     */
    private void onPlayPauseClicked() {
        try {
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                actionPlayPause.setImageDrawable(getDrawable(R.drawable.player_action_play));
            } else {
                mediaPlayer.start();
                actionPlayPause.setImageDrawable(getDrawable(R.drawable.player_action_pause));
            }
        }catch (Exception e){

        }
    }

    private void onNextClicked() {

    }

    private void onPreviousClicked() {

    }
    /**
     * Always passes the file path, and passes the document URI as a string only when it exists.
     * Starting for a result lets the return trigger the interstitial.
     */
    private void playVideo() {
        try {
            Intent intent = new Intent(ItemViewActivity.this, VideoPlayerActivity.class);
            intent.putExtra("url", mStatusModel.getFilePath());
            if (mStatusModel.getmDocUri()!=null)
                intent.putExtra("uri", mStatusModel.getmDocUri().toString());
            startActivityForResult(intent,AD_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==AD_REQUEST) {
            showInterstital();
        }
    }

    private void showInterstital() {
        try {
            new MethodUtils(this).showInterstitialAd();
        }catch (Exception e){

        }
    }
    /**
     * Shares getDestPath, not getFilePath, through the app's FileProvider under the authority
     * packageName + ".provider". A path outside the provider's configured roots throws and is only
     * logged.
     */
    private void doShareFile() {
        try {
            //App provider ->  File Provider
            Uri uri = FileProvider.getUriForFile(ItemViewActivity.this,
                    getPackageName() + ".provider",
                    new File(mStatusModel.getDestPath()));
            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Lets the receiving app read the content URI without holding storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The MIME type comes from the provider, so receivers can filter by type.
                shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT,"\nLet me recommend you this application\n\n" +
                        "https://play.google.com/store/apps/details?id=" + "com.selredex.videodownloader.allvideo" + "\n\n");

                startActivity(Intent.createChooser(shareIntent, "Share Using"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the main image shows or hides the bottom action bar.
     */
    private void shiftVisibility() {
        if (mLayoutBottom.getVisibility() == View.VISIBLE) {
            mLayoutBottom.setVisibility(View.GONE);
        } else {
            mLayoutBottom.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        mIcThumb = findViewById(R.id.imageView);
        mIcDownload = findViewById(R.id.imgIcDownload);
        mIcShare = findViewById(R.id.imgIcShare);
        mLayoutBottom = findViewById(R.id.layoutBottom);
        mIcPlay = findViewById(R.id.playIcon);
        cropVideo = findViewById(R.id.cropVideo);

        setClickListeners();
    }

    /**
     * These four views route to onClick. cropVideo gets its own listener in setUpData.
     */
    private void setClickListeners() {
        mIcDownload.setOnClickListener(this);
        mIcShare.setOnClickListener(this);
        mIcThumb.setOnClickListener(this);
        mIcPlay.setOnClickListener(this);

    }

    /**
     * Pausing goes through onPlayPauseClicked, so the button icon also switches to play.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                onPlayPauseClicked();
            }
        }catch (Exception e){

        }
    }

    /**
     * Releases the player after pausing it. Once isDestroyed is true, the Handler task stops
     * rescheduling itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if(mediaPlayer!=null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                mediaPlayer.release();
            }
        }catch (Exception e){

        }
    }
}
