/*
 * One end-to-end check on a started game: the map name, the loop's frame rate, the local fighter's
 * landing, an auto-pick request reaching the server, and that the fighter's pixels are drawn.
 */
package com.blue.dragonball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import core.GameState;
import game.GameMap;
import game.TileMap2;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import weldadex.Main;

// The app starts, loads the map, ticks the local fighter, starts the add-on and draws.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends GameTest {
  @Test
  public void startsTheGame() throws Exception {
    assertEquals("Training Ground", TileMap2.mapName);
    // The loop runs by itself, a frame every 50 ms.
    int start = GameState.frameCount;
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    // 2 seconds at 50 ms a frame gives exactly 40 frames.
    assertEquals(start + 40, GameState.frameCount);
    // The local fighter fell from its start onto the floor and stands there.
    assertEquals(1, me.state);
    assertEquals(192, me.posY);
    // The add-on runs: auto-pick switched on sends a pick for the item beside the fighter.
    Main.gI().chat("anhat");
    model.MapItem item = new model.MapItem();
    item.x = me.posX + 10;
    item.y = me.posY;
    item.itemId = 7;
    item.template = new model.ItemTemplate();
    GameMap.itemMenu.addElement(item);
    assertEquals("pickItem 7", request("pickItem"));
    // The first frame draws: the fighter's pixels differ from the sky behind it.
    Bitmap bitmap = screen();
    int sky = bitmap.getPixel(1, 1);
    // World to screen by subtracting the camera; the scan covers 25 columns and the 40 rows above
    // the fighter's feet, 1000 pixels, more than 100 of which must differ from the top-left sky
    // pixel.
    int x = me.posX - GameMap.cameraX;
    int y = me.posY - GameMap.cameraY;
    int drawn = 0;
    for (int i = x - 12; i <= x + 12; i++) {
      for (int j = y - 40; j < y; j++) {
        drawn += bitmap.getPixel(i, j) != sky ? 1 : 0;
      }
    }
    assertTrue(drawn > 100);
  }
}
