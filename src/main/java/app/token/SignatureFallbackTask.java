package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.DetectionType;
import app.velbetia.ThrowingFunction;

import java.util.Set;

final class SignatureFallbackTask implements ThrowingFunction<Set<DetectionType>, ProtectedChars> {
    private TokenManager manager;
    private ProtectedChars[] values;
    private ProtectedChars extra;

    SignatureFallbackTask(TokenManager manager, ProtectedChars[] values, ProtectedChars extra) {
        this.manager = manager;
        this.values = values;
        this.extra = extra;
    }

    @Override
    public final ProtectedChars apply(Set<DetectionType> detections) throws CryptoException {
        TokenManager.replaceDetections(detections);
        return this.manager.secondaryHandle.generateWithData(this.values, this.extra);
    }
}
