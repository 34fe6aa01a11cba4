/*
 * Computes in doubles, so large coordinate differences cannot overflow; (0,0) to (1,1) gives 1.
 */
package plugin;

public class Res {
   /**
    * Straight-line distance in pixels, rounded down.
    */
   public static int distance(int x1, int y1, int x2, int y2) {
      double dx = x2 - x1;
      double dy = y2 - y1;
      return (int) Math.sqrt(dx * dx + dy * dy);
   }
}
