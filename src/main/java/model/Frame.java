/*
 * Plain data: one image id plus its x and y offsets.
 */
package model;

/**
 * One frame of a PartSet or an EffectSequence: a sprite id and its offset.
 */
public class Frame {
  public int imageId;
  public int offsetX;
  public int offsetY;
}
