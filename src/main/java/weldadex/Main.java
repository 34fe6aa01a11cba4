/*
 * Holds the add-on's switches in one lazily created Main, plus a static auto-pick flag shared with
 * a background thread. Chat text that matches a keyword toggles one switch instead of being sent;
 * start launches a daemon AutoPickItem thread at most once; checkInfo records the server's info
 * text and lets the game handle it as usual.
 */
package weldadex;

import plugin.Service;

/** The add-on's switches and the chat words that flip them. */
public class Main {
  private static Main instance;

  // read by the AutoPickItem thread, written from the UI thread
  public static volatile boolean atn;

  public boolean hubcopy, tnRieng, isTansat, tudanh, atd, cNextMap, sanboss;
  public boolean petview, spview, charview, itemview, removeChar, removeMob, removeItem;

  // the latest info text from the server; null until the first one
  public String startAlert;

  public static Main gI() {
    if (instance == null) {
      instance = new Main();
    }
    return instance;
  }

  public static long time() {
    return System.currentTimeMillis();
  }

  /**
   * Swallows the interruption, so a sleeping thread just wakes early and its interrupt status is
   * cleared.
   */
  public static void Sleep(int ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }

  private AutoPickItem picker;

  /** Called at app start: runs the auto-pick loop in the background, once. */
  public void start() {
    if (picker == null) {
      picker = new AutoPickItem();
      // A daemon thread never keeps the JVM alive at exit.
      picker.setDaemon(true);
      picker.start();
    }
  }

  /** A known word flips its switch; any other text is sent as the player's chat. */
  public void chat(String text) {
    // Exact, case-sensitive match: "Anhat" or "anhat " goes to Service as ordinary chat; a null
    // text throws NullPointerException from the switch.
    switch (text) {
      case "anhat": atn = !atn; break;
      case "cmap": cNextMap = !cNextMap; break;
      case "copy": hubcopy = !hubcopy; break;
      case "chantn": tnRieng = !tnRieng; break;
      case "kaio1": charview = !charview; break;
      case "kaio2": itemview = !itemview; break;
      case "kaio3": petview = !petview; break;
      case "kaio4": spview = !spview; break;
      case "annguoi": removeChar = !removeChar; break;
      case "anquai": removeMob = !removeMob; break;
      case "anitem": removeItem = !removeItem; break;
      default: Service.gI().chat(text);
    }
  }

  /** Keeps the message as startAlert; false lets the game show it too. */
  public boolean checkInfo(String message) {
    startAlert = message;
    return false;
  }
}
