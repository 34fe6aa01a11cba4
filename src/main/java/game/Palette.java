/*
 * Static transform and anchor numbers that ChatBox and TradeOffer pass to Painter.drawSprite;
 * mirrorTransform 2 is the mirror case of Graphics.drawRegion.
 */
package game;

/** Transform and anchor values for fighter drawing (J2ME values). */
public class Palette {
  public static int mirrorTransform = 2; // TRANS_MIRROR
  public static int baseAnchor = 33; // BOTTOM | HCENTER: drawn standing on the point
  public static int effectAnchor = 3; // HCENTER | VCENTER: centred on the point
}
