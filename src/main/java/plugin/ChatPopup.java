/*
 * Thin static wrappers: big messages go to GameMap, and chat visibility comes from ChatPanel.
 */
package plugin;

import game.GameMap;

import ui.ChatPanel;

public class ChatPopup {
   public static void addBigMessage(String message) {
      GameMap.addBigMessage(message);
   }

   public static boolean isChat() {
      return ChatPanel.get().visible;
   }
}
