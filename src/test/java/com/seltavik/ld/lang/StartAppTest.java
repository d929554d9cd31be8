/*
 * Launches the app as the launcher would and reports what the user first sees. It resolves the
 * package's launch intent, builds that activity, then builds the activity it started and checks
 * that this is HomePhoneActivity. It then prints the visible texts of the window and of any
 * showing dialog. Finally it lays the window out at 480 by 800, draws it into a bitmap and writes
 * it as a PNG under target. Native graphics mode makes that drawing render real pixels.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The README's start command: launches the app, prints the screen shown and writes its screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage returns null when the package declares no launcher activity,
        // and the next line then fails on launch.getComponent().
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.seltavik.ld.lang.german");
        // The launcher class is only known from the intent at run time, so it is loaded by name.
        // setup() takes it through create, start and resume, and that is when it starts its
        // successor.
        Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // getNextStartedActivity takes the intent off the queue and is null if the first activity
        // started nothing during setup.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Idling the main looper runs work the home screen posted during setup, such as a dialog,
        // before anything is checked or printed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.seltavik.ld.lang.activity.HomePhoneActivity", shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        System.out.println("Activity shown: " + shown.getClass().getName() + " titled " + shown.getTitle());
        printTexts(root);
        // getLatestDialog can return a dialog that was already dismissed, so only a showing one is
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Exact specs give the decor view the bitmap's 480 by 800 size. Without measure and layout
        // the view has no size and draws nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there. The
        // stream is closed before the file length is checked.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(new File("target/start.png").length() > 0);
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Walks the view tree depth first and prints every non-empty TextView, buttons included,
     * indented by two spaces. An invisible view is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
