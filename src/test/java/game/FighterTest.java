/*
 * Drives the fighter through the running game loop. Each test changes the local fighter `me`, or
 * players and monsters added to GameMap's menus, then advances with frames() or play(). It then
 * checks fields, the request lines the server got, or pixels read back from screen(). The helpers
 * share static GameMap, TileMap2 and SoundManager state, so @After resets the flags and the sound
 * singleton that tests change. @Before lets the fighter settle and empties the global effect list.
 * The pixel helpers turn map points into screen points by subtracting the camera, so they read the
 * frame last drawn at the current camera.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import com.blue.dragonball.GameTest;
import core.GameState;
import effect.BuffEffect;
import effect.EffectManager;
import model.EffectBase;
import model.EffectEntry;
import model.GroundItem;
import model.ItemKey;
import model.MapItem;
import model.Point;
import model.SpriteCache;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import plugin.Char;
import ui.SoundManager;

// The fighter's update, drawing, damage, death, skills, targeting and move orders.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FighterTest extends GameTest {
  /**
   * RGB values without alpha, compared against getPixel masked with 0xFFFFFF; held() looks for
   * HELD to find where the held sprite is drawn.
   */
  static final int SKIN = 0xFFCDA0, WHITE = 0xFFFFFF, GRAVE = 0x5A5A5A, YELLOW = 0xFFE600, HELD = 0x32E6FF;

  // Every test starts with the local fighter standing on the floor at (24, 192).
  @Before
  public void land() {
    // Thirty frames let the fall end on the floor before any test reads posY or state.
    frames(30);
    // The effect list is static, so effects from earlier tests would otherwise show up in searches
    // such as moveOrders' look for effect 60.
    EffectManager.effects.clear();
  }

  @After
  public void showOthers() throws Exception {
    // These statics outlive the test; a test that stops early would otherwise leave the next one
    // hidden or on a peace map.
    GameMap.hideOthers = false;
    TileMap2.peace = false;
    // A plain SoundManager replaces any recording subclass that skillSounds installed.
    sound(new SoundManager());
  }

  // Puts a sound stand-in in the place the game asks for it.
  static void sound(SoundManager standIn) throws Exception {
    // The singleton is reached by reflection, and set(null, ...) is used because the field is
    // static.
    Field instance = SoundManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, standIn);
  }

  // The skill sounds the sound stand-in is asked for, each as "frame % 5, volume".
  static List<String> skillSounds() throws Exception {
    // The list is returned empty and filled later, as the game calls playSkill during the ticks a
    // test plays.
    List<String> asked = new ArrayList<>();
    sound(new SoundManager() {
      @Override
      public void playSkill(boolean alt, float volume) {
        // The entry "0 0.1" means the sound was asked for on a frame whose count is a multiple of
        // 5, at volume 0.1.
        asked.add(GameState.frameCount % 5 + " " + volume);
      }
    });
    return asked;
  }

  // Pixels of a colour within dx, dy of a map point.
  static int pixels(Bitmap b, int color, int x, int y, int dx, int dy) {
    // The window is inclusive on both sides, so it covers (2dx+1)(2dy+1) pixels; dx = dy = 8 gives
    // 289, and "> 50" asks for about a sixth of them.
    int n = 0;
    for (int i = x - dx; i <= x + dx; i++) {
      for (int j = y - dy; j <= y + dy; j++) {
        // The mask drops alpha, so only the RGB value is compared with color.
        n += (b.getPixel(i - GameMap.cameraX, j - GameMap.cameraY) & 0xFFFFFF) == color ? 1 : 0;
      }
    }
    return n;
  }

  // Pixels within dx, dy of a map point drawn over the sky and the floor.
  static int painted(Bitmap b, int x, int y, int dx, int dy) {
    // Any colour other than the two background ones counts; with dx 6 and dy 1 the box has 13 × 3
    // = 39 pixels.
    return (2 * dx + 1) * (2 * dy + 1) - pixels(b, 0x87CEEB, x, y, dx, dy) - pixels(b, 0x8B5A2B, x, y, dx, dy);
  }

  // Another player on the map, as the server adds one.
  static Fighter other(int x, int y) {
    Fighter f = new Fighter();
    f.posX = x;
    f.posY = y;
    // Full hp at 100 gives the health-bar test a known full bar to compare against.
    f.hp = f.maxHp = 100;
    f.name = "Bob";
    f.resetParts();
    f.state = 1;
    // Only fighters in charMenu are updated, drawn and found by targeting.
    GameMap.charMenu.addElement(f);
    return f;
  }

  /**
   * Adds a monster to mobMenu, where targeting, skills and drawing find it.
   */
  static Monster monster(int x, int y) {
    Monster m = new Monster();
    m.x = x;
    m.y = y;
    GameMap.mobMenu.addElement(m);
    return m;
  }

  // The fighter holds sprite 23 as its back effect 0, as the server sends it.
  static void holdSprite() {
    SpriteCache held = new SpriteCache();
    // Both frames name sprite 23, so any change in the held sprite's position comes from the
    // fighter's pose, not from a different sprite.
    held.frames = new short[] {23, 23};
    SpriteCache.cache.put("0", held);
  }

  // Where the held sprite's left and top edges show, relative to the fighter.
  static Point held(Bitmap b, Fighter f) {
    // The value 99 means that no HELD pixel was found; each hit lowers the value to the leftmost
    // or topmost offset seen in the box, which spans 40 px each side and 60 px above posY.
    Point edges = new Point(99, 99);
    for (int x = f.posX - 40; x <= f.posX + 40; x++) {
      for (int y = f.posY - 60; y <= f.posY; y++) {
        if ((b.getPixel(x - GameMap.cameraX, y - GameMap.cameraY) & 0xFFFFFF) == HELD) {
          edges.x = Math.min(edges.x, x - f.posX);
          edges.y = Math.min(edges.y, y - f.posY);
        }
      }
    }
    return edges;
  }

  // A skill of the local fighter (row 0 of the skill table).
  EffectBase skill(int type) {
    EffectBase s = new EffectBase();
    // The type byte picks the skill kind that useSkill acts on, such as 6, 8, 9 or 21.
    s.info = new ItemKey();
    s.info.type = (byte) type;
    // After one cast the skill stays on cooldown, so using it again queues it, as useSkillRules
    // checks.
    s.delay = 60000;
    // useSkill only works with skills in the fighter's own list.
    me.skill.addElement(s);
    return s;
  }

  // Each frame the fighter falls and lands, walks to a point, regenerates; the camera
  // follows, and so does its pet.
  @Test
  public void updateLandsWalksRegeneratesAndFollows() throws Exception {
    assertEquals(1, me.state);
    assertEquals(192, me.posY);
    // The landing in land() has already sent a move line.
    assertEquals("move", request("move"));
    me.maxHp = 100;
    me.hp = 40;
    me.bonusHp = 35;
    // With 40 hp and 35 bonus, one frame gives 75; the next would give 110, which stops at maxHp
    // 100.
    frames(1);
    assertEquals(75, me.hp);
    frames(1);
    assertEquals(100, me.hp);
    Monster pet = new Monster();
    me.pet = pet;
    Char.move3(120, 192);
    frames(2);
    // Two frames after move3 the fighter is walking, in state 2.
    assertEquals(2, me.state);
    frames(40);
    assertEquals(1, me.state);
    // Arrival is judged within 8 px, so the walk may stop short of x 120.
    assertTrue(Math.abs(me.posX - 120) <= 8);
    // The pet keeps 30 px behind and 60 px above the fighter.
    assertTrue(Math.abs(me.posX - 30 - pet.x) < 4);
    assertTrue(Math.abs(me.posY - 60 - pet.y) < 4);
    assertEquals("flush", request("flush"));
    // The camera sits at the fighter's position minus the fixed screen offsets.
    assertEquals(me.posX - GameMap.offsetX, GameMap.cameraX);
    assertEquals(me.posY - GameMap.offsetY, GameMap.cameraY);
  }

  // Walking to a higher point jumps onto the ledge; walking off it falls to the floor; a jump
  // whose goal is dropped comes down.
  @Test
  public void jumpsOntoLedgeAndFallsOff() {
    me.posX = 250;
    Char.move3(300, 120);
    boolean jumped = false;
    // The loop stops as soon as the ledge height 120 is reached, so state 10 must be seen on the
    // way up.
    for (int i = 0; i < 60 && me.posY != 120; i++) {
      frames(1);
      jumped |= me.state == 10;
    }
    assertTrue(jumped);
    frames(1);
    assertEquals(1, me.state);
    assertEquals(300, me.posX);
    Char.move3(430, 192);
    boolean fell = false;
    // The loop runs until the walk goal is cleared; a fall (state 4) must happen on the way.
    for (int i = 0; i < 80 && me.movePoint != null; i++) {
      frames(1);
      fell |= me.state == 4;
    }
    assertTrue(fell);
    assertEquals(1, me.state);
    assertEquals(192, me.posY);
    // A skill's target dies while the fighter jumps up to the ledge: the goal goes with it.
    Monster m = monster(450, 192);
    me.setTarget(m);
    GameMap.getInstance().useSkill(skill(0), false);
    me.posX = 250;
    Char.move3(300, 120);
    // The monster is killed only after the jump has started (state 10), so the jump is underway
    // when its goal goes.
    for (int i = 0; i < 30 && me.state != 10; i++) {
      frames(1);
    }
    m.status = 0;
    frames(20);
    assertNull(me.movePoint);
    assertEquals(1, me.state);
    assertEquals(300, me.posX);
    // The fighter ends on the floor at x 300, so once the goal is gone the jump comes straight
    // down instead of landing on the ledge.
    assertEquals(192, me.posY);
  }

  // Regeneration: kinds 0/12 heal hp and mp, kind 13 drains 3% down to 1, caps at the maxima,
  // and nothing heals a fighter at 0 hp.
  @Test
  public void regenerationRules() {
    me.maxHp = 1000;
    me.hp = 500;
    me.maxMp = 100;
    me.mp = 95;
    // The ItemKey's type is 0 by default, the kind that heals.
    EffectEntry effect = new EffectEntry();
    effect.base = new ItemKey();
    effect.value = 10;
    me.effectLabel.addElement(effect);
    frames(1);
    // A value of 10 adds 10 hp (500 to 510) and would take mp to 105, which stops at maxMp 100.
    assertEquals(510, me.hp);
    assertEquals(100, me.mp);
    effect.base.type = 13;
    frames(1);
    // Kind 13 drains 3% of maxHp 1000, so 30: 510 becomes 480.
    assertEquals(480, me.hp);
    me.hp = 20;
    frames(1);
    // From 20 the 30 drain would go below zero, but it stops at 1.
    assertEquals(1, me.hp);
    effect.base.type = 0;
    me.hp = 0;
    me.bonusHp = 5;
    // Two frames with kind 0 and a bonus of 5 still leave a fighter at 0 hp at 0.
    frames(2);
    assertEquals(0, me.hp);
  }

  // Body parts, name, effects, shadow and health bar show on the canvas (the mount in
  // FighterStateTest), the bar telling hp apart; a walking fighter's held sprite takes the poses
  // of its walk.
  @Test
  public void drawsBodyNameEffectsShadowAndHealthBar() {
    holdSprite();
    Char.move3(me.posX + 100, me.posY);
    java.util.Set<Integer> heights = new java.util.HashSet<>();
    for (int i = 0; i < 10; i++) {
      frames(1);
      heights.add(held(screen(), me).y);
    }
    // Over ten walking frames the held sprite's top edge takes exactly two heights.
    assertEquals(2, heights.size());
    Fighter bob = other(150, 192);
    bob.hp = 50;
    // The buff is placed at (150, 110), the point the yellow check reads later.
    bob.addEffect(new BuffEffect(4, 150, 110, 0, 99, 1));
    Fighter full = other(200, 192);
    Fighter low = other(250, 192);
    low.hp = 10;
    frames(20);
    screen();
    Bitmap b = screen();
    assertTrue("body", pixels(b, SKIN, 150, 166, 8, 8) > 50);
    assertTrue("name", pixels(b, WHITE, 150, 135, 14, 6) > 5);
    assertTrue("effect", pixels(b, YELLOW, 150, 110, 8, 8) > 50);
    assertTrue("shadow", painted(b, 150, 195, 6, 1) > 10);
    assertTrue("health bar", painted(b, 150, 148, 3, 2) > 10);
    // The box holds 11 × 7 = 77 pixels; a full bar shows 54 green, the half-hp bar 24, and the bar
    // at 10 hp shows no green but is still drawn.
    assertEquals(54, pixels(b, 0x00C800, full.posX, 148, 5, 3));
    assertEquals(24, pixels(b, 0x00C800, bob.posX, 148, 5, 3));
    assertEquals(0, pixels(b, 0x00C800, low.posX, 148, 5, 3));
    assertTrue(painted(b, low.posX, 148, 3, 2) > 10);
  }

  // Names: crowded fighters show none, a boss's shows in red anyway; hideOthers draws only the
  // local fighter.
  @Test
  public void nameAndVisibilityRules() {
    Fighter a = other(120, 192);
    // The two names are 25 px apart, near enough that the plain name is left out.
    Fighter boss = other(145, 192);
    // Kind 4 draws its name in red even when fighters are crowded.
    boss.kind = 4;
    frames(20);
    screen();
    Bitmap b = screen();
    assertEquals(0, pixels(b, WHITE, 120, 135, 5, 6));
    assertTrue(pixels(b, 0xFF0000, 145, 135, 10, 6) > 5);
    GameMap.hideOthers = true;
    b = screen();
    assertEquals(0, pixels(b, SKIN, a.posX, 166, 8, 8));
    assertTrue(pixels(b, SKIN, me.posX, 166, 8, 8) > 50);
  }

  // A hit lowers hp and mp, shows the damage over the fighter and the hurt pose until its
  // timer runs out.
  @Test
  public void takeDamageLowersHpAndShowsText() {
    holdSprite();
    me.maxHp = me.hp = 100;
    me.maxMp = me.mp = 50;
    Point standing = held(screen(), me);
    // The first argument is taken from hp and the second from mp.
    me.takeDamage(30, 20, false, false);
    assertEquals(70, me.hp);
    assertEquals(30, me.mp);
    FloatingLabel text = (FloatingLabel) GameMap.texts.lastElement();
    assertEquals("-30", text.text);
    Bitmap b = screen();
    // The damage text shows just below the label's stored y.
    assertTrue(pixels(b, WHITE, text.x, text.y + 6, 12, 6) > 5);
    // During the hurt pose the held sprite is drawn 3 px further right than when standing.
    assertEquals(standing.x + 3, held(b, me).x);
    // Six frames run out the hurt timer, and the standing pose returns.
    frames(6);
    assertEquals(standing.x, held(screen(), me).x);
  }

  // Misses, overkill, hidden text, and a lifted fighter dropped by a hit.
  @Test
  public void damageRules() {
    me.maxHp = me.hp = 100;
    // Zero damage shows "Miss" and starts no hurt pose.
    me.takeDamage(0, 0, false, false);
    assertEquals("Miss", ((FloatingLabel) GameMap.texts.lastElement()).text);
    assertEquals(0, me.hurtTimer);
    // Overkill leaves hp at 0, never below, and starts the six-frame hurt timer.
    me.takeDamage(500, 0, true, false);
    assertEquals(0, me.hp);
    assertEquals(6, me.hurtTimer);
    int shown = GameMap.texts.size();
    // At animFrame2 4 a hit adds no text unless the last argument asks for it.
    me.animFrame2 = 4;
    me.takeDamage(5, 0, false, false);
    assertEquals(shown, GameMap.texts.size());
    me.takeDamage(5, 0, false, true);
    assertEquals(shown + 1, GameMap.texts.size());
    me.lifted = true;
    me.takeDamage(1, 0, false, false);
    assertFalse(me.lifted);
    assertEquals(6, me.state);
    // A dropped lifted fighter waits for orders (state 6) with a move point down on the floor at y
    // 192.
    assertEquals(192, ((Point) me.movePoints.lastElement()).y);
  }

  // A knock-down hops the fighter to its spot and leaves a grave; revive stands it up.
  @Test
  public void diesAndRevives() throws Exception {
    me.maxHp = me.hp = 100;
    me.maxMp = 50;
    // setTargetPos knocks the fighter down: hp goes to 0 in one frame.
    me.setTargetPos((short) 80, (short) 192);
    frames(1);
    assertEquals(5, me.state);
    assertEquals(0, me.hp);
    frames(30);
    assertEquals(14, me.state);
    // The fighter ends on the spot passed to setTargetPos, in state 14, and sends a sync line.
    assertEquals(80, me.posX);
    assertEquals(192, me.posY);
    assertEquals("sync", request("sync"));
    // The grave shows 6 px right of the fighter's x.
    assertTrue(pixels(screen(), GRAVE, 86, 166, 3, 7) > 20);
    // Revive refills hp and mp to their maxima; the fighter stands within five frames and the
    // grave is gone.
    me.revive();
    assertEquals(100, me.hp);
    assertEquals(50, me.mp);
    frames(5);
    assertEquals(1, me.state);
    assertEquals(0, pixels(screen(), GRAVE, 86, 166, 3, 7));
  }

  // Another player at 0 hp dies by itself unless its group is -100; a locked player is not
  // knocked down.
  @Test
  public void deathRules() {
    Fighter dead = other(150, 192);
    Fighter exempt = other(200, 192);
    dead.hp = exempt.hp = 0;
    // Group -100 keeps a player at 0 hp standing.
    exempt.groupId = -100;
    frames(1);
    assertEquals(14, dead.state);
    assertEquals(1, exempt.state);
    me.locked = true;
    me.maxHp = 100;
    me.hp = 10;
    // A locked fighter ignores the knock-down: its state and hp stay as they were.
    me.setTargetPos((short) 80, (short) 192);
    frames(2);
    assertEquals(1, me.state);
    assertEquals(10, me.hp);
  }

  // A cast plays its frames and its sound, starts its effect and projectile, hits the
  // target and sends the attack.
  @Test
  public void castsSkillAndHitsMonster() throws Exception {
    List<String> sounds = skillSounds();
    play(9 - GameState.frameCount % 5); // the cast's frames then start on a fifth frame
    assertTrue(sounds.isEmpty()); // no skill, no sound
    Monster m = monster(60, 192);
    EffectBase s = skill(0);
    s.manaCost = 10;
    me.maxMp = me.mp = 50;
    me.setTarget(m);
    GameMap.getInstance().useSkill(s, false);
    // The cast runs row 0 of the skill table.
    assertSame(GameMap.skillIds[0], me.currentSkill);
    // The mana cost is taken in full at the cast: 50 − 10 = 40.
    assertEquals(40, me.mp);
    play(1);
    frames(1);
    assertSame(GameMap.effectSequences[0], me.effectA);
    assertTrue(pixels(screen(), YELLOW, me.posX, me.posY, 8, 8) > 20);
    play(1);
    assertTrue(me.buffEffect instanceof model.ChatBox);
    play(1);
    // The line gives the number of monsters hit, then the number of fighters hit, then the attack
    // type; serviceSendsEveryRequest sends two monsters as "playerAttack 2 0 1".
    assertEquals("playerAttack 1 0 1", request("playerAttack"));
    assertTrue(m.hitTicks > 0);
    assertSame(me, m.attacker);
    // The projectile arrives later and hits nothing more.
    for (int i = 0; i < 8; i++) {
      play(1);
      // A hitTicks of 5 would mean a fresh hit from the projectile.
      assertNotEquals(5, m.hitTicks);
    }
    assertNull(me.currentSkill);
    assertNull(me.buffEffect);
    assertTrue(noRequest("playerAttack"));
    assertEquals(List.of("0 0.1"), sounds); // asked on the fifth frame only
    // Played with no active skill (setSkill), the cast still ends and sends its attack.
    me.activeSkill = null;
    me.setSkill(GameMap.skillIds[0], 0);
    play(6);
    assertNull(me.currentSkill);
    assertEquals("playerAttack 1 0 1", request("playerAttack"));
  }

  // Hits of a cast at a fighter: once the projectile arrives, the hurt frames counted.
  int hitsOnArrival(Fighter target) {
    me.setTarget(target);
    GameMap.getInstance().useSkill(skill(0), false);
    int hits = 0;
    for (int i = 0; i < 12; i++) {
      play(1);
      // A hit shows as hurtTimer reading 5, so each hit is counted once while the timer counts
      // down.
      hits += target.hurtTimer == 5 ? 1 : 0;
      // Once a hit is counted the projectile must already be gone, so hits come only on arrival.
      assertTrue(hits == 0 || me.buffEffect == null);
    }
    return hits;
  }

  // At a hostile player 40 px away the projectile hits once, when it arrives, and the attack is
  // sent once; one that arrives before the last frame leaves the hit to it; a projectile whose
  // target has left the map ends without a hit.
  @Test
  public void projectileHitsPlayerOnArrival() throws Exception {
    Fighter bob = other(me.posX + 40, 192);
    me.actionStatus = 5; // fights everyone
    assertEquals(1, hitsOnArrival(bob));
    assertEquals("playerAttack 0 1 2", request("playerAttack"));
    assertTrue(noRequest("playerAttack"));
    // A target 10 px behind the fighter is still hit only once.
    assertEquals(1, hitsOnArrival(other(me.posX - 10, 192)));
    assertEquals("playerAttack 0 1 2", request("playerAttack"));
    me.setTarget(bob);
    GameMap.getInstance().useSkill(skill(0), false);
    play(4);
    assertNotNull(me.buffEffect);
    // Removing the target mid-flight ends the projectile without a hurt pose or a request.
    GameMap.charMenu.removeElement(bob);
    play(8);
    assertNull(me.buffEffect);
    assertEquals(0, bob.hurtTimer);
    assertTrue(noRequest("playerAttack"));
    // With a monster targeted too, the fighter goes out, and the type sent says so.
    me.setTarget(other(me.posX + 40, 192));
    me.mobTarget = monster(me.posX + 20, 192);
    GameMap.getInstance().useSkill(skill(0), false);
    play(4);
    assertEquals("playerAttack 0 1 2", request("playerAttack"));
  }

  // Casting rules: no cast on a peace map, the mp cost in percent (never below 0), the cooldown
  // queues, kind 9 needs more than a tenth of the hp, and a skill for downed fighters needs one.
  @Test
  public void useSkillRules() {
    me.setTarget(monster(60, 192));
    EffectBase s = skill(0);
    // Cost mode 1 reads manaCost as a percentage: 10% of maxMp 200 is 20, more than the 15 left,
    // so mp stops at 0.
    s.info.costMode = 1;
    s.manaCost = 10;
    me.maxMp = 200;
    me.mp = 15;
    TileMap2.peace = true;
    GameMap.getInstance().useSkill(s, false);
    assertNull(me.currentSkill);
    TileMap2.peace = false;
    GameMap.getInstance().useSkill(s, false);
    assertEquals(0, me.mp);
    play(6);
    assertNull(me.currentSkill);
    // The skill is still within its 60000 delay, so it queues instead of casting.
    GameMap.getInstance().useSkill(s, false);
    assertTrue(s.queued);
    assertNull(me.currentSkill);
    me.maxHp = 500;
    me.hp = 50;
    // At 50 of 500 hp the fighter has exactly a tenth, not more, so kind 9 is refused.
    GameMap.getInstance().useSkill(skill(9), false);
    assertNull(me.currentSkill);
    EffectBase revive = skill(0);
    // A monster target doesn't meet target type 4, so nothing is cast.
    revive.info.targetType = 4;
    GameMap.getInstance().useSkill(revive, false);
    assertNull(me.currentSkill);
    // Facing a target locks casting until the hold ends.
    me.hp = 500;
    me.faceMonster((Monster) GameMap.mobMenu.elementAt(0));
    GameMap.getInstance().useSkill(skill(0), false);
    assertNull(me.currentSkill);
    // Clearing the pending attack ends the hold from faceMonster, and the next cast goes through.
    me.clearPendingAttack();
    GameMap.getInstance().useSkill(skill(0), false);
    assertNotNull(me.currentSkill);
  }

  // Server-side kinds: 6 buffs (action 0) and plays, 21 only asks the server (action 10),
  // 8 toggles meditation (actions 1 and 3).
  @Test
  public void serverSkillKinds() throws Exception {
    GameMap.getInstance().useSkill(skill(21), false);
    assertEquals("skillAction 10", request("skillAction"));
    assertNull(me.currentSkill);
    GameMap.getInstance().useSkill(skill(6), false);
    assertEquals("skillAction 0", request("skillAction"));
    assertNotNull(me.currentSkill);
    play(6);
    GameMap.getInstance().useSkill(skill(8), false);
    assertEquals("skillAction 1", request("skillAction"));
    // The first kind-8 use sets the dirty flag and sends action 1; the second clears it and sends
    // action 3.
    assertTrue(me.dirty);
    play(6);
    GameMap.getInstance().useSkill(skill(8), false);
    assertEquals("skillAction 3", request("skillAction"));
    assertFalse(me.dirty);
  }

  // Another player's skill comes through setSkill: it hits the monsters the server names, keeps
  // 10 px off its target facing it, and sends nothing; it is heard, softer, only on the screen.
  @Test
  public void remoteFighterPlaysSkill() throws Exception {
    List<String> sounds = skillSounds();
    Monster m = monster(60, 192);
    Fighter bob = other(55, 192);
    bob.mobTarget = m;
    bob.mobs = new Monster[] {m};
    play(4 - GameState.frameCount % 5); // its frames then start on a fifth frame
    bob.setSkill(GameMap.skillIds[0], 0);
    play(4);
    assertSame(bob, m.attacker);
    // The fighter stands 15 px left of the monster at 60 and faces it (facing 1).
    assertEquals(45, bob.posX);
    assertEquals(1, bob.facing);
    play(2);
    assertNull(bob.currentSkill);
    assertTrue(noRequest("playerAttack"));
    // A remote fighter's skill sound plays at 0.05, half the local 0.1.
    assertEquals(List.of("0 0.05"), sounds);
    sounds.clear();
    // The fighter stands 20 px past the screen's right edge, so its skill runs but asks for no
    // sound.
    Fighter far = other(GameMap.cameraX + GameState.screenWidth + 20, 192);
    play(4 - GameState.frameCount % 5);
    far.setSkill(GameMap.skillIds[0], 0);
    play(1);
    assertNotNull(far.currentSkill);
    assertTrue(sounds.isEmpty());
  }

  // A skill whose monster is gone stops at once and drops the target.
  @Test
  public void skillStopsWhenTargetDies() {
    Monster m = monster(60, 192);
    me.setTarget(m);
    GameMap.getInstance().useSkill(skill(0), false);
    play(1);
    // Status 0 marks the monster dead; the next frame ends the cast and clears mobTarget.
    m.status = 0;
    frames(1);
    assertNull(me.currentSkill);
    assertNull(me.mobTarget);
  }

  // The nearest monster is targeted by itself, cycling moves the focus, facing turns to it.
  @Test
  public void targetsNearestCyclesAndFaces() {
    Monster far = monster(33, 192);
    // From x 24, the monster at 19 is 5 px away and the one at 33 is 9 px away, so the nearer one
    // is picked.
    Monster near = monster(19, 192);
    frames(2);
    assertSame(near, me.mobTarget);
    me.cycleFocusTarget();
    assertSame(far, me.mobTarget);
    me.cycleFocusTarget();
    assertSame(near, me.mobTarget);
    me.faceMonster(far);
    assertEquals(1, me.facing);
    me.faceMonster(near);
    // The monster at 19 is left of x 24, so the fighter turns to facing -1.
    assertEquals(-1, me.facing);
    Fighter bob = other(100, 192);
    me.faceCharacter(bob);
    assertEquals(1, me.facing);
    assertSame(bob, me.lastTarget);
  }

  // The nearest kind wins (monster, NPC, fighter or item) and the others are dropped; a dead or
  // dying monster gives way to the next nearest.
  @Test
  public void findTargetPicksNearestKind() {
    // From x 24 the NPC is 30 px away, the item 20 px and the monster 6 px.
    GroundItem npc = new GroundItem(0, 9, 54, 192, 5, 1);
    npc.hp = 1;
    GameMap.groundItems.addElement(npc);
    MapItem item = new MapItem();
    item.x = 44;
    item.y = 192;
    GameMap.itemMenu.addElement(item);
    Monster m = monster(30, 192);
    frames(2 - GameState.frameCount % 2); // the next frame scans (odd frames do)
    // The dying monster at 4 px is nearer but is skipped, so the one at 30 stays the target.
    monster(20, 192).status = 1; // dying, and nearer
    frames(1);
    assertSame(m, me.mobTarget);
    assertNull(me.itemFocus);
    assertNull(me.npcFocus);
    m.status = 0;
    frames(3); // the dead monster leaves the map, then a scan (every other frame) runs
    assertNull(me.mobTarget);
    // With the monster gone, the item at 20 px beats the NPC at 30 px.
    assertSame(item, me.itemFocus);
    assertNull(me.npcFocus);
  }

  // A focused fighter that leaves the map is dropped; cycling skips dead monsters, offers items
  // unless the fighter fights everyone (status 5), and with nothing to offer clears every target.
  @Test
  public void focusRules() {
    Fighter bob = other(100, 192);
    Char.focusManualTo(bob);
    assertSame(bob, me.target);
    GameMap.charMenu.removeElement(bob);
    frames(1);
    assertNull(me.target);
    // A dying monster (status 1) is passed over by cycling.
    monster(60, 192).status = 1;
    MapItem item = new MapItem();
    item.x = 120;
    item.y = 192;
    GameMap.itemMenu.addElement(item);
    me.cycleFocusTarget();
    assertSame(item, me.itemFocus);
    assertNull(me.mobTarget);
    me.actionStatus = 5;
    me.cycleFocusTarget();
    assertNull(me.itemFocus);
    // When there is nothing left to offer, cycling also turns automatic targeting off.
    assertFalse(Fighter.autoTarget);
  }

  // Move orders walk another player to a near point, jump it to a far one leaving an
  // after-image, take one from the ledge down to the floor, and move the local fighter on the
  // next frame.
  @Test
  public void moveOrders() {
    // Waiting for orders (state 6), a fighter shows its idle cycle; in state 9 one of speedMode 1
    // steps twice the base 2 px a tick.
    Fighter cy = other(200, 192);
    cy.state = 6;
    Fighter fast = other(60, 192);
    fast.speedMode = 1;
    fast.state = 9;
    fast.facing = 1;
    frames(1);
    assertEquals(1, cy.animFrame2);
    // Speed mode 1 doubles the base 2 px step: 60 becomes 64 in one tick.
    assertEquals(64, fast.posX);
    GameMap.charMenu.removeElement(cy);
    GameMap.charMenu.removeElement(fast);
    Fighter bob = other(100, 192);
    // A 60 px order waits in state 6, then walks (state 2) and stands at 160.
    bob.moveTo(160, 192, 0);
    assertEquals(6, bob.state);
    frames(2);
    assertEquals(2, bob.state);
    frames(30);
    assertEquals(160, bob.posX);
    assertEquals(1, bob.state);
    // A 120 px order puts the fighter at 280 at once; hitX keeps 160, where the after-image is
    // drawn.
    bob.moveTo(280, 192, 0);
    assertEquals(280, bob.posX);
    assertEquals(160, bob.hitX);
    assertTrue(pixels(screen(), SKIN, 160, 160, 12, 12) > 50);
    // Ordered from the ledge to the floor, the fighter lands at y 192 within 30 frames.
    Fighter ann = other(330, 120);
    ann.moveTo(250, 192, 0);
    frames(30);
    assertEquals(250, ann.posX);
    assertEquals(192, ann.posY);
    assertEquals(1, ann.state);
    // queueMove leaves posX alone until the next frame, which moves the fighter and adds effect 60
    // at x 100.
    me.queueMove((short) 100, (short) 192, (byte) 0);
    assertEquals(24, me.posX);
    frames(1);
    assertEquals(100, me.posX);
    assertEquals(1, me.state);
    assertTrue(EffectManager.effects.stream().anyMatch(e -> e.effectId == 60 && e.x == 100));
  }

  // A rest point on the same row is reached at once, another row is walked to in state 16 (then
  // sync); a drop, or the arrival at a point in the air, lands on the top of the ground under
  // the fighter: the floor, or the ledge.
  @Test
  public void restPointAndDrop() throws Exception {
    // Same row: the fighter is placed at once and stands.
    me.moveToRestPoint(60, 192);
    assertEquals(60, me.posX);
    assertEquals(1, me.state);
    // On the floor a drop still goes through state 10 and lands three frames later at 192.
    me.dropToGround();
    assertEquals(10, me.state);
    frames(3);
    assertEquals(1, me.state);
    assertEquals(192, me.posY);
    Char.move3(140, 170);
    frames(25);
    assertEquals(1, me.state);
    assertEquals(192, me.posY);
    // The point (140, 170) is in the air; the fighter lands on the floor below within the same 24
    // px column, so posX / 24 is 5 like 140 / 24.
    assertEquals(140 / 24, me.posX / 24);
    // The ledge is on another row, so the fighter walks there in state 16, then stands and sends
    // sync.
    me.moveToRestPoint(300, 120);
    assertEquals(16, me.state);
    frames(30);
    assertEquals(1, me.state);
    assertEquals(300, me.posX);
    assertEquals(120, me.posY);
    assertEquals("sync", request("sync"));
    // A drop from the ledge lands back on the ledge at 120, not on the floor.
    me.dropToGround();
    frames(3);
    assertEquals(1, me.state);
    assertEquals(120, me.posY);
  }

  // Jumps: a point above is leapt to (state 3); a server leap (state 12) ends on its point.
  @Test
  public void jumps() {
    Fighter bob = other(270, 192);
    bob.moveTo(300, 120, 0);
    frames(1);
    // The ledge point is above the fighter, so the first frame starts a leap, state 3.
    assertEquals(3, bob.state);
    frames(20);
    assertEquals(1, bob.state);
    assertEquals(300, bob.posX);
    assertEquals(120, bob.posY);
    Point next = new Point(340, 120);
    bob.movePoints.addElement(next);
    bob.state = 12;
    bob.jumpSpeed = -4;
    bob.attackPower = 2;
    // Four frames of the state-12 leap move the fighter to state 6 and set the queued point's kind
    // to 4.
    frames(4);
    assertEquals(6, bob.state);
    assertEquals(4, next.kind);
    frames(20);
    assertEquals(340, bob.posX);
    assertEquals(120, bob.posY);
    // A walk point with no ground under the fighter is a straight jump (state 10) onto it, even
    // when the gaps are smaller than the ten steps it takes.
    bob.posX = 100;
    bob.posY = 150;
    // A point 5 px across and 50 px up with no ground beneath starts a state-10 jump that ends
    // exactly on it.
    bob.movePoints.addElement(new Point(105, 100, 2, (byte) 1));
    frames(1);
    assertEquals(10, bob.state);
    // Fifteen frames bound the wait for the jump to end.
    for (int i = 0; i < 15 && bob.state == 10; i++) {
      frames(1);
    }
    assertNotEquals(10, bob.state);
    assertEquals(105, bob.posX);
    assertEquals(100, bob.posY);
  }
}

