/*
 * Wraps an effect id in a layer-3 BuffEffect and turns the transform value into a direction.
 */
package effect;

/** Adds a numbered effect to the global list. */
public class EffectSpawner {
  /** transform 2 (mirror) draws it mirrored, anything else as is. */
  public static void spawn(int effectId, int x, int y, int loops, int transform) {
    EffectManager.add(new BuffEffect(effectId, x, y, 3, loops, transform == 2 ? -1 : 1));
  }
}
