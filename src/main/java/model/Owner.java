/*
 * Keeps one message and its remaining ticks.
 */
package model;

import platform.ui.image.Image;

/**
 * The chat bubble over a fighter: a message shown for 60 ticks.
 */
public class Owner {
  public String text;
  public int ticks;

  public void addMessage(String text, int color, Image icon, boolean sticky) {
    this.text = text;
    // A sticky message gets -1, which the ticks > 0 test in update skips, so it stays until the
    // next addMessage; color and icon are not kept.
    this.ticks = sticky ? -1 : 60;
  }

  public void update() {
    if (this.ticks > 0 && --this.ticks == 0) {
      this.text = null;
    }
  }
}
