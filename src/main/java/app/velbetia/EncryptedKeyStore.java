/*
 * Persists a Record, one hot AttributeSet plus an ordered list of cold AttributeSets, as two
 * encrypted files per key. One file is named by SecureKeyStore.fixedKey and handled with an
 * OperationDispatcher built with the password; the other is named by SecureKeyStore.volatileKey
 * and handled with a dispatcher built without it. Saving serializes the record with
 * SecureStreamWriter and encrypts the bytes through getBackend(). For saveWithKey it also adds an
 * outer AesCipher layer keyed by the caller's SecureBytes, then writes through getStore(). Loading
 * reverses those steps for both files and merges what it parses into one Record. Each dispatcher
 * is closed before the variable is reassigned, and the try blocks close it before rethrowing.
 */
package app.velbetia;

import android.content.Context;

import app.telbedex.AttributeSet;
import app.telbedex.Codec;
import app.telbedex.ProtectedChars;
import app.telbedex.Record;
import app.telbedex.SecureBytes;
import app.crypto.CryptoException;
import app.api.KeyValueStore;
import app.crypto.BlockCipher;
import app.crypto.SecureStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class EncryptedKeyStore extends SecureKeyStore implements SecureStorage {

    private static final ProtectedChars storagePattern =
            Codec.create()
                    .n()
                    .t0()
                    .a0()
                    .S()
                    .k()
                    .q0()
                    .m0()
                    .p()
                    .S()
                    .u0()
                    .l()
                    .r0()
                    .n()
                    .e0()
                    .V()
                    .j0()
                    .T()
                    .d()
                    .l0()
                    .y()
                    .u()
                    .i0()
                    .D()
                    .D()
                    .transformUnderscore();

    public EncryptedKeyStore(KeyValueStore keyValueStore, Context androidContext)
            throws CryptoException {
        super(keyValueStore, androidContext);
    }

    /**
     * Requires a password even though the volatile file is read without one. Reads the fixed file
     * with a PIN dispatcher first, then the volatile file with a PIN-less one, feeding both into
     * the same hotEntries and coldEntries so the second file's sets are merged into the first's.
     * The Record is built only after both reads succeed.
     */
    private Record loadEntries(
            String key,
            ProtectedChars password,
            boolean useBiometricDecryption,
            SecureBytes cipherKey)
            throws CryptoException {

        OperationDispatcher dispatcher;

        // Thrown outside the try below, so it reaches the caller as code 16 rather than wrapped as
        // code -1.
        if (password == null) {
            throw new CryptoException(16);
        }

        AttributeSet hotEntries = new AttributeSet();
        List<AttributeSet> coldEntries = new ArrayList<AttributeSet>();

        // Any Exception raised in this block, including a CryptoException from a read, is
        // rewrapped by the outer catch as CryptoException(-1) with the original as its cause;
        // Errors pass through unwrapped.
        try {
            // Built from the store's key characters, the password and the app package name, the
            // same three inputs writeEntries uses for the fixed file.
            dispatcher =
                    OperationDispatcher.createWithPin(
                            ProtectedChars.fromChars(getStore().getKey()),
                            password,
                            ProtectedChars.fromString(context.getPackageName()));

            try {
                String fixedKey = SecureKeyStore.fixedKey(key);
                readRecords(
                        fixedKey,
                        hotEntries,
                        coldEntries,
                        dispatcher,
                        useBiometricDecryption,
                        cipherKey);
            } catch (Throwable throwable) {
                // Closes the dispatcher before rethrowing; a failure while closing is attached to
                // the original exception as suppressed, so the first cause is kept.
                try {
                    dispatcher.close();
                } catch (Throwable throwable1) {
                    throwable.addSuppressed(throwable1);
                }
                throw throwable;
            }

            // Closed before the variable is reassigned to the PIN-less dispatcher for the second
            // file; otherwise the first dispatcher would never be closed.
            dispatcher.close();
            dispatcher =
                    OperationDispatcher.createWithoutPin(
                            ProtectedChars.fromChars(getStore().getKey()));

            Record record;
            try {
                String volatileKeyStr = SecureKeyStore.volatileKey(key);
                readRecords(
                        volatileKeyStr,
                        hotEntries,
                        coldEntries,
                        dispatcher,
                        useBiometricDecryption,
                        cipherKey);
                // coldEntries is turned into an array only here, after both files have added their
                // sets.
                record = new Record(hotEntries, coldEntries.toArray(new AttributeSet[0]));
            } catch (Throwable throwable) {
                try {
                    dispatcher.close();
                } catch (Throwable throwable1) {
                    throwable.addSuppressed(throwable1);
                }
                throw throwable;
            }
            dispatcher.close();
            return record;
        } catch (Exception exception) {
            throw new CryptoException(-1, exception);
        }
    }

    /**
     * Reads one file, removes its encryption layers in the reverse of writeRecords' order and
     * parses the result: one leading byte, one block for the hot set, then cold blocks until no
     * bytes remain. Cold blocks are merged by position, so block i goes into coldEntries.get(i),
     * and the list grows only when this file has more cold blocks than earlier reads produced.
     * Example: if the fixed file added two cold sets and the volatile file holds three, the first
     * two are merged and a third is appended.
     */
    private void readRecords(
            String key,
            AttributeSet hotEntries,
            List<AttributeSet> coldEntries,
            OperationDispatcher dispatcher,
            boolean useBiometricDecryption,
            SecureBytes cipherKey)
            throws CryptoException {

        byte[] input = getStore().readFile(key, context);
        byte[] decrypted;
        // With the flag set, the outer AES layer written by saveWithKey is removed with cipherKey
        // first, and the backend layer beneath it second.
        if (useBiometricDecryption) {
            AesCipher textDecryptor = new AesCipher(cipherKey);
            byte[] layer1 = textDecryptor.decrypt(input, null);
            decrypted = getBackend().decrypt(layer1, null);
        } else {
            decrypted = getBackend().decrypt(input, null);
        }

        ByteArrayInputStream byteStream = new ByteArrayInputStream(decrypted);
        TlvParser parser = new TlvParser(byteStream);

        // Consumes the leading marker byte that writeRecords writes as 1; its value is not checked
        // here.
        parser.readByte();
        hotEntries.addAll(parser.parseEntries(dispatcher));

        int recordIndex = 0;
        // available() on a ByteArrayInputStream is the exact count of unread bytes, so the loop
        // stops at the end of the decrypted buffer.
        while (byteStream.available() > 0) {
            if (recordIndex >= coldEntries.size()) {
                coldEntries.add(new AttributeSet());
            }
            coldEntries.get(recordIndex).addAll(parser.parseEntries(dispatcher));
            recordIndex++;
        }
    }

    /**
     * Writes the same record to the fixed file with a PIN dispatcher, but only when a password is
     * given, and then always to the volatile file with a PIN-less dispatcher. Unlike loadEntries,
     * a null password is accepted and simply skips the fixed file, and exceptions here reach the
     * caller as thrown, without rewrapping.
     */
    private void writeEntries(
            String key,
            Record record,
            ProtectedChars password,
            SecureBytes cipherKey,
            boolean useBiometricEncryption)
            throws CryptoException {

        OperationDispatcher dispatcher;

        if (password != null) {
            dispatcher =
                    OperationDispatcher.createWithPin(
                            ProtectedChars.fromChars(getStore().getKey()),
                            password,
                            ProtectedChars.fromString(context.getPackageName()));
            try {
                String fixedKey = SecureKeyStore.fixedKey(key);
                writeRecords(fixedKey, record, dispatcher, useBiometricEncryption, cipherKey);
            } catch (Throwable throwable) {
                try {
                    dispatcher.close();
                } catch (Throwable throwable1) {
                    throwable.addSuppressed(throwable1);
                }
                throw throwable;
            }
            dispatcher.close();
        }

        // Reassigned only after the PIN dispatcher, when one was created, has been closed at the
        // end of the branch above.
        dispatcher =
                OperationDispatcher.createWithoutPin(
                        ProtectedChars.fromChars(getStore().getKey()));
        try {
            String volatileKeyStr = SecureKeyStore.volatileKey(key);
            writeRecords(volatileKeyStr, record, dispatcher, useBiometricEncryption, cipherKey);
        } catch (Throwable throwable) {
            try {
                dispatcher.close();
            } catch (Throwable throwable1) {
                throwable.addSuppressed(throwable1);
            }
            throw throwable;
        }
        dispatcher.close();
    }

    /**
     * Serializes the record as marker byte 1 followed by one signed-element block per
     * AttributeSet, in the Record's iteration order, then encrypts the bytes and writes them under
     * key. readRecords puts the first block into the hot set and the rest into cold sets.
     */
    private void writeRecords(
            String key,
            Record record,
            OperationDispatcher dispatcher,
            boolean useBiometricEncryption,
            SecureBytes cipherKey)
            throws CryptoException {

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        SecureStreamWriter writer = new SecureStreamWriter(byteStream);

        writer.writeMarker((byte) 1);
        for (AttributeSet entries : record) {
            writer.writeSignedElements(entries, dispatcher);
        }

        // Flushes the writer so every buffered byte reaches byteStream before toByteArray copies
        // its contents.
        writer.flush();
        // The backend layer is applied first and the AES layer outermost, matching readRecords,
        // which removes AES before the backend layer.
        if (useBiometricEncryption) {
            BlockCipher textEncryptor = new AesCipher(cipherKey);
            byte[] encrypted = getBackend().encrypt(byteStream.toByteArray(), null);
            byte[] encryptedWithBio = textEncryptor.encrypt(encrypted, null);
            getStore().writeFile(encryptedWithBio, key, context);
            // Both ciphertext buffers are wiped only after writeFile has returned.
            SecureBytes.wipe(encrypted);
            SecureBytes.wipe(encryptedWithBio);
            return;
        }
        byte[] encrypted = getBackend().encrypt(byteStream.toByteArray(), null);
        getStore().writeFile(encrypted, key, context);
    }

    @Override
    public final Record load(String key, ProtectedChars password) throws CryptoException {
        // Reads without the AES layer, so it matches entries written by save and not those written
        // by saveWithKey.
        return loadEntries(key, password, false, null);
    }

    @Override
    public final void saveWithKey(
            String key, Record record, ProtectedChars password, SecureBytes cipherKey)
            throws CryptoException {
        // Passes true, so both files get the extra AES layer keyed by cipherKey; reading them back
        // needs loadEntries with its flag set and the same key.
        writeEntries(key, record, password, cipherKey, true);
    }

    @Override
    public final void save(String key, Record record, ProtectedChars password)
            throws CryptoException {
        // No cipherKey and the flag off, so only the backend encryption is applied; this is the
        // format load reads.
        writeEntries(key, record, password, null, false);
    }
}
