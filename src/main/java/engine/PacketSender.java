/*
 * Spawns numbered layer-3 effects, either at a fighter's position facing its direction or at a
 * fixed point drawn as is.
 */
package engine;

import effect.BuffEffect;
import effect.EffectManager;
import game.Fighter;

/** Despite the name, it spawns numbered effects into the global effect list. */
public class PacketSender {
  /** The effect at the fighter's feet, facing its way. */
  public static void send(int effectId, Fighter f, int loops) {
    EffectManager.add(new BuffEffect(effectId, f.posX, f.posY, 3, loops, f.facing));
  }

  public static void sendEffectAt(int effectId, int x, int y, int loops) {
    EffectManager.add(new BuffEffect(effectId, x, y, 3, loops, 1));
  }
}
