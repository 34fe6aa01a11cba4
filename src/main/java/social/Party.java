/*
 * Holds one integer id and has no behaviour.
 */
package social;

public class Party {
  public int id;
}
