/*
 * Static wrapper over one SharedPreferences file named "records". Byte arrays are stored as Base64
 * text in the same key space as strings, so a key should be used for only one of the two kinds.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/** Saved key/value settings, kept in the app's SharedPreferences so they survive a restart. */
public class RecordStore {
  private static SharedPreferences prefs;

  /** MainActivity calls this first, before anything reads or writes. */
  public static void init(Context context) {
    // The application context is used, so the preferences do not hold on to an Activity.
    prefs = context.getApplicationContext().getSharedPreferences("records", Context.MODE_PRIVATE);
  }

  public static String readString(String key) {
    // A key that was never written gives null.
    return prefs.getString(key, null);
  }

  public static void writeString(String key, String value) {
    // commit writes synchronously, so the value is stored when this returns.
    prefs.edit().putString(key, value).commit();
  }

  public static byte[] readBytes(String key) {
    String s = prefs.getString(key, null);
    return s == null ? null : Base64.decode(s, Base64.DEFAULT);
  }

  public static void writeBytes(String key, byte[] data) {
    // Base64.DEFAULT wraps long output across lines, and readBytes decodes with the same flag.
    prefs.edit().putString(key, Base64.encodeToString(data, Base64.DEFAULT)).commit();
  }
}
