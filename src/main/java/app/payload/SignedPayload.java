/*
 * Reads a recovery push into its two values, taken from the decoded JSON body after the first dot.
 */
package app.payload;

import org.json.JSONException;
import org.json.JSONObject;

/** A verified recovery push: its two values, modulus and exponent. */
public final class SignedPayload {
    private final String modulus;
    private final String exponent;

    /**
     * Either field is null when its member is absent or JSON null.
     */
    public SignedPayload(String signedText) throws JSONException {
        JSONObject body = PayloadBody.read(signedText);
        this.modulus = PayloadBody.string(body, "modulus");
        this.exponent = PayloadBody.string(body, "exponent");
    }

    public final String getModulus() {
        return this.modulus;
    }

    public final String getExponent() {
        return this.exponent;
    }
}
