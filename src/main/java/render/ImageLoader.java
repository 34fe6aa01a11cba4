/*
 * Decodes class-path PNGs into Image objects, backed by two caches. loadImage returns an image
 * stored by loadSprite if there is one, and otherwise decodes the file afresh on every call.
 * getMountSprite keeps each mount sheet by name after its first load. A missing or undecodable
 * file gives null and is never cached, so it is looked up again on the next call.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import engine.AnimatedSprite;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import platform.ui.image.Image;

/** Loads PNG images from the class path. */
public class ImageLoader {
  // Images kept by loadSprite; loadImage looks here first.
  static Hashtable<String, Image> cache = new Hashtable<>();
  static Hashtable<String, AnimatedSprite> mounts = new Hashtable<>();

  /** The image at a class-path path such as "/mainImage/x.png", or null when it is missing. */
  public static Image loadImage(String path) {
    Image img = cache.get(path);
    if (img != null) return img;
    InputStream in = ImageLoader.class.getResourceAsStream(path);
    if (in == null) return null;
    try {
      Bitmap bitmap = BitmapFactory.decodeStream(in);
      // decodeStream gives null for data it cannot decode, and that null is returned as is.
      return bitmap == null ? null : new Image(bitmap);
    } finally {
      try {
        // A failure while closing is ignored, since the image is already decoded by then.
        in.close();
      } catch (IOException e) {
      }
    }
  }

  /** Loads the image and keeps it for later loadImage calls. */
  public static void loadSprite(String path) {
    Image img = loadImage(path);
    // Only successful loads are cached.
    if (img != null) cache.put(path, img);
  }

  /** The animated sheet "/mount/<name>.png" cut into square frames, or null when it is missing. */
  public static AnimatedSprite getMountSprite(String name) {
    AnimatedSprite sprite = mounts.get(name);
    if (sprite == null) {
      Image img = loadImage("/mount/" + name + ".png");
      if (img == null) return null;
      sprite = new AnimatedSprite(img);
      mounts.put(name, sprite);
    }
    return sprite;
  }

  public static long now() {
    // Wall-clock time in milliseconds.
    return System.currentTimeMillis();
  }
}
