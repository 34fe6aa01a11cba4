package plugin;

import storage.RecordStore;

public class Rms {
   /**
    * Every key gets the same prefix, so key "x" is stored as "WeldaDex_v195_Prex". Changing the
    * prefix hides data saved under the old one.
    */
   public static String loadRMSString(String key) {
      return RecordStore.readString("WeldaDex_v195_Pre" + key);
   }

   public static void saveRMSString(String key, String value) {
      RecordStore.writeString("WeldaDex_v195_Pre" + key, value);
   }

   public static void saveRMS(String key, byte[] data) {
      RecordStore.writeBytes("WeldaDex_v195_Pre" + key, data);
   }

   public static byte[] loadRMS(String key) {
      return RecordStore.readBytes("WeldaDex_v195_Pre" + key);
   }
}
