/*
 * Generates a device code for one key name on the primary handle, storing the detection set first
 * and saving the manager's state after; DeviceCodeFallbackTask is the secondary-handle counterpart
 * that saves nothing.
 */
package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.DetectionType;
import app.velbetia.ThrowingFunction;

import java.util.Set;

final class DeviceCodeTask implements ThrowingFunction<Set<DetectionType>, ProtectedChars> {
    private ProtectedChars keyName;
    private TokenManager manager;

    DeviceCodeTask(TokenManager manager, ProtectedChars keyName) {
        this.manager = manager;
        this.keyName = keyName;
    }

    @Override
    public final ProtectedChars apply(Set<DetectionType> detections) throws CryptoException {
        TokenManager.replaceDetections(detections);
        TokenManager manager = this.manager;
        ProtectedChars keyName = this.keyName;
        ProtectedChars result = manager.primaryHandle.generate(keyName);
        // Skipped when generate throws, since the exception leaves apply first.
        TokenManager.persist(manager);
        return result;
    }
}
