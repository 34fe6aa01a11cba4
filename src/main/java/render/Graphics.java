/*
 * Wraps one Canvas for drawing. Every draw adds the tx, ty translation. The clip is tracked in
 * fields and reapplied by applyClip, which restores the canvas to the level saved in base and
 * clips again from scratch. Because of that, any canvas save left open above base is dropped at
 * the next clip change. save and restore push and pop translation and clip on a stack of their own
 * and must be paired, because restore on an empty stack throws.
 */
package render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import java.util.ArrayDeque;
import platform.ui.image.Image;

/**
 * J2ME-style drawing on an android Canvas. Coordinates are shifted by translate(); the clip is
 * kept here (in canvas pixels) so setClip can replace it, which Canvas itself cannot do.
 */
public class Graphics {
  public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32;
  public static final int TEXT_SIZE = 12;

  public Canvas canvas;
  public Paint paint = new Paint();
  /**
   * Bitmap filtering stays off, so pixels stay sharp under the mirror and turn matrices.
   */
  Paint bitmapPaint = new Paint();
  Matrix matrix = new Matrix();
  /**
   * A scratch array for drawRegion's matrix, reused on every call.
   */
  float[] values = new float[9];
  int tx, ty;
  int clipX, clipY, clipW, clipH;
  int base;
  ArrayDeque<int[]> saved = new ArrayDeque<>();

  public Graphics(Canvas canvas) {
    this.canvas = canvas;
    paint.setTextSize(TEXT_SIZE);
    // Anti-aliasing stays off, so shapes and text keep hard pixel edges.
    paint.setAntiAlias(false);
    bitmapPaint.setFilterBitmap(false);
    // base is the save count to return to before each new clip is applied.
    base = canvas.save();
    // The first clip is the whole canvas, at the origin.
    clipW = canvas.getWidth();
    clipH = canvas.getHeight();
    setColor(0);
  }

  public void setColor(int rgb) {
    // The top byte is always forced to 0xFF, so 0x00FF00 draws as opaque green and any alpha
    // passed in is ignored.
    paint.setColor(0xFF000000 | rgb);
  }

  public void translate(int dx, int dy) {
    // Translations add up: translate(10, 0) twice shifts later drawing by 20.
    tx += dx;
    ty += dy;
  }

  public void setClip(int x, int y, int w, int h) {
    // The clip is replaced, not narrowed, and is given in translated coordinates.
    clipX = x + tx;
    clipY = y + ty;
    clipW = w;
    clipH = h;
    applyClip();
  }

  // Intersects the clip with the rectangle.
  public void clipRect(int x, int y, int w, int h) {
    // With a clip of (0, 0, 100, 100) and tx, ty at 0, clipRect(80, 80, 50, 50) leaves (80, 80,
    // 20, 20); disjoint rectangles leave a width or height of 0.
    int x0 = Math.max(clipX, x + tx), y0 = Math.max(clipY, y + ty);
    int x1 = Math.min(clipX + clipW, x + tx + w), y1 = Math.min(clipY + clipH, y + ty + h);
    clipX = x0;
    clipY = y0;
    clipW = Math.max(0, x1 - x0);
    clipH = Math.max(0, y1 - y0);
    applyClip();
  }

  // Remembers translation and clip until the matching restore().
  public void save() {
    // Only these fields are saved; the canvas itself is not saved here.
    saved.push(new int[] {tx, ty, clipX, clipY, clipW, clipH});
  }

  public void restore() {
    int[] s = saved.pop();
    tx = s[0];
    ty = s[1];
    clipX = s[2];
    clipY = s[3];
    clipW = s[4];
    clipH = s[5];
    applyClip();
  }

  void applyClip() {
    // Canvas can only narrow a clip, so the canvas first drops back to base and then applies the
    // new clip on its own.
    canvas.restoreToCount(base);
    base = canvas.save();
    canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
  }

  public void fillRect(int x, int y, int w, int h) {
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, paint);
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1);
    // The half-pixel shift centres the 1-pixel stroke on the pixel row or column instead of on its
    // edge.
    canvas.drawLine(x1 + tx + 0.5f, y1 + ty + 0.5f, x2 + tx + 0.5f, y2 + ty + 0.5f, paint);
  }

  public void drawString(String s, int x, int y, int anchor) {
    paint.setStyle(Paint.Style.FILL);
    float w = paint.measureText(s);
    Paint.FontMetrics fm = paint.getFontMetrics();
    // Anchors go left, HCENTER or RIGHT horizontally, and top, VCENTER or BOTTOM vertically; an
    // anchor of 0 means top-left.
    float left = x + tx, baseline;
    if ((anchor & HCENTER) != 0) left -= w / 2;
    else if ((anchor & RIGHT) != 0) left -= w;
    // Android's ascent is negative, so subtracting ascent moves the baseline down to put the
    // text's top at y, and the VCENTER form puts the middle of the glyphs at y.
    if ((anchor & VCENTER) != 0) baseline = y + ty - (fm.ascent + fm.descent) / 2;
    else if ((anchor & BOTTOM) != 0) baseline = y + ty - fm.descent;
    else baseline = y + ty - fm.ascent;
    canvas.drawText(s, left, baseline, paint);
  }

  public void drawImage(Image img, int x, int y, int anchor) {
    if (img == null) return;
    drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
  }

  /**
   * Draws the w x h region at (srcX, srcY) of img, transformed (J2ME Sprite.TRANS_*), with the
   * anchor point of the transformed region at (x, y).
   */
  public void drawRegion(Image img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
    if (img == null || w <= 0 || h <= 0) return;
    // Transforms 4 to 7 turn the region by 90 or 270 degrees, with or without a mirror.
    boolean swap = transform >= 4; // the 90 and 270 degree turns swap width and height
    int dw = swap ? h : w, dh = swap ? w : h;
    // The anchor applies to the transformed size: w 20, h 10 with transform 5 and HCENTER gives dw
    // 10 and moves x left by 5.
    if ((anchor & HCENTER) != 0) x -= dw / 2;
    else if ((anchor & RIGHT) != 0) x -= dw;
    if ((anchor & VCENTER) != 0) y -= dh / 2;
    else if ((anchor & BOTTOM) != 0) y -= dh;
    x += tx;
    y += ty;
    // Destination of region point (u, v) is (a*u + b*v + c, d*u + e*v + f).
    int a, b, c, d, e, f;
    switch (transform) {
      // Example for case 2: u = 0 maps to w and u = w maps to 0, so the region flips left to right
      // and still covers 0..w.
      case 1: a = 1; b = 0; c = 0; d = 0; e = -1; f = h; break;   // mirror + rot180: flip vertically
      case 2: a = -1; b = 0; c = w; d = 0; e = 1; f = 0; break;   // mirror
      case 3: a = -1; b = 0; c = w; d = 0; e = -1; f = h; break;  // rot180
      case 4: a = 0; b = 1; c = 0; d = 1; e = 0; f = 0; break;    // mirror + rot270
      case 5: a = 0; b = -1; c = h; d = 1; e = 0; f = 0; break;   // rot90
      case 6: a = 0; b = 1; c = 0; d = -1; e = 0; f = w; break;   // rot270
      case 7: a = 0; b = -1; c = h; d = -1; e = 0; f = w; break;  // mirror + rot90
      default: a = 1; b = 0; c = 0; d = 0; e = 1; f = 0;
    }
    // Bitmap point (bx, by) is region point (bx - srcX, by - srcY).
    values[0] = a; values[1] = b; values[2] = c + x - a * srcX - b * srcY;
    values[3] = d; values[4] = e; values[5] = f + y - d * srcX - e * srcY;
    values[6] = 0; values[7] = 0; values[8] = 1;
    matrix.setValues(values);
    // A canvas save of its own is paired with the restore below, so base and the tracked clip are
    // left as they were.
    canvas.save();
    // The destination rectangle limits drawing to the region; the rest of the bitmap under the
    // matrix stays hidden.
    canvas.clipRect(x, y, x + dw, y + dh);
    canvas.drawBitmap(img.bitmap, matrix, bitmapPaint);
    canvas.restore();
  }

  public static int getImageWidth(Image img) {
    // A null image measures 0.
    return img == null ? 0 : img.getWidth();
  }

  public static int getImageHeight(Image img) {
    return img == null ? 0 : img.getHeight();
  }
}
