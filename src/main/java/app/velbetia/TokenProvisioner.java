/*
 * Provisions tokens by sending a hello message over a StreamProvider's streams, reading the full
 * reply and turning the engine's parsed result into storage records. provision fixes the crypto
 * parameters and has the VelbeTiaClient engine build the hello. It then writes the hello, reads
 * the reply and hands it back to the engine as a request. buildRequests maps each ProviderInfo
 * entry onto an AttributeSet of fixed element keys and protection types, and groups the sets into
 * two Records whose headers carry the provider name. The stream provider and engine are set once
 * in the constructor and shared by every provision call.
 */
package app.velbetia;

import app.auth.XmlReader;
import app.telbedex.AttributeSet;
import app.telbedex.Codec;
import app.telbedex.Pair;
import app.telbedex.ProtectedChars;
import app.telbedex.Record;
import app.telbedex.SecureBytes;
import app.crypto.CryptoException;
import app.crypto.Provisioner;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class TokenProvisioner implements Provisioner {
    public static ProtectedChars defaultTemplate = Codec.create().o0().g0().g0().j().S().r0().o0().v0().S().J().k().l().O().n0().w().g0().g0().b().p().P().j().transformUnderscore();
    /**
     * Supplies the output stream the hello is written to and the input stream the reply is read
     * from; each provision call opens one of each.
     */
    private StreamProvider service;
    /**
     * Builds the hello, is told the last message sent, and processes the reply into a
     * ProviderInfo.
     */
    private VelbeTiaClient engine;

    /**
     * When both RSA parts are given, the engine wraps an RSA cipher made from their string forms
     * together with the fixed value 245. If either part is null, the engine's no-argument
     * constructor is used instead.
     */
    public TokenProvisioner(StreamProvider streamProvider, ProtectedChars rsaModulus, ProtectedChars rsaExponent) {
        this.service = streamProvider;
        if (rsaModulus != null && rsaExponent != null) {
            this.engine = new VelbeTiaClient(XmlReader.createRsaCipher(rsaModulus.toString(), rsaExponent.toString()), 245);
        } else {
            this.engine = new VelbeTiaClient();
        }
    }

    /**
     * Splits the entries into two records. The first holds every entry except the markerTokenTwo
     * one, and the second holds only that entry. Entries are matched on profile name into four
     * layouts that share most keys and differ in which keys hold the secret and moving factor and
     * how those are protected. It throws CryptoException(0) unless both a markerTokenOne and a
     * markerTokenTwo entry were seen.
     */
    private Pair<Record, Record> buildRequests(ProviderInfo providerInfo) throws CryptoException {
        // Slots for the first record, kept in entry order.
        ArrayList<AttributeSet> tokenSlots = new ArrayList<AttributeSet>();
        AttributeSet markerTokenOneSlot = null;
        // If several markerTokenTwo entries exist, only the last one is kept and the others are
        // dropped.
        AttributeSet apiTokenSlot = null;
        // Each entry needs a non-null profile name and authentication algorithm, since both are
        // dereferenced before any layout is chosen.
        for (KeySlot record : providerInfo.getEntries()) {
            // A fresh slot per entry; only the default layout at the end of the loop fills it as
            // is.
            AttributeSet slot = new AttributeSet();
            String profileName = record.getApplicationProfileName();
            if (profileName.equals(KeyTemplates.Markers.markerTokenTwo.toString())) {
                // Kept out of the list; it forms the second record
                apiTokenSlot = new AttributeSet();
                apiTokenSlot.setValueWithType(KeyTemplates.Elements.elementTokenA.getBytes(), ProtectedChars.fromString(record.getApplicationProfileName()).getBytes(), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                apiTokenSlot.setValueWithType(KeyTemplates.Elements.elementTokenB.getBytes(), KeyUsage.toKeyType(record.getKeyUsage()), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                apiTokenSlot.setValueWithType(KeyTemplates.Elements.elementTokenC.getBytes(), ProtectedChars.fromString(record.getAuthenticationAlgorithm().getLabel()).getBytes(), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                // Only this layout protects the secret with withPinWithApplicationId.
                apiTokenSlot.setValueWithType(KeyTemplates.Elements.elementTokenD.getBytes(), new SecureBytes(record.getSecret()), ProtectionType.withPinWithApplicationId);
                // elementTokenE is stored with a null value in all four layouts.
                apiTokenSlot.setValueWithType(KeyTemplates.Elements.elementTokenE.getBytes(), null, ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                // A null time interval is stored as 0L, while a value such as 30 is stored as the
                // long 30.
                apiTokenSlot.setValueWithType(KeyTemplates.Elements.elementTokenF.getBytes(), SecureBytes.fromLong(record.getTimeInterval() != null ? (long)record.getTimeInterval() : 0L), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                // The moving factor likewise defaults to 0 and is the field here stored with a
                // PinlessProtectionType.
                apiTokenSlot.setValueWithType(KeyTemplates.Elements.elementTokenG.getBytes(), SecureBytes.fromLong(record.getMovingFactor() != null ? record.getMovingFactor() : 0L), PinlessProtectionType.withLocalPasswordWithoutDeviceFingerPrint);
                apiTokenSlot.setValueWithType(KeyTemplates.Elements.elementTokenH.getBytes(), SecureBytes.fromInt(record.getCodeDigits()), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                // elementTokenI and elementTokenJ are fixed at false and -1 for every entry, not
                // taken from the record.
                apiTokenSlot.setValueWithType(KeyTemplates.Elements.elementTokenI.getBytes(), SecureBytes.fromBoolean(false), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                apiTokenSlot.setValueWithType(KeyTemplates.Elements.elementTokenJ.getBytes(), SecureBytes.fromInt(-1), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                // If ProtectedChars.fromString gives null for the OCRA suite, a null value is
                // stored; otherwise the suite's bytes are stored.
                apiTokenSlot.setValueWithType(KeyTemplates.Elements.elementTokenK.getBytes(), ProtectedChars.fromString(record.getOcraSuite()) != null ? ProtectedChars.fromString(record.getOcraSuite()).getBytes() : null, ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                // Skipping the list add keeps this entry out of the first record.
                continue;
            }
            // A markerTokenOne entry goes into the first record like ordinary entries, and is also
            // remembered for the check that closes the method.
            if (profileName.equals(KeyTemplates.Markers.markerTokenOne.toString())) {
                markerTokenOneSlot = new AttributeSet();
                markerTokenOneSlot.setValueWithType(KeyTemplates.Elements.elementTokenA.getBytes(), ProtectedChars.fromString(record.getApplicationProfileName()).getBytes(), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                markerTokenOneSlot.setValueWithType(KeyTemplates.Elements.elementTokenB.getBytes(), KeyUsage.toKeyType(record.getKeyUsage()), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                markerTokenOneSlot.setValueWithType(KeyTemplates.Elements.elementTokenC.getBytes(), ProtectedChars.fromString(record.getAuthenticationAlgorithm().getLabel()).getBytes(), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                // Same fields as the markerTokenTwo layout, except that the secret uses
                // withPinWithoutDeviceFingerPrint.
                markerTokenOneSlot.setValueWithType(KeyTemplates.Elements.elementTokenD.getBytes(), new SecureBytes(record.getSecret()), ProtectionType.withPinWithoutDeviceFingerPrint);
                markerTokenOneSlot.setValueWithType(KeyTemplates.Elements.elementTokenE.getBytes(), null, ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                markerTokenOneSlot.setValueWithType(KeyTemplates.Elements.elementTokenF.getBytes(), SecureBytes.fromLong(record.getTimeInterval() != null ? (long)record.getTimeInterval() : 0L), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                markerTokenOneSlot.setValueWithType(KeyTemplates.Elements.elementTokenG.getBytes(), SecureBytes.fromLong(record.getMovingFactor() != null ? record.getMovingFactor() : 0L), PinlessProtectionType.withLocalPasswordWithoutDeviceFingerPrint);
                markerTokenOneSlot.setValueWithType(KeyTemplates.Elements.elementTokenH.getBytes(), SecureBytes.fromInt(record.getCodeDigits()), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                markerTokenOneSlot.setValueWithType(KeyTemplates.Elements.elementTokenI.getBytes(), SecureBytes.fromBoolean(false), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                markerTokenOneSlot.setValueWithType(KeyTemplates.Elements.elementTokenJ.getBytes(), SecureBytes.fromInt(-1), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                markerTokenOneSlot.setValueWithType(KeyTemplates.Elements.elementTokenK.getBytes(), ProtectedChars.fromString(record.getOcraSuite()) != null ? ProtectedChars.fromString(record.getOcraSuite()).getBytes() : null, ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                tokenSlots.add(markerTokenOneSlot);
                continue;
            }
            // Entries named elementToken store the secret and moving factor under elementTokenL
            // and elementTokenM instead of D and G, both with protection type none.
            if (profileName.equals(KeyTemplates.Tags.elementToken.toString())) {
                slot = new AttributeSet();
                slot.setValueWithType(KeyTemplates.Elements.elementTokenA.getBytes(), ProtectedChars.fromString(record.getApplicationProfileName()).getBytes(), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                slot.setValueWithType(KeyTemplates.Elements.elementTokenB.getBytes(), KeyUsage.toKeyType(record.getKeyUsage()), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                slot.setValueWithType(KeyTemplates.Elements.elementTokenC.getBytes(), ProtectedChars.fromString(record.getAuthenticationAlgorithm().getLabel()).getBytes(), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                slot.setValueWithType(KeyTemplates.Elements.elementTokenL.getBytes(), new SecureBytes(record.getSecret()), ProtectionType.none);
                slot.setValueWithType(KeyTemplates.Elements.elementTokenE.getBytes(), null, ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                slot.setValueWithType(KeyTemplates.Elements.elementTokenF.getBytes(), SecureBytes.fromLong(record.getTimeInterval() != null ? (long)record.getTimeInterval() : 0L), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                slot.setValueWithType(KeyTemplates.Elements.elementTokenM.getBytes(), SecureBytes.fromLong(record.getMovingFactor() != null ? record.getMovingFactor() : 0L), PinlessProtectionType.none);
                slot.setValueWithType(KeyTemplates.Elements.elementTokenH.getBytes(), SecureBytes.fromInt(record.getCodeDigits()), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                slot.setValueWithType(KeyTemplates.Elements.elementTokenI.getBytes(), SecureBytes.fromBoolean(false), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                slot.setValueWithType(KeyTemplates.Elements.elementTokenJ.getBytes(), SecureBytes.fromInt(-1), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                slot.setValueWithType(KeyTemplates.Elements.elementTokenK.getBytes(), ProtectedChars.fromString(record.getOcraSuite()) != null ? ProtectedChars.fromString(record.getOcraSuite()).getBytes() : null, ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
                tokenSlots.add(slot);
                continue;
            }
            // Any other profile name gets the default layout, which protects the secret with
            // withPinWithDeviceFingerPrint and otherwise matches the markerTokenOne layout.
            slot.setValueWithType(KeyTemplates.Elements.elementTokenA.getBytes(), ProtectedChars.fromString(profileName).getBytes(), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
            slot.setValueWithType(KeyTemplates.Elements.elementTokenB.getBytes(), KeyUsage.toKeyType(record.getKeyUsage()), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
            slot.setValueWithType(KeyTemplates.Elements.elementTokenC.getBytes(), ProtectedChars.fromString(record.getAuthenticationAlgorithm().getLabel()).getBytes(), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
            slot.setValueWithType(KeyTemplates.Elements.elementTokenD.getBytes(), new SecureBytes(record.getSecret()), ProtectionType.withPinWithDeviceFingerPrint);
            slot.setValueWithType(KeyTemplates.Elements.elementTokenE.getBytes(), null, ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
            slot.setValueWithType(KeyTemplates.Elements.elementTokenF.getBytes(), SecureBytes.fromLong(record.getTimeInterval() != null ? (long)record.getTimeInterval() : 0L), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
            slot.setValueWithType(KeyTemplates.Elements.elementTokenG.getBytes(), SecureBytes.fromLong(record.getMovingFactor() != null ? record.getMovingFactor() : 0L), PinlessProtectionType.withLocalPasswordWithoutDeviceFingerPrint);
            slot.setValueWithType(KeyTemplates.Elements.elementTokenH.getBytes(), SecureBytes.fromInt(record.getCodeDigits()), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
            slot.setValueWithType(KeyTemplates.Elements.elementTokenI.getBytes(), SecureBytes.fromBoolean(false), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
            slot.setValueWithType(KeyTemplates.Elements.elementTokenJ.getBytes(), SecureBytes.fromInt(-1), ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
            slot.setValueWithType(KeyTemplates.Elements.elementTokenK.getBytes(), ProtectedChars.fromString(record.getOcraSuite()) != null ? ProtectedChars.fromString(record.getOcraSuite()).getBytes() : null, ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
            tokenSlots.add(slot);
        }
        // Header of the first record: the provider name under signatureToken with the tokenSN
        // pinless protection, and keyToken with a null value.
        AttributeSet header = new AttributeSet();
        ProtectedChars protectedChars = KeyTemplates.signatureToken;
        header.setValueWithType(protectedChars.getBytes(), ProtectedChars.fromString(providerInfo.getName()).getBytes(), PinlessProtectionType.tokenSNWithLocalPasswordWithoutDeviceFingerprint);
        protectedChars = KeyTemplates.keyToken;
        header.setValueWithType(protectedChars.getBytes(), null, ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
        // The zero-length array only gives toArray the element type; it returns a new array sized
        // to the list.
        AttributeSet[] attributeSets = new AttributeSet[0];
        // The first record is built before the marker check, and it is discarded if that check
        // fails.
        Record requestRecord = new Record(header, tokenSlots.toArray(attributeSets));
        // Both marker entries must be present; a provider with only one of them, or neither, gets
        // no records.
        if (apiTokenSlot != null && markerTokenOneSlot != null) {
            // A second header is built with the same content, so the two records do not share one
            // AttributeSet.
            AttributeSet markerHeader = new AttributeSet();
            markerHeader.setValueWithType(KeyTemplates.signatureToken.getBytes(), ProtectedChars.fromString(providerInfo.getName()).getBytes(), PinlessProtectionType.tokenSNWithLocalPasswordWithoutDeviceFingerprint);
            markerHeader.setValueWithType(KeyTemplates.keyToken.getBytes(), null, ProtectionType.humanReadableDataWithLocalPasswordWithoutDeviceFingerprint);
            Record markerRecord = new Record(markerHeader, apiTokenSlot);
            return new Pair<Record, Record>(requestRecord, markerRecord);
        }
        throw new CryptoException(0);
    }

    /**
     * Runs one full exchange per call and returns the pair from buildRequests. createHelloMessage
     * runs before the try, so its CryptoException reaches the caller directly. Inside the try, an
     * auth failure maps to code -140, an invalid provisioning to -160, and the provisioning, I/O
     * and crypto failures caught after them give null.
     */
    @Override
    public final Pair<Record, Record> provision(ProtectedChars clientId, ProtectedChars activationCode, ProtectedChars provisioningUrl) throws CryptoException {
        // The cipher is fixed at AES_CBC_128, and one SHA256 value serves as both MAC and hash
        // algorithm; callers cannot choose either.
        CipherAlgorithm cipherAlgorithm = CipherAlgorithm.AES_CBC_128;
        HashAlgorithm hashAlgorithm = HashAlgorithm.SHA256;
        CryptoParams cryptoParams = new CryptoParams();
        cryptoParams.setCipherAlgorithm(cipherAlgorithm);
        cryptoParams.setMacAlgorithm(hashAlgorithm);
        cryptoParams.setHashAlgorithm(hashAlgorithm);
        // The three caller values go into the hello parameters, and clientId is reused on the
        // reply request.
        cryptoParams.setProvisioningUrl(provisioningUrl);
        cryptoParams.setClientId(clientId);
        cryptoParams.setActivationCode(activationCode);
        // The result carries both the message to send and the passphrase used later on the reply
        // request.
        VelbeTiaClient.HelloResult helloResult = this.engine.createHelloMessage(cryptoParams);
        SingletonHolder.getInstance();
        new ProtectedChars();
        try {
            if (false) {
                throw (AuthFailureException) null;
            }
            OutputStream outputStream = this.service.openOutputStream();
            // The bytes written are those returned by decryptWith with IdentityTransform and a
            // null second argument. The flush pushes them out before the reply stream is opened.
            outputStream.write(helloResult.getMessage().getBytes().decryptWith(IdentityTransform.getInstance(), null));
            outputStream.flush();
            InputStream inputStream = this.service.openInputStream();
            // Reads at most 8192 bytes per call until read returns -1, so the whole reply is
            // buffered before use. For example, a 20000-byte reply delivered in full chunks takes
            // reads of 8192, 8192 and 3616 bytes.
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            do {
                int n = inputStream.read(buffer);
                if (n != -1) {
                    byteStream.write(buffer, 0, n);
                    continue;
                }
                byteStream.flush();
                break;
            } while (true);
            byte[] responseBytes = byteStream.toByteArray();
            // The reply is decoded as UTF-8 text and wrapped as the request's XML payload.
            ProtectedChars response = ProtectedChars.fromString(new String(responseBytes, StandardCharsets.UTF_8));
            SingletonHolder.getInstance();
            VelbeTiaRequest request = new VelbeTiaRequest();
            request.setXmlPayload(response);
            // The passphrase comes from the same hello result whose message was just sent.
            request.setPassword(helloResult.getPassphrase());
            request.setClientId(clientId);
            request.setAuthAlgorithms(new KeyLengths());
            // Records on the shared engine the message just sent, before the reply is processed.
            this.engine.setLastMessage(helloResult.getMessage());
            // The parsed ProviderInfo goes straight to buildRequests. Its CryptoException, such as
            // code 0 for a missing marker, is raised inside this try.
            return this.buildRequests(this.engine.processServerRequest(request));
        }
        catch (AuthFailureException authFailureException) {
            // Callers can tell these two failures apart by the codes -140 and -160. The other
            // failures caught below produce null rather than an exception.
            throw new CryptoException(-140);
        }
        catch (InvalidProvisioningException invalidProvisioningException) {
            throw new CryptoException(-160);
        }
        // Remaining provisioning, I/O and crypto failures yield no result
        catch (ProvisioningException provisioningException) {}
        catch (IOException ioException) {}
        catch (CryptoException cryptoException) {}
        // Callers must check for null, because no cause code is kept for these failures.
        return null;
    }

    static {
        Codec.create().k().N().i0().z0().J().w().N().k().transformUnderscore();
        Codec.create().k().N().i0().z0().J().w().N().k().W().g0().J().r0().o0().j().L().g0().n0().N().transformUnderscore();
    }
}
