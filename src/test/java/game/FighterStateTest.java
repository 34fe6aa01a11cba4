/*
 * Drives the local fighter through mount flights, status effects, parts, items, task steps, levels
 * and zones, checking both its fields and the rendered screen. Most tests first run 40 frames so
 * the fighter has settled on the floor, then set fields or call Fighter methods directly and step
 * frames. Drawing is checked by counting pixels of exact colours that particular sprites use, so
 * the constants below must match those images. Statics the base class leaves alone are reset after
 * each test, so the tests do not depend on their order.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import com.blue.dragonball.GameTest;
import core.GameState;
import effect.BuffEffect;
import effect.EffectManager;
import model.EffectBase;
import model.GroundItem;
import model.HintBox;
import model.Hud;
import model.Item;
import model.ItemKey;
import model.ItemTemplate;
import model.Stance;
import model.Zone;
import model.ZoneState;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import plugin.Char;
import plugin.GameScr;


// The local fighter's mount, status effects, parts, items, task steps, level and zones.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FighterStateTest extends GameTest {
  private static final int MOUNT = 0xFFE6E6E6; // the mount sheet of actionState 0
  private static final int AGGRO = 0xFFC8C878; // its sheet for items 349 to 351
  // The four frames of the animated mount of custom index 0: behind the fighter, in front.
  private static final int[] BACK = {0xFFB41414, 0xFFDC5A14, 0xFF8C0A3C, 0xFFB4503C};
  private static final int[] FRONT = {0xFF14148C, 0xFF145AB4, 0xFF3C1478, 0xFF0A6478};
  private static final int HEAD = 0xFFFFCDA0; // sprite 1, drawn by head part 0
  private static final int GREEN = 0xFF00DC00; // sprite 290, used here as a fighter effect

  // Static game state the base class does not reset.
  @After
  public void resetStatics() {
    // Clears the zone lists and status flags and restores the soft keys, arrow, hint and scene, so
    // a test that ends mid-task or with effects off leaves nothing behind for the next one.
    TileMap2.zones.removeAllElements();
    ZoneState.states.removeAllElements();
    Fighter.exitHandled = false;
    Fighter.statusChanged = false;
    GameMap map = GameMap.getInstance();
    map.leftCommand = null;
    // The menu command is the right soft key's resting value, which the task test sees updateTask
    // restore.
    map.rightCommand = map.menuCommand;
    map.freezeView = map.freezeInput = false;
    GameMap.taskPending = false;
    GameMap.arrowDirection = 0;
    HintBox.visible = Hud.arrowVisible = Scene.taskActive = false;
    GameState.scene = new Scene();
    GameState.effectsOff = false;
  }


  /**
   * Scans every pixel, width times height, with an exact ARGB match, so blended or tinted pixels
   * are not counted.
   */
  private static int count(Bitmap b, int color) {
    int n = 0;
    for (int x = 0; x < b.getWidth(); x++) {
      for (int y = 0; y < b.getHeight(); y++) {
        n += b.getPixel(x, y) == color ? 1 : 0;
      }
    }
    return n;
  }

  // The frame of an animated mount layer that shows, or -1 when none does.
  private static int frame(Bitmap b, int[] colors) {
    // Returns the first colour with more than 100 pixels; the four frames use distinct colours, so
    // the index is the frame number that shows.
    for (int i = 0; i < colors.length; i++) {
      if (count(b, colors[i]) > 100) {
        return i;
      }
    }
    return -1;
  }

  private static boolean spawned(int effectId) {
    // Searches EffectManager's global list, which the tests clear first so effects from earlier
    // frames do not count.
    for (BuffEffect e : EffectManager.effects) {
      if (e.effectId == effectId) {
        return true;
      }
    }
    return false;
  }

  /**
   * An item of quantity 1 with a fresh template holding id and type; index is its slot number.
   */
  private static Item item(int id, int type, int index) {
    Item item = new Item();
    item.template = new ItemTemplate();
    item.template.id = (short) id;
    item.template.type = type;
    item.index = index;
    item.quantity = 1;
    return item;
  }

  private static Zone zone(Fighter f, boolean passable, boolean teleport) {
    // A 40 px wide box centred on the fighter's x, from 40 px above its feet to 5 px below them,
    // so the fighter stands inside it.
    Zone z = new Zone();
    z.x1 = f.posX - 20;
    z.x2 = f.posX + 20;
    z.y1 = f.posY - 40;
    z.y2 = f.posY + 5;
    z.passable = passable;
    z.teleport = teleport;
    return z;
  }

  // The local fighter walks onto the ledge, then off its left end and on through the air at the
  // ledge's height towards x 60, where it drops to the floor.
  private void flyOffTheLedge() {
    // The loop stops as soon as the fighter is at (300, 120); after 120 frames it moves on
    // regardless, so the second move may start from elsewhere.
    Char.move3(300, 120);
    for (int i = 0; i < 120 && (me.posX != 300 || me.posY != 120); i++) {
      frames(1);
    }
    Char.move3(60, 120);
  }

  // Flying with a mount item calls the mount; it flies in, carries the fighter, flies off
  // when it lands, and comes again on the next flight. Drawn meanwhile: an item with a custom
  // index as the animated mount of that index, others as the mount sheets.
  @Test
  public void mountArrivesCarriesAndLeaves() {
    // 40 frames let the fighter land on the floor first.
    frames(40);
    // Type 23 makes this a mount item; the jump rules test shows type 1 gives no jump.
    Item custom = item(5, 23, 0);
    custom.template.customIndex = 0;
    me.equippedItems = new Item[] {custom};
    flyOffTheLedge();
    // Up to 40 frames for the flight to get far and high enough that the mount is called.
    for (int i = 0; i < 40 && !me.mountArriving; i++) {
      frames(1);
    }
    // 70 px from the ledge's end, 72 px up: it comes from the right edge of the view, 30 px a frame.
    assertTrue(me.mountArriving);
    // The ledge's left end is at x 288 and the floor at y 192, which give the 70 px distance and
    // 72 px height: posX must be at most 218 while y stays 120.
    assertTrue(me.posX <= 288 - 70 && me.posY == 120);
    int start = me.mountX;
    // The spawn point is 50 px beyond the right edge of the view: camera x plus screen width plus
    // 50.
    assertEquals(GameMap.cameraX + GameState.screenWidth + 50, start);
    frames(1);
    assertEquals(start - 30, me.mountX);
    boolean arriving = false;
    // Up to 20 frames to reach the fighter, 600 px at 30 px a frame; the back layer must show on
    // at least one frame of the approach.
    for (int i = 0; i < 20 && !me.mounted; i++) {
      frames(1);
      arriving |= frame(screen(), BACK) >= 0;
    }
    assertTrue(arriving);
    assertTrue(me.mounted);
    // Boarding does not change the fighter's height.
    assertEquals(120, me.posY);
    // Riding: the mount stays under the flying fighter and is drawn there, both layers, its
    // frames changing.
    frames(3);
    assertEquals(me.posX, me.mountX);
    assertEquals(me.posY, me.mountY);
    Bitmap riding = screen();
    int shown = frame(riding, BACK);
    // Both layers show the same frame index, and no MOUNT pixels show, so only the custom
    // animation is drawn.
    assertTrue(shown >= 0 && frame(riding, FRONT) == shown);
    assertEquals(0, count(riding, MOUNT));
    frames(2);
    // Two frames later the next of the four frames shows, wrapping round, e.g. frame 3 is followed
    // by frame 0.
    assertEquals((shown + 1) % 4, frame(screen(), BACK));
    // A custom index without a sheet draws nothing; item 349 its own sheet.
    custom.template.customIndex = 2;
    frames(1);
    assertTrue(me.mounted);
    Bitmap bare = screen();
    // Neither the custom layers nor the mount sheet draw, yet the fighter stays mounted.
    assertEquals(-1, frame(bare, BACK));
    assertEquals(0, count(bare, MOUNT));
    me.equippedItems = new Item[] {item(349, 23, 0)};
    frames(1);
    // The 1500-pixel bar rules out a few matching pixels elsewhere on screen.
    assertTrue(count(screen(), AGGRO) > 1500);
    // Restored so the leaving mount is drawn with the BACK frames again.
    me.equippedItems = new Item[] {custom};
    custom.template.customIndex = 0;
    // Back within 24 px of the floor it flies off to the left and is parked off screen, no
    // longer drawn.
    for (int i = 0; i < 60 && !me.mountLeaving; i++) {
      frames(1);
    }
    assertTrue(me.mountLeaving);
    assertTrue(192 - me.posY < 24);
    int landed = me.mountX;
    frames(1);
    // Leaving moves 20 px a frame, against 30 px when arriving.
    assertEquals(landed - 20, me.mountX);
    assertTrue(frame(screen(), BACK) >= 0);
    // Up to 30 frames for it to fly off, after which all three mount flags are clear.
    for (int i = 0; i < 30 && me.mountLeaving; i++) {
      frames(1);
    }
    assertFalse(me.mountLeaving || me.mounted || me.mountArriving);
    frames(1);
    // cameraX - 100 puts it 100 px left of the view's left edge.
    assertEquals(GameMap.cameraX - 100, me.mountX);
    assertEquals(-1, frame(screen(), BACK));
    // The next flight, on a mount item without a custom index, calls the mount sheet.
    me.equippedItems = new Item[] {item(5, 23, 0)};
    flyOffTheLedge();
    for (int i = 0; i < 60 && !me.mounted; i++) {
      frames(1);
    }
    assertTrue(me.mounted);
    frames(3);
    assertTrue(count(screen(), MOUNT) > 1500);
  }

  // Mount rules: the jump needs a worn mount item, 70 px from take-off and 31 px up; monster mounts.
  @Test
  public void mountJumpAndMonsterMountRules() throws Exception {
    frames(40);
    assertFalse(me.canJump); // nothing worn at start
    // The landed x is the take-off point that the 70 px distance is measured from.
    int groundX = me.posX;
    me.equippedItems = new Item[] {item(5, 1, 0)};
    me.updateJump();
    assertFalse(me.canJump); // no mount item
    // Slot 0 is empty and skipped, and the mount item in slot 1 still counts; item 349 also sets
    // aggro.
    me.equippedItems = new Item[] {null, item(349, 23, 1)};
    me.updateJump();
    assertTrue(me.canJump && me.aggro);
    // Each case misses one bound by one: 69 of 70 px along with enough height, then 70 px along
    // but only 30 of 31 px up.
    me.posX = groundX + 69;
    me.posY = me.groundY - 40;
    me.updateJump();
    assertFalse(me.mountArriving); // 69 px is too short
    me.posX = groundX + 70;
    me.posY = me.groundY - 30;
    me.updateJump();
    assertFalse(me.mountArriving); // 30 px is too low
    me.posY = me.groundY - 31;
    me.updateJump();
    // At 70 px and 31 px both bounds hold; the mount arrives with transform 2, offset -30 and the
    // fighter's current height.
    assertTrue(me.mountArriving);
    assertEquals(2, me.mountTransform);
    assertEquals(-30, me.mountOffsetX);
    assertEquals(me.posY, me.mountY);
    // 23 px above the floor is within the 24 px landing distance, so checkLanding starts the
    // leave, clears arriving and sets anim5 to 0.
    me.posY = me.groundY - 23;
    me.checkLanding();
    assertTrue(me.mountLeaving);
    assertFalse(me.mountArriving);
    assertEquals(0, me.anim5);
    // A ridden monster: the first draw asks the server for its sheet, then its frames play.
    me.ridingMonster = me.mounted = true;
    frames(2);
    screen();
    assertEquals("requestMob 50", request("requestMob"));
    int[] colors = {0xFF112233, 0xFF445566, 0xFF778899, 0xFFAABBCC};
    Bitmap sheet = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < 40; x++) { // frame i is x 10i to 10i + 9
      for (int y = 0; y < 10; y++) {
        sheet.setPixel(x, y, colors[x / 10]);
      }
    }
    // Setting template 50's image and 10 px frame size directly, with no server reply, gives the
    // draw four frames to pick from.
    engine.MobResource mob = Monster.templates[50].resource;
    mob.image = new platform.ui.image.Image(sheet);
    mob.frameWidth = mob.frameHeight = 10;
    Bitmap b = screen();
    assertEquals(0, count(b, colors[0])); // the walk cycle uses frames 1 to 3 only
    assertTrue(count(b, colors[1]) + count(b, colors[2]) + count(b, colors[3]) > 50);
    // Some maps never allow the jump.
    Fighter other = new Fighter();
    other.isPlayer = true;
    other.equippedItems = me.equippedItems;
    TileMap2.mapId = 112;
    other.updateJump();
    assertFalse(other.canJump);
  }

  // A status reaches the server with its effect; fighter effects replace by id, tick and draw.
  @Test
  public void statusEffectsAndHitMarks() throws Exception {
    frames(40);
    // Cleared first so spawned sees only what applyStatus adds.
    EffectManager.effects.clear();
    me.applyStatus((byte) 4);
    assertEquals("status 4", request("status"));
    assertTrue(spawned(34));
    assertTrue(me.underEffect && me.canCounter && Fighter.statusChanged);
    // Two effects with the same id 290: the second replaces the first, leaving one entry, and
    // findEffect returns the newer object.
    BuffEffect first = new BuffEffect(290, me.posX + 30, me.posY - 20, 1, 2, 1);
    BuffEffect second = new BuffEffect(290, me.posX + 30, me.posY - 20, 1, 2, 1);
    me.addEffect(first);
    me.addEffect(second);
    assertEquals(1, me.effects.size());
    assertSame(second, me.findEffect(290));
    frames(1);
    // One frame advances the kept effect to frame 1, and it draws in GREEN.
    assertEquals(1, second.frame);
    assertTrue(count(screen(), GREEN) > 50);
    // removeEffect(0, 290) removes by id, and every GREEN pixel leaves the screen.
    me.removeEffect(0, 290);
    assertNull(me.findEffect(290));
    assertEquals(0, count(screen(), GREEN));
    // The fighter stands on the floor, so hit mark 1 spawns effect 19.
    me.showHitMark(1);
    assertTrue(spawned(19));
  }

  // Status rules: which statuses are sent or spawn effects, counters, removal, hit mark conditions.
  @Test
  public void statusAndHitMarkRules() throws Exception {
    frames(40);
    EffectManager.effects.clear();
    me.applyStatus((byte) 1);
    assertFalse(me.canCounter); // status 1 alone leaves no counter
    // Status 6 spawns 38 but not 34, so here 34 comes only from statuses 4 and 5.
    me.applyStatus((byte) 6);
    assertTrue(spawned(38) && !spawned(34));
    Fighter remote = new Fighter();
    // A remote fighter's status 5 spawns 34 locally but sends nothing; noRequest waits 500 ms to
    // confirm.
    remote.applyStatus((byte) 5);
    assertTrue(spawned(34));
    assertTrue(noRequest("status")); // only the local player's 4 and 5 are sent
    me.addEffect(new BuffEffect(1, 0, 0, 0, 1, 1));
    me.addEffect(new BuffEffect(2, 0, 0, 0, 1, 1));
    // Removing an id that is not present leaves both effects; a first argument of -1 then removes
    // all of them regardless of id.
    me.removeEffect(0, 3);
    assertEquals(2, me.effects.size());
    me.removeEffect(-1, 3);
    assertEquals(0, me.effects.size());
    // Walking shows a counter mark every 5th frame only while the fighter can counter.
    EffectManager.effects.clear();
    me.canCounter = false;
    // Each 10-frame span holds two multiples of 5, so a mark is due in each span only if the
    // fighter can counter.
    Char.move3(me.posX + 120, me.posY);
    frames(10);
    assertFalse(spawned(22));
    me.canCounter = true;
    frames(10);
    assertTrue(spawned(22));
    // Landing marks only on the ground; none at all with effects off.
    EffectManager.effects.clear();
    // 6 px above the floor counts as off the ground for landing mark 3.
    me.posY = me.groundY - 6;
    me.showHitMark(3);
    assertFalse(spawned(19));
    me.posY = me.groundY;
    GameState.effectsOff = true;
    me.showHitMark(1);
    me.showHitMark(3);
    assertFalse(spawned(19));
  }

  // Parts change, keep, restore and draw; the active skill is taken up as the weapon.
  @Test
  public void partsSavedChangedRestoredAndEquipped() {
    frames(40);
    assertTrue(count(screen(), HEAD) > 50); // head part 0 draws sprite 1
    me.saveParts();
    // -1 for body and effect count leaves them to be filled in, here as 57 and 58, while head and
    // extra take 57 and 9 as given.
    me.setParts(57, -1, -1, 9);
    assertEquals(57, me.headPart);
    assertEquals(57, me.bodyPart);
    assertEquals(58, me.effectCount);
    assertEquals(9, me.extraPart);
    assertEquals(0, count(screen(), HEAD));
    // Passing the saved values back restores head part 0 and its HEAD pixels.
    me.setParts(me.savedHeadPart, me.savedBodyPart, me.savedEffectCount, me.savedExtraPart);
    assertEquals(0, me.headPart);
    assertTrue(count(screen(), HEAD) > 50);
    me.activeSkill = new EffectBase();
    me.activeSkill.info = new ItemKey();
    me.activeSkill.index = 2;
    // The active skill's index 2 selects GameMap.skillIds[2] as the current skill; equipWeapon
    // also clears the map's pending value of 3.
    GameMap.getInstance().pending = 3;
    me.equipWeapon();
    assertSame(GameMap.skillIds[2], me.currentSkill);
    assertEquals(0, me.facingSide); // standing on a floor tile
    assertEquals(0, GameMap.getInstance().pending);
  }

  // Parts rules: class defaults of resetParts (and every class's parts draw), restore before save.
  @Test
  public void partRulesByClass() {
    frames(40);
    Fighter fresh = new Fighter();
    fresh.headPart = 4;
    fresh.setParts(fresh.savedHeadPart, fresh.savedBodyPart, fresh.savedEffectCount, fresh.savedExtraPart);
    assertEquals(4, fresh.headPart); // nothing saved yet: nothing changes
    // Class 2 resets body and effect count to 57 and 58, class 1 to 59 and 60.
    me.classType = 2;
    me.accessoryPart = 5;
    me.resetParts();
    assertEquals(57, me.bodyPart);
    assertEquals(58, me.effectCount);
    assertEquals(5, me.accessoryPart); // only class 0 resets the accessory
    me.classType = 1;
    me.resetParts();
    assertEquals(59, me.bodyPart);
    assertEquals(60, me.effectCount);
    assertTrue(count(screen(), HEAD) > 50); // a class-1 fighter is still drawn
    me.posY -= 30; // off the floor: the skill plays as cast in the air
    me.activeSkill = new EffectBase();
    me.activeSkill.info = new ItemKey();
    me.equipWeapon();
    // In the air the facing side is 1, against 0 on a floor tile.
    assertEquals(1, me.facingSide);
  }

  // Eat a bean from the plugin, sort the box, find a skill slot, clear the task items.
  @Test
  public void itemsBeanBoxSlotsAndTaskItems() throws Exception {
    // Bag slot 0 is empty, then ids 10, 194, 193 and 77; the request names 194, the first of the
    // two type-6 items, not the later 193 or the items of types 5 and 8.
    me.bagItems = new Item[] {null, item(10, 5, 1), item(194, 6, 2), item(193, 6, 3), item(77, 8, 4)};
    GameScr.doUseHP();
    assertEquals("useItem 0 1 -1 194", request("useItem"));
    Item a = item(20, 1, 0);
    Item b = item(21, 1, 2);
    Item c = item(20, 1, 4);
    // a and c share one stackable template, so compacting merges 3 + 4 = 7 into a; b moves up from
    // slot 2 to slot 1 with its index updated, and slot 2 empties.
    a.template.stackable = true;
    c.template = a.template;
    a.quantity = 3;
    c.quantity = 4;
    me.boxItems = new Item[] {a, null, b, null, c};
    me.compactItems();
    assertSame(a, me.boxItems[0]);
    assertEquals(7, a.quantity);
    assertSame(b, me.boxItems[1]);
    assertEquals(1, b.index);
    assertNull(me.boxItems[2]);
    EffectBase slot = new EffectBase();
    slot.info = new ItemKey();
    slot.info.id = 12;
    me.skill.addElement(slot);
    ItemKey key = new ItemKey();
    key.id = 12;
    assertSame(slot, me.findItemSlot(key));
    // clearPlayerSlots resets this ground item's iconState from 2 to 0, clears the task and bag
    // item 77 of type 8, and keeps item 10 of type 5.
    GroundItem npc = new GroundItem(5, 1, 100, 192, 5, 1);
    npc.iconState = 2;
    GameMap.groundItems.addElement(npc);
    me.task = new Stance();
    me.clearPlayerSlots();
    assertNull(me.task);
    assertNull(me.bagItems[4]);
    assertEquals(10, me.bagItems[1].template.id);
    assertEquals(0, npc.iconState);
  }

  // Item rules: no bean or no bag sends nothing; locked, other-level or unstackable items stay apart.
  @Test
  public void itemRules() throws Exception {
    // A null bag and a bag with no type-6 item both return false and send no useItem.
    me.bagItems = null;
    assertFalse(me.castSpecialSkill());
    me.bagItems = new Item[] {item(10, 5, 0)};
    assertFalse(me.castSpecialSkill());
    assertTrue(noRequest("useItem"));
    // locked and higher share a's stackable template but stay apart; plain and plain2 share a
    // template that is not set stackable, so every quantity stays 1.
    Item a = item(20, 1, 0);
    a.template.stackable = true;
    Item locked = item(20, 1, 1);
    locked.template = a.template;
    locked.locked = true;
    Item higher = item(20, 1, 2);
    higher.template = a.template;
    higher.level = 1;
    Item plain = item(30, 1, 3);
    Item plain2 = item(30, 1, 4);
    plain2.template = plain.template;
    me.boxItems = new Item[] {a, locked, higher, plain, plain2};
    me.compactItems();
    for (Item i : me.boxItems) {
      assertEquals(1, i.quantity);
    }
    ItemKey key = new ItemKey();
    // An id with no matching skill slot gives null.
    key.id = 99;
    assertNull(me.findItemSlot(key));
  }

  // A 16 px high strip at the top of the screen, where the level text (left) and the stage label
  // (centre) show.
  private static int[] topStrip(Bitmap b, int x, int width) {
    // Reads rows 2 to 17 from column x, width pixels per row.
    int[] pixels = new int[width * 16];
    b.getPixels(pixels, 0, width, x, 2, width, 16);
    return pixels;
  }

  private static int[] stageLabel(Bitmap b) {
    // An 80 px window centred on the screen's middle column.
    return topStrip(b, b.getWidth() / 2 - 40, 80);
  }

  // Pixels of the task arrow's colour at the side of the screen.
  private static int arrow(Bitmap b, int x) {
    int n = 0;
    // A 25 by 29 pixel box at column x, centred vertically, counting only the exact arrow colour.
    for (int i = x - 12; i <= x + 12; i++) {
      for (int j = b.getHeight() / 2 - 14; j <= b.getHeight() / 2 + 14; j++) {
        n += b.getPixel(i, j) == 0xFFF0A000 ? 1 : 0;
      }
    }
    return n;
  }

  // Each task step moves the hint, the arrow, the soft keys and the stage text, as the
  // screen shows them.
  @Test
  public void taskStepsMoveHintSoftKeysAndStage() {
    GameMap map = GameMap.getInstance();
    Stance task = new Stance();
    task.lines = new String[] {"say Hello", "#100 50", "", "", "say go", ""};
    me.task = task;
    HintBox.visible = true;
    // With true the current line runs: index 0 says Hello.
    Fighter.updateTask(true);
    assertTrue(me.owner.text.contains("Hello")); // the script showed the line
    assertFalse(HintBox.visible);
    assertNull(map.leftCommand);
    assertNull(map.rightCommand);
    assertFalse(Hud.arrowVisible);
    assertTrue(Scene.taskActive);
    assertEquals("Stage 1", GameState.scene.stage);
    assertEquals(0, arrow(screen(), GameState.screenWidth - 14));
    // Index 4 is an empty line; with false nothing is said, yet the arrow turns on pointing right,
    // direction 1.
    task.index = 4;
    Fighter.updateTask(false);
    assertFalse(me.owner.text.contains("go")); // the line runs only when asked
    assertTrue(Hud.arrowVisible);
    assertEquals(1, GameMap.arrowDirection);
    assertTrue(arrow(screen(), GameState.screenWidth - 14) > 100); // pointing right
    // No arrow pixels 14 px in from the left edge.
    assertEquals(0, arrow(screen(), 14));
    // At index 5 the right soft key returns to the menu command.
    task.index = 5;
    Fighter.updateTask(true);
    assertSame(map.menuCommand, map.rightCommand);
    // Step 3 draws the stage label, more than 20 white pixels in the centre strip, kept to compare
    // with step 12.
    task.step = 3;
    Fighter.updateTask(false);
    int[] stage1 = stageLabel(screen());
    assertTrue(java.util.Arrays.stream(stage1).filter(p -> p == 0xFFFFFFFF).count() > 20);
    task.index = 1;
    // Step 12 changes the label, starts the quest, sets the soft keys to cancel and menu, and
    // makes "Stage 2" both the current and the first stage name.
    task.step = 12;
    Fighter.updateTask(false);
    assertFalse(java.util.Arrays.equals(stage1, stageLabel(screen())));
    assertSame(map.menuCommand, map.rightCommand);
    assertSame(map.cancelCommand, map.leftCommand);
    assertTrue(me.questStarted);
    assertEquals("Stage 2", GameState.scene.stage);
    assertEquals("Stage 2", GameState.scene.stages[0]);
    GroundItem npc = (GroundItem) GameMap.groundItems.lastElement();
    assertEquals(100, npc.posX);
    assertEquals(50, npc.posY);
  }

  // Task step rules: step 2 has not started the quest; a negative step ends the task display,
  // the arrow with it.
  @Test
  public void taskStepEdges() {
    Stance task = new Stance();
    // Five empty lines and index 4, so no line says anything but the arrow comes on.
    task.lines = new String[] {"", "", "", "", ""};
    task.index = 4;
    me.task = task;
    Fighter.updateTask(true);
    // Step 2 leaves questStarted false while the arrow from index 4 stays on.
    task.step = 2;
    Fighter.updateTask(true);
    assertFalse(me.questStarted);
    assertTrue(arrow(screen(), GameState.screenWidth - 14) > 100);
    // A negative step also leaves no white pixel in the stage label.
    task.step = -1;
    Fighter.updateTask(true);
    assertFalse(Scene.taskActive);
    assertEquals(0, arrow(screen(), GameState.screenWidth - 14));
    for (int p : stageLabel(screen())) {
      assertNotEquals(0xFFFFFFFF, p);
    }
  }

  // Experience gives the level and the percent toward the next one, shown at the top
  // left of the screen.
  @Test
  public void levelAndExperience() {
    // The level text before any experience, for comparison.
    int[] novice = topStrip(screen(), 2, 100);
    // levelPercent is in hundredths of a percent: 3350 is printed as 33.50%.
    me.experience = 167;
    frames(1);
    assertEquals(1, me.level);
    assertEquals(3350, me.levelPercent);
    assertEquals("Fighter+33.50%", me.getExpString());
    int[] fighter = topStrip(screen(), 2, 100);
    assertFalse(java.util.Arrays.equals(novice, fighter));
    // More than 30 white pixels: the new level text is drawn in white.
    assertTrue(java.util.Arrays.stream(fighter).filter(p -> p == 0xFFFFFFFF).count() > 30);
  }


  // Level rules: exactly at a threshold, and the last level.
  @Test
  public void levelEdges() {
    // Exactly 300 reaches level 2 with 0 percent, so a threshold belongs to the level it starts.
    me.experience = 300;
    me.updateLevelPercent();
    assertEquals(2, me.level);
    assertEquals(0, me.levelPercent);
    me.experience = 600;
    me.updateLevelPercent();
    assertEquals(3, me.level);
  }

  // Standing in the map's teleport zone sends the exit and closes the game.
  @Test
  public void teleportZoneExitsTheMap() throws Exception {
    frames(40);
    assertTrue(Fighter.isInView(me));
    assertTrue(me.isOnScreen());
    Zone exit = zone(me, true, true);
    TileMap2.zones.addElement(exit);
    // A passable teleport zone around the fighter is found at once, and two frames later the game
    // sends flush, then quit, and finishes the activity.
    assertSame(exit, me.findTeleportZone());
    frames(2);
    // request consumes lines in order, so flush must arrive before quit.
    assertEquals("flush", request("flush"));
    assertEquals("quit", request("quit"));
    assertTrue(activity.isFinishing());
  }

  // Zone rules: passable, blocked, locked and new-player zones; the view's edges.
  @Test
  public void zoneAndViewRules() throws Exception {
    frames(40);
    Zone open = zone(me, true, false);
    TileMap2.zones.addElement(open);
    // A passable zone without teleport is found as passable, not as a teleport, and does not
    // block.
    assertSame(open, me.findPassableZone());
    assertNull(me.findTeleportZone());
    assertFalse(me.isInBlockedArea());
    // Replacing it with an impassable zone blocks walking, but not flying.
    TileMap2.zones.setElementAt(zone(me, false, false), 0);
    assertTrue(me.isInBlockedArea());
    me.flying = true;
    assertFalse(me.isInBlockedArea());
    Zone exit = zone(me, true, true);
    TileMap2.zones.setElementAt(exit, 0);
    // A ZoneState with unlocked false hides the exit; once it is unlocked, a task of level 5 still
    // hides it and level 6 shows it.
    ZoneState locked = new ZoneState();
    ZoneState.states.addElement(locked);
    assertNull(me.findTeleportZone());
    locked.unlocked = true;
    Stance task = new Stance();
    task.level = 5;
    me.task = task;
    assertNull(me.findTeleportZone()); // a new player does not leave the map
    // Three frames with the exit hidden send no quit.
    frames(3);
    assertTrue(noRequest("quit"));
    task.level = 6;
    assertSame(exit, me.findTeleportZone());
    // The view: inclusive edges, a 10 px margin at the top, hidden fighters never in it.
    Fighter f = new Fighter();
    // The right edge, cameraX + screenWidth, is inside; the top limit is cameraY + 10, and one
    // pixel above it is outside.
    f.posX = GameMap.cameraX + GameState.screenWidth;
    f.posY = GameMap.cameraY + 10;
    assertTrue(Fighter.isInView(f));
    f.posY--;
    assertFalse(Fighter.isInView(f));
    // At the bottom edge, cameraY + viewHeight, one pixel past the right edge is outside.
    f.posY = GameMap.cameraY + GameMap.viewHeight;
    f.posX++;
    assertFalse(Fighter.isInView(f));
    f.posX = GameMap.cameraX;
    // State 15 keeps a fighter out of the view even at the left edge.
    f.state = 15;
    assertFalse(Fighter.isInView(f));
    // isOnScreen ignores state 15 and allows 30 px below the view's bottom but not 31; being under
    // an effect hides a fighter even there.
    f.posY = GameMap.cameraY + GameMap.viewHeight + 30;
    assertTrue(f.isOnScreen());
    f.posY++;
    assertFalse(f.isOnScreen());
    f.posY--;
    f.underEffect = true;
    assertFalse(f.isOnScreen());
  }
}
