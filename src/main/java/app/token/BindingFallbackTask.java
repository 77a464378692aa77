package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.DetectionType;
import app.velbetia.ThrowingFunction;

import java.util.Set;

final class BindingFallbackTask implements ThrowingFunction<Set<DetectionType>, ProtectedChars> {
    private TokenManager manager;
    private ProtectedChars first;
    private ProtectedChars second;

    BindingFallbackTask(TokenManager manager, ProtectedChars first, ProtectedChars second) {
        this.manager = manager;
        this.first = first;
        this.second = second;
    }

    @Override
    public final ProtectedChars apply(Set<DetectionType> detections) throws CryptoException {
        TokenManager.replaceDetections(detections);
        return this.manager.secondaryHandle.generateChallengeResponse(this.first, this.second);
    }
}
