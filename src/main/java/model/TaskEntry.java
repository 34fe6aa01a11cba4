/*
 * Holds one integer kind and has no behaviour.
 */
package model;

public class TaskEntry {
  public int kind;
}
