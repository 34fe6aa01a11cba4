/*
 * Finishes the main activity when an instance exists; without one, run does nothing.
 */
package game;

import com.blue.dragonball.MainActivity;

/**
 * Closes the game.
 */
public class Shutdown {
  public static void run() {
    if (MainActivity.instance != null) {
      MainActivity.instance.finish();
    }
  }
}
