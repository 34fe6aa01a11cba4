/*
 * Pairs a mob resource with an integer type; it is plain data.
 */
package model;

import engine.MobResource;

public class MonsterTemplate {
  public MobResource resource;
  public int type;
}
