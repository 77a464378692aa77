/*
 * Reads a payment push into four fields, set once in the constructor through PayloadBody from the
 * base64url JSON after the first dot.
 */
package app.payload;

import org.json.JSONException;
import org.json.JSONObject;

/** A verified payment push: the payment's content, its MAC (MDS) inputs, token serial and transaction id. */
public final class PaymentPayload {
    private final String content;
    private final String[] macValues;
    private final String tokenSN;
    private final String transactionId;

    /**
     * Throws JSONException when the decoded body is not a JSON object.
     */
    public PaymentPayload(String signedText) throws JSONException {
        JSONObject body = PayloadBody.read(signedText);
        this.content = PayloadBody.string(body, "content");
        // Null when macValues is absent or not a JSON array; otherwise each element comes out as a
        // string.
        this.macValues = PayloadBody.strings(body, "macValues");
        this.tokenSN = PayloadBody.string(body, "tokenSN");
        this.transactionId = PayloadBody.string(body, "transactionId");
    }

    public final String getContent() {
        return this.content;
    }

    public final String[] getMacValues() {
        return this.macValues;
    }

    public final String getTokenSN() {
        return this.tokenSN;
    }

    public final String getTransactionId() {
        return this.transactionId;
    }
}
