/*
 * Walks the user through a three-page help carousel: a download demo animation, a Twitter download
 * demo, and a page titled "Why not YouTube?" built from an inflated help layout. A shared counter
 * tracks the page. The floating button advances it, and the three dots jump straight to a page.
 * After each change, update redraws the page for the new value. Moving past the last page calls
 * nextStart, which waits for storage permission and then either just finishes, when launched with
 * the "main" extra, or opens MainActivity first.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selredex.videodownloader.allvideo.R;

public class IntroActivity extends BaseActivity {
    FloatingActionButton button;
    /**
     * Current page index: 0, 1 and 2 are the three pages, and any higher value makes update call
     * nextStart.
     */
    int count = 0;
    TextView textView, ytTitle;
    ImageView gifImageView, dot1, dot3, dot4;
    GlideDrawableImageViewTarget gifTarget;
    Button ytBtn;
    ViewStub ytLayout;
    boolean isfromMain = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        ytLayout = findViewById(R.id.youtube);
        ytLayout.setLayoutResource(R.layout.dialog_youtube_help_layout);
        // The stub is inflated once here; after that, setVisibility on ytLayout is passed on to
        // the inflated content.
        ytLayout.inflate();
        button = findViewById(R.id.btn);
        ytTitle = findViewById(R.id.txt_view);
        ytBtn = findViewById(R.id.btnOk);
        gifImageView = findViewById(R.id.gif);
        dot1 = findViewById(R.id.dot1);
        dot3 = findViewById(R.id.dot3);
        dot4 = findViewById(R.id.dot4);
        // These two views are hidden for the whole carousel, and no code in this class shows them
        // again.
        ytTitle.setVisibility(View.INVISIBLE);
        ytBtn.setVisibility(View.INVISIBLE);
        dot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count = 0;
                update(count);
            }
        });
        dot3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count = 1;
                update(count);
            }
        });
        dot4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count = 2;
                update(count);
            }
        });
        textView = findViewById(R.id.title);
        gifTarget = new GlideDrawableImageViewTarget(gifImageView);
        if (getIntent() != null)
            isfromMain = getIntent().getBooleanExtra("main", false);
        ytLayout.setVisibility(View.INVISIBLE);
        Glide.with(this)
                .load(R.raw.download_demo_gif)
                .into(gifTarget);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the last page, count 2 becomes 3, which update treats as the end and hands
                // to nextStart; further presses keep going past 3 and call nextStart again.
                count = count + 1;
                update(count);
            }
        });

    }


    /**
     * The parameter shadows the field, and every caller passes the field's current value.
     */
    private void update(int count) {
        if (count == 0) {
            gifImageView.setVisibility(View.VISIBLE);
            ytLayout.setVisibility(View.INVISIBLE);
            Glide.with(this)
                    .load(R.raw.download_demo_gif)
                    .into(gifTarget);
            textView.setText("How to Download?");
            resetDots();
            dot1.setImageResource(R.drawable.ic_dot);
        } else if (count == 1) {
            gifImageView.setVisibility(View.VISIBLE);
            ytLayout.setVisibility(View.INVISIBLE);
            Glide.with(this)
                    .load(R.raw.twitter_demo_gif)
                    .into(gifTarget);
            textView.setText("How to Download from Twitter?");
            resetDots();
            dot3.setImageResource(R.drawable.ic_dot);
        } else if (count == 2) {
            gifImageView.setVisibility(View.INVISIBLE);
            ytLayout.setVisibility(View.VISIBLE);
            textView.setText("Why not YouTube?");
            resetDots();
            dot4.setImageResource(R.drawable.ic_dot);
        } else {
            nextStart();
        }
    }

    private void nextStart() {
        getStoragePermission(new PermissionCallBack() {
            @Override
            public void permissionGranted() {
                // Launched from the main screen, the intro just closes to go back; otherwise
                // MainActivity is started before the intro finishes.
                if (isfromMain) {
                    finish();
                } else {
                    startActivity(new Intent(IntroActivity.this, MainActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * Sets every dot to the inactive image so that update can then highlight only the dot of the
     * current page.
     */
    private void resetDots() {
        dot1.setImageResource(R.drawable.ic_dot_false);
        dot3.setImageResource(R.drawable.ic_dot_false);
        dot4.setImageResource(R.drawable.ic_dot_false);
    }
}
