/*
 * Replaces stored key bytes with fresh random bytes. For every slot in the record whose
 * elementTokenB value equals typeIndex0, the elementTokenD bytes are overwritten with new random
 * bytes of the same length. The temporary buffer is wiped afterwards.
 */
package app.velbetia;

import java.security.SecureRandom;

import app.telbedex.AttributeSet;
import app.telbedex.Record;
import app.telbedex.SecureBytes;
import app.cipher.RandomKeySource;
import app.crypto.CryptoException;

public final class ProfileRandomizer implements RandomKeySource {
    private Record profileStore;

    public ProfileRandomizer(final Record store) {
        this.profileStore = store;
    }

    @Override
    public final void generateRandomKeys() throws CryptoException {
        // One generator serves every slot.
        final SecureRandom random = new SecureRandom();
        for (final AttributeSet attributeSet : profileStore.getSlots()) {
            final Object type = attributeSet.lookupValue(KeyTemplates.Elements.elementTokenB);
            if (type.equals(KeyTemplates.KeyTypes.typeIndex0)) {
                final SecureBytes keyData = attributeSet.lookupValue(KeyTemplates.Elements.elementTokenD);
                // Slots of this type with no elementTokenD value are skipped.
                if (keyData != null) {
                    // The fresh key keeps the old length, e.g. a 16-byte entry gets 16 new bytes.
                    final byte[] freshKey = new byte[keyData.length()];
                    try {
                        random.nextBytes(freshKey);
                        // IdentityTransform's encrypt returns a copy of its input, so the random
                        // bytes are handed over as they are.
                        keyData.setEncryptedWith(freshKey, IdentityTransform.getInstance());
                    } finally {
                        // Runs in finally, so the plain key bytes are cleared even if storing them
                        // throws.
                        SecureBytes.wipe(freshKey);
                    }
                }
            }
        }
    }
}
