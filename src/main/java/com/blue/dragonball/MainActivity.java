/*
 * Boots the app: on creation it prepares storage and starts the shared GameState, failing the
 * activity if its data cannot be read. It then installs a bare View that forwards size changes,
 * drawing and touches to that GameState, starts the add-on, and schedules the frame loop. The loop
 * runs on the main looper, so update, invalidate and the touch callbacks never run at the same
 * time. Each frame updates the state, asks for a redraw and reposts itself; onDestroy removes the
 * pending post, which stops the loop.
 */
package com.blue.dragonball;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import core.GameState;
import render.Graphics;
import storage.RecordStore;
import weldadex.Main;

/**
 * The app's start: shows the game view, runs the game loop on the main thread and starts the
 * add-on.
 */
public class MainActivity extends Activity {
  // One frame every 50 ms.
  public static final int FRAME_MS = 50;
  public static MainActivity instance;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private View view;
  /**
   * It reposts itself after each run, so the time between frame starts is FRAME_MS plus however
   * long update takes, not a fixed rate.
   */
  private final Runnable loop = new Runnable() {
    @Override
    public void run() {
      GameState.getInstance().update();
      view.invalidate();
      handler.postDelayed(this, FRAME_MS);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    RecordStore.init(this);
    try {
      GameState.getInstance().start();
    } catch (Exception e) {
      throw new IllegalStateException("the game data cannot be read", e);
    }
    view = new View(this) {
      @Override
      protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        GameState.getInstance().setSize(w, h);
      }

      @Override
      protected void onDraw(Canvas canvas) {
        GameState.getInstance().paint(new Graphics(canvas));
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          GameState.getInstance().pointerPressed(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
          GameState.getInstance().pointerDragged(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          GameState.getInstance().pointerReleased(x, y);
        }
        return true;
      }
    };
    // The loop is posted last, after the view and add-on are set up. Because onCreate itself runs
    // on the main looper, the first frame runs only after onCreate returns.
    setContentView(view);
    Main.gI().start();
    handler.post(loop);
  }

  @Override
  protected void onDestroy() {
    handler.removeCallbacks(loop);
    super.onDestroy();
  }
}
