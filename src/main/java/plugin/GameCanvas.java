/*
 * Forwards pointer events to the GameState singleton, dialogs to its static helper, and menus to
 * its screen manager.
 */
package plugin;

import core.GameState;

import ui.Menu;

public class GameCanvas {
   public static void onPointerDragged(int x, int y) {
      GameState.getInstance().pointerDragged(x, y);
   }

   public static void onPointerPressed(int x, int y) {
      GameState.getInstance().pointerPressed(x, y);
   }

   public static void onPointerReleased(int x, int y) {
      GameState.getInstance().pointerReleased(x, y);
   }

   public static void open3Hour(boolean open) {
      GameState.hour3Open = open;
   }

   /**
    * Returns a constant false and does not read the hour3Open flag that the setter writes.
    */
   public static boolean open3Hour() {
      return false;
   }

   public static void startAt(Menu menu, int position) {
      GameState.screenManager.show(menu, position);
   }

   public static void startOKDlg(String message) {
      GameState.showOkDialog(message);
   }
}
