/*
 * Plain data: bounds x1..x2 and y1..y2, with passable and teleport flags.
 */
package model;

/**
 * A rectangle of the map.
 */
public class Zone {
  public int x1;
  public int x2;
  public int y1;
  public int y2;
  public boolean passable;
  public boolean teleport;
}
