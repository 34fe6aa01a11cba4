/*
 * Keeps one shared list of effects; tick advances them and draw paints them in the order they were
 * added, so later effects draw on top.
 */
package effect;

import java.util.Vector;
import render.Graphics;

/** The global list of effects not attached to a fighter. */
public class EffectManager {
  // Effect used for landing dust.
  public static final int DUST_EFFECT = 4;

  public static Vector<BuffEffect> effects = new Vector<>();
  static EffectManager instance = new EffectManager();

  public static EffectManager getInstance() {
    return instance;
  }

  public static void add(BuffEffect effect) {
    effects.addElement(effect);
  }

  /** A puff of dust at (x, y); dir -1 draws it mirrored. */
  public void spawn(int dir, int x, int y) {
    // Layer 2 with one loop, so it disappears after BuffEffect.FRAMES ticks.
    add(new BuffEffect(DUST_EFFECT, x, y, 2, 1, dir));
  }

  /** Advances every effect and drops the finished ones. */
  public static void tick() {
    // The list is walked backwards so that removing an element does not shift the ones still to
    // visit.
    for (int i = effects.size() - 1; i >= 0; i--) {
      BuffEffect e = effects.elementAt(i);
      e.tick();
      if (e.isDone()) effects.removeElementAt(i);
    }
  }

  public static void draw(Graphics g) {
    for (int i = 0; i < effects.size(); i++) {
      effects.elementAt(i).draw(g);
    }
  }
}
