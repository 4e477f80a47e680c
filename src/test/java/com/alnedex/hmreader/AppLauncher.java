package com.alnedex.hmreader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric with the content server
 * stand-in in this JVM, prints the visible views with their texts and writes target/screenshot.png.
 * Run as: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    /**
     * Runs as a test so Robolectric supplies the Android runtime. The qualifiers give a 360 x 640
     * dp screen at xxhdpi, which is 1080 x 1920 px.
     */
    @Test
    public void launch() throws Exception {
        Activity activity = start();
        System.out.println(describe(activity.getWindow().getDecorView(), ""));
        File png = new File("target/screenshot.png");
        screenshot(activity, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Starts the activity that the launcher intent names, and lets it settle. */
    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
        // open then fails on it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    /** Creates, starts and resumes the activity the intent names, and lets it settle. */
    public static Activity open(Intent intent) {
        try {
            // buildActivity needs the class, so it is loaded from the intent's component name; a
            // class that is not an Activity fails in asSubclass.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, post-create and resume and makes the activity visible,
            // so the window has laid-out views to describe and draw.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and waits for the app's background work (network, tasks) in turns. */
    public static void settle() {
        // 40 turns of 100 ms looper time plus a 25 ms sleep make 4 s of main-looper time and at
        // least 1 s of real time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep lets background threads finish and post back, and the next
                // idleFor runs what they posted.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The visible views, one a line, with their texts. */
    public static String describe(View view, String indent) {
        // A hidden view is left out together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only ids in the app package's range are named. Framework and generated ids are skipped,
        // because getResourceEntryName throws for an id it cannot find.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(describe(group.getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }

    /** Draws the window twice, a second apart, for the images' fade-in, into a PNG. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view was laid out by setup(); a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        settle();
        // The second frame is drawn over the first on the same bitmap.
        root.draw(new Canvas(bitmap));
        // mkdirs creates target/ when needed, and an existing directory is fine.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
