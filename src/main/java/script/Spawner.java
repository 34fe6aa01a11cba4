/*
 * Places NPCs given by a position text and adds them to the map.
 */
package script;

import game.GameMap;
import model.GroundItem;

/**
 * Spawns the NPCs a task line names.
 */
public class Spawner {
  // Places the entry at "x y" from the spec and adds it to the map's NPCs.
  public static void spawn(String spec, GroundItem entry) {
    // " 120 48 " gives posX 120 and posY 48; the two numbers must be separated by exactly one
    // space, or an empty field fails to parse.
    String[] xy = spec.trim().split(" ");
    entry.posX = Integer.parseInt(xy[0]);
    entry.posY = Integer.parseInt(xy[1]);
    GameMap.groundItems.addElement(entry);
  }
}
