package app.velbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.telbedex.ProtectedChars;

@RunWith(RobolectricTestRunner.class)
public class VelbeTiaClientTest {
    private static final String HOTP = "urn:ietf:params:xml:ns:velbetia:pskc:hotp";
    private static final byte[] SECRET = "12345678901234567890".getBytes();

    /** Runs hello and reply; the server wraps with serverPassphrase. */
    private static ProviderInfo exchange(String serverPassphrase) throws Exception {
        VelbeTiaClient client = new VelbeTiaClient();
        CryptoParams params = new CryptoParams();
        params.setCipherAlgorithm(CipherAlgorithm.AES_CBC_128);
        params.setMacAlgorithm(HashAlgorithm.SHA256);
        params.setHashAlgorithm(HashAlgorithm.SHA256);
        params.setKeyMaterialOne(ProtectedChars.fromString("http://127.0.0.1/p"));
        params.setKeyMaterialTwo(ProtectedChars.fromString("client-1"));
        params.setKeyMaterialThree(ProtectedChars.fromString("code-1"));
        VelbeTiaClient.HelloResult hello = client.createHelloMessage(params);
        String helloText = hello.getMessage().toString();
        assertTrue(helloText.contains("<ns4:ClientID>client-1</ns4:ClientID>"));

        ServerFinishedWriter server = new ServerFinishedWriter(serverPassphrase.toCharArray());
        String reply = server.write("SN-7", helloText, server.confirmationMac(helloText),
                new ServerFinishedWriter.IssuedKey("one", HOTP, SECRET, "OTP", 5L, null));
        VelbeTiaRequest request = new VelbeTiaRequest();
        request.setXmlPayload(ProtectedChars.fromString(reply));
        request.setPassword(hello.getEncoded());
        request.setClientId(ProtectedChars.fromString("client-1"));
        request.setAuthAlgorithms(new KeyLengths());
        return client.processServerRequest(request);
    }

    @Test
    public void replyToTheHelloGivesTheIssuedKey() throws Exception {
        ProviderInfo info = exchange("code-1");
        assertEquals("SN-7", info.getName());
        KeySlot slot = info.getEntries().get(0);
        assertEquals("one", slot.getApplicationProfileName());
        assertArrayEquals(SECRET, slot.getSecret());
        assertEquals(KeyUsage.OTP, slot.getKeyUsage());
        assertEquals(PskcAlgorithmType.HOTP, slot.getAuthenticationAlgorithm());
        assertEquals(Long.valueOf(5), slot.getMovingFactor());
        assertEquals(6, slot.getCodeDigits());
    }

    @Test
    public void keysWrappedForAnotherCodeAreRefused() {
        try {
            exchange("code-2");
            fail("expected an AuthFailureException");
        } catch (Exception e) {
            assertTrue(e instanceof AuthFailureException);
        }
    }
}
