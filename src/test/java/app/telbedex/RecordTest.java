/*
 * Builds Records by hand from AttributeSets and checks their iteration order, slot lookup by type
 * and name, and replacement of header values. Names are passed as new byte instances with the
 * constants' content, so each lookup that passes shows a comparison by content rather than by
 * object identity.
 */
package app.telbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.crypto.CryptoException;
import app.velbetia.KeyTemplates;
import app.velbetia.ProtectionType;
import java.util.Iterator;
import org.junit.Test;

public class RecordTest {

    /** A name with the constant's content in a new instance, as when read back from storage. */
    private static SecureBytes stored(ProtectedChars name) {
        return ProtectedChars.fromString(name.toString()).getBytes();
    }

    /**
     * A key slot holding the profile name under elementTokenA and the type as an int under
     * elementTokenB, both unprotected; findSlot matches on these two.
     */
    private static AttributeSet slot(int type, String profile) {
        AttributeSet slot = new AttributeSet();
        slot.setValueWithType(stored(KeyTemplates.Elements.elementTokenA), ProtectedChars.fromString(profile).getBytes(), ProtectionType.none);
        slot.setValueWithType(stored(KeyTemplates.Elements.elementTokenB), SecureBytes.fromInt(type), ProtectionType.none);
        return slot;
    }

    @Test
    public void iterationYieldsHeaderThenSlots() {
        AttributeSet header = new AttributeSet();
        AttributeSet first = slot(1, "a");
        AttributeSet second = slot(2, "b");
        Record record = new Record(header, first, second);
        Iterator<AttributeSet> all = record.iterator();
        assertSame(header, all.next());
        assertSame(first, all.next());
        assertSame(second, all.next());
        // getSlots leaves the header out, so its first element is the first slot.
        assertSame(first, record.getSlots().iterator().next());
    }

    @Test
    public void findSlotMatchesTypeAndNameByContent() {
        AttributeSet wanted = slot(1, "beta");
        Record record = new Record(new AttributeSet(), slot(2, "beta"), slot(1, "alpha"), wanted);
        assertSame(wanted, record.findSlot(SecureBytes.fromInt(1), ProtectedChars.fromString("beta")));
        // Type 2 and name alpha each occur, but in different slots, so no slot matches both.
        assertNull(record.findSlot(SecureBytes.fromInt(2), ProtectedChars.fromString("alpha")));
    }

    @Test
    public void newSerialReplacesTheHeaderValue() throws CryptoException {
        AttributeSet header = new AttributeSet();
        header.setValueWithType(stored(KeyTemplates.signatureToken), ProtectedChars.fromString("first").getBytes(), ProtectionType.tokenSNWithLocalPasswordWithoutDeviceFingerprint);
        header.setValueWithType(stored(KeyTemplates.keyToken), null, ProtectionType.none);
        Record record = new Record(header);
        record.setSerial(ProtectedChars.fromString("second"));
        assertEquals("second", record.getFirstString());
        // Setting keyToken again through a fresh copy of its name replaces the null value instead
        // of adding an entry: the header still holds two attributes and lookupValue sees 7.
        header.setValueWithType(KeyTemplates.keyToken.getBytes(), SecureBytes.fromInt(7), ProtectionType.none);
        int count = 0;
        for (Attribute attribute : header) {
            count++;
        }
        assertEquals(2, count);
        assertEquals(7, header.lookupValue(KeyTemplates.keyToken).intValue());
    }
}
