package com.selredex.videodownloader.allvideo.videoTrimmer;

import androidx.appcompat.app.AppCompatActivity;

public class TrimmerActivity extends AppCompatActivity {
}
