package app.velbetia;

import java.security.cert.Certificate;

/** No pinning: the connection is taken whatever certificates the server shows. */
public final class AcceptAllCertificateCheck implements CertificateMatcher {

    @Override
    public boolean matchesCertificates(Certificate[] certificates) {
        return true;
    }
}
