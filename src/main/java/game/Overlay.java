/*
 * Fills one rectangle in a single colour; paint draws it through the translation of the given
 * Graphics, and Graphics.setColor forces the colour opaque.
 */
package game;

import render.Graphics;

/** A plain coloured rectangle drawn over a fighter's view area. */
public class Overlay {
  public int x, y, width, height;
  public int color;

  public void paint(Graphics g) {
    g.setColor(color);
    g.fillRect(x, y, width, height);
  }
}
