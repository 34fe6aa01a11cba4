/*
 * A drawable effect whose frame counter goes up once per tick. It reports done after loops times
 * FRAMES ticks, so 2 loops end after 12 ticks. draw shows sprite effectId, mirrored when dir is
 * negative.
 */
package effect;

import game.Palette;
import render.Graphics;
import ui.Painter;

/**
 * A numbered effect drawn centred on a point, using sprite effectId. Each loop lasts
 * FRAMES ticks; after its loops it is done.
 */
public class BuffEffect {
  public static final int FRAMES = 6;

  public int effectId;
  public int x, y;
  // Fighter lists draw layer 0 behind the body and 1 in front; global effects use 2 and 3.
  public int layer;
  public int loops;
  // 1 as drawn, -1 mirrored.
  public int dir;
  // Nonzero: a fighter shows it in every state, not only in states 1 and 6.
  public int alwaysVisible;
  public int frame;

  public BuffEffect(int effectId, int x, int y, int layer, int loops, int dir) {
    this.effectId = effectId;
    this.x = x;
    this.y = y;
    this.layer = layer;
    this.loops = loops;
    this.dir = dir;
  }

  public void tick() {
    frame++;
  }

  public boolean isDone() {
    // A loops value of 0 or less counts as done at once.
    return frame >= loops * FRAMES;
  }

  public void draw(Graphics g) {
    Painter.drawSprite(g, effectId, x, y, dir < 0 ? Palette.mirrorTransform : 0, Palette.effectAnchor);
  }
}
