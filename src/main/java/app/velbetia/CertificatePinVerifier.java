/*
 * Matches a server certificate chain against pins: each certificate's bytes from pinned() are
 * hashed with SHA-256, Base64-encoded and compared as text with every pin, and the first match
 * passes.
 */
package app.velbetia;

import app.telbedex.ProtectedChars;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.List;

/**
 * Certificate pinning: a server certificate matches when the base64 SHA-256 digest of its encoded
 * form is one of the pins.
 */
public class CertificatePinVerifier implements CertificateMatcher {
    private final List<ProtectedChars> pins;

    public CertificatePinVerifier(List<ProtectedChars> pins) {
        this.pins = pins;
    }

    /**
     * Subclasses override this to hash a different part of the certificate than its full encoding.
     */
    protected byte[] pinned(Certificate certificate) throws Exception {
        return certificate.getEncoded();
    }

    @Override
    public final boolean matchesCertificates(Certificate[] certificates) {
        try {
            for (Certificate certificate : certificates) {
                String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(pinned(certificate)));
                for (ProtectedChars pin : pins) {
                    if (pin.toString().equals(digest)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an encoding or digest error, rejects the chain.
            return false;
        }
        // Also reached for an empty chain or an empty pin list.
        return false;
    }
}
