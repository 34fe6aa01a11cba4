/*
 * One static Hashtable shared by all code; each entry's frames array starts out null.
 */
package model;

import java.util.Hashtable;

/** Frame lists of back-effect sprites, keyed by the sprite id as a string; frames stays null until known. */
public class SpriteCache {
  public static Hashtable cache = new Hashtable();

  public short[] frames;

  public SpriteCache() {
  }
}
