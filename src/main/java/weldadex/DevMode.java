/*
 * Provides x, which returns the given string unchanged.
 */
package weldadex;

public class DevMode {
  public static String x(String s) { return s; }
}
