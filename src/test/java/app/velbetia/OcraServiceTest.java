/*
 * Builds an in-memory token record with one key slot holding OcraUtilTest.KEY and runs OcraService
 * over it. Counter-mode codes are compared with OtpGenerator output for the same key, and
 * multi-input codes with OcraUtil.computeOcra of the joined inputs. The last test checks the codes
 * for empty, over-long and unknown-key requests. Each test builds its own record, so the stored
 * counter starts at 0.
 */
package app.velbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.crypto.CryptoException;
import app.telbedex.AttributeSet;
import app.telbedex.ProtectedChars;
import app.telbedex.Record;
import app.telbedex.SecureBytes;

import org.junit.Test;

public class OcraServiceTest {

    private static final ProtectedChars NAME = ProtectedChars.fromString("device");

    /** A token record with one key slot, laid out as TokenProvisioner files a provisioned key. */
    private static Record record(SecureBytes type, ProtectedChars algorithm, String suite) throws Exception {
        AttributeSet header = new AttributeSet();
        header.setValueWithType(KeyTemplates.signatureToken.getBytes(), ProtectedChars.fromString("serial").getBytes(), ProtectionType.tokenSNWithLocalPasswordWithoutDeviceFingerprint);
        header.setValueWithType(KeyTemplates.keyToken.getBytes(), null, ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
        AttributeSet slot = new AttributeSet();
        ProtectionType plain = ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint;
        slot.setValueWithType(KeyTemplates.Elements.elementTokenA.getBytes(), NAME.getBytes(), plain);
        slot.setValueWithType(KeyTemplates.Elements.elementTokenB.getBytes(), type, plain);
        slot.setValueWithType(KeyTemplates.Elements.elementTokenC.getBytes(), algorithm.getBytes(), plain);
        // The slot gets its own copy of KEY, so nothing the service does to the slot's bytes
        // reaches the array that hotp and computeOcra read.
        slot.setValueWithType(KeyTemplates.Elements.elementTokenD.getBytes(), new SecureBytes(OcraUtilTest.KEY.clone()), ProtectionType.withPinWithDeviceFingerPrint);
        slot.setValueWithType(KeyTemplates.Elements.elementTokenE.getBytes(), null, plain);
        slot.setValueWithType(KeyTemplates.Elements.elementTokenF.getBytes(), SecureBytes.fromLong(0L), plain);
        // elementTokenG holds the moving counter, starting at 0.
        slot.setValueWithType(KeyTemplates.Elements.elementTokenG.getBytes(), SecureBytes.fromLong(0L), ProtectionType.withLocalPasswordWithoutDeviceFingerPrint);
        slot.setValueWithType(KeyTemplates.Elements.elementTokenH.getBytes(), SecureBytes.fromInt(6), plain);
        slot.setValueWithType(KeyTemplates.Elements.elementTokenI.getBytes(), SecureBytes.fromBoolean(false), plain);
        slot.setValueWithType(KeyTemplates.Elements.elementTokenJ.getBytes(), SecureBytes.fromInt(-1), plain);
        // A null suite leaves elementTokenK without a value, as for the counter-mode key.
        slot.setValueWithType(KeyTemplates.Elements.elementTokenK.getBytes(), suite == null ? null : ProtectedChars.fromString(suite).getBytes(), plain);
        return new Record(header, slot);
    }

    private static String hotp(long counter) throws Exception {
        return OtpGenerator.generateOtp(OcraUtilTest.KEY, SecureBytes.fromLong(counter), SecureBytes.fromInt(6), SecureBytes.fromBoolean(false), SecureBytes.fromInt(-1)).toString();
    }

    @Test
    public void counterModeDeviceCodeIsTheHotpAndMovesTheStoredCounter() throws Exception {
        Record record = record(KeyTemplates.KeyTypes.typeIndex1, KeyTemplates.Parameters.parameterTokenTwo, null);
        OcraService service = new OcraService(record);
        // Each generate uses the stored counter and then advances it: the first code equals
        // hotp(0), the second hotp(1).
        assertEquals(hotp(0), service.generate(NAME).toString());
        assertEquals(hotp(1), service.generate(NAME).toString());
        // After two codes the counter stored in the slot is 2.
        assertEquals(2L, record.findSlot(KeyTemplates.KeyTypes.typeIndex1, NAME).lookupValue(KeyTemplates.Elements.elementTokenG).longValue());
    }

    @Test
    public void mdsOfTwoInputsIsTheOcraOfTheirConcatenation() throws Exception {
        String suite = OcraUtilTest.suite("qn08");
        OcraService service = new OcraService(record(KeyTemplates.KeyTypes.typeIndex3, KeyTemplates.Parameters.parameterTokenTwo, suite));
        // Expected value: the joined input 12345678 at counter 0, with the other inputs null.
        ProtectedChars expected = OcraUtil.computeOcra(ProtectedChars.fromString(suite), OcraUtilTest.KEY, SecureBytes.fromLong(0L), ProtectedChars.fromString("12345678"), null, null, null, false);
        assertEquals(expected.toString(), service.generateWithData(new ProtectedChars[] {ProtectedChars.fromString("1234"), ProtectedChars.fromString("5678")}, NAME).toString());
    }

    @Test
    public void emptyOrOversizedInputAndMissingKeyAreRejected() throws Exception {
        OcraService service = new OcraService(record(KeyTemplates.KeyTypes.typeIndex3, KeyTemplates.Parameters.parameterTokenTwo, OcraUtilTest.suite("qn08")));
        assertCode(-151, service, new ProtectedChars[0], NAME);
        // A single 9-character input gives -151, while the joined 8 characters above are accepted.
        assertCode(-151, service, new ProtectedChars[] {ProtectedChars.fromString("123456789")}, NAME);
        // A key name with no matching slot gives 9.
        assertCode(9, service, new ProtectedChars[] {ProtectedChars.fromString("1234")}, ProtectedChars.fromString("other"));
    }

    /**
     * Fails the test unless generateWithData throws a CryptoException with the given code; the
     * AssertionError from fail is not caught.
     */
    private static void assertCode(int code, OcraService service, ProtectedChars[] inputs, ProtectedChars keyName) {
        try {
            service.generateWithData(inputs, keyName);
            fail();
        } catch (CryptoException e) {
            assertEquals(code, e.getCode());
        }
    }
}
