/*
 * Launches the app from the launch intent its package manager reports and follows up to five
 * screens, one started activity after another, inside Robolectric. Each activity is built with
 * setup(), and its decor view is printed as an indented tree. When native graphics are available,
 * the decor view is also drawn to a PNG. The nested Runner sets the graphics mode in a static
 * block, so the property is in place before any Robolectric setup runs. After each screen, the
 * main looper is advanced until the activity has started another one.
 */
package com.selredex.videodownloader.allvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from its manifest's launcher activity, lets it move
 * on, and for each screen it reaches prints the view tree and writes target/screens/N-Name.png
 * (PNGs where native graphics load, x86-64; the view tree everywhere).
 */
@RunWith(AppStart.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * True only for the two 64-bit x86 os.arch spellings, and it gates both the graphics mode
     * property and PNG writing; on other machines only the view tree is printed.
     */
    static final boolean NATIVE_GRAPHICS = "amd64".equals(System.getProperty("os.arch"))
            || "x86_64".equals(System.getProperty("os.arch"));

    public static class Runner extends RobolectricTestRunner {
        static {
            // A static initializer runs when Runner is first loaded, before the constructor and so
            // before the superclass constructor, which is why the property is set here rather than
            // in the test.
            if (NATIVE_GRAPHICS) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop stops when there is no launch intent, for example when the app declares no
        // launcher activity, or after the fifth screen. Each later intent is the one the previous
        // activity started.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so the decor
            // view is attached and normally laid out before it is printed or drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + screen + ": " + type.getSimpleName());
            print(root, "");
            // A width of zero means no layout happened, and Bitmap.createBitmap rejects
            // non-positive sizes, so such screens get only the printed tree.
            if (NATIVE_GRAPHICS && root.getWidth() > 0) {
                File png = new File("target/screens/" + screen + "-" + type.getSimpleName() + ".png");
                png.getParentFile().mkdirs();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   wrote " + png.getPath());
            }
            // Cleared so the wait loop below can tell when the current activity has started
            // something new.
            intent = null;
            // At most 40 rounds: each advances the main looper clock by 500 ms and sleeps 50 ms of
            // real time for background threads. That is up to 20 s of simulated time, or about 2 s
            // of real time, before the run ends with no next screen.
            for (int i = 0; i < 40 && intent == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                Thread.sleep(50);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /**
     * Depth-first, parent before children, one line per view, with indent growing by two spaces
     * per level. The line holds the class name, the resource entry name, non-empty text and any
     * non-visible state.
     */
    static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids that have no resource entry make getResourceEntryName throw; the exception
                // is swallowed so that the line simply lacks a name.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
