/*
 * Wraps an Android Bitmap, and reads the width and height from it on each call.
 */
package platform.ui.image;

import android.graphics.Bitmap;

/** A loaded picture. */
public class Image {
  public Bitmap bitmap;

  public Image(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public int getWidth() {
    return bitmap.getWidth();
  }

  public int getHeight() {
    return bitmap.getHeight();
  }
}
