/*
 * Splits an image into square frames along its longer side. For a 96 x 32 image, frames are 32
 * pixels wide, three across, and frame 2 starts at x 64.
 */
package engine;

import platform.ui.image.Image;
import render.Graphics;

/** A strip of square frames, laid out across a wide image or down a tall one. */
public class AnimatedSprite {
  public Image image;
  public int frameSize;
  public int frameCount;
  boolean vertical;

  public AnimatedSprite(Image image) {
    this.image = image;
    int w = image.getWidth(), h = image.getHeight();
    vertical = h > w;
    frameSize = Math.min(w, h);
    frameCount = Math.max(w, h) / frameSize;
  }

  public void draw(int frame, int x, int y, int transform, int anchor, Graphics g) {
    int offset = frame * frameSize;
    g.drawRegion(image, vertical ? 0 : offset, vertical ? offset : 0, frameSize, frameSize, transform, x, y, anchor);
  }
}
