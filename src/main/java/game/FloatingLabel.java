/*
 * A moving text: each update shifts it by dir and dy and counts ticks down toward 0, and GameMap
 * removes it when ticks reaches 0.
 */
package game;

/**
 * A text that floats over the map, such as the damage over a fighter; it fades after 20 ticks.
 */
public class FloatingLabel {
  public String text;
  public int x;
  public int y;
  public int targetX;
  // Pixels per tick across and down.
  public int dir;
  public int dy;
  public int color;
  public int ticks = 20;

  public FloatingLabel(String text, int x, int y, int dir, int dy, int color) {
    this.text = text;
    this.x = x;
    this.y = y;
    this.dir = dir;
    this.dy = dy;
    this.color = color;
  }

  public void update() {
    this.x += this.dir;
    this.y += this.dy;
    // Stops at 0 instead of going negative.
    if (this.ticks > 0) {
      this.ticks--;
    }
  }
}
