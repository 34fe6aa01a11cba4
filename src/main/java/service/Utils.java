/*
 * random draws from one shared Random; replace swaps every literal occurrence, not a pattern.
 */
package service;

import java.util.Random;

public class Utils {
  private static final Random RANDOM = new Random();

  // 0 to bound - 1.
  public static int random(int bound) {
    // bound must be positive; Random.nextInt throws for 0 or less.
    return RANDOM.nextInt(bound);
  }

  public static String replace(String text, String from, String to) {
    return text.replace(from, to);
  }
}
