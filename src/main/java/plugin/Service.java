/*
 * Each method passes its arguments unchanged to the matching send method on the GameClient
 * singleton and returns nothing. One Service instance is created lazily by gI(). It holds no state
 * of its own, so the instance only groups these calls. Callers such as Char.useItem reach it
 * through gI() rather than constructing Service themselves.
 */
package plugin;

import network.GameClient;

import ui.Menu;

public class Service {
   private static Service instance;

   /**
    * Creates the instance on the first call and returns that same instance on every later call.
    */
   public static Service gI() {
      if (instance == null) {
         instance = new Service();
      }

      return instance;
   }

   public void charMove() {
      GameClient.getInstance().sendMove();
   }

   public void petInfo() {
      GameClient.getInstance().sendPetInfo();
   }

   public void changeMap() {
      GameClient.getInstance().sendChangeMap();
   }

   public void chat(String text) {
      GameClient.getInstance().sendChat(text);
   }

   public void giaodich(byte action, int id, byte index, int value) {
      GameClient.getInstance().sendTrade(action, id, index, value);
   }

   public void openMenu(int menuId) {
      GameClient.getInstance().sendOpenMenu(menuId);
   }

   public void pickItem(int itemId) {
      GameClient.getInstance().sendPickItem(itemId);
   }

   public void requestChangeZone(int zoneId, int index) {
      GameClient.getInstance().sendChangeZone(zoneId, index);
   }

   public void sendPlayerAttack(Menu mobs, Menu chars, int type) {
      GameClient.getInstance().sendPlayerAttack(mobs, chars, type);
   }

   public void configClan(int action, String text, int value) {
      GameClient.getInstance().sendConfigClan(action, text, value);
   }

   public void configItem(byte action, byte index) {
      GameClient.getInstance().sendConfigItem(action, index);
   }

   public final void configMagicTree(byte action) {
      GameClient.getInstance().sendConfigMagicTree(action);
   }

   public final void confirmMenu(short npcId, byte select) {
      GameClient.getInstance().sendConfirmMenu(npcId, select);
   }

   public void menu(int type, int id, int index) {
      GameClient.getInstance().sendMenu(type, id, index);
   }

   public final void clanDonate(int id) {
      GameClient.getInstance().sendClanDonate(id);
   }

   public final void petStatus(byte status) {
      GameClient.getInstance().sendPetStatus(status);
   }

   public final void openUIZone() {
      GameClient.getInstance().sendOpenUIZone();
   }

   public final void getFlag(byte action, byte flag) {
      GameClient.getInstance().sendGetFlag(action, flag);
   }

   public final void friend(byte action, int playerId) {
      GameClient.getInstance().sendFriend(action, playerId);
   }

   /**
    * The argument order is type, where, index, templateId. Char.useItem fills these with 0, 1, -1
    * and the item id.
    */
   public final void useItem(byte type, byte where, byte index, short templateId) {
      GameClient.getInstance().sendUseItem(type, where, index, templateId);
   }
}
