/*
 * Plain data for the current task: its id, script lines, position, step, mode and level.
 */
package model;

/**
 * The local player's task: its script lines, the current line and step.
 */
public class Stance {
  public int id;
  public String[] lines;
  public int index;
  public byte step;
  public int mode;
  public int level;
}
