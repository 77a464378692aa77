package app.velbetia;

import app.crypto.CryptoException;
import app.telbedex.ProtectedChars;
import app.telbedex.SecureBytes;

/** Derives the bytes of a new PIN from the user's PIN. */
public interface KeyDeriver {
    SecureBytes derive(ProtectedChars pin) throws CryptoException;
}
