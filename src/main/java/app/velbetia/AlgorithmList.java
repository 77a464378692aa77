/*
 * Holds algorithm URIs and writes them as a sequence of Algorithm elements in the DSKPP namespace;
 * parsing is handed to AlgorithmListParser.
 */
package app.velbetia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** Writes one Algorithm element per URI, in list order; AlgorithmListParser is its parse half. */
public final class AlgorithmList implements XmlSerializable {
    /**
     * Callers fill this through getAlgorithms, which returns the list itself.
     */
    private final List<String> algorithms = new ArrayList<>();

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) throws IOException {
        for (String algorithm : algorithms) {
            serializer.startTag(Namespaces.dskppNamespace, "Algorithm").text(algorithm).endTag(Namespaces.dskppNamespace, "Algorithm");
        }
        return serializer;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        // Returns what the parser builds rather than this instance, so the list here stays as it
        // was.
        return new AlgorithmListParser().parseAlgorithms(parser);
    }

    public final List<String> getAlgorithms() {
        return algorithms;
    }
}
