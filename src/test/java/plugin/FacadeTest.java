/*
 * Drives the plugin facade classes (Char, GameScr, TileMap, Rms, Service, ServerListScreen,
 * ChatPopup and GameCanvas) on the app that GameTest starts. Each test sets fields on `me`,
 * GameMap's menus or the tile array, calls a facade method, then checks the game objects it reads
 * or changes, the server lines, or screen pixels. assertSame checks show that the getters return
 * the live game objects themselves. Requests go through sends(), which runs a call and then
 * matches the whole line the server got under the same first word.
 */
package plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.blue.dragonball.GameTest;
import com.blue.dragonball.MainActivity;
import core.GameState;
import game.Fighter;
import game.GameMap;
import game.MenuItem;
import game.Monster;
import game.TileMap2;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import model.EffectBase;
import model.GroundItem;
import model.Item;
import model.ItemKey;
import model.ItemTemplate;
import model.MapItem;
import model.Mob2;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import ui.ChatPanel;
import ui.Menu;

// The facade (plugin/) the add-on uses, on the running app.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacadeTest extends GameTest {

  /**
   * The template type decides whether an item counts as a bean: only type 6 is summed by
   * countBean*.
   */
  private static Item item(int id, int type, int quantity) {
    Item item = new Item();
    item.template = new ItemTemplate();
    item.template.id = (short) id;
    item.template.type = type;
    item.quantity = quantity;
    return item;
  }

  private Monster monsterBeside() {
    Monster m = new Monster();
    // 20 px right of the fighter on its row, close enough that a cast at it lands and sends an
    // attack.
    m.x = me.posX + 20;
    m.y = me.posY;
    GameMap.mobMenu.addElement(m);
    return m;
  }

  private static EffectBase skill(int delay) {
    EffectBase s = new EffectBase();
    s.info = new ItemKey();
    // Id and index 3 make GameScr.Skill(3) find it and make a cast run row 3 of skillIds.
    s.info.id = 3;
    s.index = 3;
    // doUseSkill compares the time since lastUse with this delay.
    s.delay = delay;
    return s;
  }


  private void sends(String line, Runnable call) throws Exception {
    call.run();
    // The first word names the request, so "useItem 0 1 -1 454" waits for the next useItem line
    // and compares the whole line.
    assertEquals(line, request(line.split(" ")[0]));
  }

  // The player's values read through Char.
  @Test
  public void readsThePlayer() {
    me.hp = 80;
    me.maxHp = 100;
    me.mp = 30;
    me.maxMp = 50;
    me.name = "Goku";
    me.power = 1234L;
    me.potential = 99L;
    me.charId = 7;
    Fighter other = new Fighter();
    me.target = other;
    assertEquals(80, Char.cHP());
    assertEquals(100, Char.cHPFull());
    assertEquals(30, Char.cMP());
    assertEquals(50, Char.cMPFull());
    assertEquals("Goku", Char.cName());
    assertEquals(1234L, Char.cPower());
    // cTiemNang returns the potential field.
    assertEquals(99L, Char.cTiemNang());
    assertEquals(7, Char.charID());
    assertSame(other, Char.charFocus());
    assertSame(me, Char.myCharz());
    // cX and cY with an argument write posX and posY.
    Char.cX(100);
    Char.cY(192);
    assertEquals(100, Char.cX());
    assertEquals(192, me.posY);
    assertTrue(Char.isLogin());
  }

  // isLogin is false without a name; accessors read whichever fighter is local now.
  @Test
  public void loginNeedsAName() {
    me.name = null;
    assertFalse(Char.isLogin());
    me.name = "";
    assertFalse(Char.isLogin());
    // reset replaces the local fighter with one that has no name, and Char then reads that new
    // fighter.
    Fighter.reset();
    assertFalse(Char.isLogin());
    assertTrue(Char.myCharz() != me);
  }

  // Bean counts (type 6 only), isItem and Char.useItem.
  @Test
  public void checksTheBag() throws Exception {
    me.bagItems = new Item[] {item(193, 6, 5), null, item(12, 1, 40), item(194, 6, 3)};
    me.boxItems = new Item[] {item(193, 6, 20)};
    // Only the two type-6 items count, 5 + 3 = 8; the null slot and the type-1 item are skipped.
    assertEquals(8, Char.countBeanInBag());
    assertEquals(20, Char.countBeanInBox());
    assertTrue(Char.isItem(12));
    assertFalse(Char.isItem(454));
    // useItem sends its request even for an id the bag doesn't hold.
    sends("useItem 0 1 -1 454", () -> Char.useItem(454));
  }

  // Bean sums wrap in a byte; a missing bag or box counts 0.
  @Test
  public void beanCountsWrapAndMissingBagsCountZero() {
    me.bagItems = new Item[] {item(193, 6, 100), item(194, 6, 50)};
    // 100 + 50 = 150 wraps in a byte to 150 − 256 = −106.
    assertEquals(-106, Char.countBeanInBag());
    me.bagItems = null;
    me.boxItems = null;
    assertEquals(0, Char.countBeanInBag());
    assertEquals(0, Char.countBeanInBox());
  }

  // Move3 faces the point and the loop walks the player there.
  @Test
  public void walksToAPoint() {
    frames(40);
    int goal = me.posX + 96;
    Char.move3(goal, 192);
    // Facing is set at the call, before any frame runs.
    assertEquals(1, me.facing);
    frames(60);
    // Arrival within 16 px steps halfway onto the point.
    assertNull(me.movePoint);
    assertTrue("x " + me.posX, Math.abs(me.posX - goal) <= 8);
    assertEquals(192, me.posY);
    assertEquals(1, me.state);
  }

  // A point to the left faces -1 and is reached.
  @Test
  public void walksLeft() {
    frames(40);
    Char.move3(200, 192);
    frames(60);
    Char.move3(120, 192);
    assertEquals(-1, me.facing);
    frames(60);
    assertTrue("x " + me.posX, Math.abs(me.posX - 120) <= 8);
    assertEquals(-1, me.facing);
  }

  // Focusing a fighter, monster, NPC or item keeps only that one in focus.
  @Test
  public void focusesATarget() {
    Fighter other = new Fighter();
    Monster mob = new Monster();
    MapItem mapItem = new MapItem();
    GroundItem npc = new GroundItem(1, 9, 40, 192, 100, 0);
    // Each focusManualTo clears the focus of the other kinds, so only the last one stays.
    Char.focusManualTo(other);
    assertSame(other, Char.charFocus());
    Char.focusManualTo(mob);
    assertSame(mob, Char.mobFocus());
    assertNull(Char.charFocus());
    Char.focusManualTo(npc);
    assertSame(npc, Char.npcFocus());
    assertNull(Char.mobFocus());
    Char.focusManualTo(mapItem);
    assertSame(mapItem, Char.itemFocus());
    assertNull(Char.npcFocus());
    Char.focusManualTo(other);
    assertNull(Char.itemFocus());
    assertSame(other, Char.charFocus());
  }

  // The game-screen helpers act on the game screen and the local fighter.
  @Test
  public void gameScreenHelpers() throws Exception {
    // auto writes the level straight into GameMap's autoLevel.
    GameScr.auto(5);
    assertEquals(5, GameMap.getInstance().autoLevel);
    sends("chat hello all", () -> GameScr.chatVip("hello all"));
    me.bagItems = new Item[] {item(12, 1, 1), item(194, 6, 2)};
    // doUseHP uses the bag's type-6 item, id 194, and passes over the type-1 item at slot 0.
    sends("useItem 0 1 -1 194", GameScr::doUseHP);
    Fighter other = new Fighter();
    other.charId = 42;
    GameMap.charMenu.addElement(other);
    // Fighters are looked up by charId; an id not in charMenu gives null.
    assertSame(other, GameScr.findCharInMap(42));
    assertNull(GameScr.findCharInMap(43));
    Monster mob = monsterBeside();
    me.activeSkill = null;
    // With no active skill, a double click only focuses the monster.
    GameScr.doDoubleClickToObj(mob);
    assertSame(mob, Char.mobFocus());
    assertSame(GameMap.charMenu, GameScr.vCharInMap());
    assertSame(GameMap.itemMenu, GameScr.vItemMap());
    assertSame(GameMap.mobMenu, GameScr.vMob());
    assertSame(clan.ClanChat.clanMessage, GameScr.vClanMessage());
    assertSame(TileMap2.goMenu, GameScr.vGo());
    assertSame(GameMap.onScreenSkills, GameScr.arrOnScreenSkill());
    EffectBase s = skill(0);
    me.skill.addElement(s);
    // Skills are found by number 3; 4 matches nothing and gives null.
    assertSame(s, GameScr.Skill(3));
    assertNull(GameScr.Skill(4));
    assertSame(me.bagItems, GameScr.arrItemBag());
    me.boxItems = new Item[1];
    me.equippedItems = new Item[2];
    assertSame(me.boxItems, GameScr.arrItemBox());
    assertSame(me.equippedItems, GameScr.arrItemBody());
    assertNull(GameScr.magicTree());
  }

  // doDoubleClickToObj with an active skill focuses and casts it: the attack reaches the server.
  @Test
  public void doubleClickCastsTheActiveSkill() throws Exception {
    frames(40);
    Monster mob = monsterBeside();
    me.activeSkill = skill(0);
    // With an active skill set, the double click also casts it at the monster.
    GameScr.doDoubleClickToObj(mob);
    play(20);
    assertEquals("playerAttack 1 0 1", request("playerAttack"));
  }

  // DoUseSkill on a focused monster sends the attack.
  @Test
  public void usesASkill() throws Exception {
    frames(40);
    GameMap.getInstance().autoLevel = 0;
    Char.focusManualTo(monsterBeside());
    EffectBase s = skill(500);
    // A delay of 500 with lastUse 0 has already passed, so the skill casts and lastUse is set.
    GameScr.doUseSkill(s);
    // The player runs the skill's row of the table; its frames play, then the attack goes out.
    assertSame(s, Char.myskill());
    assertSame(GameMap.skillIds[3], me.currentSkill);
    assertTrue(s.lastUse > 0);
    play(20);
    assertEquals("playerAttack 1 0 1", request("playerAttack"));
    assertNull(me.currentSkill);
    // A 500 delay is not above 1500, so the auto level stays 0.
    assertEquals(0, GameMap.getInstance().autoLevel);
  }

  // Not before the delay has passed; a delay above 1500 also sets auto 10.
  @Test
  public void skillWaitsForItsDelayAndLongDelaysSetAuto() throws Exception {
    frames(40);
    GameMap.getInstance().autoLevel = 0;
    Char.focusManualTo(monsterBeside());
    EffectBase s = skill(2000);
    // Last used just now, a 2000 delay blocks the cast: no skill runs and nothing is sent.
    s.lastUse = weldadex.Main.time();
    GameScr.doUseSkill(s);
    play(20);
    assertNull(me.currentSkill);
    assertTrue(noRequest("playerAttack"));
    assertEquals(0, GameMap.getInstance().autoLevel);
    // 2001 ms ago is past the 2000 delay, so the cast runs; a delay above 1500 also sets auto
    // level 10.
    s.lastUse = weldadex.Main.time() - 2001;
    GameScr.doUseSkill(s);
    play(20);
    assertEquals("playerAttack 1 0 1", request("playerAttack"));
    assertEquals(10, GameMap.getInstance().autoLevel);
  }

  // The loaded map through TileMap.
  @Test
  public void readsTheMap() {
    assertEquals(1, TileMap.mapID());
    assertEquals("Training Ground", TileMap.mapName());
    assertEquals(0, TileMap.zoneID());
    assertEquals(20, TileMap.tmw());
    assertEquals(10, TileMap.tmh());
    // 20 × 10 tiles of 24 px give 480 × 240 pixels and 200 tile entries.
    assertEquals(480, TileMap.pxw());
    assertEquals(240, TileMap.pxh());
    assertEquals(24, TileMap.size());
    assertEquals(200, TileMap.tiles().length);
    // Pixel (312, 123) lies in column 13, row 5, the ledge row, which has type 2.
    assertEquals(2, TileMap.tileTypeAtPixel(13 * 24, 5 * 24 + 3));
    assertEquals(0, TileMap.tileTypeAtPixel(5 * 24, 5 * 24));
    // y 200 lies in row 8, the floor row, and y 100 in row 4, which is empty.
    assertTrue(TileMap.tileTypeAt(10, 200, 2));
    assertFalse(TileMap.tileTypeAt(10, 100, 2));
    // 200 / 24 = 8, so the row's top is 8 × 24 = 192.
    assertEquals(192, TileMap.tileYofPixel(200));
    // The ledge on row 5 is the highest floor.
    assertEquals(5, TileMap.getTileHeight());
    // Under the ledge the floor above is found; in the open the fall finds the floor below.
    assertEquals(120, TileMap.checkIndexMap(13 * 24, 190));
    assertEquals(192, TileMap.checkIndexMap(5 * 24, 150));
    assertFalse(TileMap.isHome());
    GameMap.getInstance().magicTreeMob = new Mob2();
    // isHome is true whenever a magic tree mob is set.
    assertTrue(TileMap.isHome());
    GameMap.getInstance().magicTreeMob = null;
  }

  // Edge columns never count as the top floor; checkIndexMap keeps y under a floor, else snaps.
  @Test
  public void mapQueryEdgeCases() {
    // Column 0 of row 1 and column 19 of row 2 are edge columns, so the top floor stays row 5.
    TileMap2.tiles[1 * 20 + 0] = 2;
    TileMap2.tiles[2 * 20 + 19] = 2;
    assertEquals(5, TileMap.getTileHeight());
    // A floor in an inner column of row 3 is the new top floor.
    TileMap2.tiles[3 * 20 + 1] = 2;
    assertEquals(3, TileMap.getTileHeight());
    // The tile above is a floor: y is kept unsnapped.
    assertEquals(150, TileMap.checkIndexMap(13 * 24, 150));
    // No floor up to 9 tiles above nor 4 below: the snapped y.
    assertEquals(24, TileMap.checkIndexMap(5 * 24, 30));
    // With no floor tiles at all, getTileHeight gives the row count, 10.
    TileMap2.tiles = new int[200];
    assertEquals(10, TileMap.getTileHeight());
  }

  // Rms strings and bytes survive a restart of the app.
  @Test
  public void keepsSettingsAcrossARestart() {
    Rms.saveRMSString("server", "Vũ trụ 1");
    Rms.saveRMS("keys", new byte[] {1, -2, 127, 0});
    // Destroying the activity and building a new one checks that the values are stored, not just
    // held in memory.
    controller.pause().stop().destroy();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    assertEquals("Vũ trụ 1", Rms.loadRMSString("server"));
    assertArrayEquals(new byte[] {1, -2, 127, 0}, Rms.loadRMS("keys"));
  }

  // Keys never saved load as null; a save replaces the value; the add-on's prefix keeps its keys apart.
  @Test
  public void rmsMissingKeysAndOverwrites() {
    assertNull(Rms.loadRMSString("none"));
    assertNull(Rms.loadRMS("none"));
    Rms.saveRMSString("k", "a");
    Rms.saveRMSString("k", "b");
    assertEquals("b", Rms.loadRMSString("k"));
    // Rms saves under its own prefix, so the plain key k reads nothing from RecordStore.
    assertNull(storage.RecordStore.readString("k"));
    // An empty byte array loads back as empty, not as null.
    Rms.saveRMS("e", new byte[0]);
    assertArrayEquals(new byte[0], Rms.loadRMS("e"));
  }

  // Every Service method sends its request with its arguments.
  @Test
  public void serviceSendsEveryRequest() throws Exception {
    Service s = Service.gI();
    // Two monsters and an empty fighter list give the counts 2 and 0 in the attack line.
    Menu mobs = new Menu("vMob");
    mobs.addElement(new Monster());
    mobs.addElement(new Monster());
    sends("move", s::charMove);
    sends("petInfo", s::petInfo);
    sends("changeMap", s::changeMap);
    sends("chat xin chao", () -> s.chat("xin chao"));
    // Arguments go out in call order as decimal numbers.
    sends("trade 1 22 3 4000", () -> s.giaodich((byte) 1, 22, (byte) 3, 4000));
    sends("openMenu 5", () -> s.openMenu(5));
    sends("pickItem 6", () -> s.pickItem(6));
    sends("changeZone 7 8", () -> s.requestChangeZone(7, 8));
    sends("playerAttack 2 0 1", () -> s.sendPlayerAttack(mobs, new Menu("vChar"), 1));
    sends("configClan 2 hi 9", () -> s.configClan(2, "hi", 9));
    sends("configItem 3 4", () -> s.configItem((byte) 3, (byte) 4));
    sends("configMagicTree 1", () -> s.configMagicTree((byte) 1));
    sends("confirmMenu 300 2", () -> s.confirmMenu((short) 300, (byte) 2));
    sends("menu 1 2 3", () -> s.menu(1, 2, 3));
    sends("clanDonate 11", () -> s.clanDonate(11));
    sends("petStatus 2", () -> s.petStatus((byte) 2));
    sends("openUIZone", s::openUIZone);
    sends("getFlag 0 8", () -> s.getFlag((byte) 0, (byte) 8));
    sends("friend 1 77", () -> s.friend((byte) 1, 77));
    sends("useItem 0 1 -1 193", () -> s.useItem((byte) 0, (byte) 1, (byte) -1, (short) 193));
    // A line break in a text argument stays in its one request line.
    sends("chat a b", () -> s.chat("a\nb"));
  }

  // After setLinkDefault the next request goes to the new server.
  @Test
  public void changesTheServer() throws Exception {
    Service.gI().openUIZone();
    assertEquals("openUIZone", request("openUIZone"));
    // Port 0 gives a free port on loopback; the 3 s timeouts make accept and readLine fail instead
    // of hanging.
    try (ServerSocket second = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
      second.setSoTimeout(3000);
      ServerListScreen.setLinkDefault("127.0.0.1:" + second.getLocalPort());
      Service.gI().pickItem(3);
      try (Socket socket = second.accept()) {
        socket.setSoTimeout(3000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        assertEquals("pickItem 3", in.readLine());
      }
      // After the switch the first server gets nothing.
      assertTrue(noRequest("pickItem"));
    }
  }

  // An unreachable server drops the request without failing; a good link works again after.
  @Test
  public void unreachableServerDropsTheRequest() throws Exception {
    int closedPort;
    // The socket is opened only to get a port and is closed at once, so later connections there
    // are refused.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      closedPort = s.getLocalPort();
    }
    String good = game.LinkConfig.link;
    ServerListScreen.setLinkDefault("127.0.0.1:" + closedPort);
    // The failed send throws nothing to the caller, and the next call on the restored link goes
    // through.
    Service.gI().pickItem(1);
    ServerListScreen.setLinkDefault(good);
    Service.gI().pickItem(2);
    assertEquals("pickItem 2", request("pickItem"));
  }

  // A big message is drawn over the map; isChat follows the chat panel.
  @Test
  public void showsABigMessageAndTellsTheChatState() {
    frames(2);
    // The row checked is where the big message panel is drawn; the dialog test reads the same row.
    int y = GameState.screenHeight / 3 + 4;
    int before = screen().getPixel(20, y);
    ChatPopup.addBigMessage("Hello");
    assertEquals("Hello", GameMap.bigMessage);
    assertEquals(0xFF303060, screen().getPixel(20, y));
    // The panel colour is not on that pixel before the message, so the message is what drew it.
    assertTrue(before != 0xFF303060);
    ChatPanel.get().visible = true;
    assertTrue(ChatPopup.isChat());
    ChatPanel.get().visible = false;
    assertFalse(ChatPopup.isChat());
  }

  // Touches reach the screen, startAt shows a menu, startOKDlg a dialog, open3Hour stores.
  @Test
  public void touchesMenusAndDialogs() {
    frames(2);
    int[] performed = {-1};
    Menu menu = new Menu("test");
    menu.addElement(new MenuItem("One", (id, p) -> performed[0] = id, 41, null));
    menu.addElement(new MenuItem("Two", (id, p) -> performed[0] = id, 42, null));
    GameCanvas.startAt(menu, 0);
    assertSame(menu, GameState.mainPanel);
    // The menu draws its rows in the panel colour.
    assertEquals(0xFF303060, screen().getPixel(10, 24 + 24 + 2));
    // Press on the second row selects it; release there performs it and closes the menu.
    GameCanvas.onPointerPressed(20, 50);
    GameCanvas.onPointerDragged(20, 52);
    assertSame(menu.elementAt(1), menu.selection);
    // The release performs item 42's action and closes the panel.
    GameCanvas.onPointerReleased(20, 52);
    assertEquals(42, performed[0]);
    assertNull(GameState.mainPanel);
    GameCanvas.startOKDlg("Saved");
    assertEquals("Saved", GameState.dialog);
    assertEquals(0xFF303060, screen().getPixel(20, GameState.screenHeight / 3 + 4));
    // A release anywhere closes the dialog.
    GameCanvas.onPointerReleased(5, 5);
    assertNull(GameState.dialog);
    GameCanvas.open3Hour(true);
    assertTrue(GameState.hour3Open);
    GameCanvas.open3Hour(false);
    assertFalse(GameState.hour3Open);
  }
}
