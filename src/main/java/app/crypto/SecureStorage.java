package app.crypto;

import app.telbedex.ProtectedChars;
import app.telbedex.Record;
import app.telbedex.SecureBytes;

/** Token records kept under a name, their PIN-protected parts under the PIN. */
public interface SecureStorage {
    boolean contains(String name) throws CryptoException;

    void save(String name, Record record, ProtectedChars pin) throws CryptoException;

    void saveWithKey(String name, Record record, ProtectedChars pin, SecureBytes cipherKey) throws CryptoException;

    Record load(String name, ProtectedChars pin) throws CryptoException;

    void delete(String name) throws CryptoException;

    /** Copies the current entries to their backups. */
    boolean backup(String name) throws CryptoException;

    /** True while both backups are there to fall back on. */
    boolean hasBackups(String name);

    /** Copies the backups over the current entries. */
    boolean restore(String name);
}
