/*
 * A simple map monster with a box size, a hit flash and a status; GameMap ticks and paints it, and
 * it can serve as an Attackable target. The templates and names are shared by all monsters.
 */
package game;

import model.MonsterTemplate;
import platform.ui.image.Image;
import render.Graphics;
import render.ImageLoader;
import ui.Menu;

/**
 * A monster on the map. status is 5 while it lives, 1 while it dies and 0 once it is gone.
 */
public class Monster implements Attackable {
  public static MonsterTemplate[] templates = new MonsterTemplate[0];
  public static Menu mobNames = new Menu("mobNames");
  // Ten bars of 9 x 6 pixels, full at the top.
  public static Image hpBarImage = ImageLoader.loadImage("/mainImage/hpBar.png");

  public int x;
  public int y;
  public int width = 24;
  public int height = 24;
  public int status = 5;
  public int mode;
  public boolean focusable = true;
  public boolean elevated;
  public int stunTime;
  public int targetX;
  public int targetY;
  public int facing = 1;
  public int headOffset;
  public Fighter attacker;
  public int damage;
  public int hitTicks;

  // A hit flashes the monster for 6 ticks.
  public void onHit() {
    this.hitTicks = 6;
  }

  public boolean hasHeadOffset() {
    return this.headOffset != 0;
  }

  public int getHeadOffset() {
    return this.headOffset;
  }

  @Override
  public int getX() {
    return this.x;
  }

  @Override
  public int getY() {
    return this.y;
  }

  @Override
  public int getWidth() {
    return this.width;
  }

  @Override
  public int getHeight() {
    return this.height;
  }

  @Override
  public boolean isRemoved() {
    return this.status == 0;
  }

  @Override
  public void tick() {
    if (this.hitTicks > 0) {
      this.hitTicks--;
    }
    // Dying lasts exactly one tick: status 1 becomes 0 here, and GameMap removes the monster once
    // isRemoved sees 0.
    if (this.status == 1) {
      this.status = 0;
    }
  }

  public void paint(Graphics g) {
    g.setColor(this.hitTicks > 0 ? 0xFFFFFF : 0xC03030);
    // The box is centred on x and stands on y: a 24 x 24 monster at (100, 200) fills x 88 to 111
    // and y 176 to 199. It is drawn in the flash colour while hitTicks is above 0.
    g.fillRect(this.x - this.width / 2, this.y - this.height, this.width, this.height);
  }
}
