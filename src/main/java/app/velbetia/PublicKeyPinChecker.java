package app.velbetia;

import app.telbedex.ProtectedChars;

import java.security.cert.Certificate;
import java.util.List;

/** Public-key pinning: as CertificatePinVerifier, over the encoded public key of each certificate. */
public final class PublicKeyPinChecker extends CertificatePinVerifier {

    public PublicKeyPinChecker(List<ProtectedChars> pins) {
        super(pins);
    }

    @Override
    protected byte[] pinned(Certificate certificate) {
        return certificate.getPublicKey().getEncoded();
    }
}
