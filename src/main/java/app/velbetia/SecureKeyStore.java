/*
 * Keeps each alias as two entries in a KeyValueStore, a fixed one and a volatile one, under names
 * derived from the alias, and copies them to and from backup entries. deriveKey hashes the alias
 * plus a suffix into a short alphanumeric name, and backup names are derived again from those
 * derived names. backup and restore handle the fixed entry first, then the volatile one. Every
 * call uses the store and context given to the constructor.
 */
package app.velbetia;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;
import app.api.KeyValueStore;
import app.crypto.BlockCipher;

public class SecureKeyStore {
    /**
     * Base64 text that deriveKey decodes into the PBKDF2 salt.
     */
    private static final ProtectedChars SALT =
        Codec.create().i().W().v0().y().R().u().J().U().r().u0().U().m0().z0().m0().m().g0()
                .d0().y0().r0().r0().o0().z().D().D().b0();
    private static String FIXED_SUFFIX = "_fixed";
    private static String VOLATILE_SUFFIX = "_volatile";
    private static String BACKUP_SUFFIX = "_backup";

    private KeyValueStore store = null;
    private BlockCipher backend = null;
    protected Context context;

    public SecureKeyStore(KeyValueStore store, Context context) throws CryptoException {
        // A null store is rejected with error 19, so later methods use store without checking it.
        if(store == null)
            throw new CryptoException(19);
        this.context = context;
        this.store = store;
        this.backend = IdentityTransform.getInstance();
    }

    private static boolean isAlphanumeric(char c){
        if(c >= 'a' && c <= 'z'){
            return true;
        }
        if(c >= 'A' && c <= 'Z'){
            return true;
        }
        return (c >= '0' && c <= '9');
    }

    public static String fixedKey(String baseKey) throws CryptoException{
        return deriveKey(baseKey + FIXED_SUFFIX);
    }

    public static String volatileKey(String baseKey) throws CryptoException{
        return deriveKey(baseKey + VOLATILE_SUFFIX);
    }

    private static String backupKey(String baseKey) throws CryptoException{
        return deriveKey(baseKey + BACKUP_SUFFIX);
    }

    /**
     * Runs PBKDF2WithHmacSHA1 over the name (1000 rounds, salt from SALT) and uses the result as
     * the HMAC-SHA256 key over the name's own bytes. It keeps the first 8 MAC bytes that are ASCII
     * letters or digits. Negative bytes cast to chars at 0xFF80 or above, so they are skipped. Any
     * failure here is rethrown as CryptoException -1.
     */
    private static String deriveKey(String baseKey) throws CryptoException {
        PBEKeySpec spec;
        SecretKey secret;
        byte[] derivationBytes;
        String salt = new String(SALT.toCharArray());
        byte[] saltBytes = Base64.decode(salt, Base64.DEFAULT);
        try{
            spec = new PBEKeySpec(baseKey.toCharArray(), saltBytes, 1000, 16);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            secret = skf.generateSecret(spec);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secret);
            byte[] bytes = ProtectedChars.fromString(baseKey).getBytes().decryptWith(IdentityTransform.getInstance(), null);
            derivationBytes = mac.doFinal(bytes);
        } catch(Exception runtimeException){
            throw new CryptoException(-1, runtimeException);
        }

        StringBuilder stringBuilder = new StringBuilder(9);

        for(byte b : derivationBytes){
            char ch = (char)b;
            if(!isAlphanumeric(ch)){
                continue;
            }
            stringBuilder.append(ch);
            if(stringBuilder.length() >= 8){
                break;
            }
        }

        // The URL-safe Base64 form supplies characters only when no MAC byte qualifies. If some
        // bytes qualify but fewer than 8, the name is shorter than 8 characters.
        if(stringBuilder.length() == 0){
            String s = Base64.encodeToString(derivationBytes, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            for(char ch : s.toCharArray()){
                if(!isAlphanumeric(ch)){
                    continue;
                }
                stringBuilder.append(ch);
                if(stringBuilder.length() >= 8){
                    break;
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Only the fixed entry is checked; containsAll also requires the volatile one.
     */
    public final boolean contains(String alias) throws CryptoException {
        String key = fixedKey(alias);
        return store.fileExists(key, context);
    }

    public final boolean containsAll(String alias) throws CryptoException {
        String fixedKey = fixedKey(alias);

        return store.fileExists(fixedKey, context) && store.fileExists(volatileKey(alias), context);
    }

    /**
     * Copies the fixed entry and then the volatile entry to their backup names. If a copy fails or
     * its source is missing, any existing backups are copied back over the current entries and
     * false is returned. Exceptions from those copy-backs are not caught.
     */
    public final boolean backup(String alias) throws CryptoException {
        boolean validBackup = false;
        String fixedKey = fixedKey(alias);
        try{
            validBackup = copy(fixedKey, backupKey(fixedKey), context);
        } catch(Exception ignored){
        }

        if(!validBackup){
            copy(backupKey(fixedKey), fixedKey, context);
            return false;
        }

        validBackup = false;
        String volatileKey = volatileKey(alias);
        try{
            validBackup = copy(volatileKey, backupKey(volatileKey), context);
        } catch(Exception ignored){
        }

        if(!validBackup){
            copy(backupKey(fixedKey), fixedKey, context);
            copy(backupKey(volatileKey), volatileKey, context);
            return false;
        }

        return true;
    }

    /**
     * Copies both backups over the current entries, fixed first. If the volatile backup is
     * missing, the fixed entry has already been overwritten and the method still returns false.
     * Any exception also gives false.
     */
    public final boolean restore(String alias) {
        boolean validBackup = false;
        try {
            String fixedKey = fixedKey(alias);
            String volatileKey = volatileKey(alias);

            if(!copy(backupKey(fixedKey), fixedKey, context))
                return validBackup;

            if(!copy(backupKey(volatileKey), volatileKey, context)) {
                return validBackup;
            }
            validBackup = true;
        } catch(Exception ignored){
        }
        return validBackup;
    }

    /**
     * True only when both backup entries exist; an exception while deriving names or checking the
     * store gives false.
     */
    public final boolean hasBackups(String alias) {
        boolean validBackup = false;
        try {
            String fixedKey = fixedKey(alias);
            String volatileKey = volatileKey(alias);

            if(!store.fileExists(backupKey(fixedKey), context)) {
                return validBackup;
            }
            if(!store.fileExists(backupKey(volatileKey), context)) {
                return validBackup;
            }
            validBackup = true;
        } catch(Exception ignored){
        }
        return validBackup;
    }

    /** Copies one entry to another name; false if the source is missing. */
    private boolean copy(String from, String to, Context context) throws CryptoException {
        if (!store.fileExists(from, context)) {
            return false;
        }
        store.writeFile(store.readFile(from, context), to, context);
        return true;
    }

    /** Deletes the current entries and their backups. */
    public final void delete(String alias) throws CryptoException {
        // Each backup name is derived from the already-derived key, which matches the names that
        // backup writes.
        for (String key : new String[] {fixedKey(alias), volatileKey(alias)}) {
            store.deleteFile(key, context);
            store.deleteFile(backupKey(key), context);
        }
    }

    protected final KeyValueStore getStore() {
        return store;
    }

    protected final BlockCipher getBackend() {
        return backend;
    }
}
