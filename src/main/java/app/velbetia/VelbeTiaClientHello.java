/*
 * Writes a complete XML document for the client hello from whichever parts were set through the
 * setters. serialize opens the document, binds the namespace prefixes and opens the root element.
 * It lets VersionedElement write into the root, then writes each set part inside its own wrapper
 * tag in a fixed order, and finally closes the root and the document. A part left null is left out
 * entirely, wrapper included. Only the encryption algorithms, MAC algorithms and extensions have
 * getters.
 */
package app.velbetia;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public final class VelbeTiaClientHello extends VersionedElement {
    private AlgorithmList supportedKeyTypes;
    private AlgorithmList supportedEncryptionAlgorithms;
    private AlgorithmList supportedMacAlgorithms;
    private TwoPassWriter supportedProtocolVariants;
    private KeyPackageFormatWriter supportedKeyPackages;
    private ClientAuthElement authenticationData;
    private ExtensionList extensions;

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) throws IOException {
        // serialize starts and ends the document itself, so callers must pass a serializer whose
        // output is set and which has not begun a document. The serializer returned is the one
        // passed in.
        serializer.startDocument("utf-8", null);
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

        // The prefixes are bound before the root start tag, because setPrefix applies to the next
        // start tag; this way the root and all its children use these short prefixes.
        serializer.setPrefix("ns2", Namespaces.xmldsigNamespace);
        serializer.setPrefix("ns4", Namespaces.dskppNamespace);
        serializer.setPrefix("ns3", Namespaces.xmlencNamespace);
        serializer.setPrefix("ns5", Namespaces.pskcNamespace);
        serializer.setPrefix("ns6", Namespaces.derivedKeyNamespace);
        serializer.setPrefix("ns7", Namespaces.xmlencNamespaceAlt);
        serializer.setPrefix("ns8", Namespaces.pkcs5Namespace);
        serializer.setPrefix("xsi", Namespaces.xsiNamespace);

        serializer.startTag(Namespaces.dskppNamespace, "VelbeTiaClientHello");
        // The superclass writes into the open root element before any of the optional children.
        super.serialize(serializer);
        // Each optional part follows the same pattern: the part's own serialize is called between
        // the start and end tags of its wrapper.
        if(supportedKeyTypes != null){
            serializer.startTag(Namespaces.dskppNamespace, "SupportedKeyTypes");
            supportedKeyTypes.serialize(serializer);
            serializer.endTag(Namespaces.dskppNamespace, "SupportedKeyTypes");
        }
        if(supportedEncryptionAlgorithms != null){
            serializer.startTag(Namespaces.dskppNamespace, "SupportedEncryptionAlgorithms");
            supportedEncryptionAlgorithms.serialize(serializer);
            serializer.endTag(Namespaces.dskppNamespace, "SupportedEncryptionAlgorithms");
        }

        if(supportedMacAlgorithms != null){
            serializer.startTag(Namespaces.dskppNamespace, "SupportedMacAlgorithms");
            supportedMacAlgorithms.serialize(serializer);
            serializer.endTag(Namespaces.dskppNamespace, "SupportedMacAlgorithms");
        }

        if(supportedProtocolVariants != null){
            serializer.startTag(Namespaces.dskppNamespace, "SupportedProtocolVariants");
            supportedProtocolVariants.serialize(serializer);
            serializer.endTag(Namespaces.dskppNamespace, "SupportedProtocolVariants");
        }

        if(supportedKeyPackages != null){
            serializer.startTag(Namespaces.dskppNamespace, "SupportedKeyPackages");
            supportedKeyPackages.serialize(serializer);
            serializer.endTag(Namespaces.dskppNamespace, "SupportedKeyPackages");
        }

        if(authenticationData != null){
            serializer.startTag(Namespaces.dskppNamespace, "AuthenticationData");
            authenticationData.serialize(serializer);
            serializer.endTag(Namespaces.dskppNamespace, "AuthenticationData");
        }

        // Extensions is written last, after AuthenticationData; moving these blocks changes the
        // element order in the output.
        if(extensions != null){
            serializer.startTag(Namespaces.dskppNamespace, "Extensions");
            extensions.serialize(serializer);
            serializer.endTag(Namespaces.dskppNamespace, "Extensions");
        }

        serializer.endTag(Namespaces.dskppNamespace, "VelbeTiaClientHello");
        serializer.endDocument();
        return serializer;
    }

    public final AlgorithmList getSupportedEncryptionAlgorithms() {
        return supportedEncryptionAlgorithms;
    }

    public final void setSupportedKeyTypes(AlgorithmList supportedKeyTypes) {
        this.supportedKeyTypes = supportedKeyTypes;
    }

    public final void setAuthenticationData(ClientAuthElement authenticationData) {
        this.authenticationData = authenticationData;
    }

    public final void setExtensions(ExtensionList extensions) {
        this.extensions = extensions;
    }

    public final void setSupportedKeyPackages(KeyPackageFormatWriter supportedKeyPackages) {
        this.supportedKeyPackages = supportedKeyPackages;
    }

    public final void setSupportedProtocolVariants(TwoPassWriter supportedProtocolVariants) {
        this.supportedProtocolVariants = supportedProtocolVariants;
    }

    public final AlgorithmList getSupportedMacAlgorithms() {
        return supportedMacAlgorithms;
    }

    public final void setSupportedEncryptionAlgorithms(AlgorithmList supportedEncryptionAlgorithms) {
        this.supportedEncryptionAlgorithms = supportedEncryptionAlgorithms;
    }

    public final ExtensionList getExtensions() {
        return extensions;
    }

    public final void setSupportedMacAlgorithms(AlgorithmList supportedMacAlgorithms) {
        this.supportedMacAlgorithms = supportedMacAlgorithms;
    }
}
