/*
 * Read-only views of the static map data kept in TileMap2, plus two searches over its tiles. The
 * tiles array is row-major, with tmh() rows of tmw() columns, so row i, column j sits at index i *
 * tmw() + j. isHome treats the map as home when GameScr reports a magic tree mob.
 */
package plugin;

import game.TileMap2;

public class TileMap {
   public static int mapID() {
      return TileMap2.mapId;
   }

   public static String mapName() {
      return TileMap2.mapName;
   }

   public static int zoneID() {
      return TileMap2.zoneId;
   }

   public static boolean isHome() {
      return GameScr.magicTree() != null;
   }

   public static final boolean tileTypeAt(int px, int py, int t) {
      return TileMap2.checkTile(px, py, t);
   }

   public static final int tileTypeAtPixel(int px, int py) {
      return TileMap2.getTileType(px, py);
   }

   public static final int tileYofPixel(int py) {
      return TileMap2.getTileY(py);
   }

   public static final int[] tiles() {
      return TileMap2.tiles;
   }

   public static final int pxw() {
      return TileMap2.pxWidth;
   }

   public static final int tmh() {
      return TileMap2.tmHeight;
   }

   public static final int tmw() {
      return TileMap2.tmWidth;
   }

   public static final int pxh() {
      return TileMap2.pxHeight;
   }

   public static final int size() {
      return TileMap2.tileSize;
   }

   // Returns the first row holding a tile that matches mask 16386, ignoring the leftmost and rightmost columns.
   public static int getTileHeight() {
      // Starts at tmh(), so a map with no matching tile returns the row count itself.
      int maxRow = tmh();

      for(int i = 0; i < tmh(); ++i) {
         for(int j = 0; j < tmw(); ++j) {
            int tile = tiles()[i * tmw() + j];
            if (j != 0 && j != tmw() - 1 && (tile & 16386) != 0 && i < maxRow) {
               maxRow = i;
            }
         }
      }

      return maxRow;
   }

   // If the tile above is free, searches upwards and then downwards in 24-pixel steps for a tile matching mask 16386.
   public static int checkIndexMap(int x, int y) {
      if ((tileTypeAtPixel(x, y - 24) & 16386) == 0) {
         // From here y holds the value from tileYofPixel, and both searches step from it. The else
         // branch returns the original y unchanged.
         y = tileYofPixel(y);

         int i;
         // Upward offsets run from 24 to 216 and downward offsets from 24 to 96. An upward probe
         // must also stay above 0, and a downward probe must stay below pxh().
         for(i = 24; i < 240; i += 24) {
            int type = tileTypeAtPixel(x, y - i);
            if (y - i > 0 && (type & 16386) != 0) {
               y -= i;
               return y;
            }
         }

         for(i = 24; i < 120; i += 24) {
            int type = tileTypeAtPixel(x, y + i);
            if (y + i < pxh() && (type & 16386) != 0) {
               y += i;
               return y;
            }
         }

         return y;
      } else {
         return y;
      }
   }
}
