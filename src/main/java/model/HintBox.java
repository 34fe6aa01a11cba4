/*
 * Holds one static flag for whether the hint box shows.
 */
package model;

public class HintBox {
  public static boolean visible;
}
