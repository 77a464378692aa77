/*
 * Turns each TokenRpc method into one JSON exchange over the HttpStreamProvider given at
 * construction. Every public method passes its parameters to call as name-value pairs. call writes
 * them as one JSON object, reads the whole reply, and throws when the reply has an errorCode
 * member. The method then picks its result members out of the reply with the null-aware integer,
 * string and number helpers. call adds no member naming the operation, so the request object alone
 * decides which server call is made.
 */
package app.velbetia;

import android.content.Context;

import app.crypto.CryptoException;
import app.rpc.AssignedTokenList;
import app.rpc.EnrollmentResult;
import app.rpc.LoginOtpResult;
import app.rpc.MigrationResult;
import app.rpc.PinChangeResult;
import app.rpc.ReactivationResult;
import app.rpc.RecoveryResult;
import model.AccessTokenData;
import model.ValidatedFlag;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sends one call to the token server over the given request: a JSON object whose members are the
 * call's parameters, by name. The server answers with a JSON object, holding the result's members
 * by name, or an "errorCode" member (a number, or null) when the call failed.
 */
public final class TokenRpcClient implements TokenRpc {
    private final Context context;
    /**
     * Supplies both the stream the request body is written to and the stream the reply is read
     * from; call opens the output before the input.
     */
    private final HttpStreamProvider request;

    /**
     * The context is passed only to the JsonWriter built for each call, and the same request
     * object serves every call.
     */
    public TokenRpcClient(Context context, HttpStreamProvider request) {
        this.context = context;
        this.request = request;
    }

    // Names and values alternate in the arguments.
    private JSONObject call(Object... members) throws CryptoException {
        // An odd number of members, or a name that is not a String, fails inside this try and
        // comes out as a CryptoException with code -1.
        try {
            JsonWriter writer = new JsonWriter(context, request.openOutputStream());
            writer.beginObject();
            for (int i = 0; i < members.length; i += 2) {
                writer.writeName((String) members[i]);
                writer.writeValue(members[i + 1]);
            }
            // Closing the writer finishes the body, so the whole object has been written before
            // any reply is read.
            writer.endObject();
            writer.close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = request.openInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads until end of stream, so the reply is taken whole before it is decoded as
                // UTF-8. A reply that is not a JSON object makes the JSONObject constructor throw.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject reply = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            // The presence of errorCode alone marks a failure, whatever other members the reply
            // holds: {"errorCode":7} throws with 7 and {"errorCode":null} throws with null.
            if (reply.has("errorCode")) {
                throw new ErrorCodeException(integer(reply, "errorCode"));
            }
            return reply;
        } catch (CryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CryptoException(-1, e);
        }
    }

    /**
     * A missing member and a JSON null both give null. A value that is present but not numeric
     * gives 0 from optInt.
     */
    private static Integer integer(JSONObject reply, String name) {
        return reply.isNull(name) ? null : reply.optInt(name);
    }

    /**
     * A missing member or JSON null gives null rather than the empty string that optString would
     * return.
     */
    private static String string(JSONObject reply, String name) {
        return reply.isNull(name) ? null : reply.optString(name);
    }

    /**
     * Follows the same rule as integer but keeps a long, for the ids and the millisecond timestamp
     * read in checkLoginOtp.
     */
    private static Long number(JSONObject reply, String name) {
        return reply.isNull(name) ? null : reply.optLong(name);
    }

    @Override
    public void rejectPayment(Integer organizationId, String serialNumber, String keyName, String deviceCode, String transactionId, String authMethod) throws CryptoException {
        // The reply is only checked for errorCode; none of its members are read.
        call("organizationId", organizationId, "serialNumber", serialNumber, "keyName", keyName, "deviceCode", deviceCode,
                "transactionId", transactionId, "authMethod", authMethod);
    }

    @Override
    public void confirmPayment(Integer organizationId, String serialNumber, String keyName, String deviceCode, String applicationName, String mds, String transactionId, String authMethod) throws CryptoException {
        call("organizationId", organizationId, "serialNumber", serialNumber, "keyName", keyName, "deviceCode", deviceCode,
                "applicationName", applicationName, "mds", mds, "transactionId", transactionId, "authMethod", authMethod);
    }

    @Override
    public RecoveryResult recover(Integer organizationId, String serialNumber, String applicationName, String challengeResponse) throws CryptoException {
        JSONObject reply = call("organizationId", organizationId, "serialNumber", serialNumber, "applicationName", applicationName,
                "challengeResponse", challengeResponse);
        // Either member may be null if the server omits it.
        return new RecoveryResult(string(reply, "clientId"), string(reply, "activationCode"));
    }

    @Override
    public void registerPushWithSuffix(Integer organizationId, String instanceId, String serialNumber, String cipherToken, String registrationId, String extra, String deviceId, String platform) throws CryptoException {
        call("organizationId", organizationId, "instanceId", instanceId, "serialNumber", serialNumber, "cipherToken", cipherToken,
                "registrationId", registrationId, "extra", extra, "deviceId", deviceId, "platform", platform);
    }

    @Override
    public void startRecovery(Integer organizationId, String serialNumber, String secretHash) throws CryptoException {
        call("organizationId", organizationId, "serialNumber", serialNumber, "secretHash", secretHash);
    }

    @Override
    public PinChangeResult changePin(Integer organizationId, String serialNumber, String keyName, String deviceCode) throws CryptoException {
        JSONObject reply = call("organizationId", organizationId, "serialNumber", serialNumber, "keyName", keyName, "deviceCode", deviceCode);
        return new PinChangeResult(string(reply, "clientId"), string(reply, "activationCode"));
    }

    @Override
    public ReactivationResult reenroll(Integer organizationId, String instanceId, String serialNumber, Integer tokenType, String deviceCode, String keyName, String deviceId, String platform) throws CryptoException {
        JSONObject reply = call("organizationId", organizationId, "instanceId", instanceId, "serialNumber", serialNumber, "tokenType", tokenType,
                "deviceCode", deviceCode, "keyName", keyName, "deviceId", deviceId, "platform", platform);
        // Only the serialNumber member is read; a reply without it yields null.
        return new ReactivationResult(string(reply, "serialNumber"));
    }

    @Override
    public void initRecovery(Integer organizationId, String serialNumber, String secretHash) throws CryptoException {
        call("organizationId", organizationId, "serialNumber", serialNumber, "secretHash", secretHash);
    }

    @Override
    public MigrationResult migrate(Integer organizationId, String serialNumber, String keyName, String deviceCode) throws CryptoException {
        JSONObject reply = call("organizationId", organizationId, "serialNumber", serialNumber, "keyName", keyName, "deviceCode", deviceCode);
        // The code member is read as a string even if the server sends a number, because optString
        // converts it.
        return new MigrationResult(string(reply, "code"));
    }

    @Override
    public AccessTokenData validate(Integer organizationId, String serialNumber, String deviceCode) throws CryptoException {
        JSONObject reply = call("organizationId", organizationId, "serialNumber", serialNumber, "deviceCode", deviceCode);
        // The payload string is passed on as it is; a missing payload gives AccessTokenData a
        // null.
        return new AccessTokenData(string(reply, "payload"));
    }

    @Override
    public void registerPush(Integer organizationId, String instanceId, String serialNumber, String keyName, String deviceCode, String registrationId, String extra, String deviceId, String platform) throws CryptoException {
        call("organizationId", organizationId, "instanceId", instanceId, "serialNumber", serialNumber, "keyName", keyName, "deviceCode", deviceCode,
                "registrationId", registrationId, "extra", extra, "deviceId", deviceId, "platform", platform);
    }

    @Override
    public void validateLoginOtp(Integer organizationId, String deviceCode, String keyName, String serialNumber) throws CryptoException {
        call("organizationId", organizationId, "deviceCode", deviceCode, "keyName", keyName, "serialNumber", serialNumber);
    }

    @Override
    public EnrollmentResult enroll(Integer organizationId, String serialNumber, Integer tokenType, String deviceCode, String keyName, String deviceId, String platform) throws CryptoException {
        JSONObject reply = call("organizationId", organizationId, "serialNumber", serialNumber, "tokenType", tokenType, "deviceCode", deviceCode,
                "keyName", keyName, "deviceId", deviceId, "platform", platform);
        // Both serialNumber and instanceId come from the same reply; a missing one is null, not an
        // error.
        return new EnrollmentResult(string(reply, "serialNumber"), string(reply, "instanceId"));
    }

    @Override
    public AssignedTokenList getAssignedTokens(Integer organizationId, String serialNumber, String keyName, String deviceCode) throws CryptoException {
        JSONObject reply = call("organizationId", organizationId, "serialNumber", serialNumber, "keyName", keyName, "deviceCode", deviceCode);
        List<AssignedTokenList.Token> tokens = new ArrayList<>();
        // A missing or non-array tokens member gives an empty list rather than an error.
        JSONArray entries = reply.optJSONArray("tokens");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // Each entry's ids and token type are read as Long through number, so an absent one
            // stays null instead of becoming 0.
            tokens.add(new AssignedTokenList.Token(string(entry, "serial"), string(entry, "schemaTypeName"), string(entry, "tokenProfileName"),
                    number(entry, "tokenProfileId"), number(entry, "tokenStatusId"), number(entry, "tokenType")));
        }
        return new AssignedTokenList(tokens);
    }

    @Override
    public LoginOtpResult checkLoginOtp(Integer organizationId, String serialNumber, String keyName, String instanceIdHash) throws CryptoException {
        JSONObject reply = call("organizationId", organizationId, "serialNumber", serialNumber, "keyName", keyName, "instanceIdHash", instanceIdHash);
        // Read as milliseconds since the epoch for Date. When the member is absent or null, the
        // result carries no lockout time.
        Long lockedOutUntil = number(reply, "lockedOutUntil");
        return new LoginOtpResult(integer(reply, "currentTryCounter"), integer(reply, "maxTryCounter"), integer(reply, "currentLockoutCounter"),
                integer(reply, "maxLockoutTryCounter"), lockedOutUntil != null ? new Date(lockedOutUntil) : null);
    }

    @Override
    public ValidatedFlag verify(Integer organizationId, Integer tokenType, String deviceCode, String keyName, String serialNumber) throws CryptoException {
        JSONObject reply = call("organizationId", organizationId, "tokenType", tokenType, "deviceCode", deviceCode, "keyName", keyName, "serialNumber", serialNumber);
        // A missing success member reads as false.
        return new ValidatedFlag(reply.optBoolean("success"));
    }
}
