/*
 * Thin wrappers over Android's Log that all use one tag, plus an absolute value and a random
 * number in an inclusive range.
 */
package game;

import java.util.Random;

/**
 * Logging and small number helpers.
 */
public class Log {
  private static final String TAG = "game";
  private static final Random RANDOM = new Random();

  public static int abs(int i) {
    return i < 0 ? -i : i;
  }

  // min to max, both included.
  public static int random(int min, int max) {
    // max must be at least min; random(1, 3) gives 1, 2 or 3.
    return min + RANDOM.nextInt(max - min + 1);
  }

  public static void debug(String message) {
    android.util.Log.d(TAG, message);
  }

  public static void info(String message) {
    android.util.Log.i(TAG, message);
  }

  public static void log(String message) {
    android.util.Log.v(TAG, message);
  }

  public static void error(String message) {
    android.util.Log.e(TAG, message);
  }
}
