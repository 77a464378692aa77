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
    public final void generateRandomKeys() {
        final SecureRandom random = new SecureRandom();
        for (final AttributeSet attributeSet : profileStore.getSlots()) {
            final Object type = attributeSet.lookupValue(KeyTemplates.Elements.elementTokenB);
            if (type.equals(KeyTemplates.KeyTypes.typeIndex0)) {
                final SecureBytes keyData = attributeSet.lookupValue(KeyTemplates.Elements.elementTokenD);
                if (keyData != null) {
                    try {
                        final byte[] freshKey = new byte[keyData.length()];
                        random.nextBytes(freshKey);
                        keyData.setEncryptedWith(freshKey, IdentityTransform.getInstance());
                        SecureBytes.wipe(freshKey);
                    } catch (CryptoException ignore) {
                    }
                }
            }
        }
    }
}
