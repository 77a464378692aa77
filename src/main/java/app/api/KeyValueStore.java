package app.api;

import android.content.Context;

import app.crypto.CryptoException;

/** Named byte blobs in the app's private files, and the device-bound key characters. */
public interface KeyValueStore {
    byte[] readFile(String name, Context context) throws CryptoException;

    void writeFile(byte[] data, String name, Context context) throws CryptoException;

    boolean deleteFile(String name, Context context) throws CryptoException;

    boolean fileExists(String name, Context context);

    boolean renameFile(String oldName, String newName, Context context);

    char[] getKey() throws CryptoException;
}
