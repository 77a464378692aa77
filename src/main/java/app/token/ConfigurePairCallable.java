package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.ThrowingFunction;

import java.util.Set;

final class ConfigurePairCallable implements ThrowingFunction {
    private TokenManager manager;
    private ProtectedChars first;
    private ProtectedChars second;

    ConfigurePairCallable(TokenManager manager, ProtectedChars first, ProtectedChars second) {
        this.manager = manager;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object apply(Object touchPoints) throws CryptoException {
        TokenManager.notifyDetections((Set) touchPoints);
        TokenManager manager = this.manager;
        ProtectedChars first = this.first;
        ProtectedChars second = this.second;
        ProtectedChars result = manager.primaryHandle.encryptWithBinding(first, second);
        TokenManager.releaseSession(manager);
        return result;
    }
}
