/*
 * Wraps one image, which may be null.
 */
package model;

import platform.ui.image.Image;

/** A loaded numbered sprite; image is null when the sprite has no picture. */
public class SpriteEntry {
  public Image image;
}
