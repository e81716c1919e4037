package com.dorrorio.two;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric against the stand-in server, as a user would from the launcher:
 * follows each screen it opens, prints its visible texts and saves a picture under target/screens.
 * Not a test (the default test run skips it): see the README for its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartTwo {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        Activity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        for (int screen = 1; screen <= 5; screen++) {
            final Activity current = activity;
            if (current instanceof MainActivity) {
                // The main screen loads its group pages, and may open a screen of its own.
                long end = System.currentTimeMillis() + 3000;
                TestSupport.waitFor(() -> System.currentTimeMillis() > end);
            } else {
                TestSupport.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            }
            boolean next = shadowOf(current).peekNextStartedActivity() != null;
            show(screen, current);
            if (!next) {
                break;
            }
            Intent intent = shadowOf(current).getNextStartedActivity();
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        String name = screen + "-" + activity.getClass().getSimpleName();
        System.out.println("== " + activity.getClass().getSimpleName());
        save(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   (dialog)");
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    /** Prints the view's visible texts and saves a picture of it. */
    private static void save(View view, String name) throws Exception {
        printTexts(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
