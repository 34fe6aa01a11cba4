/*
 * Base for Robolectric game tests. Before each test it opens a loopback server socket on a free
 * port, points LinkConfig.link at it, resets the game's static state and starts MainActivity;
 * after the test it tears the activity down and closes the socket. Every line any connection sends
 * is queued in requests, which request and noRequest drain in arrival order. frames steps the main
 * looper until the game's frame counter advances, and screen renders the content view into a
 * bitmap.
 */
package com.blue.dragonball;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import core.GameState;
import game.Fighter;
import game.GameMap;
import game.LinkConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import weldadex.Main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does (MainActivity under Robolectric) with a server on this machine
 * that records every request line, as the stand-in server prints them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
  protected ActivityController<MainActivity> controller;
  protected MainActivity activity;
  protected Fighter me;
  protected final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
  private ServerSocket server;

  @Before
  public void startApp() throws Exception {
    // Port 0 takes any free port, backlog 50, bound to loopback only so tests never listen on
    // other interfaces.
    server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread accept = new Thread(() -> {
      try {
        while (true) {
          Socket socket = server.accept();
          // One reader per connection, so reconnects by the game are recorded too; lines from all
          // connections interleave in the one queue.
          Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"))) {
              for (String line; (line = in.readLine()) != null; ) {
                requests.add(line);
              }
            } catch (Exception e) {
              // the connection ended
            }
          });
          reader.setDaemon(true);
          reader.start();
        }
      } catch (Exception e) {
        // the server closed
      }
    });
    accept.setDaemon(true);
    accept.start();
    // Set before the activity starts so the game connects to this socket.
    LinkConfig.link = "127.0.0.1:" + server.getLocalPort();
    // The game keeps its state in static fields: start every test from a new game.
    Fighter.reset();
    GameMap.charMenu.removeAllElements();
    GameMap.mobMenu.removeAllElements();
    GameMap.itemMenu.removeAllElements();
    GameMap.groundItems.removeAllElements();
    GameState.mainPanel = null;
    GameState.dialog = null;
    GameMap.bigMessage = null;
    model.SpriteCache.cache.clear();
    Main.atn = false;
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    me = Fighter.getLocalFighter();
  }

  @After
  public void stopApp() throws Exception {
    controller.pause().stop().destroy();
    // Closing makes accept throw, which ends the accept thread.
    server.close();
  }

  // Runs the game loop exactly n frames; fails when the loop stops.
  protected void frames(int n) {
    int end = GameState.frameCount + n;
    // Each idle advances the looper clock by 10 ms; the cap of 10n + 10 tries allows for idles
    // that produce no frame, e.g. n = 1 allows 20 tries before failing.
    for (int wait = 0; GameState.frameCount < end; wait++) {
      assertTrue("the game loop stopped", wait < 10 * n + 10);
      ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }
  }

  // The screen as the game view draws it.
  protected Bitmap screen() {
    Bitmap bitmap = Bitmap.createBitmap(GameState.screenWidth, GameState.screenHeight, Bitmap.Config.ARGB_8888);
    ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
    content.getChildAt(0).draw(new Canvas(bitmap));
    return bitmap;
  }

  // Runs n frames as a device does: a loop tick, then the view draws (drawing plays skill frames).
  protected void play(int n) {
    for (int i = 0; i < n; i++) {
      frames(1);
      screen();
    }
  }

  // The next request the server receives that starts with the given words.
  protected String request(String start) throws InterruptedException {
    long end = System.currentTimeMillis() + 3000;
    // Poll waits only for the time left; lines that do not match are consumed and lost, so a later
    // call sees only what came after the match.
    for (String line; (line = requests.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
      if (line.startsWith(start)) {
        return line;
      }
    }
    // Always fails with this message, since the checked value is null.
    assertNotNull("no request " + start, null);
    return null;
  }

  // True when no request starting with those words arrives within a short time.
  protected boolean noRequest(String start) throws InterruptedException {
    long end = System.currentTimeMillis() + 500;
    // Lines before a match are consumed too; the 500 ms limit bounds how long the check blocks.
    for (String line; (line = requests.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
      if (line.startsWith(start)) {
        return false;
      }
    }
    return true;
  }
}
