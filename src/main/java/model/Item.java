/*
 * Plain data for one item: its template, quantity, level, lock flag and index.
 */
package model;

/**
 * An item in the bag, the box or on the body.
 */
public class Item {
  public ItemTemplate template;
  public int quantity;
  public int level;
  public boolean locked;
  public int index;
}
