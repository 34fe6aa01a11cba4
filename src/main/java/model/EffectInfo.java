/*
 * Holds the sprite id that an aura draws, as given to the constructor.
 */
package model;

/** What an aura effect draws. */
public class EffectInfo {
  public int spriteId;

  public EffectInfo(int spriteId) {
    this.spriteId = spriteId;
  }
}
