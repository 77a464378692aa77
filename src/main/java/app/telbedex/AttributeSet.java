package app.telbedex;

import app.velbetia.ProtectionValue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered attributes of one record section. Names are compared by content, so a name built from a
 * constant finds the attribute read back from storage; values are handed out as stored, not
 * copied, and callers may change them in place.
 */
public final class AttributeSet implements Iterable<Attribute> {
    private final List<Attribute> attributes = new ArrayList<Attribute>();

    private Attribute find(SecureBytes name) {
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /** Replaces the value and type of the attribute with this name, or adds it. */
    public final void setValueWithType(SecureBytes name, SecureBytes value, ProtectionValue type) {
        Attribute attribute = find(name);
        if (attribute == null) {
            attributes.add(new Attribute(name, value, type));
        } else {
            attribute.value = value;
            attribute.encryptionType = type;
        }
    }

    /** Replaces the value of the attribute with this name and keeps its type. */
    public final void setValue(SecureBytes name, SecureBytes value) {
        Attribute attribute = find(name);
        if (attribute != null) {
            attribute.value = value;
        }
    }

    public final SecureBytes findValue(SecureBytes name) {
        Attribute attribute = find(name);
        return attribute == null ? null : attribute.getValue();
    }

    public final SecureBytes lookupValue(ProtectedChars name) {
        return findValue(name.getBytes());
    }

    public final void addAll(Iterable<Attribute> more) {
        for (Attribute attribute : more) {
            attributes.add(attribute);
        }
    }

    @Override
    public final Iterator<Attribute> iterator() {
        return attributes.iterator();
    }
}
