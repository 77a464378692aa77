/*
 * Single-method contract: implementations report whether a supplied certificate array matches
 * their own criteria.
 */
package app.velbetia;

import java.security.cert.Certificate;

public interface CertificateMatcher {

    boolean matchesCertificates(Certificate[] certificates);
}
