package app.velbetia;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/** An element's name with its typed content: text for String, else an XmlSerializable type. */
public final class TypedElement<T> implements XmlSerializable {
    private final QName name;
    private final Class<T> type;
    private T value;

    public TypedElement(QName name, Class<T> type, T value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /** Writes the content only; the caller writes the tags. */
    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) throws IOException {
        if (value instanceof String) {
            serializer.text((String) value);
        } else if (value != null) {
            ((XmlSerializable) value).serialize(serializer);
        }
        return serializer;
    }

    /** Reads the element the parser is on; a failure leaves the value as it was. */
    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        try {
            if (type == String.class) {
                value = type.cast(XmlReader.readText(parser.getName(), parser).trim());
            } else {
                value = type.cast(((XmlSerializable) type.getDeclaredConstructor().newInstance()).parse(parser));
            }
        } catch (Exception e) {
            // keep the value as it was
        }
        return this;
    }

    public final QName getName() {
        return name;
    }

    public final T getValue() {
        return value;
    }
}
