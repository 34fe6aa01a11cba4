/*
 * Every public request method funnels into send. send formats the line on the caller's thread and
 * queues the write on one daemon thread, so requests go out in the order they were sent. The
 * socket, its stream and the link it was opened for are only ever touched by that thread, through
 * write, connect and close, so they need no locking. A failed write closes the socket, and the
 * next request then reconnects.
 */
package network;

import game.LinkConfig;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import ui.Menu;

/**
 * Sends each request to the server at LinkConfig.link as one text line: the request name, then
 * its arguments separated by spaces. A ui.Menu argument is written as its size. Connects on the
 * first send and again whenever the link has changed, on a thread of its own. When the server
 * can't be reached the request is dropped and logged to System.err.
 */
public class GameClient {
  /**
   * A connect that takes longer than this fails, and the request that needed it is dropped.
   */
  private static final int CONNECT_TIMEOUT_MS = 300;
  /**
   * Created on the first getInstance call and then kept for the life of the process.
   */
  private static GameClient instance;

  // Android allows no network on the main thread: one thread writes the requests, in order.
  private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "GameClient");
    // A daemon thread does not keep the process alive at exit, even with requests still queued.
    thread.setDaemon(true);
    return thread;
  });
  private Socket socket;
  private OutputStream out;
  private String socketLink;

  /**
   * Synchronized so that two threads calling first at the same time still share one instance.
   */
  public static synchronized GameClient getInstance() {
    if (instance == null) {
      instance = new GameClient();
    }
    return instance;
  }

  private void send(String name, Object... args) {
    StringBuilder line = new StringBuilder(name);
    for (Object a : args) {
      // A Menu goes as its size, so one holding 3 entries sends "3"; any other value goes through
      // String.valueOf, so sendUseItem(1, 0, 4, 120) becomes "useItem 1 0 4 120".
      String s = a instanceof Menu ? String.valueOf(((Menu) a).size()) : String.valueOf(a);
      // A line break in a text argument would split the request.
      line.append(' ').append(s.replace('\r', ' ').replace('\n', ' '));
    }
    line.append('\n');
    // The link is read at send time, so a request goes to the link that was current when it was
    // sent, even if the link changes before the write runs.
    String link = LinkConfig.link;
    // The finished line is handed to the writer thread; nothing changes it after this point.
    writer.execute(() -> write(name, link, line.toString()));
  }

  private void write(String name, String link, String line) {
    try {
      // Reconnects when there is no socket yet or when the link differs from the one the socket
      // was opened for.
      if (socket == null || !link.equals(socketLink)) {
        connect(link);
      }
      out.write(line.getBytes(StandardCharsets.UTF_8));
      out.flush();
    } catch (IOException | RuntimeException e) {
      System.err.println("GameClient: dropped \"" + name + "\" to " + link + ": " + e);
      // Closing here means the next request opens a fresh connection.
      close();
    }
  }

  private void connect(String link) throws IOException {
    // Any old socket is closed first, so switching links never leaves two open.
    close();
    // The last colon splits host from port: "host:7000" gives host "host" and port 7000.
    int colon = link.lastIndexOf(':');
    String host = link.substring(0, colon);
    int port = Integer.parseInt(link.substring(colon + 1));
    Socket s = new Socket();
    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
    // The fields are set only after connect succeeds, so a failed connect leaves all three null.
    socket = s;
    out = s.getOutputStream();
    socketLink = link;
  }

  private void close() {
    if (socket != null) {
      // Errors while closing are ignored; the fields are cleared either way.
      try {
        socket.close();
      } catch (IOException ignored) {
      }
    }
    socket = null;
    out = null;
    socketLink = null;
  }

  // Requests sent by game.Fighter.

  public void sendAction(byte action) { send("action", action); }

  public void sendCommand(byte command) { send("command", command); }

  public void sendSkillAction(byte action) { send("skillAction", action); }

  public void sendStatus(byte status) { send("status", status); }

  public void sendMove() { send("move"); }

  /**
   * The state goes out as an "action" line, the same as sendAction.
   */
  public void sendState(byte state) { sendAction(state); }

  // The position is sent as a move.
  public void sendPosition() { sendMove(); }

  public void sync() { send("sync"); }

  public void flush() { send("flush"); }

  /**
   * Both menus go as their sizes: 2 monsters, no fighters and type 1 give "playerAttack 2 0 1".
   */
  public void sendPlayerAttack(Menu mobs, Menu chars, int type) { send("playerAttack", mobs, chars, type); }

  public void sendUseItem(byte type, byte where, byte index, short templateId) {
    send("useItem", type, where, index, templateId);
  }

  public void requestMob(int id) { send("requestMob", id); }

  public void requestSprite(byte id) { send("requestSprite", id); }

  public void quit() { send("quit"); }

  public void logout() { send("logout"); }

  public void onGoal() { send("onGoal"); }

  public void onFinalGoal() { send("onFinalGoal"); }

  // Requests forwarded by plugin.Service.

  public void sendPetInfo() { send("petInfo"); }

  public void sendChangeMap() { send("changeMap"); }

  /**
   * Line breaks in the text become spaces; every other character goes out as UTF-8.
   */
  public void sendChat(String text) { send("chat", text); }

  public void sendTrade(byte action, int id, byte index, int value) { send("trade", action, id, index, value); }

  public void sendOpenMenu(int menuId) { send("openMenu", menuId); }

  public void sendPickItem(int itemId) { send("pickItem", itemId); }

  public void sendChangeZone(int zoneId, int index) { send("changeZone", zoneId, index); }

  /**
   * The text sits between two numbers on the line, with its line breaks turned into spaces.
   */
  public void sendConfigClan(int action, String text, int value) { send("configClan", action, text, value); }

  public void sendConfigItem(byte action, byte index) { send("configItem", action, index); }

  public void sendConfigMagicTree(byte action) { send("configMagicTree", action); }

  public void sendConfirmMenu(short npcId, byte select) { send("confirmMenu", npcId, select); }

  public void sendMenu(int type, int id, int index) { send("menu", type, id, index); }

  public void sendClanDonate(int id) { send("clanDonate", id); }

  public void sendPetStatus(byte status) { send("petStatus", status); }

  public void sendOpenUIZone() { send("openUIZone"); }

  public void sendGetFlag(byte action, byte flag) { send("getFlag", action, flag); }

  public void sendFriend(byte action, int playerId) { send("friend", action, playerId); }
}
