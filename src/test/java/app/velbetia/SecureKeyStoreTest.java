/*
 * Exercises SecureKeyStore's contains, backup, restore and delete over a FileKeyStorage in the
 * Robolectric app's files directory, and the failure path of FileKeyStorage.renameFile. Entries
 * are written directly through FileKeyStorage under the names that SecureKeyStore.fixedKey and
 * volatileKey give, so the test reads and writes the same files the store manages.
 */
package app.velbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureKeyStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void backupKeepsTheCurrentEntriesAndRestoreBringsThemBack() throws Exception {
        FileKeyStorage files = new FileKeyStorage("device".toCharArray());
        SecureKeyStore store = new SecureKeyStore(files, context);
        // Both a fixed and a volatile entry exist before backup is called.
        files.writeFile(new byte[] {1}, SecureKeyStore.fixedKey("t"), context);
        files.writeFile(new byte[] {2}, SecureKeyStore.volatileKey("t"), context);

        assertTrue(store.contains("t"));
        assertFalse(store.hasBackups("t"));
        assertTrue(store.backup("t"));
        assertTrue(store.hasBackups("t"));
        // A backup copies the entry and leaves the current fixed one in place.
        assertArrayEquals(new byte[] {1}, files.readFile(SecureKeyStore.fixedKey("t"), context));

        // The fixed entry is overwritten with 9. restore must bring back the backed-up 1.
        files.writeFile(new byte[] {9}, SecureKeyStore.fixedKey("t"), context);
        assertTrue(store.restore("t"));
        assertArrayEquals(new byte[] {1}, files.readFile(SecureKeyStore.fixedKey("t"), context));

        // delete clears the current entries and also the backups, so hasBackups turns false too.
        store.delete("t");
        assertFalse(store.contains("t"));
        assertFalse(store.hasBackups("t"));
    }

    @Test
    public void backupOfAMissingTokenFails() throws Exception {
        SecureKeyStore store = new SecureKeyStore(new FileKeyStorage("device".toCharArray()), context);
        // Nothing exists under "none", so both calls report false instead of throwing.
        assertFalse(store.backup("none"));
        assertFalse(store.restore("none"));
    }

    @Test
    public void aRenameOntoANameThatCannotBeReplacedFails() throws Exception {
        FileKeyStorage files = new FileKeyStorage("device".toCharArray());
        files.writeFile(new byte[] {1}, "from", context);
        // A directory named "to" that holds a subdirectory sits where the rename should land. The
        // rename must fail and leave "from" unchanged.
        assertTrue(new File(context.getFilesDir(), "to/inside").mkdirs());

        assertFalse(files.renameFile("from", "to", context));
        assertArrayEquals(new byte[] {1}, files.readFile("from", context));
    }
}
