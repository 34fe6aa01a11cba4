/*
 * Parses a map resource into static fields that the rest of the game reads, then answers pixel
 * queries against the tile grid. Pixel coordinates become tile indexes by dividing by tileSize,
 * and every lookup, flag change and ground search goes through indexAt or tileAt, so points
 * outside the map read as 0 and writes there are ignored. Before load has read a size line,
 * tmWidth and tmHeight are 0, so every query treats each point as outside the map, and isLoaded
 * reports false.
 */
package game;

import platform.ui.image.Image;
import render.ImageLoader;
import ui.Menu;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The map being played, loaded from a map data file: its id, name and zone, and a grid of
 * tiles, each holding the flags of its tile (2 floor, 4 wall on the right, 8 wall on the left,
 * 64 slow, 8192 ceiling). Tiles are 24 pixels square and stored row by row.
 */
public class TileMap2 {
  public static final byte tileSize = 24;

  public static int mapId;
  public static String mapName;
  public static int zoneId;
  public static int[] tiles;
  public static int tmWidth;
  public static int tmHeight;
  public static int pxWidth;
  public static int pxHeight;
  public static boolean peace;
  public static boolean openBottom;
  public static boolean lastStage;
  // The top of the foreground layer, or -1 for a map without one.
  public static int foregroundY = -1;
  public static Menu zones = new Menu("zones");
  public static Menu goMenu = new Menu("vGo");
  /**
   * Loaded once when the class initialises; it is null when the file is missing.
   */
  public static Image shadowImage = ImageLoader.loadImage("/mainImage/shadow.png");

  /**
   * Reads a map file: "key value" lines (id, name, zone, peace, openBottom, lastStage,
   * foreground), then "size width height" followed by the tile rows.
   */
  public static void load(String path) throws Exception {
    BufferedReader in = new BufferedReader(new InputStreamReader(TileMap2.class.getResourceAsStream(path), "UTF-8"));
    String line;
    while ((line = in.readLine()) != null) {
      // The line is split into a key and the rest of the line, so a name may contain spaces; a
      // blank line gives an empty key that matches no branch, and unknown keys are skipped.
      String[] f = line.trim().split("\\s+", 2);
      if (f[0].equals("id")) {
        mapId = Integer.parseInt(f[1]);
      } else if (f[0].equals("name")) {
        mapName = f[1];
      } else if (f[0].equals("zone")) {
        zoneId = Integer.parseInt(f[1]);
      } else if (f[0].equals("peace")) {
        // Only the exact text "1" turns a flag on; any other value, such as "true", leaves it
        // false.
        peace = f[1].equals("1");
      } else if (f[0].equals("openBottom")) {
        openBottom = f[1].equals("1");
      } else if (f[0].equals("lastStage")) {
        lastStage = f[1].equals("1");
      } else if (f[0].equals("foreground")) {
        foregroundY = Integer.parseInt(f[1]);
      } else if (f[0].equals("size")) {
        String[] size = f[1].split("\\s+");
        tmWidth = Integer.parseInt(size[0]);
        tmHeight = Integer.parseInt(size[1]);
        // The grid is filled row by row: with width 10, the tile at row 2, column 3 goes to index
        // 2 * 10 + 3 = 23.
        int[] grid = new int[tmWidth * tmHeight];
        for (int i = 0; i < tmHeight; i++) {
          // Each tile row sits on its own line after the size line; numbers past the width on a
          // row are ignored.
          String[] row = in.readLine().trim().split("\\s+");
          for (int j = 0; j < tmWidth; j++) {
            grid[i * tmWidth + j] = Integer.parseInt(row[j]);
          }
        }
        // The pixel size follows from the tile counts: 40 columns give 40 * 24 = 960 px.
        pxWidth = tmWidth * tileSize;
        pxHeight = tmHeight * tileSize;
        // tiles is replaced only after every row has parsed, so isLoaded turns true only with a
        // complete grid.
        tiles = grid;
      }
    }
    in.close();
  }

  public static boolean isLoaded() {
    return tiles != null;
  }

  // The tile at a column and row; 0 outside the map.
  public static int tileAt(int col, int row) {
    return col < 0 || row < 0 || col >= tmWidth || row >= tmHeight ? 0 : tiles[row * tmWidth + col];
  }

  // The flags of the tile under a pixel.
  public static int getTileType(int px, int py) {
    int i = indexAt(px, py);
    return i < 0 ? 0 : tiles[i];
  }

  public static boolean checkTile(int px, int py, int flag) {
    // Every bit of flag must be set: a tile of 10 (8 | 2) passes for flag 2, but fails for flag 6.
    return (getTileType(px, py) & flag) == flag;
  }

  public static void setFlag(int px, int py, int flag) {
    int i = indexAt(px, py);
    if (i >= 0) {
      tiles[i] |= flag;
    }
  }

  public static void clearFlag(int px, int py, int flag) {
    int i = indexAt(px, py);
    if (i >= 0) {
      tiles[i] &= ~flag;
    }
  }

  // The index in tiles of the tile under a pixel, or -1 outside the map.
  private static int indexAt(int px, int py) {
    // Integer division rounds toward zero, so px from -1 to -23 would give column 0; the explicit
    // px < 0 and py < 0 tests below keep those pixels outside the map.
    int col = px / tileSize;
    int row = py / tileSize;
    return px < 0 || py < 0 || col >= tmWidth || row >= tmHeight ? -1 : row * tmWidth + col;
  }

  // The top of the tile row a pixel y lies in.
  public static int getTileY(int py) {
    // Example: py 50 gives 50 / 24 = 2 and 2 * 24 = 48.
    return py / tileSize * tileSize;
  }

  // The left of the tile column a pixel x lies in.
  public static int snapTileX(int px) {
    // Example: px 70 gives 48; a negative px from -1 to -23 rounds toward zero and gives 0.
    return px / tileSize * tileSize;
  }

  // The ground line under a point: 12 px above the ground, the top of the first floor tile at or
  // below y in the column of x (or the bottom of the map), so that a drop lands 12 px below it.
  public static int groundYAt(int px, int py) {
    // Steps down one tile at a time from the row of py. Example: py 30 with a floor at row 3
    // checks y 24, then 48, then finds the floor at 72 and returns 60; an x outside the map finds
    // no floor at all.
    for (int y = getTileY(py); y < pxHeight; y += tileSize) {
      if (checkTile(px, y, 2)) {
        return y - 12;
      }
    }
    // With no floor below, the bottom of the map counts as the ground.
    return pxHeight - 12;
  }

  public static boolean isPeaceMap() {
    return peace;
  }

  public static boolean isOpenBottom() {
    return openBottom;
  }

  public static boolean isLastStage() {
    return lastStage;
  }

  public static boolean hasForeground() {
    // A foreground starting at y 0 still counts; only a negative value means none.
    return foregroundY >= 0;
  }
}
