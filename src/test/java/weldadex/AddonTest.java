/*
 * Exercises the add-on menu by touching the Menu soft key and menu rows, or by calling
 * ActionListener actions directly. The tests then check the open menu's action-id list, the Main
 * switches flipped by chat words, and the request lines the client sends, read back through
 * request and noRequest. The bag is faked by filling me.bagItems, and ground items by adding
 * MapItems beside the player to GameMap.itemMenu. Auto-pick runs on its own timing, so pickOff
 * must separate the auto-pick cases, or a stray pick from one case would satisfy the next. Native
 * graphics mode lets one test read a rendered pixel.
 */
package weldadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import com.blue.dragonball.GameTest;
import core.GameState;
import game.GameMap;
import game.MenuItem;
import java.util.ArrayList;
import java.util.List;
import model.Item;
import model.ItemTemplate;
import model.MapItem;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import plugin.Char;
import plugin.GameCanvas;

// The add-on menu, its actions, chat words and auto-pick, from the running app.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddonTest extends GameTest {
  /**
   * Row pitch assumed by touchRow: row i is touched at y = 24*(i+1)+5, so row 0 is at 29 and row 9
   * at 245.
   */
  private static final int ROW = 24;

  // Puts items with these template ids in the bag.
  private void bag(int... ids) {
    // Replaces the whole bag on every call, so nothing from an earlier call lingers. Unused slots
    // stay null, bag() with no ids gives an empty, non-null bag, and more than 10 ids would
    // overflow the array.
    me.bagItems = new Item[10];
    for (int i = 0; i < ids.length; i++) {
      me.bagItems[i] = new Item();
      me.bagItems[i].template = new ItemTemplate();
      me.bagItems[i].template.id = (short) ids[i];
      me.bagItems[i].quantity = 1;
    }
  }

  // Touches the Menu soft key, bottom right.
  private void menuKey() {
    // The touch is 4 px in from the corner so it lands inside the screen.
    GameCanvas.onPointerReleased(GameState.screenWidth - 4, GameState.screenHeight - 4);
  }

  // Touches row i of the menu on screen.
  private void touchRow(int i) {
    // The x follows the menu's position: row touches give x 18 at position 0 and x 66 at position
    // 3, where submenus open.
    GameCanvas.onPointerReleased(8 + GameState.menuPosition * 16 + 10, ROW * (i + 1) + 5);
  }

  private static List<Integer> ids() {
    List<Integer> ids = new ArrayList<>();
    // Needs an open menu, since a null mainPanel throws here.
    for (Object o : GameState.mainPanel) {
      ids.add(((MenuItem) o).actionId);
    }
    return ids;
  }

  private static void act(int id) {
    ActionListener.gI().performAction(id, null);
  }

  /**
   * The item sits dx px to the side on the player's row, so its distance is dx. The owner -1
   * stands for nobody's.
   */
  private MapItem item(int id, int dx, int owner, int template) {
    MapItem item = new MapItem();
    item.x = me.posX + dx;
    item.y = me.posY;
    item.itemId = id;
    item.playerId = owner;
    item.template = new ItemTemplate();
    item.template.id = (short) template;
    GameMap.itemMenu.addElement(item);
    return item;
  }

  // Switches auto-pick off and lets a pick already under way arrive before the queue is emptied.
  private void pickOff() throws InterruptedException {
    Main.atn = false;
    Thread.sleep(300);
    // Clearing only after the sleep leaves the next assertion with just the requests made after
    // auto-pick is switched back on.
    requests.clear();
  }

  // The Menu soft key opens the add-on menu, with the bean and item-454 entries for that bag.
  @Test
  public void menuKeyOpensAddonMenu() {
    frames(2);
    bag(193, 454);
    menuKey();
    // Both bag-dependent entries 1 and 2 appear, followed by 3 to 6, which appear with any bag.
    assertEquals(List.of(1, 2, 3, 4, 5, 6), ids());
    assertEquals(0, GameState.menuPosition);
    // Row 9 (y 245) lies below the six entries.
    touchRow(9); // a touch outside the entries closes it
    assertNull(GameState.mainPanel);
  }

  // The bean entry eats bean 194 before 193.
  @Test
  public void beanEntryEatsBean() throws Exception {
    bag(193, 194);
    menuKey();
    touchRow(0);
    assertNull(GameState.mainPanel);
    // Bean 194 wins although 193 is in slot 0; the request ends with the template id.
    assertEquals("useItem 0 1 -1 194", request("useItem"));
  }

  // The item-454 entry uses it.
  @Test
  public void item454EntryUsesIt() throws Exception {
    bag(454);
    menuKey();
    touchRow(0);
    assertEquals("useItem 0 1 -1 454", request("useItem"));
  }

  // The zone entry asks the server for the zone list.
  @Test
  public void zoneEntryAsksForZones() throws Exception {
    // An empty bag drops entries 1 and 2, so row 0 is action 3.
    bag();
    menuKey();
    touchRow(0);
    assertEquals("openUIZone", request("openUIZone"));
  }

  // Each submenu opens at position 3 with its entries' action ids.
  @Test
  public void submenusOpen() {
    bag();
    menuKey();
    // With the empty bag, row 1 is action 4.
    touchRow(1); // action 4
    assertEquals(List.of(13, 14, 15, 16, 17, 18, 19), ids());
    assertEquals(3, GameState.menuPosition);
    act(5);
    assertEquals(List.of(7, 8, 9, 10, 11, 12), ids());
    assertEquals("Auto nhặt", ((MenuItem) GameState.mainPanel.elementAt(2)).caption);
    act(6);
    assertEquals(List.of(20, 21, 22), ids());
    act(13);
    assertEquals(List.of(23, 24, 25, 26, 27), ids());
    act(14);
    assertEquals(List.of(28, 29, 30), ids());
  }

  /**
   * Index i here matches index i of switches(), and each word doubles as the assertion message.
   */
  private static final String[] WORDS = {"anhat", "cmap", "copy", "chantn", "kaio1", "kaio2", "kaio3",
      "kaio4", "annguoi", "anquai", "anitem"};

  // The add-on switches, in the order of WORDS.
  private static boolean[] switches() {
    Main m = Main.gI();
    return new boolean[] {Main.atn, m.cNextMap, m.hubcopy, m.tnRieng, m.charview, m.itemview, m.petview,
        m.spview, m.removeChar, m.removeMob, m.removeItem};
  }

  // Each chat word the menu sends flips its switch; other text goes out as chat.
  @Test
  public void chatWordsFlipSwitches() throws Exception {
    boolean[] before = switches();
    act(5);
    // Row 2 of the submenu from act(5) is action 9, captioned as auto-pick, as submenusOpen
    // checks. With the ten ids below, each of the eleven switches must flip exactly once.
    touchRow(2); // the submenu's auto-pick entry, by touch
    for (int id : new int[] {11, 15, 18, 26, 27, 24, 25, 28, 29, 30}) {
      act(id);
    }
    boolean[] after = switches();
    for (int i = 0; i < WORDS.length; i++) {
      assertEquals(WORDS[i], !before[i], after[i]);
    }
    // Forces auto-pick off so no pick requests keep running after the switch test.
    Main.atn = false;
    Main.gI().chat("hello there");
    assertEquals("chat hello there", request("chat"));
  }

  // The friend and flag entries send their requests.
  @Test
  public void friendAndFlagRequests() throws Exception {
    act(16);
    assertEquals("friend 0 -1", request("friend"));
    act(17);
    assertEquals("getFlag 0 -1", request("getFlag"));
  }

  // The web entries start a VIEW intent from MainActivity.
  @Test
  public void webEntriesOpenLinks() {
    for (int id : new int[] {20, 21}) {
      act(id);
      // The shadow pops the oldest started intent, so each iteration checks the intent of its own
      // entry.
      Intent intent = shadowOf(activity).getNextStartedActivity();
      assertNotNull(intent);
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertNotNull(intent.getData());
    }
  }

  // The alert entry shows the last info text again, drawn over the map; none, nothing.
  @Test
  public void alertEntryShowsStartAlert() {
    // With no stored text, action 22 must leave bigMessage null.
    Main.gI().startAlert = null;
    act(22);
    assertNull(GameMap.bigMessage);
    me.showAdInfo("Welcome");
    act(22);
    assertEquals("Welcome", GameMap.bigMessage);
    // One frame is needed so the message is drawn before the view is captured.
    frames(1);
    Bitmap bitmap = Bitmap.createBitmap(GameState.screenWidth, GameState.screenHeight, Bitmap.Config.ARGB_8888);
    ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).draw(new Canvas(bitmap));
    // An exact ARGB match at this point fails if only the map, or any other colour, is drawn
    // there.
    assertEquals(0xFF303060, bitmap.getPixel(18, GameState.screenHeight / 3 + 1));
    GameCanvas.onPointerReleased(50, 50); // a touch closes it
    assertNull(GameMap.bigMessage);
  }

  // With auto-pick on, the focused item is picked every 500 ms, before a nearer one.
  @Test
  public void autoPickPicksFocusedItem() throws Exception {
    // Item 5 at 2 px is nearer than the focused item 9 at 60 px, and both are nobody's.
    item(5, 2, -1, 1);
    Char.focusManualTo(item(9, 60, -1, 1));
    // The chat word switches auto-pick on, as chatWordsToggleAndStayLocal shows.
    Main.gI().chat("anhat");
    assertEquals("pickItem 9", request("pickItem"));
    long first = System.currentTimeMillis();
    assertEquals("pickItem 9", request("pickItem"));
    // A 400 ms floor leaves timing slack under the 500 ms interval while still proving that the
    // second pick waited.
    assertTrue(System.currentTimeMillis() - first >= 400);
  }

  // Add-on menu rules: a fresh start (no bag from a server) opens the menu without both entries; 194 alone
  // shows the bean entry.
  @Test
  public void menuEntriesFollowTheBag() {
    menuKey();
    // With no bag set, entries 1 and 2 are absent.
    assertEquals(List.of(3, 4, 5, 6), ids());
    // Clearing mainPanel makes the second menuKey start from no open menu.
    GameState.mainPanel = null;
    bag(194);
    menuKey();
    assertEquals(List.of(1, 3, 4, 5, 6), ids());
  }

  // Bean and item-454 rules: only 193 eats 193; without a bean or 454 nothing is sent.
  @Test
  public void beanAndItemNeedTheBag() throws Exception {
    bag(193);
    act(1);
    assertEquals("useItem 0 1 -1 193", request("useItem"));
    // The neighbouring ids 195 and 455 count as neither a bean nor item 454.
    bag(195, 455);
    act(1);
    act(2);
    assertTrue(noRequest("useItem"));
  }

  // Chat word rules: each word flips back when sent again and never reaches the server; unknown words do.
  @Test
  public void chatWordsToggleAndStayLocal() throws Exception {
    for (int i = 0; i < WORDS.length; i++) {
      boolean[] before = switches();
      Main.gI().chat(WORDS[i]);
      // Only switch i is checked after the first send; after the second send all switches must
      // match their starting state.
      assertNotEquals(WORDS[i], before[i], switches()[i]);
      Main.gI().chat(WORDS[i]);
      assertArrayEquals(WORDS[i], before, switches());
    }
    // None of the 22 chat words sent above reached the server.
    assertTrue(noRequest("chat"));
    act(19);
    // Action 19 sends a word outside WORDS, so it goes out as plain chat.
    assertEquals("chat gmuctieu", request("chat"));
  }

  // Auto-pick rules: nearest of the player's, nobody's or template-77 items, strictly within 100 px.
  @Test
  public void autoPickChoosesNearestOwnItem() throws Exception {
    // Makes owner 42 the player's own.
    me.charId = 42;
    item(1, 5, 7, 1); // someone else's, nearest: skipped
    MapItem own = item(2, 20, 42, 1);
    item(3, 40, -1, 1); // nobody's, farther
    Main.atn = true;
    // Item 2 at 20 px wins over item 1 at 5 px because item 1 belongs to player 7.
    assertEquals("pickItem 2", request("pickItem"));
    pickOff();
    GameMap.itemMenu.removeElement(own);
    Main.atn = true;
    assertEquals("pickItem 3", request("pickItem"));
    pickOff();
    // Template 77 at 30 px beats the nobody's item 3 at 40 px despite its owner.
    item(4, 30, 7, 77); // someone else's, but template 77
    Main.atn = true;
    assertEquals("pickItem 4", request("pickItem"));
    pickOff();
    GameMap.itemMenu.removeAllElements();
    item(5, 4, 7, 1);
    // At exactly 100 px the range check excludes item 6, and item 5 is someone else's, so nothing
    // qualifies.
    item(6, 100, -1, 1); // 100 px away: out of range
    Main.atn = true;
    assertTrue(noRequest("pickItem"));
    pickOff();
    // switched off: nothing, even with a pickable item
    item(7, 10, -1, 1);
    assertTrue(noRequest("pickItem"));
  }
}
