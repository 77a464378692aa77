/*
 * Keeps byte blobs as private files in the app's internal storage through the Context file API,
 * and keeps a character key that it hands out as a char array. Reads and writes move whole files
 * at once. fileExists is built on readFile, and renameFile on fileExists, so a file that exists
 * but cannot be read counts as absent. Storage failures become CryptoException with code -1,
 * except in fileExists and renameFile, which report them as false.
 */
package app.velbetia;

import android.content.Context;

import app.api.KeyValueStore;
import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;

public final class FileKeyStorage implements KeyValueStore {
    /**
     * Built once in the constructor from the given chars; getKey returns a char array made from it
     * on each call.
     */
    private ProtectedChars key;

    public FileKeyStorage(char[] chars) throws CryptoException {
        this.key = ProtectedChars.fromChars(chars);
    }

    @Override
    public final byte[] readFile(String name, Context context) throws CryptoException {
        BufferedInputStream input = null;
        try {
            try {
                input = new BufferedInputStream(context.openFileInput(name));
                // The buffer is sized from available() and filled by one read call, so an empty
                // file gives a zero-length array.
                int available = input.available();
                byte[] data = new byte[available];
                input.read(data, 0, available);
                return data;
            } catch (Exception ex) {
                // Any exception, including the one for a missing file name, becomes
                // CryptoException(-1) with the cause attached; fileExists depends on this throw.
                throw new CryptoException(-1, ex);
            }
        } finally {
            // input stays null when openFileInput fails, so only a stream that was opened gets
            // closed. A close error is swallowed so it cannot replace the returned data or the
            // CryptoException already thrown.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public final boolean deleteFile(String name, Context context) throws CryptoException {
        try {
            // Context.deleteFile reports a missing file by returning false rather than by
            // throwing.
            return context.deleteFile(name);
        } catch (Exception ex) {
            throw new CryptoException(-1, ex);
        }
    }

    @Override
    public final boolean fileExists(String name, Context context) {
        try {
            // Existence is tested by reading the whole file, so the cost grows with the file's
            // size.
            readFile(name, context);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public final char[] getKey() throws CryptoException {
        return key.toCharArray();
    }

    @Override
    public final void writeFile(byte[] data, String name, Context context) throws CryptoException {
        BufferedOutputStream output = null;
        try {
            try {
                // MODE_PRIVATE replaces any existing file of that name.
                output = new BufferedOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
                // Flush and close run inside the try so that an error while writing buffered bytes
                // surfaces as CryptoException; the close in finally then covers a stream left open
                // by an earlier failure.
                output.write(data, 0, data.length);
                output.flush();
                output.close();
            } catch (Exception ex) {
                throw new CryptoException(-1, ex);
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public final boolean renameFile(String oldName, String newName, Context context) {
        // When the source cannot be read, nothing is touched and the method returns false.
        if (!fileExists(oldName, context)) {
            return false;
        }
        try {
            // The target is built in the source's parent directory, so the rename stays in the
            // app's file directory.
            File file = context.getFileStreamPath(oldName);
            File target = new File(file.getParent(), newName);
            // An existing file under the new name is deleted first so that renameTo can take its
            // place.
            if (target.exists()) {
                context.deleteFile(newName);
            }
            return file.renameTo(target);
        } catch (Exception ignored) {
            return false;
        }
    }
}
