/*
 * Checks where the launcher leads. nextScreen resolves the app's launch intent, requires it to
 * target SplashActivity, runs that activity and polls until it starts another, returning the
 * target class. With no storage permission the splash goes to IntroActivity; with write permission
 * granted and the demo turned off in SharedPref it goes to MainActivity.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;


import com.selredex.videodownloader.allvideo.ActivityClasses.IntroActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.MainActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private String nextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        Intent[] next = new Intent[1];
        // The assignment inside the condition stores the started intent in a one-element array,
        // since a lambda can't assign a local variable.
        Wait.until(() -> (next[0] = splash.getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void withoutStoragePermissionSplashLeadsToIntro() {
        assertEquals(IntroActivity.class.getName(), nextScreen());
    }

    @Test
    public void withPermissionAndDemoSeenSplashLeadsToMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Both conditions are set before nextScreen runs the splash, since it decides once it
        // runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new SharedPref(app).setShowDemo(false);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
