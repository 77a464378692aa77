/*
 * Checks how TokenRpcClient writes its JSON requests and reads replies, using a loopback
 * HttpServer. The server records the path and parsed body of the most recent request and answers
 * 200 with whatever reply holds. Each test sets reply before its call. After the call returns it
 * reads path and request, which the handler wrote on the server's thread. client() builds a fresh
 * TokenRpcClient for the path given, so the asserted path is the one that test passed.
 */
package app.velbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import app.rpc.AssignedTokenList;
import app.rpc.EnrollmentResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenRpcClientTest {
    private HttpServer server;
    private String path;
    private JSONObject request;
    /**
     * Sent verbatim as the response body, so each test sets it before the call it makes.
     */
    private String reply;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before parsing. A body that isn't a JSON object leaves
            // request null.
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            try {
                path = exchange.getRequestURI().getPath();
                request = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
            } catch (Exception e) {
                request = null;
            }
            // The reply is sent with status 200 even when it holds an errorCode, so the client has
            // to read errors out of the JSON itself.
            byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private TokenRpc client(String callPath) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + callPath;
        return new TokenRpcClient(RuntimeEnvironment.getApplication(),
                new HttpStreamProvider(RuntimeEnvironment.getApplication(), url, Collections.emptyList(), new AcceptAllCertificateCheck()));
    }

    @Test
    public void enrollSendsItsParametersAndReadsTheReply() throws Exception {
        reply = "{\"serialNumber\":\"SN-2\",\"instanceId\":\"inst-9\"}";
        // The key name contains a quote, and the device id is null.
        EnrollmentResult result = client("/token/enroll").enroll(7, "SN-1", 5, "123456", "key\"name", null, "android");
        assertEquals("/token/enroll", path);
        assertEquals(7, request.getInt("organizationId"));
        assertEquals("SN-1", request.getString("serialNumber"));
        assertEquals(5, request.getInt("tokenType"));
        assertEquals("123456", request.getString("deviceCode"));
        // The quote arrives intact, so the client escapes string values when it writes the JSON.
        assertEquals("key\"name", request.getString("keyName"));
        // The null device id is sent as an explicit JSON null. If the key were missing,
        // request.get would throw a JSONException.
        assertEquals(JSONObject.NULL, request.get("deviceId"));
        assertEquals("android", request.getString("platform"));
        assertEquals("SN-2", result.getSerialNumber());
        assertEquals("inst-9", result.getInstanceId());
    }

    @Test
    public void assignedTokenListIsReadEntryByEntry() throws Exception {
        reply = "{\"tokens\":[{\"serial\":\"SN-1\",\"schemaTypeName\":\"S\",\"tokenProfileName\":\"P\",\"tokenProfileId\":3,\"tokenStatusId\":1,\"tokenType\":5},"
                + "{\"serial\":\"SN-3\",\"schemaTypeName\":\"S\",\"tokenProfileName\":\"Q\",\"tokenProfileId\":4,\"tokenStatusId\":2,\"tokenType\":5}]}";
        // Entries are checked in order, and the numeric ids come back as Long.
        AssignedTokenList list = client("/token/list").getAssignedTokens(7, "SN-1", "key", "123456");
        assertEquals(2, list.getTokens().size());
        AssignedTokenList.Token second = list.getTokens().get(1);
        assertEquals("SN-3", second.getSerial());
        assertEquals("Q", second.getTokenProfileName());
        assertEquals(Long.valueOf(4), second.getTokenProfileId());
        assertEquals(Long.valueOf(2), second.getTokenStatusId());
    }

    @Test
    public void serverErrorCodeComesBackAsThatCode() throws Exception {
        // An errorCode field in the reply makes the call throw ErrorCodeException, with 42 as both
        // the error code and the code.
        reply = "{\"errorCode\":42}";
        try {
            client("/token/reenroll").reenroll(7, "inst-9", "SN-1", 5, "123456", "key", "dev", "android");
            fail();
        } catch (ErrorCodeException e) {
            assertEquals(Integer.valueOf(42), e.getErrorCode());
            assertEquals(42, e.getCode());
        }
        // A null errorCode still throws: getErrorCode is null, and getCode falls back to -1.
        reply = "{\"errorCode\":null}";
        try {
            client("/token/verify").verify(7, null, "123456", "key", "SN-1");
            fail();
        } catch (ErrorCodeException e) {
            assertNull(e.getErrorCode());
            assertEquals(-1, e.getCode());
        }
    }
}
