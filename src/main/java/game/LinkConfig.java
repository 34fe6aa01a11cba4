/*
 * A single static string that can be changed, holding the server address.
 */
package game;

/** Where network.GameClient connects, as "host:port". ServerListScreen may change it. */
public class LinkConfig {
  public static String link = "127.0.0.1:14445";
}
