/*
 * Runs SplashActivity under native graphics and advances the main looper 600 ms so delayed
 * start-up work runs. It then draws the decor view into a bitmap and prints the text of every
 * visible TextView. If a dialog is showing, it dims the shot, draws the dialog centred on top and
 * prints its text too. The result is written as target/screen.png.
 */
package com.velvirel.statechangerplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/** The start command (README), not a test: prints the screen's text, saves target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        View screen = Robolectric.buildActivity(SplashActivity.class).setup().get().getWindow().getDecorView();
        // Advances the looper clock by 600 ms, running every post due by then, before the screen
        // is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Darkens everything already drawn so the dialog stands out against the screen behind
            // it.
            canvas.drawColor(0x99000000);
            // Centres the dialog: a 1080-pixel-wide shot and a 900-pixel-wide dialog give an
            // offset of (1080 - 900) / 2 = 90.
            canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            print(top);
        }
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so text inside hidden
        // branches is skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
