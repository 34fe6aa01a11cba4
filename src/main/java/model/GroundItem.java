/*
 * An NPC built from a monster template and a position. The instances live in GameMap.groundItems,
 * and refreshAll walks that list and resets the iconState of every entry.
 */
package model;

import game.Fighter;
import game.GameMap;
import game.Monster;

/**
 * An NPC on the map.
 */
public class GroundItem extends Fighter {
  public MonsterTemplate template;
  public int spawnSide;

  public GroundItem(int templateId, int charId, int x, int y, int health, int spawnSide) {
    // The id indexes Monster.templates directly, so it must lie within that array.
    this.template = Monster.templates[templateId];
    this.charId = charId;
    this.posX = x;
    this.posY = y;
    this.health = health;
    this.spawnSide = spawnSide;
    // An NPC is not a combatant: tickActor never puts it down.
    this.groupId = -100;
  }

  // With no task left, no NPC shows a task icon.
  public static void refreshAll() {
    // Every element of groundItems must be a GroundItem; the cast in the loop throws on any other
    // type.
    for (int i = 0; i < GameMap.groundItems.size(); i++) {
      ((GroundItem) GameMap.groundItems.elementAt(i)).iconState = 0;
    }
  }
}
