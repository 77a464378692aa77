package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.DetectionType;
import app.velbetia.ThrowingFunction;

import java.util.Set;

final class BindingTask implements ThrowingFunction<Set<DetectionType>, ProtectedChars> {
    private TokenManager manager;
    private ProtectedChars first;
    private ProtectedChars second;

    BindingTask(TokenManager manager, ProtectedChars first, ProtectedChars second) {
        this.manager = manager;
        this.first = first;
        this.second = second;
    }

    @Override
    public final ProtectedChars apply(Set<DetectionType> detections) throws CryptoException {
        TokenManager.replaceDetections(detections);
        TokenManager manager = this.manager;
        ProtectedChars first = this.first;
        ProtectedChars second = this.second;
        ProtectedChars result = manager.primaryHandle.generateChallengeResponse(first, second);
        TokenManager.persist(manager);
        return result;
    }
}
