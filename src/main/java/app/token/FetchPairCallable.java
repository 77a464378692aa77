package app.token;

import app.telbedex.ProtectedChars;

import app.crypto.CryptoException;

import app.velbetia.ThrowingFunction;

import java.util.Set;

final class FetchPairCallable implements ThrowingFunction {
    private TokenManager manager;
    private ProtectedChars first;
    private ProtectedChars second;

    FetchPairCallable(TokenManager manager, ProtectedChars first, ProtectedChars second) {
        this.manager = manager;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object apply(Object touchPoints) throws CryptoException {
        TokenManager.notifyDetections((Set) touchPoints);
        return this.manager.secondaryHandle.encryptWithBinding(this.first, this.second);
    }
}
