/*
 * Static, non-final display texts, so any code can replace them while the game runs.
 */
package model;

/**
 * Texts the game shows.
 */
public class Strings {
  public static String defaultName = "";
  public static String earlyStage = "Stage 1";
  public static String lateStage = "Stage 2";
  public static String missText = "Miss";
  public static String hpLabel = "HP";
  public static String mpLabel = "MP";
}
