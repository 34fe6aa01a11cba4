/*
 * Holds one walking flag; cancel stops a walk by clearing that flag on the object held in
 * GameMap.pathing.
 */
package game;

/**
 * The walk of the local fighter along a path.
 */
public class Navigator {
  public boolean walking;

  public static void cancel() {
    GameMap.pathing.walking = false;
  }
}
