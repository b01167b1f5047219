/*
 * Starts the app's launcher screen under JUnit and Robolectric and records what it reaches. It
 * runs either as a test or from main, which runs only the start method and turns its outcome into
 * an exit code. start waits for the launcher screen to hand over its next intent, builds
 * MainActivity from that intent, and lets the main looper run for a few seconds. show then dumps
 * each screen: printTexts walks the shown view tree, and the decor view is drawn into a bitmap
 * saved under target/screens.
 */
package com.evdevan.makerspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app the way its host does, here under Robolectric: the shop-server stand-in on loopback with the
 * server setting pointing at it, the Application, the launcher screen with its permissions allowed, the
 * countdown, and MainActivity with its home tab. Each screen reached is printed as text and written as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    public static void main(String[] args) {
        // Request.method narrows the run to the start method, but it still goes through the
        // class's RunWith runner, so the Robolectric environment, graphics mode and screen
        // qualifiers apply as they do in a normal test run.
        Result result = new JUnitCore().run(Request.method(Launcher.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the run passed and 1 otherwise; the explicit exit also ends
        // any threads still running in the process.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        System.out.println("Shop-server stand-in at " + TestServer.get().address());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Starts.answerPermissions(welcome, true);
        // Blocks for up to 10000 ms until the welcome screen starts its next activity, and returns
        // that intent so MainActivity is built with the same extras the app sent.
        Intent next = Starts.awaitNextActivity(welcome, 10000);
        // The welcome screen is drawn only after the hand-over, so its picture shows the state it
        // had when it left.
        show(welcome, "welcome");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Gives MainActivity's home tab three seconds of looper turns so that results posted back
        // from background loading reach its views before the dump.
        idleFor(3000);
        show(main, "main");
    }

    private static void idleFor(long millis) {
        // The loop is timed by the wall clock, not the paused looper clock: each round runs all
        // ready main-looper tasks and then sleeps 50 ms, which gives about 60 rounds for 3000 ms.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked so the test fails instead of stopping
                // early without notice.
                throw new IllegalStateException(e);
            }
        }
    }

    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, so the picture matches what setup()
        // laid out for the configured screen; a view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        // The screens directory is created on first use; the return value of mkdirs is not
        // checked, and a failure shows up as an exception from the stream below.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG written to " + png.getPath());
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so text inside gone containers is
        // never printed.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are skipped, and each text is printed on its own line, indented by two
        // spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
