/*
 * Runs the map screen. loadTables parses one text resource into the part, skill, hit, effect and
 * level tables. update advances every fighter, monster, effect and floating text once per frame,
 * and paint draws tiles, items, monsters, fighters, effects and texts in that back-to-front order.
 * Most state lives in statics shared with GameState, which shifts the canvas by cameraX and
 * cameraY before paint and reads the soft keys and bigMessage. The single instance also listens
 * for its Menu and Cancel soft keys, and useSkill and doDoubleClickToObj pass skill use on to the
 * local fighter.
 */
package game;

import core.GameState;
import model.EffectBase;
import model.EffectInfo;
import model.EffectSequence;
import model.Frame;
import model.FrameOffsets;
import model.Hud;
import model.MapItem;
import model.Mob2;
import model.MonsterTemplate;
import model.PartSet;
import model.Skill;
import network.GameClient;
import render.Graphics;
import script.Script;
import ui.Font;
import ui.Menu;
import weldadex.ActionListener;

import effect.EffectManager;
import engine.PacketSender;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The game screen on a map: the camera, the fighters, monsters, NPCs and items on the map, the
 * data tables, the soft keys and the floating texts. One instance, getInstance().
 */
public class GameMap implements MenuActionListener {
  public static final int playState = 1;
  private static final int MENU = 1;
  private static final int CANCEL = 2;
  private static GameMap instance;

  // The camera: the top left of the view in map pixels.
  public static int cameraX;
  public static int cameraY;
  public static int viewWidth;
  public static int viewHeight;
  public static int hudHeight = 24;
  // The camera keeps the followed fighter offsetX, offsetY from its top left.
  public static int offsetX;
  public static int offsetY;
  public static int shakeStrength;
  public static int focusX;
  public static int focusY;
  public static int focusOffsetX;
  public static int focusOffsetY;
  public static int focusLead;
  public static int menuOffsetX;
  public static int menuOffsetY;
  public static boolean hideOthers;
  public static boolean paused;
  public static boolean refreshNeeded;
  public static boolean taskPending;
  public static int arrowDirection;
  public static String bigMessage;

  // Other fighters on the map (never the local one), monsters, items on the ground and NPCs.
  public static Menu charMenu = new Menu("vCharInMap");
  public static Menu mobMenu = new Menu("vMob");
  public static Menu itemMenu = new Menu("vItemMap");
  public static Menu groundItems = new Menu("vNpc");
  public static Menu followers = new Menu("followers");
  public static Menu taskEntries = new Menu("taskEntries");
  public static Menu texts = new Menu("texts");

  // The data tables, read by loadTables.
  public static PartSet[] partSets;
  public static Skill[] skillIds;
  // The hit animation of each skill template, by template id - 1.
  public static EffectSequence[] skillInfos;
  public static EffectSequence[] effectSequences;
  public static EffectInfo[] effectInfos = new EffectInfo[0];
  public static long[] levelThresholds;
  public static EffectBase[] onScreenSkills = new EffectBase[0];
  public static Script scripts = new Script();
  public static Navigator pathing = new Navigator();

  public int autoLevel;
  public boolean filterMode;
  public Mob2 magicTreeMob;
  public MenuItem menuCommand = new MenuItem("Menu", this, MENU, null);
  public MenuItem cancelCommand = new MenuItem("Cancel", this, CANCEL, null);
  public MenuItem leftCommand;
  /**
   * The right soft key starts as Menu; the left one stays empty until something sets it.
   */
  public MenuItem rightCommand = this.menuCommand;
  public Object selection;
  public int pending;
  public boolean selecting;
  public int selectIndex;
  public boolean attacking;
  public int attackIndex;
  public boolean skillBarDirty;
  public int skillBarTimer;
  public boolean buffsChanged;
  public int summonState;
  public boolean freezeView;
  public int freezeViewTicks;
  public boolean freezeInput;
  public int freezeInputTicks;
  public Hud hud = new Hud();

  public static GameMap getInstance() {
    if (instance == null) {
      instance = new GameMap();
    }
    return instance;
  }

  public static Hud getHud() {
    return getInstance().hud;
  }

  /**
   * Reads the data tables: "part index sprite" (a body part whose 17 poses all draw one
   * sprite), "anim hit|effect index sprite,dx,dy ...", "skill id template frame[:effectA[:projectile]] ...",
   * "level experience name" and "mobs count".
   */
  public static void loadTables(String path) throws Exception {
    // These tables are filled by id, so gaps in the ids leave null slots, and a later row with the
    // same id replaces the earlier one.
    Vector parts = new Vector();
    Vector skillRows = new Vector();
    Vector hits = new Vector();
    Vector effects = new Vector();
    Vector levels = new Vector();
    // The whole file is read before any array is built. A missing resource fails here, and
    // MainActivity turns that failure into an IllegalStateException.
    BufferedReader in = new BufferedReader(new InputStreamReader(GameMap.class.getResourceAsStream(path), "UTF-8"));
    String line;
    while ((line = in.readLine()) != null) {
      // Each line is trimmed and split on runs of whitespace, so an empty line gives one empty
      // field, which matches no keyword and is skipped.
      String[] f = line.trim().split("\\s+");
      if (f[0].equals("part")) {
        PartSet part = new PartSet();
        part.frames = new Frame[17];
        for (int i = 0; i < part.frames.length; i++) {
          part.frames[i] = new Frame();
          part.frames[i].imageId = Integer.parseInt(f[2]);
        }
        put(parts, Integer.parseInt(f[1]), part);
      } else if (f[0].equals("anim")) {
        EffectSequence anim = new EffectSequence();
        // Each token after the third field is "sprite,dx,dy"; for example, "anim hit 2 7,0,-4
        // 8,1,-4" makes two frames in slot 2 of the hit table. Any kind other than hit goes to the
        // effect table.
        anim.frames = new Frame[f.length - 3];
        for (int i = 0; i < anim.frames.length; i++) {
          String[] v = f[i + 3].split(",");
          anim.frames[i] = new Frame();
          anim.frames[i].imageId = Integer.parseInt(v[0]);
          anim.frames[i].offsetX = Integer.parseInt(v[1]);
          anim.frames[i].offsetY = Integer.parseInt(v[2]);
        }
        put(f[1].equals("hit") ? hits : effects, Integer.parseInt(f[2]), anim);
      } else if (f[0].equals("skill")) {
        Skill skill = new Skill();
        skill.id = Integer.parseInt(f[1]);
        skill.templateId = Integer.parseInt(f[2]);
        skill.primaryFrames = new FrameOffsets[f.length - 3];
        for (int i = 0; i < skill.primaryFrames.length; i++) {
          // A token is frame[:effectA[:projectile]], and missing parts are set to 0; "5:12" gives
          // frame 5, effect 12 and projectile 0.
          String[] v = f[i + 3].split(":");
          FrameOffsets frame = new FrameOffsets();
          frame.frame = Integer.parseInt(v[0]);
          frame.effectAId = v.length > 1 ? Integer.parseInt(v[1]) : 0;
          frame.projectileId = v.length > 2 ? Integer.parseInt(v[2]) : 0;
          skill.primaryFrames[i] = frame;
        }
        // Both frame fields point to the same array object, so a change through one shows in the
        // other.
        skill.secondaryFrames = skill.primaryFrames;
        put(skillRows, skill.id, skill);
      } else if (f[0].equals("level")) {
        // Level rows keep their file order, unlike the id-indexed tables, and become parallel
        // threshold and name arrays once reading is done.
        levels.addElement(f);
      } else if (f[0].equals("mobs")) {
        // A mobs row replaces the template array with count fresh, empty templates; a second mobs
        // row throws away the first.
        Monster.templates = new MonsterTemplate[Integer.parseInt(f[1])];
        for (int i = 0; i < Monster.templates.length; i++) {
          Monster.templates[i] = new MonsterTemplate();
        }
      }
    }
    in.close();
    // The arrays keep the id positions, including null slots for ids that no row gave.
    partSets = (PartSet[]) parts.toArray(new PartSet[parts.size()]);
    skillIds = (Skill[]) skillRows.toArray(new Skill[skillRows.size()]);
    skillInfos = (EffectSequence[]) hits.toArray(new EffectSequence[hits.size()]);
    effectSequences = (EffectSequence[]) effects.toArray(new EffectSequence[effects.size()]);
    levelThresholds = new long[levels.size()];
    String[] names = new String[levels.size()];
    for (int i = 0; i < levels.size(); i++) {
      String[] f = (String[]) levels.elementAt(i);
      levelThresholds[i] = Long.parseLong(f[1]);
      names[i] = f[2];
    }
    // The level names go to the local fighter, and GameState paints its level text only once they
    // are set.
    Fighter.getLocalFighter().levelNames = names;
  }

  private static void put(Vector table, int index, Object entry) {
    // Grows the vector with nulls up to the index: for index 5 in an empty table the size becomes
    // 6, and only slot 5 is filled.
    if (table.size() <= index) {
      table.setSize(index + 1);
    }
    table.setElementAt(entry, index);
  }

  // Shows a message box over the screen until it is touched.
  public static void addBigMessage(String message) {
    bigMessage = message;
  }

  // Focuses the object, and casts the active skill at a fighter or monster.
  public static void doDoubleClickToObj(Attackable target) {
    Fighter local = Fighter.getLocalFighter();
    // The target is set first, then the active skill, if there is one, is used; with no active
    // skill only the focus changes.
    local.setTarget(target);
    if (local.activeSkill != null) {
      getInstance().useSkill(local.activeSkill, false);
    }
  }

  public static Fighter findChar(int charId) {
    for (int i = 0; i < charMenu.size(); i++) {
      Fighter fighter = (Fighter) charMenu.elementAt(i);
      // Returns the first fighter with this id, or null when none matches.
      if (fighter.charId == charId) {
        return fighter;
      }
    }
    return null;
  }

  // A text at x, y that moves dx, dy pixels a tick, in one of the font colours.
  public static void showText(String text, int x, int y, int dx, int dy, int color) {
    texts.addElement(new FloatingLabel(text, x, y, dx, dy, color));
  }

  public static void spawnHitSpark(int x, int y, int facing) {
    // Effect 4 at the point, for one loop, drawn unmirrored.
    PacketSender.sendEffectAt(4, x, y, 1);
  }

  public void chat(String text) {
    GameClient.getInstance().sendChat(text);
  }

  // An hp potion is a bean from the bag.
  public void useHpPotion() {
    Fighter.getLocalFighter().castSpecialSkill();
  }

  // The local fighter casts the skill; side 1 plays it as cast in the air.
  public void useSkill(EffectBase skill, boolean inAir) {
    Fighter local = Fighter.getLocalFighter();
    local.activeSkill = skill;
    // skill.index picks the row in skillIds, so it must lie within the table that loadTables
    // built.
    local.useSkill(skillIds[skill.index], inAir ? 1 : 0);
  }

  public boolean isFilterMode() {
    return this.filterMode;
  }

  public boolean canAttackMonster(Monster monster) {
    // A monster can be attacked only outside peace maps and only when its status is neither 1 nor
    // 0; any other status counts, such as the living value 5.
    return !TileMap2.isPeaceMap() && monster.status != 1 && monster.status != 0;
  }

  // A dead local fighter has landed: the soft keys offer nothing but the menu.
  public void onJumpFinished() {
    this.leftCommand = null;
    this.rightCommand = this.menuCommand;
  }

  @Override
  public void performAction(int actionId, Object p) {
    if (actionId == MENU) {
      ActionListener.menuPro();
    } else if (actionId == CANCEL && GameState.mainPanel != null) {
      GameState.mainPanel.close();
    }
  }

  // One frame of the map: monsters, fighters and their sounds (the local one may call its
  // mount), effects and floating texts.
  public void update() {
    // Only the local fighter also runs updateJump, and it is updated before the others.
    Fighter.getLocalFighter().tickActor();
    Fighter.getLocalFighter().updateCharge();
    Fighter.getLocalFighter().updateJump();
    for (int i = 0; i < charMenu.size(); i++) {
      ((Fighter) charMenu.elementAt(i)).tickActor();
      ((Fighter) charMenu.elementAt(i)).updateCharge();
    }
    for (int i = 0; i < groundItems.size(); i++) {
      ((Fighter) groundItems.elementAt(i)).tickActor();
      ((Fighter) groundItems.elementAt(i)).updateCharge();
    }
    // Monsters and texts are walked backwards so that removing an expired entry does not skip the
    // next one. A dying monster (status 1) turns to 0 in its tick and is removed in that same
    // frame.
    for (int i = mobMenu.size() - 1; i >= 0; i--) {
      Monster monster = (Monster) mobMenu.elementAt(i);
      monster.tick();
      if (monster.isRemoved()) {
        mobMenu.removeElementAt(i);
      }
    }
    EffectManager.tick();
    for (int i = texts.size() - 1; i >= 0; i--) {
      FloatingLabel text = (FloatingLabel) texts.elementAt(i);
      text.update();
      // A label is removed by the update that brings its ticks to 0, which is 20 updates after it
      // was added.
      if (text.ticks == 0) {
        texts.removeElementAt(i);
      }
    }
  }

  // Draws the map in map pixels: the caller translates by the camera.
  public void paint(Graphics g) {
    for (int row = 0; row < TileMap2.tmHeight; row++) {
      for (int col = 0; col < TileMap2.tmWidth; col++) {
        int tile = TileMap2.tileAt(col, row);
        // Tile 0 is empty; any other tile is a filled square whose colour depends on the value-2
        // bit. With tileSize 16, tile (3, 2) covers x 48 to 63 and y 32 to 47.
        if (tile != 0) {
          g.setColor((tile & 2) == 2 ? 0x8B5A2B : 0x707070);
          g.fillRect(col * TileMap2.tileSize, row * TileMap2.tileSize, TileMap2.tileSize, TileMap2.tileSize);
        }
      }
    }
    for (int i = 0; i < itemMenu.size(); i++) {
      MapItem item = (MapItem) itemMenu.elementAt(i);
      g.setColor(0xE0C020);
      // An 8 x 8 marker centred on x, with its bottom edge at y.
      g.fillRect(item.x - 4, item.y - 8, 8, 8);
    }
    for (int i = 0; i < mobMenu.size(); i++) {
      ((Monster) mobMenu.elementAt(i)).paint(g);
    }
    for (int i = 0; i < groundItems.size(); i++) {
      paintFighter(g, (Fighter) groundItems.elementAt(i));
    }
    for (int i = 0; i < charMenu.size(); i++) {
      paintFighter(g, (Fighter) charMenu.elementAt(i));
    }
    // The local fighter is painted last, above all other fighters, and effects and then texts go
    // above everything.
    paintFighter(g, Fighter.getLocalFighter());
    EffectManager.draw(g);
    for (int i = 0; i < texts.size(); i++) {
      FloatingLabel text = (FloatingLabel) texts.elementAt(i);
      // Colour 0 is a plain hit; any other colour (critical, hp, mp) stands out.
      (text.color == 0 ? Font.defaultFont : Font.specialFont).drawString(g, text.text, text.x, text.y, 2, Font.outlineStyle);
    }
  }

  // A fighter, its chat bubble and, while its skill plays, the skill frame (draw advances the
  // frame).
  private static void paintFighter(Graphics g, Fighter f) {
    // Front effects are always drawn; the body frame is drawn only while a skill is playing and
    // frameIndex is still within its sprites.
    f.renderFrontEffects(g);
    if (f.owner != null && f.owner.text != null) {
      // The bubble sits 40 pixels above the top of the fighter, centred on its x.
      Font.defaultFont.drawString(g, f.owner.text, f.posX, f.posY - f.height - 40, 2, Font.outlineStyle);
    }
    if (f.currentSkill != null && f.getSkillSprites() != null && f.frameIndex < f.getSkillSprites().length) {
      f.draw(g);
    }
  }
}
