/*
 * Persists strings and byte arrays in one private SharedPreferences file, turning bytes into
 * single-line Base64 text so both kinds share the string path.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/** KeyValueStore over the app's private SharedPreferences; bytes are kept as Base64. */
public final class SharedKeyValueStore implements KeyValueStore {
    private final SharedPreferences prefs;

    public SharedKeyValueStore(Context context) {
        // The file name is this class's fully qualified name, so moving or renaming the class
        // opens a different, empty file.
        prefs = context.getSharedPreferences(SharedKeyValueStore.class.getName(), Context.MODE_PRIVATE);
    }

    @Override
    public void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    @Override
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    @Override
    public void putBytes(String key, byte[] value) {
        // The same NO_WRAP flag is passed to decode in getBytes, keeping the stored text on one
        // line.
        put(key, Base64.encodeToString(value, Base64.NO_WRAP));
    }

    @Override
    public byte[] getBytes(String key) {
        String value = getString(key);
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public boolean remove(String key) {
        // Checking contains first makes remove return false for an absent key; otherwise it
        // returns whether the commit succeeded.
        return prefs.contains(key) && prefs.edit().remove(key).commit();
    }
}
