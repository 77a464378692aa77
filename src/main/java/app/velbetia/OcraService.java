/*
 * Produces one-time passwords and OCRA challenge responses from key records held in a Record
 * store. Each operation looks up an attribute set by key type and name, then reads the suite,
 * secret and counter from it and passes them to OtpGenerator or OcraUtil. Counter-based modes then
 * increment the counter and write it back into the same attribute set. A missing record gives
 * CryptoException 9, and malformed questions give -151 or -152. refreshKeys overwrites the stored
 * secrets of records of the four listed key types with random bytes.
 */
package app.velbetia;

import java.security.SecureRandom;

import app.api.OcraProvider;
import app.telbedex.AttributeSet;
import app.telbedex.Record;
import app.telbedex.SecretCounter;
import app.telbedex.ProtectedChars;
import app.telbedex.SecureBytes;
import app.crypto.CryptoException;

public final class OcraService implements OcraProvider {
    /**
     * Source of every attribute set, of the algorithm name, and of the header that holds the
     * serial.
     */
    private Record store;

    public OcraService(Record store) {
        this.store = store;
    }

    /**
     * Reads the maximum question length from the suite's last ':'-separated part: the two
     * characters that start two places after 'q' are parsed as a number. With the part "qn08", 'q'
     * is at 0 and substring(2, 4) is "08", giving 8. The qIndex += 4 is evaluated after qIndex +
     * 2, so the end index is q + 4.
     */
    private static int readSuiteLength(AttributeSet attributes) throws CryptoException {
        ProtectedChars suite = new ProtectedChars(attributes.findValue(KeyTemplates.Elements.elementTokenK.getBytes())).toLowerCase();
        ProtectedChars suffix = suite.substring(suite.lastIndexOfIgnoreCase(':') + 1, suite.length());
        int qIndex = suffix.indexOfIgnoreCase('q', 0);
        if (qIndex == -1) {
            throw new RuntimeException("Mandatory Q missing in OCRA suite");
        }
        return new SecretCounter(suffix.substring(qIndex + 2, qIndex += 4)).toInt();
    }

    private ProtectedChars computeResponse(ProtectedChars[] questions, SecureBytes counter, ProtectedChars slot) throws CryptoException {
        AttributeSet attributes = store.findSlot(counter, slot);
        requireRecord(attributes);
        // A null or empty question array is rejected before the suite is read.
        if (questions == null || questions.length == 0) {
            throw new CryptoException(-151);
        }
        int suiteLength = readSuiteLength(attributes);
        ProtectedChars combined = new ProtectedChars();
        for (int i = 0; i < questions.length; i++) {
            ProtectedChars question = questions[i];
            if (question == null) {
                throw new CryptoException(-151);
            }
            // Each question may be at most the suite's declared length; with "qn08", a
            // nine-character question fails with -151.
            if (question.length() > suiteLength) {
                throw new CryptoException(-151);
            }
            // The questions are joined in array order into one challenge.
            combined = combined.concat(questions[i], true);
        }
        boolean hasCSegment = TimeoutParser.hasCSegment(attributes);
        boolean hasTSegment = TimeoutParser.hasTSegment(attributes);
        long currentTimeMillis = System.currentTimeMillis();
        // The time step is whole seconds divided by the suite's duration: 3,000,000 ms with a
        // 30-second step gives 3000 / 30 = 100. The value is passed boxed even when it is 0, and
        // OcraUtil writes it only when the options contain 't'.
        long timeCounter = hasTSegment ? currentTimeMillis / 1000L / TimeoutParser.parseDurationSeconds(attributes) : 0L;
        ProtectedChars elementToken;
        ProtectedChars result;
        try {
            ProtectedChars suite = new ProtectedChars(attributes.lookupValue(KeyTemplates.Elements.elementTokenK));
            // The stored secret is decrypted through IdentityTransform into the raw HMAC key.
            byte[] keyBytes = attributes.lookupValue(KeyTemplates.Elements.elementTokenD).decryptWith(IdentityTransform.getInstance(), null);
            elementToken = KeyTemplates.Elements.elementTokenG;
            // The counter attribute is passed as the C input; the two nulls are session data and
            // label, and false is the timeBased flag.
            result = OcraUtil.computeOcra(suite, keyBytes, attributes.lookupValue(elementToken), combined, null, null, timeCounter, false);
        } catch (IllegalArgumentException error) {
            throw new CryptoException(-151);
        }
        // The counter advances only after a response was computed, so a rejected question leaves
        // it unchanged. The incremented bytes are stored back under the same attribute.
        if (hasCSegment) {
            SecureBytes counterBytes = attributes.lookupValue(elementToken);
            counterBytes.increment();
            attributes.setValue(elementToken.getBytes(), counterBytes);
        }
        return result;
    }

    private ProtectedChars computeResponseDefault(ProtectedChars[] questions, ProtectedChars slot) throws CryptoException {
        // Data-signature responses use records of key type typeIndex3.
        return computeResponse(questions, KeyTemplates.KeyTypes.typeIndex3, slot);
    }

    private static void requireRecord(AttributeSet attributes) throws CryptoException {
        // Code 9 means no record of the requested type and name was found.
        if (attributes == null) {
            throw new CryptoException(9);
        }
    }

    @Override
    public final ProtectedChars generate(ProtectedChars keyName) throws CryptoException {
        // Plain OTPs come from records of type typeIndex1.
        AttributeSet attributes = store.findSlot(KeyTemplates.KeyTypes.typeIndex1, keyName);
        requireRecord(attributes);
        long currentTimeMillis = System.currentTimeMillis();
        ProtectedChars modeToken = KeyTemplates.Elements.elementTokenC;
        SecureBytes counter;
        // A mode attribute equal to parameterTokenOne selects a time counter, which is seconds
        // divided by the record's timeout. Any other mode uses the stored counter.
        if (attributes.lookupValue(modeToken).equals(KeyTemplates.Parameters.parameterTokenOne.getBytes())) {
            counter = SecureBytes.fromLong(currentTimeMillis / 1000L / TimeoutParser.getTimeoutSeconds(attributes));
        } else {
            counter = attributes.findValue(KeyTemplates.Elements.elementTokenG.getBytes());
        }
        ProtectedChars otp = OtpGenerator.generateOtp(attributes.lookupValue(KeyTemplates.Elements.elementTokenD).decryptWith(IdentityTransform.getInstance(), null), counter, attributes.lookupValue(KeyTemplates.Elements.elementTokenH), attributes.lookupValue(KeyTemplates.Elements.elementTokenI), attributes.lookupValue(KeyTemplates.Elements.elementTokenJ));
        // Only mode parameterTokenTwo increments and stores the counter after generation; time
        // mode leaves the record unchanged.
        if (attributes.lookupValue(modeToken).equals(KeyTemplates.Parameters.parameterTokenTwo.getBytes())) {
            counter.increment();
            attributes.setValue(KeyTemplates.Elements.elementTokenG.getBytes(), counter);
        }
        return otp;
    }

    @Override
    public final ProtectedChars generateChallengeResponse(ProtectedChars question, ProtectedChars keyName) throws CryptoException {
        // Challenge responses use typeIndex2 records and the single question as given, without the
        // per-question length check that computeResponse applies.
        AttributeSet attributes = store.findSlot(KeyTemplates.KeyTypes.typeIndex2, keyName);
        requireRecord(attributes);
        boolean hasCSegment = TimeoutParser.hasCSegment(attributes);
        boolean hasTSegment = TimeoutParser.hasTSegment(attributes);
        long currentTimeMillis = System.currentTimeMillis();
        long timeCounter = hasTSegment ? currentTimeMillis / 1000L / TimeoutParser.parseDurationSeconds(attributes) : 0L;
        ProtectedChars elementToken;
        ProtectedChars result;
        try {
            ProtectedChars suite = new ProtectedChars(attributes.lookupValue(KeyTemplates.Elements.elementTokenK));
            byte[] keyBytes = attributes.lookupValue(KeyTemplates.Elements.elementTokenD).decryptWith(IdentityTransform.getInstance(), null);
            elementToken = KeyTemplates.Elements.elementTokenG;
            // Unlike computeResponse, this passes a null timestamp when the suite has no T
            // segment.
            result = OcraUtil.computeOcra(suite, keyBytes, attributes.lookupValue(elementToken), question, null, null, hasTSegment ? Long.valueOf(timeCounter) : null, false);
        } catch (IllegalArgumentException error) {
            // Code -152 separates challenge-response format errors from the -151 that data
            // signatures report.
            throw new CryptoException(-152);
        }
        if (hasCSegment) {
            SecureBytes counterBytes = attributes.lookupValue(elementToken);
            counterBytes.increment();
            attributes.setValue(elementToken.getBytes(), counterBytes);
        }
        return result;
    }

    @Override
    public final ProtectedChars generateWithData(ProtectedChars[] questions, ProtectedChars slot) throws CryptoException {
        return computeResponseDefault(questions, slot);
    }

    @Override
    public final String getAlgorithmName() {
        // Delegates to the store's first string.
        return store.getFirstString();
    }

    @Override
    public final String getSerial() {
        // The header's signatureToken value: the provider name until enrolment sets the serial.
        SecureBytes serial = store.getHeader().lookupValue(KeyTemplates.signatureToken);
        // Gives null when the header has no such value.
        return serial == null ? null : new ProtectedChars(serial).toString();
    }

    @Override
    public final void refreshKeys() {
        SecureRandom random = new SecureRandom();
        // Records of other types are left alone, and so is any record without a secret.
        for (AttributeSet attributes : store.getSlots()) {
            SecureBytes mode = attributes.lookupValue(KeyTemplates.Elements.elementTokenB);
            boolean ocraMode = mode.equals(KeyTemplates.KeyTypes.typeIndex1) || mode.equals(KeyTemplates.KeyTypes.typeIndex2) || mode.equals(KeyTemplates.KeyTypes.typeIndex3) || mode.equals(KeyTemplates.KeyTypes.typeIndex4);
            // Overwrite the stored secret of matching records with random bytes
            if (ocraMode) {
                SecureBytes secret = attributes.lookupValue(KeyTemplates.Elements.elementTokenD);
                if (secret != null) {
                    try {
                        // The replacement has the old secret's length. The random buffer is wiped
                        // after it is stored, and a failure on one record is ignored so the
                        // remaining records are still processed.
                        byte[] bytes = new byte[secret.length()];
                        random.nextBytes(bytes);
                        secret.setEncryptedWith(bytes, IdentityTransform.getInstance());
                        SecureBytes.wipe(bytes);
                    } catch (CryptoException ignored) {
                    }
                }
            }
        }
    }
}
