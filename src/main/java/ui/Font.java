/*
 * Draws a string in one colour through render.Graphics, optionally with a black outline or a black
 * drop shadow drawn first; six shared Font instances carry fixed colours for different kinds of
 * names.
 */
package ui;

import render.Graphics;

/** A text colour plus the drawing of outlined or shadowed names. */
public class Font {
  public static Font baseFont = new Font(0xFFFFFF);
  public static Font defaultFont = new Font(0xFFFFFF);
  public static Font specialFont = new Font(0xFFFF00);
  public static Font eliteFont = new Font(0xFF8000);
  public static Font bossFont = new Font(0xFF0000);
  public static Font partyFont = new Font(0x00FF00);

  // Styles: 0 plain, outline draws a black edge all round, party a black shadow down-right.
  public static int outlineStyle = 1;
  public static int partyStyle = 2;

  public int color;

  public Font(int color) {
    this.color = color;
  }

  public int getHeight() {
    return Graphics.TEXT_SIZE + 2;
  }

  /** align: 0 left, 1 right, 2 centre on x; y is the top of the text. */
  public void drawString(Graphics g, String s, int x, int y, int align, int style) {
    // Maps align to Graphics anchor flags: 1 gives RIGHT, 2 HCENTER, any other value LEFT, always
    // anchored at the top.
    int anchor = Graphics.TOP | (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT);
    // Black goes down first so the coloured pass, drawn last, sits on top; any style other than 1
    // or 2 draws only that coloured pass.
    g.setColor(0);
    if (style == outlineStyle) {
      g.drawString(s, x - 1, y, anchor);
      g.drawString(s, x + 1, y, anchor);
      g.drawString(s, x, y - 1, anchor);
      g.drawString(s, x, y + 1, anchor);
    } else if (style == partyStyle) {
      g.drawString(s, x + 1, y + 1, anchor);
    }
    g.setColor(color);
    g.drawString(s, x, y, anchor);
  }
}
