/*
 * Plain per-frame data for a skill: a body frame with its offset, three effect sprites each with
 * their own offset, and a projectile id.
 */
package model;

/**
 * One frame of a skill: the body frame, and the effects and projectile it starts.
 */
public class FrameOffsets {
  public int frame;
  public int offsetX;
  public int offsetY;
  public int effectAId;
  public int effectAX;
  public int effectAY;
  public int effectBId;
  public int effectBX;
  public int effectBY;
  public int effectCId;
  public int effectCX;
  public int effectCY;
  public int projectileId;
}
