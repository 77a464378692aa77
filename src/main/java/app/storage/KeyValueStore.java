package app.storage;

/** String and byte values kept under names, as preferences. */
public interface KeyValueStore {
    void put(String key, String value);

    String getString(String key);

    void putBytes(String key, byte[] value);

    byte[] getBytes(String key);

    boolean contains(String key);

    boolean remove(String key);
}
