/*
 * Describes a grid sprite sheet: setData reads the frame size, image is assigned separately, and
 * drawFrame picks a cell by its index.
 */
package engine;

import java.io.InputStream;
import java.util.Scanner;
import platform.ui.image.Image;
import render.Graphics;

/** A mob's sprite sheet: a grid of equal frames, read left to right, then top to bottom. */
public class MobResource {
  public Image image;
  public int frameWidth;
  public int frameHeight;

  public MobResource() {
  }

  /** Reads the text resource "frameWidth frameHeight". Left at 0 (whole image) when missing. */
  public void setData(String path) {
    InputStream in = MobResource.class.getResourceAsStream(path);
    if (in == null) return;
    try (Scanner sc = new Scanner(in)) {
      frameWidth = sc.nextInt();
      frameHeight = sc.nextInt();
    }
  }

  /** flip: 0 as drawn, nonzero mirrored. */
  public void drawFrame(Graphics g, int frame, int x, int y, int flip, int anchor) {
    if (image == null) return;
    int w = frameWidth > 0 ? frameWidth : image.getWidth();
    int h = frameHeight > 0 ? frameHeight : image.getHeight();
    // Frames wrap to the next row after cols cells; with a 96-pixel image and 32-pixel frames,
    // frame 4 is column 1, row 1. Forcing at least one column avoids dividing by zero.
    int cols = Math.max(1, image.getWidth() / w);
    g.drawRegion(image, frame % cols * w, frame / cols * h, w, h, flip != 0 ? 2 : 0, x, y, anchor);
  }
}
