/*
 * Holds one static finished flag, which finish sets to true and nothing here ever clears.
 */
package game;

/**
 * The stage of a map with a goal.
 */
public class Stage {
  public static boolean finished;

  public static void finish() {
    finished = true;
  }
}
