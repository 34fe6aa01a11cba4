/*
 * Receives a menu command's action id and argument when the command runs.
 */
package game;

public interface MenuActionListener {
  void performAction(int actionId, Object p);
}
