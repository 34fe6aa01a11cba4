/*
 * Each update moves the projectile SPEED pixels in a straight line toward the owner's current
 * target, preferring a monster target over a fighter target. It ends by clearing owner.buffEffect,
 * either when no target is left or on arrival. paint mirrors the sprite while the projectile heads
 * toward negative x.
 */
package model;

import game.Fighter;
import game.Palette;
import render.Graphics;
import ui.Painter;

/** A skill's projectile: flies from the caster to its target, drawn with sprite effectId. */
public class ChatBox {
  public static final int SPEED = 12;

  public Fighter owner;
  public int effectId;
  public Skill skill;
  public int x, y;
  public int dir;

  public ChatBox(Fighter owner, int effectId, Skill skill, int x, int y) {
    this.owner = owner;
    this.effectId = effectId;
    this.skill = skill;
    this.x = x;
    this.y = y;
    // The projectile starts out facing the way its owner faces; a negative dir is drawn mirrored.
    this.dir = owner.facing;
  }

  /**
   * Moves SPEED px toward the owner's target; on arrival, or with no target, it ends. From the
   * skill's last frame on, updateAttack leaves a player's fighter target to the projectile: on
   * arrival it hands the hit to its caster.
   */
  public void update() {
    int tx, ty;
    if (owner.mobTarget != null) {
      tx = owner.mobTarget.x;
      ty = owner.mobTarget.y;
    } else if (owner.target != null) {
      tx = owner.target.posX;
      ty = owner.target.posY;
    } else {
      owner.buffEffect = null;
      return;
    }
    int dx = tx - x, dy = ty - y;
    // The squares are taken as doubles so that large distances cannot overflow int; the result is
    // rounded down.
    int dist = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    // This test also catches a distance of 0, which would otherwise divide by zero in the steps
    // below.
    if (dist <= SPEED) {
      FrameOffsets[] frames = owner.getSkillSprites();
      if (owner.isPlayer && owner.mobTarget == null && (owner.canAttack(owner.target) || owner.hasTargetInRange())
          && (frames == null || owner.frameIndex >= frames.length - 1)) {
        owner.prepareSkillTargets();
      }
      owner.buffEffect = null;
      return;
    }
    // Integer steps round toward zero: dx 30, dy 40, dist 50 give x += 7 and y += 9, so a step can
    // fall slightly short of SPEED.
    x += dx * SPEED / dist;
    y += dy * SPEED / dist;
    // A purely vertical step keeps the previous facing.
    if (dx != 0) dir = dx < 0 ? -1 : 1;
  }

  public void paint(Graphics g) {
    Painter.drawSprite(g, effectId, x, y, dir < 0 ? Palette.mirrorTransform : 0, Palette.effectAnchor);
  }
}
