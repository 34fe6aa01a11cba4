/*
 * Holds HUD state: a static arrow flag, countdown fields, and the point where a released charge's
 * marker shows, which showAt only stores.
 */
package model;

/**
 * The heads-up display of the game screen.
 */
public class Hud {
  public static boolean arrowVisible;

  public int countdown;
  public boolean pending;
  public int ticks;
  public Skill tradeWindow;
  // Where the marker of a released charge shows.
  public int markerX;
  public int markerY;

  public void showAt(int x, int y) {
    this.markerX = x;
    this.markerY = y;
  }
}
