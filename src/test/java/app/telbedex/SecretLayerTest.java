/*
 * Checks that the builder chains yield repeatable values that depend on each step and its
 * position. Also checks the ProtectedChars, SecureBytes and SecretCounter helpers: concat with and
 * without recycling, prefix tests, a toString that hides the bytes, and left padding.
 */
package app.telbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.crypto.CryptoException;
import org.junit.Test;

public class SecretLayerTest {

    @Test
    public void chainsAreStableAndKeptApart() throws CryptoException {
        // the same chain twice gives equal values, different chains (order included) different ones
        assertEquals(CharsBuilder.B().K().z0().y().b0(), CharsBuilder.B().K().z0().y().b0());
        // Swapping two steps or repeating one changes the value, so a chain is not a set of steps.
        assertNotEquals(Codec.create().a().y0().b0(), Codec.create().y0().a().b0());
        assertNotEquals(Codec.create().a().b0(), Codec.create().a().a().b0());
        // Ending the same chain with b0 or with transformUnderscore gives equal values.
        assertEquals(SecretFactory.create().d().h().appendOak().b0(), SecretFactory.create().d().h().appendOak().transformUnderscore());
        assertNotEquals(SecretFactory.create().d().h().b0(), SecretFactory.create().h().d().b0());
        assertNotEquals(SecretFactory.create().k().b0(), SecretFactory.create().l().b0());
        assertTrue(SecretFactory.create().withDefaults().build().toDigits().getValue().length() > 0);
    }

    @Test
    public void concatKeepsOrRecyclesTheFirstPart() throws CryptoException {
        ProtectedChars prefix = ProtectedChars.fromString("ab");
        ProtectedChars joined = prefix.concat(ProtectedChars.fromString("cd"), false);
        assertEquals("abcd", joined.toString());
        assertEquals(2, prefix.length());
        // With true the prefix is recycled, and reading its length afterwards throws code 11.
        prefix.concat(joined, true);
        try {
            prefix.length();
            throw new AssertionError("a recycled value is still readable");
        } catch (CryptoException e) {
            assertEquals(11, e.getCode());
        }
    }

    @Test
    public void startsWithComparesTheLeadingChars() throws CryptoException {
        ProtectedChars value = ProtectedChars.fromString("prefix-name");
        assertTrue(value.startsWith(ProtectedChars.fromString("prefix")));
        assertFalse(value.startsWith(ProtectedChars.fromString("name")));
        // A value shorter than the prefix gives false rather than an exception.
        assertFalse(ProtectedChars.fromString("pre").startsWith(ProtectedChars.fromString("prefix")));
    }

    @Test
    public void printingSecureBytesShowsNotTheValue() throws CryptoException {
        assertFalse(new SecureBytes("1234".getBytes()).toString().contains("1234"));
    }

    @Test
    public void padZerosPrependsCountTimesTheGivenChar() throws CryptoException {
        // the count is the number of characters added, as the OTP callers pass it
        assertEquals("  42", SecretCounter.fromInt(42).padZeros(' ', 2).toString());
    }
}
