/*
 * Holds the last touch position and a pressed flag; reset clears only pressed and leaves x and y
 * as they were.
 */
package game;

/**
 * The state of the touch screen.
 */
public class TouchInput {
  public static boolean pressed;
  public static int x;
  public static int y;

  public static void reset() {
    pressed = false;
  }
}
