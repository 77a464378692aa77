package app.telbedex;

import app.crypto.CryptoException;
import app.velbetia.IdentityTransform;
import app.velbetia.KeyTemplates;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A token's stored data: one header set (name or serial under signatureToken) and one slot set per
 * provisioned key. Iteration yields the header first, then the slots, as the store writes them.
 */
public final class Record implements Iterable<AttributeSet> {
    private final AttributeSet header;
    private final List<AttributeSet> slots;

    public Record(AttributeSet header, AttributeSet... slots) {
        this.header = header;
        this.slots = Collections.unmodifiableList(Arrays.asList(slots));
    }

    public final AttributeSet getHeader() {
        return header;
    }

    public final Iterable<AttributeSet> getSlots() {
        return slots;
    }

    public final void setSerial(ProtectedChars serial) {
        header.setValue(KeyTemplates.signatureToken.getBytes(), serial.getBytes());
    }

    /** The first slot of this key type whose profile name is keyName, or null. */
    public final AttributeSet findSlot(SecureBytes keyType, ProtectedChars keyName) {
        for (AttributeSet slot : slots) {
            SecureBytes type = slot.lookupValue(KeyTemplates.Elements.elementTokenB);
            SecureBytes name = slot.lookupValue(KeyTemplates.Elements.elementTokenA);
            if (type != null && type.equals(keyType) && keyName.equals(name)) {
                return slot;
            }
        }
        return null;
    }

    /** The slot that holds a group's section, found as findSlot finds a key's slot, or null. */
    public final AttributeSet getAttributes(ProtectedChars group, ProtectedChars section) {
        return findSlot(group.getBytes(), section);
    }

    /** The header's first value as text (the provider name or serial), or null. */
    public final String getFirstString() {
        Iterator<Attribute> first = header.iterator();
        try {
            SecureBytes value = first.hasNext() ? first.next().getValue() : null;
            return value == null ? null : new String(value.decryptWith(IdentityTransform.getInstance(), null), StandardCharsets.UTF_8);
        } catch (CryptoException e) {
            return null;
        }
    }

    @Override
    public final Iterator<AttributeSet> iterator() {
        List<AttributeSet> all = new ArrayList<AttributeSet>(slots.size() + 1);
        all.add(header);
        all.addAll(slots);
        return all.iterator();
    }
}
