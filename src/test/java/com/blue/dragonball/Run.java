/*
 * Boots MainActivity under Robolectric with native graphics and keeps it running in wall-clock
 * time. Each pass sleeps one frame period, advances the main looper by the real time elapsed and
 * redraws the decor view into an offscreen bitmap, until the activity finishes. It asserts
 * nothing.
 */
package com.blue.dragonball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the app's start as Android does it, for the stand-in server (stubs/StubServer.java).
 * MainActivity under Robolectric, LinkConfig.link at its default, the loop in real time until it
 * is stopped or the activity finishes. Run: mvn -B test -Dtest=Run
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run {
  @Test
  public void run() throws InterruptedException {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The device's display: Robolectric draws no window by itself.
    View window = activity.getWindow().getDecorView();
    Canvas display = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
    long last = System.currentTimeMillis();
    while (!activity.isFinishing()) {
      Thread.sleep(MainActivity.FRAME_MS);
      long now = System.currentTimeMillis();
      // Advancing by measured time rather than FRAME_MS keeps the game clock in step when a pass
      // runs long.
      ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
      last = now;
      window.draw(display);
    }
  }
}
