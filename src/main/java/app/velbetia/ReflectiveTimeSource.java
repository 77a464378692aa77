package app.velbetia;

import java.lang.reflect.Method;

import app.telbedex.SecretFactory;

/**
 * The probed class and method names are built at runtime by SecretFactory.
 */
public final class ReflectiveTimeSource implements TimeSource {
    private static final String probeClassName = SecretFactory.create()
            .o0().k().O().m0().J().S().O().M().J().n0().M().d0().N().V().o().z().b0().toString();
    private static final String probeMethodName = SecretFactory.create()
            .S().n0().d0().N().V().o().z().z().N().m0().e0().J().k().k().N().r0().v0().N().O().b0().toString();

    @Override
    public final long getValue() {
        final ShortTimeStepGenerator generator = new ShortTimeStepGenerator();

        try {
            // the probe is a static no-argument method returning Boolean
            final Method probe = Class.forName(probeClassName)
                    .getMethod(probeMethodName);
            if ((Boolean) probe.invoke(null)) {
                return generator.nextCounter();
            }

            return generator.currentCounter();
        } catch (Exception ignore) {
            return generator.nextCounter();
        }
    }
}
