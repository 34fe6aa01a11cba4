/*
 * An aura that counts its duration down on every update and clears owner.aura once the count
 * reaches zero or below. paint draws the sprite mirrored unless the owner faces 1.
 */
package model;

import game.Fighter;
import game.Palette;
import render.Graphics;
import ui.Painter;

/** An aura shown on a fighter for a number of ticks. */
public class TradeOffer {
  public Fighter owner;
  public EffectInfo info;
  public int duration;
  public int x, y;

  public TradeOffer(Fighter owner, EffectInfo info) {
    this.owner = owner;
    this.info = info;
  }

  public void update() {
    // If duration is left at its default of 0, the very first update clears the aura.
    if (--duration <= 0) owner.aura = null;
  }

  public void paint(Graphics g) {
    Painter.drawSprite(g, info.spriteId, x, y, owner.facing == 1 ? 0 : Palette.mirrorTransform, Palette.effectAnchor);
  }
}
