/*
 * Static shortcuts over the GameMap singleton, the static menus, and the local fighter's skills
 * and item arrays. The bag, box and body accessors return the fighter's own array fields directly,
 * not copies.
 */
package plugin;

import clan.ClanChat;

import model.Item;
import model.EffectBase;
import model.Mob2;

import game.Fighter;
import game.TileMap2;
import game.GameMap;
import game.Attackable;

import weldadex.Main;

import ui.Menu;

public class GameScr {
   public static void auto(int value) {
      GameMap.getInstance().autoLevel = value;
   }

   public static void chatVip(String text) {
      GameMap.getInstance().chat(text);
   }

   public static void doDoubleClickToObj(Attackable target) {
      GameMap.doDoubleClickToObj(target);
   }

   public static void doUseHP() {
      GameMap.getInstance().useHpPotion();
   }

   public static Fighter findCharInMap(int charId) {
      return GameMap.findChar(charId);
   }

   public static int timeTickPickItem() {
      return 0;
   }

   public static Menu vCharInMap() {
      return GameMap.charMenu;
   }

   public static Menu vItemMap() {
      return GameMap.itemMenu;
   }

   public static Menu vMob() {
      return GameMap.mobMenu;
   }

   public static Menu vClanMessage() {
      return ClanChat.clanMessage;
   }

   public static Menu vGo() {
      return TileMap2.goMenu;
   }

   public static EffectBase[] arrOnScreenSkill() {
      return GameMap.onScreenSkills;
   }

   /**
    * Searches the local fighter's skill list in order by info.id. Returns the first match, or null
    * when no skill has that id.
    */
   public static EffectBase Skill(int id) {
      for(int i = 0; i < Fighter.getLocalFighter().skill.size(); ++i) {
         if (((EffectBase)Fighter.getLocalFighter().skill.elementAt(i)).info.id == id) {
            return (EffectBase)Fighter.getLocalFighter().skill.elementAt(i);
         }
      }

      return null;
   }

   public static Item[] arrItemBag() {
      return Fighter.getLocalFighter().bagItems;
   }

   public static Item[] arrItemBox() {
      return Fighter.getLocalFighter().boxItems;
   }

   public static Item[] arrItemBody() {
      return Fighter.getLocalFighter().equippedItems;
   }

   public static Mob2 magicTree() {
      return GameMap.getInstance().magicTreeMob;
   }

   // Uses the skill once its delay has passed; skills with a delay above 1500 also set auto to 10.
   public static void doUseSkill(EffectBase skill) {
      // The elapsed time must strictly exceed delay. With delay 500 and lastUse 1000, a time of
      // 1500 skips the skill and 1501 uses it. A delay of exactly 1500 does not trigger auto(10).
      if (Main.time() - skill.lastUse > skill.delay) {
         GameMap.getInstance().useSkill(skill, false);
         if (skill.delay > 1500) {
            auto(10);
         }
      }

   }
}
