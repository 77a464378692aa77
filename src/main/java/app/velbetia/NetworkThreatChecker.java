/*
 * Runs two scans that each return a long from a new LongTimeStepGenerator: nextCounter on a match
 * and currentCounter otherwise. scanProperties reads one property through CommandRunner, and only
 * when EnvironmentQueries reports that a gating key is set. It then matches the value against the
 * first identifier group. scanNetworkInterfaces matches each interface name against the second
 * group. Both matches are substring checks that ignore case.
 */
package app.velbetia;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Set;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;

/**
 * Checks a system property and the network interface names.
 */
public final class NetworkThreatChecker
        implements ThreatScanner {

    /**
     * Key passed to the environment check that gates the property scan.
     */
    private static final ProtectedChars verificationKey = Codec.create()
            .o0().k().O().m0().J().S().O().M().g0().N().m0().P().S().n0().n0().S()
            .J().k().M().s().a().z0().r().e().a().r().z0().b0();
    /**
     * Property key whose value is scanned.
     */
    private static final ProtectedChars propertyKey = Codec.create()
            .S().l0().r0().J().k().l0().S().z().b0();
    private static final ProtectedChars secondaryPropertyName = Codec.create()
            .l().n0().L().n0().v0().N().P().l().V().S().k().l().k().N()
            .v0().r0().l0().z().b0();
    private static final ProtectedChars fallbackPropertyName = Codec.create()
            .l().n0().L().n0().v0().N().P().l().V().S().k().l().b0();

    private static final ProtectedChars hardwareKeyName = Codec.create()
            .i0().j().o0().k().h().b0();
    private static final ProtectedChars cpuKeyName = Codec.create()
            .v0().o().k().j().h().b0();
    private static final ProtectedChars procKeyName = Codec.create()
            .N().v0().m().h().b0();

    /**
     * Environment utilities used for checks.
     */
    private final EnvironmentQueries verifier;
    private final CommandRunner properties;
    private final Context settings;

    public NetworkThreatChecker(final EnvironmentQueries verifier,
                                final CommandRunner properties,
                                final Context settings) {
        this.verifier = verifier;
        this.properties = properties;
        this.settings = settings;
    }

    /**
     * Scans a system property value for known signatures.
     *
     * @return encoded counter describing the result
     */
    @Override
    public final long scanProperties() {
        LongTimeStepGenerator timeStep = new LongTimeStepGenerator();
        // When the gating key is not set, the property is never read and the outer generator's
        // currentCounter is returned.
        final boolean flag = verifier.isSystemPropertySet(verificationKey);
        if (flag) {
            // Inside the branch a separate generator is used, so each return path takes its value
            // from a generator created on that path.
            LongTimeStepGenerator timeStep1 = new LongTimeStepGenerator();
            String propValue = properties.run(propertyKey.toString());
            Set<ProtectedChars> signatures = KnownIdentifiers.getGroup1Identifiers();
            for (ProtectedChars sig : signatures) {
                // A value "XYZ-1" and an identifier "xyz" both lowercase to match, which returns
                // at once without testing the rest of the set.
                boolean detected = propValue.toLowerCase().contains(sig.toString().toLowerCase());
                if (detected) {
                    return timeStep1.nextCounter();
                }
            }
            return timeStep1.currentCounter();
        }
        return timeStep.currentCounter();
    }

    /**
     * Scans available network interfaces for suspicious names.
     *
     * @return encoded counter describing the result
     */
    @Override
    public final long scanNetworkInterfaces() {
        LongTimeStepGenerator timeStep = new LongTimeStepGenerator();
        try {
            // A SocketException, a null enumeration, or any other failure in the loop lands in the
            // catch and gives currentCounter.
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (true) {
                NetworkInterface iface = interfaces.nextElement();
                if (iface == null) {
                    break;
                }
                // The identifier set is fetched again for each interface, and every identifier is
                // compared with that interface's name.
                Set<ProtectedChars> names = KnownIdentifiers.getGroup2Identifiers();
                for (ProtectedChars interfaceName : names) {
                    String name = iface.getName();
                    boolean suspicious = name.toLowerCase().contains(interfaceName.toString().toLowerCase());
                    if (suspicious) {
                        return timeStep.nextCounter();
                    }
                }
            }
        } catch (final Exception ex) {
            // ignore
        }
        return timeStep.currentCounter();
    }
}
