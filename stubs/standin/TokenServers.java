/*
 * Each request body is read as JSON, the path and query pairs are added to it, and the handler
 * runs under the instance lock. A Refusal becomes a 200 reply carrying its errorCode, any other
 * exception gives 400, and a null result gives 404. Token state builds up in call order: enrolment
 * sets the instance id that validation, push registration and the recovery hash checks need. A
 * recovery-start payload sets the challenge that recoverPath uses up, and each recorded payment
 * can be confirmed or rejected once. An accepted device code moves the counter past it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.telbedex.ProtectedChars;
import app.telbedex.SecureBytes;
import app.velbetia.HexUtils;
import app.velbetia.KeyTemplates;
import app.velbetia.OcraUtil;
import app.velbetia.OtpGenerator;
import app.velbetia.RsaTokenVerifier;
import app.velbetia.Sha256Digest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Stand-in for the two token servers that loadConfiguration names: the provisioning server
 * (dskppProxyURL) and the token service (MTMFacadeUrl), and for the push service that delivers the
 * token service's signed payloads. One JDK HttpServer on loopback keeps everything in memory: it
 * issues a key per activation code, enrols tokens, checks device codes (HOTP through OtpGenerator)
 * and MDS values (OCRA through OcraUtil) for the keys it issued, keeps push registrations and
 * login-OTP try counters, confirms and rejects the payments it made, and signs push payloads with
 * its own RSA key. The token-service calls are routed by the path values that TokenManager's own
 * constants yield at run time (read by reflection); the signature algorithm and charset are the
 * ones RsaTokenVerifier's constants yield. It runs in-process under Robolectric.
 */
public final class TokenServers {
    // The server's error codes.
    public static final int UNKNOWN = 10, WRONG_CODE = 32, LOCKED_OUT = 33, WRONG_STATE = 40;
    private static final String[] CALLS = {"tokenPath", "enrollPath", "validatePath", "reenrollPath", "changePinPath", "recoverPath",
            "migratePath", "pushRegisterPath", "pushRegisterSuffixedPath", "confirmPaymentPath", "rejectPaymentPath", "startRecoveryPath",
            "initRecoveryPath", "assignedTokensPath", "loginOtpPath", "loginOtpFallbackPath"};
    private static final String HOTP = "urn:ietf:params:xml:ns:velbetia:pskc:hotp";
    private static final int DIGITS = 6, WINDOW = 20, MAX_TRIES = 3, MAX_LOCKOUTS = 3;
    private static final long LOCKOUT_MILLIS = 5 * 60 * 1000L;

    /** One issued token: its keys and what the server knows about it. */
    public static final class Token {
        public final String clientId, serial;
        public final byte[] otpKey = random(20), ocraKey = random(20);
        public long counter;
        String instanceId, payload, registrationId, secretHash, challenge;
        int tries, lockouts;
        long lockedUntil;

        Token(String clientId, String serial) {
            this.clientId = clientId;
            this.serial = serial;
        }
    }

    private final HttpServer http;
    private final KeyPair pushKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    private final Map<String, String> routes = new HashMap<>();
    private final Map<String, String> activationCodes = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String[]> payments = new HashMap<>();
    private final String signatureAlgorithm, charset;
    private int serials;

    private TokenServers(int port) throws Exception {
        Class<?> calls = Class.forName("app.token.TokenManager");
        for (String call : CALLS) {
            routes.put(constant(calls, call), call);
        }
        signatureAlgorithm = constant(RsaTokenVerifier.class, "SIGNATURE_ALGORITHM");
        charset = constant(RsaTokenVerifier.class, "CHARSET_NAME");
        DeviceAlgorithms.install(constant(RsaTokenVerifier.class, "KEY_ALGORITHM"), signatureAlgorithm);
        DeviceCharsets.install(charset);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/token/", exchange -> answer(exchange, this::tokenService));
        http.createContext("/provisioning", this::provision);
        http.createContext("/push", exchange -> answer(exchange, this::push));
        http.createContext("/admin/activation", exchange -> answer(exchange, request -> new JSONObject()
                .put("clientId", request.getString("clientId")).put("activationCode", newActivationCode(request.getString("clientId")))));
        http.start();
    }

    /** Starts the servers on 127.0.0.1 at the port (0: any free port). */
    public static TokenServers start(int port) throws Exception {
        return new TokenServers(port);
    }

    public void stop() {
        http.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String provisioningUrl() {
        return base() + "/provisioning";
    }

    public String tokenUrl() {
        return base() + "/token/";
    }

    public String pushUrl() {
        return base() + "/push";
    }

    public String modulusHex() {
        return ((RSAPublicKey) pushKeys.getPublic()).getModulus().toString(16);
    }

    public String exponentHex() {
        return ((RSAPublicKey) pushKeys.getPublic()).getPublicExponent().toString(16);
    }

    private static String constant(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null).toString();
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static String digits(int count) {
        StringBuilder text = new StringBuilder();
        SecureRandom random = new SecureRandom();
        while (text.length() < count) {
            text.append(random.nextInt(10));
        }
        return text.toString();
    }

    /** A fresh activation code for the client id; provisioning with it issues a key. */
    public synchronized String newActivationCode(String clientId) {
        String code = digits(12);
        activationCodes.put(code, clientId);
        return code;
    }

    /** Issues a token (serial and keys) for an activation code it gave the client id; the code is used up. */
    public synchronized Token issue(String clientId, String activationCode) {
        if (activationCode == null || clientId == null || !clientId.equals(activationCodes.remove(activationCode))) {
            return null;
        }
        Token token = new Token(clientId, "SN" + String.format("%08d", ++serials));
        tokens.put(token.serial, token);
        return token;
    }

    /** The device code the token's OTP key gives at the counter (HOTP, as the token computes it). */
    public static String deviceCode(Token token, long counter) throws Exception {
        return OtpGenerator.generateOtp(token.otpKey, SecureBytes.fromLong(counter), SecureBytes.fromInt(DIGITS),
                SecureBytes.fromBoolean(false), SecureBytes.fromInt(-1)).toString();
    }

    /** The OCRA suite of the token's data key, made of the names OcraUtil's constants yield. */
    public static String ocraSuite() throws Exception {
        return constant(OcraUtil.class, "ALGORITHM_PREFIX") + ":" + constant(OcraUtil.class, "SHA1_SUITE") + ":QA64";
    }

    private static String ocra(Token token, String question) throws Exception {
        return OcraUtil.computeOcra(ProtectedChars.fromString(ocraSuite()), token.ocraKey, null, ProtectedChars.fromString(question),
                null, null, null, false).toString();
    }

    /** A payment push payload for the token, with the MDS inputs; its transaction id is recorded. */
    public synchronized String paymentPayload(String serial, String content, String... macValues) throws Exception {
        String transactionId = UUID.randomUUID().toString();
        payments.put(transactionId, new String[] {serial, String.join("", macValues), null});
        return sign(new JSONObject().put("content", content).put("macValues", new JSONArray(macValues))
                .put("tokenSN", serial).put("transactionId", transactionId));
    }

    /** A recovery-start push payload with a fresh challenge, once the token's recovery was started. */
    public synchronized String recoveryStartPayload(String serial, String applicationName) throws Exception {
        Token token = tokens.get(serial);
        if (token == null || token.secretHash == null) {
            return null;
        }
        token.challenge = digits(8);
        return sign(new JSONObject().put("applicationName", applicationName).put("tokenSN", serial).put("type", "recovery")
                .put("version", "1").put("challengeInputs", new JSONArray().put(token.challenge)));
    }

    /** A recovery push payload carrying the server's public key. */
    public String recoveryPayload() throws Exception {
        return sign(new JSONObject().put("modulus", modulusHex()).put("exponent", exponentHex()));
    }

    private String sign(JSONObject body) throws Exception {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String text = base64.encodeToString("{}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(body.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance(signatureAlgorithm);
        signature.initSign(pushKeys.getPrivate());
        signature.update(text.getBytes(Charset.forName(charset)));
        return text + "." + base64.encodeToString(signature.sign());
    }

    // The hello names the client id; a token is issued for the activation code given to it, and
    // its two keys are wrapped under that code (followed by the client data RSA-encrypted to the
    // server's key, when the hello carries it), so a client with another code can't unwrap them.
    private void provision(HttpExchange exchange) throws IOException {
        String hello = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] reply = null;
        try {
            Matcher client = Pattern.compile("<[\\w]+:ClientID>([^<]*)<").matcher(hello);
            Matcher data = Pattern.compile("<[\\w]+:Data>([^<]*)<").matcher(hello);
            String clientId = client.find() ? client.group(1) : null;
            String code;
            Token token;
            synchronized (this) {
                code = activationCodes.entrySet().stream().filter(entry -> entry.getValue().equals(clientId)).map(Map.Entry::getKey).findFirst().orElse(null);
                token = issue(clientId, code);
            }
            if (token != null) {
                String passphrase = code;
                if (data.find()) {
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsa.init(Cipher.DECRYPT_MODE, pushKeys.getPrivate());
                    passphrase += new String(rsa.doFinal(Base64.getMimeDecoder().decode(data.group(1))), StandardCharsets.UTF_8);
                }
                ServerFinishedWriter writer = new ServerFinishedWriter(passphrase.toCharArray());
                reply = writer.write(token.serial, hello, writer.confirmationMac(hello),
                        new ServerFinishedWriter.IssuedKey(KeyTemplates.Markers.markerTokenOne.toString(), HOTP, token.otpKey, "OTP", 0L, null),
                        new ServerFinishedWriter.IssuedKey(KeyTemplates.Markers.markerTokenTwo.toString(), HOTP, token.ocraKey, "CR", 0L, null))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            reply = null;
        }
        exchange.sendResponseHeaders(reply == null ? 403 : 200, reply == null ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply != null) {
                out.write(reply);
            }
        }
    }

    private interface Handler {
        Object handle(JSONObject request) throws Exception;
    }

    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code) {
            this.code = code;
        }
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String text = body.toString(StandardCharsets.UTF_8.name());
        int status = 200;
        Object reply;
        try {
            JSONObject request = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            request.put("path", URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] parts = pair.split("=", 2);
                request.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
            synchronized (this) {
                reply = handler.handle(request);
            }
        } catch (Refusal refusal) {
            reply = "{\"errorCode\":" + refusal.code + "}";
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e);
        }
        if (reply == null) {
            status = 404;
            reply = "";
        }
        byte[] answer = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    // GET /push?type=payment&serial=..&content=..&mac=a,b | type=recoveryStart&serial=..&app=.. | type=recovery
    private Object push(JSONObject request) throws Exception {
        String serial = request.optString("serial");
        switch (request.optString("type")) {
            case "payment":
                return paymentPayload(serial, URLDecoder.decode(request.optString("content", "{}"), "UTF-8"),
                        URLDecoder.decode(request.optString("mac"), "UTF-8").split(","));
            case "recoveryStart":
                return recoveryStartPayload(serial, URLDecoder.decode(request.optString("app"), "UTF-8"));
            case "recovery":
                return recoveryPayload();
            default:
                return null;
        }
    }

    private Token token(String serial) throws Refusal {
        Token token = tokens.get(serial);
        if (token == null) {
            throw new Refusal(UNKNOWN);
        }
        return token;
    }

    // A device code within the look-ahead window moves the counter past it.
    private static boolean accepts(Token token, String deviceCode) throws Exception {
        for (long counter = token.counter; counter < token.counter + WINDOW; counter++) {
            if (deviceCode(token, counter).equals(deviceCode)) {
                token.counter = counter + 1;
                return true;
            }
        }
        return false;
    }

    private Token checked(JSONObject request) throws Exception {
        Token token = token(request.optString("serialNumber"));
        if (!accepts(token, request.optString("deviceCode"))) {
            throw new Refusal(WRONG_CODE);
        }
        return token;
    }

    private static String hash(String text) {
        return HexUtils.toHexString(Sha256Digest.getInstance().digest(text.getBytes())).toUpperCase();
    }

    private JSONObject tokenService(JSONObject request) throws Exception {
        String call = routes.get(request.getString("path").substring("/token/".length()));
        if (call == null) {
            return null;
        }
        JSONObject reply = new JSONObject();
        Token token;
        switch (call) {
            case "tokenPath":
                Token known = token(request.optString("serialNumber"));
                return reply.put("success", accepts(known, request.optString("deviceCode")));
            case "enrollPath":
                token = checked(request);
                token.instanceId = UUID.randomUUID().toString();
                return reply.put("serialNumber", token.serial).put("instanceId", token.instanceId);
            case "reenrollPath":
                token = checked(request);
                token.instanceId = request.optString("instanceId");
                return reply.put("serialNumber", token.serial);
            case "validatePath":
                token = checked(request);
                if (token.instanceId == null) {
                    throw new Refusal(WRONG_STATE);
                }
                token.payload = UUID.randomUUID().toString();
                return reply.put("payload", token.payload);
            case "changePinPath":
            case "migratePath":
                token = checked(request);
                String code = newActivationCode(token.clientId);
                return "migratePath".equals(call) ? reply.put("code", code) : reply.put("clientId", token.clientId).put("activationCode", code);
            case "pushRegisterPath":
                token = checked(request);
                if (!request.optString("instanceId").equals(token.instanceId)) {
                    throw new Refusal(WRONG_STATE);
                }
                token.registrationId = request.optString("registrationId");
                return reply;
            case "pushRegisterSuffixedPath":
                token = token(request.optString("serialNumber"));
                if (token.payload == null || !token.payload.equals(request.optString("cipherToken"))) {
                    throw new Refusal(WRONG_STATE);
                }
                token.registrationId = request.optString("registrationId");
                return reply;
            case "confirmPaymentPath":
            case "rejectPaymentPath":
                token = checked(request);
                String[] payment = payments.get(request.optString("transactionId"));
                if (payment == null || !payment[0].equals(token.serial) || payment[2] != null) {
                    throw new Refusal(WRONG_STATE);
                }
                if ("confirmPaymentPath".equals(call) && !ocra(token, payment[1]).equals(request.optString("mds"))) {
                    throw new Refusal(WRONG_CODE);
                }
                payment[2] = call;
                return reply;
            case "initRecoveryPath":
            case "startRecoveryPath":
                token = token(request.optString("serialNumber"));
                if (token.instanceId == null || !hash(token.instanceId).equals(request.optString("secretHash"))) {
                    throw new Refusal(WRONG_STATE);
                }
                token.secretHash = request.optString("secretHash");
                return reply;
            case "recoverPath":
                token = token(request.optString("serialNumber"));
                if (token.challenge == null || !ocra(token, token.challenge).equals(request.optString("challengeResponse"))) {
                    throw new Refusal(WRONG_CODE);
                }
                token.challenge = null;
                return reply.put("clientId", token.clientId).put("activationCode", newActivationCode(token.clientId));
            case "assignedTokensPath":
                token = checked(request);
                JSONArray list = new JSONArray();
                for (Token mine : tokens.values()) {
                    if (mine.clientId.equals(token.clientId)) {
                        list.put(new JSONObject().put("serial", mine.serial).put("schemaTypeName", "OTP").put("tokenProfileName", request.optString("keyName"))
                                .put("tokenProfileId", 1).put("tokenStatusId", mine.instanceId != null ? 1 : 0).put("tokenType", 5));
                    }
                }
                return reply.put("tokens", list);
            case "loginOtpPath":
                token = token(request.optString("serialNumber"));
                if (System.currentTimeMillis() < token.lockedUntil || token.lockouts >= MAX_LOCKOUTS) {
                    throw new Refusal(LOCKED_OUT);
                }
                if (accepts(token, request.optString("deviceCode"))) {
                    token.tries = 0;
                    return reply;
                }
                if (++token.tries < MAX_TRIES) {
                    throw new Refusal(WRONG_CODE);
                }
                token.tries = 0;
                token.lockouts++;
                token.lockedUntil = System.currentTimeMillis() + LOCKOUT_MILLIS;
                throw new Refusal(LOCKED_OUT);
            default: // loginOtpFallbackPath
                token = token(request.optString("serialNumber"));
                if (token.instanceId == null || !hash(token.instanceId).equals(request.optString("instanceIdHash"))) {
                    throw new Refusal(WRONG_STATE);
                }
                return reply.put("currentTryCounter", token.tries).put("maxTryCounter", MAX_TRIES).put("currentLockoutCounter", token.lockouts)
                        .put("maxLockoutTryCounter", MAX_LOCKOUTS).put("lockedOutUntil", token.lockedUntil);
        }
    }
}
