/*
 * A single static Menu named clanMessage, shared through the class.
 */
package clan;

import ui.Menu;

public class ClanChat {
  public static Menu clanMessage = new Menu("clanMessage");
}
