/*
 * Starts a StandInServer, brings LoginActivity through its lifecycle under Robolectric's native
 * graphics, then sizes and draws its whole window into a screen-sized bitmap and saves it as a
 * PNG. The server is stopped in the finally block, so a failure while rendering or writing still
 * frees its port.
 */
package com.torbeto.mobile.ezuc;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.torbeto.mobile.ezuc.login.LoginActivity;
import com.torbeto.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (mvn -q -B test -Dtest=Start; left out of the normal test run): starts
 * the stand-in server, launches the app's launcher activity and writes what its screen shows to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The port is fixed at 8443 rather than chosen by the test.
        StandInServer server = new StandInServer(8443, 0);
        server.start();
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Runs the main-looper tasks queued during setup so the screen is drawn in its settled
            // state.
            shadowOf(Looper.getMainLooper()).idle();
            DisplayMetrics screen = activity.getResources().getDisplayMetrics();
            View decor = activity.getWindow().getDecorView();
            // The decor view is never attached to a real window here, so nothing else measures it;
            // both sizes are EXACTLY the screen's so the bitmap and the layout match.
            decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
            Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // FileOutputStream throws if target/ does not exist under the working directory;
            // try-with-resources closes the file even if compress fails.
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        finally {
            server.stop();
        }
    }
}
