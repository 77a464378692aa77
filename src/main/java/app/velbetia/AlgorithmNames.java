/*
 * Holds two fixed groups of algorithm identifiers as private ProtectedChars constants and hands
 * them out as sets of plain strings. Each constant is built once, at class initialization, by a
 * call chain that starts at Codec.create() and ends in b0(). firstAlgorithmNames converts sixteen
 * of the constants with toString and secondAlgorithmNames converts the other twenty-seven, so
 * every constant belongs to exactly one group. The methods share no state beyond these constants
 * and can be called in any order. Some chains are repeated word for word, so equal strings can
 * still turn up within a set or across the two sets.
 */
package app.velbetia;

import java.util.HashSet;
import java.util.Set;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;

/**
 * Outside code reaches the constants only as strings, through the two static methods, because
 * every field is private.
 */
public final class AlgorithmNames
{
    /**
     * Builds a new HashSet on every call, so a caller may change the result without affecting
     * later calls or other callers. A HashSet drops equal strings, so the size can be below
     * sixteen: algorithmUriD and algorithmUriI come from identical chains and give one entry if
     * their strings match. Iteration follows HashSet order, not the order of the add calls.
     */
    public static Set<String>          firstAlgorithmNames()
    {
        Set<String>     ret = new HashSet<String>();

        // The order of these adds has no effect on the result. Adding an identifier takes both a
        // new field and a new line here.
        ret.add(algorithmUriA.toString());
        ret.add(algorithmUriB.toString());
        ret.add(algorithmUriC.toString());
        ret.add(algorithmUriD.toString());
        ret.add(algorithmUriE.toString());
        ret.add(algorithmUriF.toString());
        ret.add(algorithmUriG.toString());
        ret.add(algorithmUriH.toString());
        ret.add(algorithmUriI.toString());
        ret.add(algorithmUriJ.toString());
        ret.add(algorithmUriK.toString());
        ret.add(algorithmUriL.toString());
        ret.add(algorithmUriM.toString());
        ret.add(algorithmUriN.toString());
        ret.add(algorithmUriO.toString());
        ret.add(algorithmUriP.toString());

        return ret;
    }


    /**
     * Follows the same pattern as firstAlgorithmNames, over algorithmUriQ through algorithmUriAq,
     * with a fresh set on each call. algorithmUriU is built by the same chain as algorithmUriF in
     * the first group, so both sets can hold that string. Code that treats the two sets as
     * disjoint has to allow for this.
     */
    public static Set<String>          secondAlgorithmNames()
    {
        Set<String>     ret = new HashSet<String>();

        ret.add(algorithmUriQ.toString());
        ret.add(algorithmUriR.toString());
        ret.add(algorithmUriS.toString());
        ret.add(algorithmUriT.toString());
        ret.add(algorithmUriU.toString());
        ret.add(algorithmUriV.toString());
        ret.add(algorithmUriW.toString());
        ret.add(algorithmUriX.toString());
        ret.add(algorithmUriY.toString());
        ret.add(algorithmUriZ.toString());
        ret.add(algorithmUriAa.toString());
        ret.add(algorithmUriAb.toString());
        ret.add(algorithmUriAc.toString());
        ret.add(algorithmUriAd.toString());
        ret.add(algorithmUriAe.toString());
        ret.add(algorithmUriAf.toString());
        ret.add(algorithmUriAg.toString());
        ret.add(algorithmUriAh.toString());
        ret.add(algorithmUriAi.toString());
        ret.add(algorithmUriAj.toString());
        ret.add(algorithmUriAk.toString());
        ret.add(algorithmUriAl.toString());
        ret.add(algorithmUriAm.toString());
        ret.add(algorithmUriAn.toString());
        ret.add(algorithmUriAo.toString());
        ret.add(algorithmUriAp.toString());
        ret.add(algorithmUriAq.toString());

        return ret;
    }


    /**
     * Static finals are set in declaration order during class initialization, which finishes
     * before either public method can run, so the methods do not see these fields as null. Each
     * value is computed once and reused by every later call.
     */
    private static final ProtectedChars algorithmUriA =
    Codec.create().r0().J().P().M().k().J().n0().m().o().l0().J().o().M().o0().k().O().m0().J().S().O().M().n0().o().b0();

    private static final ProtectedChars algorithmUriB =
    Codec.create().r0().J().P().M().v0().m().S().m0().O().g0().o0().m0().v0().L().M().n0().o().g0().N().m0().o().n0().N().m0().b0();

    /**
     * Most chains here open with r0, J, P, M. This one opens differently, as do algorithmUriAa,
     * Ad, Ah, Ak, Am and Aq.
     */
    private static final ProtectedChars algorithmUriC =
    Codec.create().N().o().M().r0().m().o0().S().k().l0().S().m0().N().M().n0().o().g0().N().m0().n0().o().b0();

    private static final ProtectedChars algorithmUriD =
    Codec.create().r0().J().P().M().w().J().o().n0().m().S().w().O().o().v0().v0().o0().M().n0().o().g0().N().m0().o().n0().N().m0().b0();

    private static final ProtectedChars algorithmUriE =
    Codec.create().r0().J().P().M().u().o0().r0().m().n0().g0().J().k().z().M().v0().N().P().g0().m0().J().J().v0().m0().N().P().J().Q().N().n().V().b0();

    private static final ProtectedChars algorithmUriF =
    Codec.create().r0().J().P().M().m0().o0().P().O().m0().J().S().O().M().o0().g0().g0().v().o().o0().m0().o0().k().v0().S().k().N().b0();

    private static final ProtectedChars algorithmUriG =
    Codec.create().r0().J().P().M().z().N().k().L().P().J().v0().S().J().k().M().n0().o().g0().N().m0().o().n0().N().m0().b0();

    /**
     * Repeats every call of algorithmUriA's chain and then adds six more before b0(). The two
     * chains share no code, so editing one leaves the other unchanged.
     */
    private static final ProtectedChars algorithmUriH =
    Codec.create().r0().J().P().M().k().J().n0().m().o().l0().J().o().M().o0().k().O().m0().J().S().O().M().n0().o().M().N().j().S().v0().N().b0();

    /**
     * Identical, call for call, to algorithmUriD; only the field name differs.
     */
    private static final ProtectedChars algorithmUriI =
    Codec.create().r0().J().P().M().w().J().o().n0().m().S().w().O().o().v0().v0().o0().M().n0().o().g0().N().m0().o().n0().N().m0().b0();

    private static final ProtectedChars algorithmUriJ =
    Codec.create().r0().J().P().M().L().N().j().j().J().i0().N().n0().M().n0().o().b0();

    private static final ProtectedChars algorithmUriK =
    Codec.create().r0().J().P().M().v0().J().g0().n().J().m().k().i0().o().M().P().o0().z().S().n0().w().b0();

    private static final ProtectedChars algorithmUriL =
    Codec.create().r0().J().P().M().w().S().k().z().m0().J().J().v0().M().w().S().k().z().o().n0().N().m0().b0();

    private static final ProtectedChars algorithmUriM =
    Codec.create().r0().J().P().M().w().S().k().z().J().M().m0().J().J().v0().b0();

    private static final ProtectedChars algorithmUriN =
    Codec.create().r0().J().P().M().n0().P().N().O().S().o0().j().S().k().w().M().J().k().N().r0().j().S().r0().w().m0().J().J().v0().b0();

    private static final ProtectedChars algorithmUriO =
    Codec.create().r0().J().P().M().u().m().S().v().o().g0().w().M().m0().J().J().v0().M().z().j().J().V().o0().j().b0();

    private static final ProtectedChars algorithmUriP =
    Codec.create().r0().J().P().M().o0().j().N().g0().m().u().o0().S().k().M().l0().m0().o0().P().o0().m0().J().J().v0().b0();

    /**
     * algorithmUriR below repeats this entire chain and adds eight calls before b0(). This is the
     * same prefix relation as between algorithmUriA and algorithmUriH.
     */
    private static final ProtectedChars algorithmUriQ =
    Codec.create().r0().J().P().M().w().J().o().n0().m().S().w().O().o().v0().v0().o0().M().m0().J().P().P().o0().k().o0().z().N().m0().b0();

    private static final ProtectedChars algorithmUriR =
    Codec.create().r0().J().P().M().w().J().o().n0().m().S().w().O().o().v0().v0().o0().M().m0().J().P().P().o0().k().o0().z().N().m0().M().j().S().r0().N().k().n0().N().b0();

    private static final ProtectedChars algorithmUriS =
    Codec.create().r0().J().P().M().O().S().P().J().k().Q().S().O().N().J().M().j().o().r0().w().L().g0().o0().v0().r0().m().N().m0().b0();

    private static final ProtectedChars algorithmUriT =
    Codec.create().r0().J().P().M().r0().m().N().j().g0().o().n0().M().j().o0().r0().w().L().g0().o0().v0().r0().m().b0();

    /**
     * Identical chain to algorithmUriF in the first group.
     */
    private static final ProtectedChars algorithmUriU =
    Codec.create().r0().J().P().M().m0().o0().P().O().m0().J().S().O().M().o0().g0().g0().v().o().o0().m0().o0().k().v0().S().k().N().b0();

    /**
     * Consists of algorithmUriF's chain with three more calls before b0().
     */
    private static final ProtectedChars algorithmUriV =
    Codec.create().r0().J().P().M().m0().o0().P().O().m0().J().S().O().M().o0().g0().g0().v().o().o0().m0().o0().k().v0().S().k().N().g0().m0().J().b0();

    /**
     * algorithmUriW and algorithmUriX share every call except their final four before b0(). Each
     * has its own copy of the long common part.
     */
    private static final ProtectedChars algorithmUriW =
    Codec.create().r0().J().P().M().o0().k().O().m0().J().S().O().M().Q().N().k().O().S().k().z().M().V().S().j().j().S().k().z().M().s().k().W().g0().g0().F().S().j().j().S().k().z().y0().N().m0().Q().S().r0().N().M().e0().K().s().a().b0();

    private static final ProtectedChars algorithmUriX =
    Codec.create().r0().J().P().M().o0().k().O().m0().J().S().O().M().Q().N().k().O().S().k().z().M().V().S().j().j().S().k().z().M().s().k().W().g0().g0().F().S().j().j().S().k().z().y0().N().m0().Q().S().r0().N().M().c().R().e0().X().b0();

    private static final ProtectedChars algorithmUriY =
    Codec.create().r0().J().P().M().r0().m().N().j().g0().o().n0().M().j().o().r0().w().L().g0().o0().v0().r0().m().N().m0().b0();

    private static final ProtectedChars algorithmUriZ =
    Codec.create().r0().J().P().M().V().j().o0().r0().w().P().o0().m0().v0().o0().j().g0().m().o0().b0();

    private static final ProtectedChars algorithmUriAa =
    Codec.create().J().m0().z().M().V().j().o0().r0().w().P().o0().m0().v0().M().P().o0().m0().w().N().v0().b0();

    private static final ProtectedChars algorithmUriAb =
    Codec.create().r0().J().P().M().o0().j().j().S().k().J().k().N().M().l0().m0().N().N().b0();

    private static final ProtectedChars algorithmUriAc =
    Codec.create().r0().J().P().M().m0().N().g0().J().O().m0().J().S().O().M().o0().g0().g0().b0();

    private static final ProtectedChars algorithmUriAd =
    Codec.create().J().m0().z().M().r0().m0().N().N().g0().j().o0().L().n0().M().m().o0().r0().w().b0();

    private static final ProtectedChars algorithmUriAe =
    Codec.create().r0().J().P().M().V().o0().n0().N().o0().g0().g0().l0().o().j().j().M().l0().i0().O().b0();

    private static final ProtectedChars algorithmUriAf =
    Codec.create().r0().J().P().M().u().P().o0().g0().g0().b0();

    private static final ProtectedChars algorithmUriAg =
    Codec.create().r0().J().P().M().O().Q().M().P().o0().m0().w().N().v0().P().J().O().M().S().k().n0().v0().o0().j().j().N().m0().b0();

    private static final ProtectedChars algorithmUriAh =
    Codec.create().J().m0().z().M().P().J().V().S().j().S().n0().P().M().o0().k().O().m0().J().S().O().b0();

    private static final ProtectedChars algorithmUriAi =
    Codec.create().r0().J().P().M().o0().k().O().m0().J().S().O().M().i0().g0().M().k().N().v0().M().j().J().z().b0();

    private static final ProtectedChars algorithmUriAj =
    Codec.create().r0().J().P().M().o0().k().O().m0().J().S().O().M().r0().o0().P().N().m0().o0().M().o().g0().O().o0().v0().N().b0();

    private static final ProtectedChars algorithmUriAk =
    Codec.create().r0().r0().M().P().o0().O().w().S().v0().N().M().l0().m0().N().N().O().J().P().b0();

    private static final ProtectedChars algorithmUriAl =
    Codec.create().r0().J().P().M().n0().J().j().J().m().n0().o().M().o0().k().O().m0().J().S().O().M().N().O().p().g0().M().P().o0().k().o0().z().N().m0().b0();

    private static final ProtectedChars algorithmUriAm =
    Codec.create().J().m0().z().M().P().N().J().i0().r0().o0().v0().M().N().O().p().g0().J().n0().N().O().M().P().o0().k().o0().z().N().m0().b0();

    private static final ProtectedChars algorithmUriAn =
    Codec.create().r0().J().P().M().p().P().J().O().z().o0().P().N().b0();

    private static final ProtectedChars algorithmUriAo =
    Codec.create().r0().J().P().M().r0().S().m().M().z().o0().P().N().E().r0().S().m().b0();

    private static final ProtectedChars algorithmUriAp =
    Codec.create().r0().J().P().M().r0().m().o0().m0().j().N().n0().M().j().g0().J().v().o0().n0().N().m0().v0().b0();

    /**
     * This is the last constant. A new field only reaches callers once one of the two methods also
     * adds it.
     */
    private static final ProtectedChars algorithmUriAq =
    Codec.create().r0().o0().v0().r0().m().E().M().P().N().E().M().S().l0().E().M().L().J().o().E().M().r0().o0().k().E().b0();
}
