/*
 * Caches sprites by numeric id in a fixed 8000-slot table, loading each on its first draw and
 * drawing the whole image through drawRegion.
 */
package ui;

import model.SpriteEntry;
import render.Graphics;
import render.ImageLoader;

/** Numbered sprites, loaded on first use from "/sprites/<id>.png". */
public class Painter {
  public static SpriteEntry[] sprites = new SpriteEntry[8000];

  // A missing picture still gets an entry (with a null image), so it is looked up only once.
  public static void load(int id) {
    SpriteEntry entry = new SpriteEntry();
    entry.image = ImageLoader.loadImage("/sprites/" + id + ".png");
    sprites[id] = entry;
  }

  public static void drawSprite(Graphics g, int id, int x, int y, int transform, int anchor) {
    // Out-of-range ids draw nothing rather than throw; an entry whose image is null also draws
    // nothing.
    if (id < 0 || id >= sprites.length) return;
    if (sprites[id] == null) load(id);
    if (sprites[id].image == null) return;
    g.drawRegion(sprites[id].image, 0, 0, sprites[id].image.getWidth(), sprites[id].image.getHeight(), transform, x, y, anchor);
  }
}
