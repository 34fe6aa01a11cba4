/*
 * A command object that passes its action id and argument to a listener when performed, and that
 * can be disposed.
 */
package game;

/**
 * A menu command: its caption, the listener that performs it, its action id and argument.
 * A soft key or a marker can also be drawn at x, y.
 */
public class MenuItem {
  public String caption;
  public MenuActionListener listener;
  public int actionId;
  public Object argument;
  public boolean visible = true;
  public int x;
  public int y;

  public MenuItem(String caption, MenuActionListener listener, int actionId, Object argument) {
    this.caption = caption;
    this.listener = listener;
    this.actionId = actionId;
    this.argument = argument;
  }

  public MenuItem(String caption, int actionId) {
    this(caption, null, actionId, null);
  }

  // Runs the command: its listener performs the action id with the argument.
  public void perform() {
    // A command without a listener does nothing, including one built with the two-argument
    // constructor or one that has been disposed.
    if (this.listener != null) {
      this.listener.performAction(this.actionId, this.argument);
    }
  }

  public void dispose() {
    this.visible = false;
    this.listener = null;
  }
}
