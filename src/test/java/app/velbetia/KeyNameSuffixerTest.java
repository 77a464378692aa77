/*
 * With suffix _s, split yields the same plain and suffixed pair from tok and from tok_s, and
 * hasSuffix holds for withSuffix's output but not for tok.
 */
package app.velbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyNameSuffixerTest {
    @Test
    public void suffixedNamesSplitIntoThePlainNameAndTheSuffixedOne() {
        KeyNameSuffixer namer = new KeyNameSuffixer("_s");
        assertEquals(new StringPair("tok", "tok_s"), namer.split("tok_s"));
        assertEquals(new StringPair("tok", "tok_s"), namer.split("tok"));
        assertTrue(namer.hasSuffix(namer.withSuffix("tok")));
        assertFalse(namer.hasSuffix("tok"));
    }
}
