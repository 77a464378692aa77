/*
 * Collects fixed tokens, mostly ProtectedChars built once by Codec.create() call chains ending in
 * b0(). It also holds small integers wrapped as SecureBytes and a few placeholders made with
 * ProtectedChars.fromString. The values sit in nested static holder classes and in top-level
 * fields, and callers read them directly because no methods are declared. Each nested class is a
 * separate class in Java terms, so its fields are initialized on that class's first use,
 * independently of KeyTemplates' own fields.
 */
package app.velbetia;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;
import app.telbedex.SecureBytes;

public final class KeyTemplates
{
    public static final class Tags
    {
        public static final ProtectedChars elementToken =
        Codec.create().d0().a0().r().Y().f0().W().e0().E().W().y().y().b0();
    }

    public static final class Markers
    {
        /**
         * markerTokenOne and markerTokenTwo share their first seven calls, and their chains differ
         * only after that point.
         */
        public static final ProtectedChars markerTokenOne =
        Codec.create().y0().q().y0().f0().z0().f0().Y().e().r().e0().K().I().r().e().i().b0();

        public static final ProtectedChars markerTokenTwo =
        Codec.create().y0().q().y0().f0().z0().f0().Y().W().y().K().e0().W().c().i().y().y0().r().b0();
    }

    public static final class KeyTypes
    {
        /**
         * Holds the integers 0 through 4 wrapped through SecureBytes.fromInt. A caller picks the
         * number by which field it reads.
         */
        public static final SecureBytes typeIndex0 =
        SecureBytes.fromInt(0);

        public static final SecureBytes typeIndex1 =
        SecureBytes.fromInt(1);

        public static final SecureBytes typeIndex2 =
        SecureBytes.fromInt(2);

        public static final SecureBytes typeIndex3 =
        SecureBytes.fromInt(3);

        public static final SecureBytes typeIndex4 =
        SecureBytes.fromInt(4);

        /**
         * Built from the same integer as typeIndex3, so code passing either field passes the
         * number 3. Whether the two are one instance depends on SecureBytes.fromInt.
         */
        public static final SecureBytes typeIndexAlias3 =
        SecureBytes.fromInt(3);
    }

    public static final class Parameters
    {
        /**
         * The two parameter tokens differ only in the first call of their chains.
         */
        public static final ProtectedChars parameterTokenOne =
        Codec.create().z0().K().z0().y().b0();

        public static final ProtectedChars parameterTokenTwo =
        Codec.create().x().K().z0().y().b0();

        static
        {
            Codec.create().K().e0().e().W().b0();
        }
    }

    public static final class Elements
    {
        public static final ProtectedChars elementTokenA =
        Codec.create().o0().g0().g0().j().S().r0().o0().v0().S().J().k().y().m0().J().l0().S().j().N().a().o0().P().N().b0();

        public static final ProtectedChars elementTokenB =
        Codec.create().o0().o().v0().m().z0().L().g0().N().s().O().b0();

        public static final ProtectedChars elementTokenC =
        Codec.create().o0().j().z().J().m0().S().v0().m().P().b0();

        /**
         * elementTokenD and elementTokenL come from identical chains, as do elementTokenG and
         * elementTokenM. Changing one member of a pair leaves the other as it was.
         */
        public static final ProtectedChars elementTokenD =
        Codec.create().n0().N().r0().m0().N().v0().b0();

        public static final ProtectedChars elementTokenE =
        Codec.create().v0().S().P().N().b0();

        /**
         * Repeats elementTokenE's four calls and adds eight more before b0().
         */
        public static final ProtectedChars elementTokenF =
        Codec.create().v0().S().P().N().s().k().v0().N().m0().Q().o0().j().b0();

        public static final ProtectedChars elementTokenG =
        Codec.create().P().J().Q().S().k().z().a0().o0().r0().v0().J().m0().b0();

        public static final ProtectedChars elementTokenH =
        Codec.create().r0().J().O().N().d0().S().z().S().v0().n0().b0();

        public static final ProtectedChars elementTokenI =
        Codec.create().o0().O().O().e0().m().N().r0().w().n0().o().P().b0();

        public static final ProtectedChars elementTokenJ =
        Codec.create().v0().m0().o().k().r0().o0().v0().S().J().k().K().l0().l0().n0().N().v0().b0();

        public static final ProtectedChars elementTokenK =
        Codec.create().J().r0().m0().o0().y0().o().S().v0().N().b0();

        public static final ProtectedChars elementTokenL =
        Codec.create().n0().N().r0().m0().N().v0().b0();

        public static final ProtectedChars elementTokenM =
        Codec.create().P().J().Q().S().k().z().a0().o0().r0().v0().J().m0().b0();

        static
        {
            Codec.create().n0().N().r0().m0().N().v0().c().N().k().z().v0().m().b0();
        }
    }

    /**
     * The top-level fields and the static blocks between them run in textual order when
     * KeyTemplates itself is first initialized. Reading a field of a nested class does not trigger
     * this.
     */
    public static final ProtectedChars signatureToken =
    Codec.create().v0().J().w().N().k().y0().N().m0().S().o0().j().a().o().P().V().N().m0().b0();

    public static final ProtectedChars cipherToken =
    Codec.create().o0().r0().r0().N().n0().n0().z0().J().w().N().k().b0();

    public static final ProtectedChars digestToken =
    Codec.create().n0().p().n0().f0().J().V().S().j().N().W().g0().g0().s().O().b0();

    public static final ProtectedChars keyToken =
    Codec.create().v0().S().P().N().e0().J().m0().m0().N().r0().v0().S().J().k().s().k().y0().N().r0().b0();

    static
    {
        Codec.create().r0().m().o0().j().j().N().k().z().N().a().o().P().V().N().m0().b0();
    }

    public static final ProtectedChars derivedKeyToken =
    Codec.create().a0().S().k().z().N().m0().g0().m0().S().k().v0().X().N().L().b0();

    public static final ProtectedChars keyStoreProvider =
    Codec.create().W().k().O().m0().J().S().O().X().N().L().y0().v0().J().m0().N().b0();

    /**
     * pkcs5Token, pkcs5AltToken, wrappedKeyToken, agreementToken, agreementAltToken and
     * encryptedKeyToken all open with the same ten calls. encryptedKeyAltToken, keyNameToken and
     * keyValueToken first make eight other calls and then repeat that same ten-call run.
     */
    public static final ProtectedChars pkcs5Token =
    Codec.create().F().S().J().P().N().v0().m0().S().r0().n0().e().y0().W().X().N().L().y0().o().l0().S().p().b0();

    public static final ProtectedChars pkcs5AltToken =
    Codec.create().F().S().J().P().N().v0().m0().S().r0().n0().y().S().k().X().N().L().y0().o().l0().S().p().b0();

    /**
     * Shares its first nineteen calls with pkcs5Token and then takes a longer ending.
     */
    public static final ProtectedChars wrappedKeyToken =
    Codec.create().F().S().J().P().N().v0().m0().S().r0().n0().e().y0().W().X().N().L().y0().o().l0().l0().S().p().Y().U().b0();

    static
    {
        Codec.create().F().S().J().P().N().v0().m0().S().r0().n0().y().S().k().X().N().L().y0().o().l0().l0().S().p().Y().U().b0();
    }

    public static final ProtectedChars agreementToken =
    Codec.create().F().S().J().P().N().v0().m0().S().r0().n0().f0().o0().n0().v0().N().m0().X().N().L().e().y0().W().e0().m0().L().g0().v0().J().z().m0().o0().P().y0().o().l0().l0().S().p().Y().U().b0();

    /**
     * Matches agreementToken except that three consecutive calls in the middle are replaced by
     * three others.
     */
    public static final ProtectedChars agreementAltToken =
    Codec.create().F().S().J().P().N().v0().m0().S().r0().n0().f0().o0().n0().v0().N().m0().X().N().L().y().s().a().e0().m0().L().g0().v0().J().z().m0().o0().P().y0().o().l0().l0().S().p().Y().U().b0();

    public static final ProtectedChars encryptedKeyToken =
    Codec.create().F().S().J().P().N().v0().m0().S().r0().n0().y0().N().r0().m0().N().v0().X().N().L().y0().o().l0().l0().S().p().b0();

    public static final ProtectedChars encryptedKeyAltToken =
    Codec.create().W().O().Q().o0().k().r0().N().O().F().S().J().P().N().v0().m0().S().r0().n0().e().y0().W().X().N().L().y0().o().l0().l0().S().p().b0();

    public static final ProtectedChars keyNameToken =
    Codec.create().W().O().Q().o0().k().r0().N().O().F().S().J().P().N().v0().m0().S().r0().n0().y().S().k().b0();

    /**
     * The key-pair alias suffix and the secondary-PIN location have no chain in the code: each
     * yields its own name as a fixed placeholder, so they stay apart from the other tokens.
     */
    public static final ProtectedChars keyPairToken = ProtectedChars.fromString("keyPairToken");

    public static final class Groups
    {
        public static final ProtectedChars secondary = ProtectedChars.fromString("Groups.secondary");
    }

    /**
     * Like Groups.secondary, this holder's literal matches the reference a caller writes, for
     * example Sections.pin. Unlike the tokens above, it comes from fromString rather than a Codec
     * chain.
     */
    public static final class Sections
    {
        public static final ProtectedChars pin = ProtectedChars.fromString("Sections.pin");
    }

    public static final class Fields
    {
        public static final ProtectedChars pinValue = ProtectedChars.fromString("Fields.pinValue");
    }

    public static final ProtectedChars keyValueToken =
    Codec.create().W().O().Q().o0().k().r0().N().O().F().S().J().P().N().v0().m0().S().r0().n0().r().k().r0().m0().L().g0().v0().S().J().k().X().N().L().b0();

    static
    {
        ProtectedChars.fromString("http://neki server:8888");
    }
}
