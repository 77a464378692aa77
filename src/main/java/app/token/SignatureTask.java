package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.DetectionType;
import app.velbetia.ThrowingFunction;

import java.util.Set;

final class SignatureTask implements ThrowingFunction<Set<DetectionType>, ProtectedChars> {
    private TokenManager manager;
    private ProtectedChars[] values;
    private ProtectedChars extra;

    SignatureTask(TokenManager manager, ProtectedChars[] values, ProtectedChars extra) {
        this.manager = manager;
        this.values = values;
        this.extra = extra;
    }

    @Override
    public final ProtectedChars apply(Set<DetectionType> detections) throws CryptoException {
        TokenManager.replaceDetections(detections);
        TokenManager manager = this.manager;
        ProtectedChars[] values = this.values;
        ProtectedChars extra = this.extra;
        ProtectedChars result = manager.primaryHandle.generateWithData(values, extra);
        TokenManager.persist(manager);
        return result;
    }
}
