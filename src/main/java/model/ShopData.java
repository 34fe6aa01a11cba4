/*
 * Holds one integer type and has no behaviour.
 */
package model;

public class ShopData {
  public int type;
}
