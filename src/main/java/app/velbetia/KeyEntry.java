/*
 * Plain holder with one setter and one getter per field and no checks. Each getter returns null
 * until its setter has been called, so whoever fills it must set every field that PskcDecryptor
 * reads.
 */
package app.velbetia;

import app.telbedex.ProtectedChars;

/**
 * What PskcDecryptor needs: the server's parsed reply, the passphrase (secret), the key lengths,
 * the ServerID and the hello message that the reply's MAC covers.
 */
public final class KeyEntry {
    private VelbeTiaServerFinishedParser reply;
    private ProtectedChars secret;
    private KeyLengths lengths;
    private ProtectedChars serverId;
    private ProtectedChars helloMessage;

    public final VelbeTiaServerFinishedParser getReply() {
        return reply;
    }

    public final void setSecret(ProtectedChars secret) {
        this.secret = secret;
    }

    public final void setReply(VelbeTiaServerFinishedParser reply) {
        this.reply = reply;
    }

    public final void setLengths(KeyLengths lengths) {
        this.lengths = lengths;
    }

    public final ProtectedChars getSecret() {
        return secret;
    }

    public final void setServerId(ProtectedChars serverId) {
        this.serverId = serverId;
    }

    public final KeyLengths getLengths() {
        return lengths;
    }

    public final void setHelloMessage(ProtectedChars helloMessage) {
        this.helloMessage = helloMessage;
    }

    public final ProtectedChars getServerId() {
        return serverId;
    }

    public final ProtectedChars getHelloMessage() {
        return helloMessage;
    }
}
