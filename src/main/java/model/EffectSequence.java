/*
 * Holds an array of frames, which HitEffect indexes by its current frame.
 */
package model;

/**
 * An animation: a list of frames.
 */
public class EffectSequence {
  public Frame[] frames;
}
