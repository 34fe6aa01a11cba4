/*
 * Plain data: the ids, plus one frame list for each facing.
 */
package model;

/**
 * How a skill is played: its frames when facing one side (primary) and the other.
 */
public class Skill {
  public int id;
  public int templateId;
  public FrameOffsets[] primaryFrames;
  public FrameOffsets[] secondaryFrames;
}
