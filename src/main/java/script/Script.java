package script;

import game.Fighter;

/**
 * The task scripts.
 */
public class Script {
  // Per profile: {x, y, side} of its spawn.
  public int[][] table = {{0, 0, 1}};

  // Runs a task line: "say <text>" shows the text over the local fighter.
  public void run(String line, int from) {
    if (line.startsWith("say ", from)) {
      Fighter.getLocalFighter().showAdInfo(line.substring(from + 4));
    }
  }
}
