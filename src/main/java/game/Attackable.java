/*
 * Something with a position and a size that can tick and be removed.
 */
package game;

public interface Attackable {
  int getX();

  int getY();

  int getWidth();

  int getHeight();

  boolean isRemoved();

  void tick();
}
