package app.velbetia;

import app.telbedex.ProtectedChars;

/**
 * Handler of the protection type withLocalPasswordWithDeviceFingerPrint. Its key material (the local
 * password that goes with the device key) is not in the tree and no record the project makes
 * uses this type, so it refuses as LocalPasswordKeySource does.
 */
final class DecryptingKeySource extends LocalPasswordKeySource {
    public DecryptingKeySource(ProtectedChars deviceBoundKey) {
    }
}
