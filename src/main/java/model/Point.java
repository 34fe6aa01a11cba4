/*
 * A point to move to. The two-argument constructor leaves kind and dir at 0, and under the kind
 * rule a kind of 0 means a jump there.
 */
package model;

/**
 * A point to move to.
 */
public class Point {
  public int x;
  public int y;
  // 1 stays, 2 walks, 3 leaps, 4 drops; any other kind is a jump there.
  public int kind;
  public byte dir;

  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public Point(int x, int y, int kind, byte dir) {
    this(x, y);
    this.kind = kind;
    this.dir = dir;
  }
}
