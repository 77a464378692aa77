/*
 * Tests whether a generated secret key is acceptable; AndroidKeystoreManager turns a false result
 * into code -191 when creating keys.
 */
package app.velbetia;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.SecretKey;

public interface KeyChecker {
    boolean verify(final SecretKey secretKey) throws NoSuchAlgorithmException, NoSuchProviderException;
}
