/*
 * Writes the given link into the static LinkConfig.link field.
 */
package plugin;

import game.LinkConfig;

public class ServerListScreen {
   public static void setLinkDefault(String link) {
      LinkConfig.link = link;
   }
}
