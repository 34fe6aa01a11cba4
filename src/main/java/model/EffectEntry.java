/*
 * Pairs an ItemKey template with an integer strength; it has no behaviour.
 */
package model;

/**
 * An effect on a fighter: its template and its strength.
 */
public class EffectEntry {
  public ItemKey base;
  public int value;
}
