/*
 * Namespace URIs for the XML this package writes, kept as public static strings. xmlencNamespace
 * and xmlencNamespaceAlt hold the same text.
 */
package app.velbetia;

public final class Namespaces
{
    /**
     * These fields are not final, so any assignment changes what later readers, such as
     * KeyInfoContent.serialize, see.
     */
    public static String   dskppNamespace =
    "urn:ietf:params:xml:ns:ietf.params.xml.ns.velbetia:dskpp";

    public static String   pskcNamespace =
    "urn:ietf:params:xml:ns:ietf.params.xml.ns.velbetia:pskc";

    public static String   xmldsigNamespace =
    "http://www.w3.org/2000/09/xmldsig#";

    public static String   xmlencNamespace =
    "http://www.w3.org/2001/04/xmlenc#";

    public static String   xmlencNamespaceAlt =
    "http://www.w3.org/2001/04/xmlenc#";

    public static String   derivedKeyNamespace =
    "http://www.w3.org/2009/xmlsec-derivedkey#";

    public static String   pkcs5Namespace =
    "http://www.rsasecurity.com/rsalabs/pkcs/schemas/pkcs-5v2-0#";

    public static String   xsiNamespace =
    "http://www.w3.org/2001/XMLSchema-instance";
}
