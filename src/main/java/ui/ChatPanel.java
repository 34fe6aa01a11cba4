/*
 * Holds one lazily created ChatPanel with a public visible flag.
 */
package ui;

public class ChatPanel {
  private static ChatPanel instance;

  public boolean visible;

  public static ChatPanel get() {
    if (instance == null) {
      instance = new ChatPanel();
    }
    return instance;
  }
}
