package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.DetectionType;
import app.velbetia.ThrowingFunction;

import java.util.Set;

final class DeviceCodeTask implements ThrowingFunction<Set<DetectionType>, ProtectedChars> {
    private ProtectedChars value;
    private TokenManager manager;

    DeviceCodeTask(TokenManager manager, ProtectedChars value) {
        this.manager = manager;
        this.value = value;
    }

    @Override
    public final ProtectedChars apply(Set<DetectionType> detections) throws CryptoException {
        TokenManager.replaceDetections(detections);
        TokenManager manager = this.manager;
        ProtectedChars value = this.value;
        ProtectedChars result = manager.primaryHandle.generate(value);
        TokenManager.persist(manager);
        return result;
    }
}
