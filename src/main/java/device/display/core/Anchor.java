package device.display.core;

/** J2ME anchor bits. */
public class Anchor {
  public static int xCenter = 1; // HCENTER
  public static int yAnchor = 32; // BOTTOM
}
