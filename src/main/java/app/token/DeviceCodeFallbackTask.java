package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.DetectionType;
import app.velbetia.ThrowingFunction;

import java.util.Set;

/**
 * The device-code task that the execution policy runs when a check is flagged: it works on the
 * secondary handle, whose keys were replaced at load, and saves nothing.
 */
final class DeviceCodeFallbackTask implements ThrowingFunction<Set<DetectionType>, ProtectedChars> {
    private TokenManager manager;
    private ProtectedChars keyName;

    DeviceCodeFallbackTask(TokenManager manager, ProtectedChars keyName) {
        this.manager = manager;
        this.keyName = keyName;
    }

    @Override
    public final ProtectedChars apply(Set<DetectionType> detections) throws CryptoException {
        TokenManager.replaceDetections(detections);
        return this.manager.secondaryHandle.generate(this.keyName);
    }
}
