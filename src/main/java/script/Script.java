/*
 * Holds a spawn table and shows task text over the local fighter.
 */
package script;

import game.Fighter;

/**
 * The task scripts.
 */
public class Script {
  // Per profile: {x, y, side} of its spawn.
  public int[][] table = {{0, 0, 1}};

  // Runs a task line from a position: the text shows over the local fighter.
  public void run(String line, int from) {
    // Example: "talk Hello" run from 5 shows "Hello"; from must not exceed the line's length.
    Fighter.getLocalFighter().showAdInfo(line.substring(from));
  }
}
