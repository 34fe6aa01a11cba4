/*
 * Plain data for one owned skill; every field is public, and nothing here checks the cooldown.
 */
package model;

/**
 * A skill the fighter owns: its template and its cooldown state.
 */
public class EffectBase {
  public ItemKey info;
  public long lastUse;
  public int delay;
  public boolean queued;
  public int halfWidth;
  public int halfHeight;
  public int manaCost;
  public int percent;
  // The skill's row in GameMap.skillIds.
  public int index;
}
