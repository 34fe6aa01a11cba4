/*
 * Holds the whole screen state as statics behind one lazily created instance: the frame counter,
 * the screen size, the open menu, a dialog, and option flags saved to storage. MainActivity's loop
 * calls update once per frame and paint on each redraw, while touches arrive as pointerPressed,
 * pointerDragged and pointerReleased. start must run before the first update or paint, because it
 * loads the tables and map and prepares the local fighter. Painting layers the map under the
 * camera, then the level and task overlays, the soft key bar, the menu and finally any message
 * box; a release acts on the topmost of these.
 */
package core;

import effect.EffectManager;
import game.Fighter;
import game.GameMap;
import game.MenuItem;
import game.Scene;
import game.TileMap2;
import game.TouchInput;
import model.Hud;
import model.Item;
import model.ShopData;
import platform.ui.image.Image;
import render.Graphics;
import storage.RecordStore;
import ui.Font;
import ui.Menu;

/**
 * The game's canvas: the frame counter and screen size, the menu and dialog on top of the map,
 * and where touches go. One instance, getInstance(); it is also the screen manager that shows
 * menus.
 */
public class GameState {
  // Height of a menu row and of the soft key bar.
  private static final int ROW = 24;
  private static GameState instance;

  public static int frameCount;
  public static int screenWidth = 320;
  public static int screenHeight = 240;
  public static int clipMargin = 24;
  public static int effectOffset;
  public static int currentState;
  public static boolean paused;
  public static boolean hour3Open;
  public static boolean autoPlay;
  public static boolean buffsActive = true;
  public static boolean regenActive = true;
  public static boolean effectsOff;
  public static boolean lowDetail;
  public static boolean noDrift;
  public static Image[] basicAuraFrames = new Image[0];
  public static Image[] strongAuraFrames = new Image[0];
  // The menu on screen and a second panel beside it.
  public static Menu mainPanel;
  public static Menu sidePanel;
  public static int menuPosition;
  public static String dialog;
  public static Scene scene = new Scene();
  public static World world = new World();
  public static Options options = new Options();
  /**
   * Static initialisation calls getInstance here, so the single instance exists as soon as the
   * class loads. instance is declared earlier without an initialiser, so it is not reset
   * afterwards.
   */
  public static GameState screenManager = getInstance();

  public static class World {
    public Menu sprites = new Menu("sprites");
  }

  public static class Options {
    public boolean keepCache;
  }

  public static GameState getInstance() {
    if (instance == null) {
      instance = new GameState();
    }
    return instance;
  }

  public static EffectManager getEffects() {
    return EffectManager.getInstance();
  }

  public static boolean isPaused() {
    return paused;
  }

  public static boolean isLoading() {
    return !TileMap2.isLoaded();
  }

  public static void showOkDialog(String message) {
    dialog = message;
  }

  // Forgets the entry under the pointer.
  public static void resetInput() {
    if (mainPanel != null) {
      mainPanel.selection = null;
    }
  }

  // Closes the menus.
  public static void clearActions() {
    mainPanel = null;
    sidePanel = null;
  }

  // The options are kept in the app's storage.
  public static void saveState() {
    // Two characters, keepCache then autoPlay, each '1' or '0'; for example, keepCache on and
    // autoPlay off is stored as "10".
    RecordStore.writeString("options", (options.keepCache ? "1" : "0") + (autoPlay ? "1" : "0"));
  }

  public static void loadState() {
    String saved = RecordStore.readString("options");
    // When nothing is saved, both flags keep their current values; otherwise the two characters
    // are read in the order saveState writes them.
    if (saved != null) {
      options.keepCache = saved.charAt(0) == '1';
      autoPlay = saved.charAt(1) == '1';
    }
  }

  // Loads the data tables and the map, and puts the game screen up.
  public void start() throws Exception {
    GameMap.loadTables("/data/tables.txt");
    TileMap2.load("/data/map.txt");
    Fighter local = Fighter.getLocalFighter();
    local.resetParts();
    local.shopData = new ShopData();
    // An empty bag: the add-on's menu reads it (Char.isItem) before the server sends any item.
    local.bagItems = new Item[0];
    // Nothing worn: the loop looks for a mount item on the body (Fighter.scanSprites).
    local.equippedItems = new Item[0];
    local.cameraFollow = true;
    currentState = GameMap.playState;
  }

  public void setSize(int width, int height) {
    screenWidth = width;
    screenHeight = height;
    GameMap.viewWidth = width;
    // The map view leaves out the HUD strip, and the camera offsets centre the followed fighter.
    // For example, a 320 x 240 screen with hudHeight 24 gives a 320 x 216 view and offsets of 160
    // and 120.
    GameMap.viewHeight = height - GameMap.hudHeight;
    GameMap.offsetX = width / 2;
    GameMap.offsetY = height / 2;
  }

  // One frame: the counter, then the map; the local fighter's level follows its experience.
  public void update() {
    frameCount++;
    GameMap.getInstance().update();
    Fighter.getLocalFighter().updateLevelPercent();
  }

  public void paint(Graphics g) {
    g.setColor(0x87CEEB);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // The map paints in map pixels, so the canvas is shifted by the camera and then shifted back,
    // leaving the overlays below in screen pixels.
    g.translate(-GameMap.cameraX, -GameMap.cameraY);
    GameMap.getInstance().paint(g);
    g.translate(GameMap.cameraX, GameMap.cameraY);
    GameMap map = GameMap.getInstance();
    // The local fighter's level at the top left, the task's stage label at the top centre, and
    // the task arrow at the side it points to while the task runs.
    Fighter local = Fighter.getLocalFighter();
    if (local.levelNames != null) {
      Font.defaultFont.drawString(g, local.getExpString(), 4, 4, 0, Font.outlineStyle);
    }
    if (Scene.taskActive) {
      Font.defaultFont.drawString(g, scene.stage, screenWidth / 2, 4, 2, Font.outlineStyle);
    }
    if (Scene.taskActive && Hud.arrowVisible) {
      // Any positive arrowDirection points right and anything else points left. The twelve
      // vertical lines grow from 1 to 23 pixels tall as they move inward from the tip, which sits
      // 8 pixels from the edge, so together they draw a triangle.
      int dir = GameMap.arrowDirection > 0 ? 1 : -1;
      int tip = dir > 0 ? screenWidth - 8 : 8;
      g.setColor(0xF0A000);
      for (int i = 0; i < 12; i++) {
        g.drawLine(tip - dir * i, screenHeight / 2 - i, tip - dir * i, screenHeight / 2 + i);
      }
    }
    g.setColor(0x202020);
    g.fillRect(0, screenHeight - ROW, screenWidth, ROW);
    if (map.leftCommand != null) {
      Font.defaultFont.drawString(g, map.leftCommand.caption, 4, screenHeight - ROW + 4, 0, 0);
    }
    if (map.rightCommand != null) {
      Font.defaultFont.drawString(g, map.rightCommand.caption, screenWidth - 4, screenHeight - ROW + 4, 1, 0);
    }
    if (mainPanel != null) {
      for (int i = 0; i < mainPanel.size(); i++) {
        MenuItem item = (MenuItem) mainPanel.elementAt(i);
        g.setColor(item == mainPanel.selection ? 0xF0A000 : 0x303060);
        // Row i sits at y = ROW * (i + 1), which leaves the top ROW pixels free; itemAt reverses
        // this mapping.
        g.fillRect(menuLeft(), ROW * (i + 1), menuWidth(), ROW - 2);
        Font.defaultFont.drawString(g, item.caption, menuLeft() + 4, ROW * (i + 1) + 4, 0, 0);
      }
    }
    // A dialog takes priority over the map's big message; both use the same box.
    String message = dialog != null ? dialog : GameMap.bigMessage;
    if (message != null) {
      g.setColor(0x303060);
      g.fillRect(16, screenHeight / 3, screenWidth - 32, ROW * 2);
      Font.defaultFont.drawString(g, message, screenWidth / 2, screenHeight / 3 + ROW / 2, 2, 0);
    }
  }

  // Shows a menu; the position moves it right.
  public void show(Menu menu, int position) {
    mainPanel = menu;
    menuPosition = position;
    menu.selection = null;
  }

  public void pointerPressed(int x, int y) {
    TouchInput.pressed = true;
    TouchInput.x = x;
    TouchInput.y = y;
    if (mainPanel != null) {
      mainPanel.selection = itemAt(x, y);
    }
  }

  public void pointerDragged(int x, int y) {
    // A drag is handled as a press at the new point, so the highlight follows the finger.
    pointerPressed(x, y);
  }

  /**
   * A release closes the dialog or message, or closes the menu and performs the entry it lands
   * on; with nothing on top, it performs the soft key it lands on.
   */
  public void pointerReleased(int x, int y) {
    TouchInput.reset();
    if (dialog != null || GameMap.bigMessage != null) {
      dialog = null;
      GameMap.bigMessage = null;
    } else if (mainPanel != null) {
      // The entry is looked up while the menu is still open, and the menu is closed before the
      // entry runs, so anything the entry opens comes after the close.
      MenuItem item = itemAt(x, y);
      mainPanel.close();
      if (item != null) {
        item.perform();
      }
    } else if (y >= screenHeight - ROW) {
      GameMap map = GameMap.getInstance();
      // The bar is split into thirds: the left third is the left soft key, the right third is the
      // right one, and the middle does nothing. On a 320-pixel screen that means x below 106 or
      // above 213.
      MenuItem key = x < screenWidth / 3 ? map.leftCommand : x > screenWidth * 2 / 3 ? map.rightCommand : null;
      if (key != null) {
        key.perform();
      }
    }
  }

  private static int menuLeft() {
    return 8 + menuPosition * 16;
  }

  private static int menuWidth() {
    return screenWidth / 2;
  }

  private static MenuItem itemAt(int x, int y) {
    // Callers must make sure mainPanel is not null. Rows start one ROW down, so with ROW 24 a
    // touch at y 50 gives i = 1, the second entry; a y below ROW is rejected because i would be
    // -1.
    int i = y / ROW - 1;
    if (x < menuLeft() || x > menuLeft() + menuWidth() || y < ROW || i >= mainPanel.size()) {
      return null;
    }
    return (MenuItem) mainPanel.elementAt(i);
  }
}
