/*
 * Plain data; customIndex defaults to -1.
 */
package model;

/**
 * What kind of item an Item or a MapItem is. Type 6 is a bean.
 */
public class ItemTemplate {
  public short id;
  public int type;
  public boolean stackable;
  public int customIndex = -1;
}
