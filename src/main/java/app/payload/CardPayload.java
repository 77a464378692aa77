/*
 * Reads a recovery-start push into five fields, all set once in the constructor through
 * PayloadBody and never changed afterwards. Only the text after the first dot is decoded.
 */
package app.payload;

import org.json.JSONException;
import org.json.JSONObject;

/** A verified recovery-start push: application name, token serial, type, version and challenge inputs. */
public final class CardPayload {
    private final String applicationName;
    private final String tokenSN;
    private final String type;
    private final String version;
    private final String[] challengeInputs;

    /**
     * A body that is not JSON throws JSONException. A member that is absent or JSON null leaves
     * its field null, and a number such as "version": 2 is kept as "2".
     */
    public CardPayload(String signedText) throws JSONException {
        JSONObject body = PayloadBody.read(signedText);
        this.applicationName = PayloadBody.string(body, "applicationName");
        this.tokenSN = PayloadBody.string(body, "tokenSN");
        this.type = PayloadBody.string(body, "type");
        this.version = PayloadBody.string(body, "version");
        this.challengeInputs = PayloadBody.strings(body, "challengeInputs");
    }

    public final String getApplicationName() {
        return this.applicationName;
    }

    public final String getTokenSN() {
        return this.tokenSN;
    }

    public final String getType() {
        return this.type;
    }

    public final String getVersion() {
        return this.version;
    }

    /**
     * The held array itself, or null when the body has no challengeInputs array.
     */
    public final String[] getChallengeInputs() {
        return this.challengeInputs;
    }
}
