/*
 * Holds an array of frames, indexed by pose.
 */
package model;

/**
 * A body part (head, body or legs) with one frame per pose.
 */
public class PartSet {
  public Frame[] frames;
}
