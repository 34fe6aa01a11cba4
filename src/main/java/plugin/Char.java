/*
 * Static shortcuts over the local fighter from Fighter.getLocalFighter(), fetched again on every
 * call, so each read or write goes to whichever fighter is current at that moment. Overloads that
 * take a Fighter work on any fighter, and the no-argument forms pass them the local fighter. Bag
 * and box counts read item arrays through GameScr, and item use goes out through Service.
 */
package plugin;

import model.GroundItem;
import model.Item;
import model.EffectBase;
import model.MapItem;
import model.Stance;
import model.Point;

import game.Fighter;
import game.Monster;

public class Char {
   public static int cHP() {
      return myCharz().hp;
   }

   public static int cHPFull() {
      return myCharz().maxHp;
   }

   public static int cMP() {
      return myCharz().mp;
   }

   public static int cMPFull() {
      return myCharz().maxMp;
   }

   public static String cName() {
      return cName(myCharz());
   }

   public static boolean isNhapThe() {
      return myCharz().canCounter;
   }

   public static String cName(Fighter fighter) {
      return fighter.name;
   }

   public static long cPower() {
      return myCharz().power;
   }

   public static void cPower(long power) {
      myCharz().power = power;
   }

   public static long cTiemNang() {
      return myCharz().potential;
   }

   public static void cTiemNang(long tiemNang) {
      myCharz().potential = tiemNang;
   }

   public static int cX() {
      return cX(myCharz());
   }

   public static int cX(Fighter fighter) {
      return fighter.posX;
   }

   public static void cX(int x) {
      cX(myCharz(), x);
   }

   public static void cX(Fighter fighter, int x) {
      fighter.posX = x;
   }

   public static int cY() {
      return cY(myCharz());
   }

   public static int cY(Fighter fighter) {
      return fighter.posY;
   }

   public static void cY(int y) {
      cY(myCharz(), y);
   }

   public static void cY(Fighter fighter, int y) {
      fighter.posY = y;
   }

   public static Fighter charFocus() {
      return myCharz().target;
   }

   public static int charID() {
      return myCharz().charId;
   }

   public static void cspeed(int speed) {
      myCharz().speed = speed;
   }

   public static void focusManualTo(Object target) {
      myCharz().setTarget(target);
   }

   public static MapItem itemFocus() {
      return myCharz().itemFocus;
   }

   public static Monster mobFocus() {
      return myCharz().mobTarget;
   }

   /**
    * Every no-argument accessor goes through this method. Only isLogin tests the result for null,
    * so the others throw a NullPointerException when there is no local fighter.
    */
   public static Fighter myCharz() {
      return Fighter.getLocalFighter();
   }

   public static EffectBase myskill() {
      return myCharz().activeSkill;
   }

   public static GroundItem npcFocus() {
      return myCharz().npcFocus;
   }

   /**
    * Throws if task is null.
    */
   public static int taskId() {
      return taskMaint().id;
   }

   public static Stance taskMaint() {
      return myCharz().task;
   }

   /**
    * The null test must come first because cName() dereferences the fighter. A fighter whose name
    * is null or empty also counts as not logged in.
    */
   public static boolean isLogin() {
      return myCharz() != null && cName() != null && !cName().equals("");
   }

   /**
    * Adds up the quantity of each non-null slot whose template type is 6, and a null bag gives 0.
    * For example, two such slots holding 3 and 5 give 8.
    */
   public static byte countBeanInBag() {
      byte count = 0;
      if (GameScr.arrItemBag() != null) {
         for(int i = 0; i < GameScr.arrItemBag().length; ++i) {
            if (GameScr.arrItemBag()[i] != null && GameScr.arrItemBag()[i].template.type == 6) {
               count = (byte)(GameScr.arrItemBag()[i].quantity + count);
            }
         }
      }

      return count;
   }

   /**
    * Computes the same sum as countBeanInBag, but over the box array instead of the bag.
    */
   public static byte countBeanInBox() {
      byte count = 0;
      if (GameScr.arrItemBox() != null) {
         for(int i = 0; i < GameScr.arrItemBox().length; ++i) {
            if (GameScr.arrItemBox()[i] != null && GameScr.arrItemBox()[i].template.type == 6) {
               count = (byte)(GameScr.arrItemBox()[i].quantity + count);
            }
         }
      }

      return count;
   }

   /**
    * Returns true at the first non-null bag slot whose template id equals id, and false after a
    * full scan.
    */
   public static boolean isItem(int id) {
      Item[] items = GameScr.arrItemBag();

      for(int i = 0; i < items.length; ++i) {
         if (items[i] != null && items[i].template.id == id) {
            return true;
         }
      }

      return false;
   }

   /**
    * Sends type 0, where 1 and index -1, with id as the template id.
    */
   public static void useItem(int id) {
      Service.gI().useItem((byte)0, (byte)1, (byte)-1, (short)id);
   }

   // Sets the move target and turns the character towards it.
   public static void move3(int x, int y) {
      Fighter.getLocalFighter().movePoint = new Point(x, y);
      // Facing becomes -1 when the target lies left of posX and 1 otherwise, including when the
      // two are equal. For example, posX 100 and target x 40 give 60 > 0, so facing is -1.
      Fighter.getLocalFighter().facing = Fighter.getLocalFighter().posX - Fighter.getLocalFighter().movePoint.x > 0 ? -1 : 1;
      Fighter.getLocalFighter().pendingAction = null;
   }
}
