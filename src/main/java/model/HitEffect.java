/*
 * Tracks one target, a monster or a fighter, and a frame index into a sequence; spriteId reads the
 * current frame's image, so skillInfo must be set and frame must be in range.
 */
package model;

import game.Fighter;
import game.Monster;

/**
 * The hit of a skill on one target, with its animation.
 */
public class HitEffect {
  public Monster monster;
  public Fighter fighter;
  public boolean started;
  public int frame;
  public EffectSequence skillInfo;

  public int spriteId() {
    return this.skillInfo.frames[this.frame].imageId;
  }
}
