/*
 * Holds the stage label, a one-slot stages array, a pause flag and a static taskActive flag.
 */
package game;

/**
 * The scene being played: its stage label.
 */
public class Scene {
  public static boolean taskActive;

  public String stage = "";
  public String[] stages = new String[1];
  public boolean paused;
}
