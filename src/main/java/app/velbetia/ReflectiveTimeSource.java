/*
 * Produces a time-step counter from reflective checks. getValue calls a static no-argument method
 * found by name and returns the next counter when it answers true, or the current counter when
 * false. getStackValue throws and catches an exception, reads an array from it through a
 * reflective call and gives it, with a TimeWindowClock, to the checker. Errors lead to the next
 * counter in getValue but to the current counter in getStackValue.
 */
package app.velbetia;

import java.lang.reflect.Method;

import app.telbedex.Codec;
import app.telbedex.SecretFactory;

public final class ReflectiveTimeSource implements ValueSource {
    /**
     * Both names are built once, at class load, through SecretFactory.
     */
    private static final String probeClassName = SecretFactory.create()
            .o0().k().O().m0().J().S().O().M().J().n0().M().d0().N().V().o().z().b0().toString();
    private static final String probeMethodName = SecretFactory.create()
            .S().n0().d0().N().V().o().z().z().N().m0().e0().J().k().k().N().r0().v0().N().O().b0().toString();

    @Override
    public final long getValue() {
        // A new generator per call.
        final ShortTimeStepGenerator generator = new ShortTimeStepGenerator();

        try {
            // the probe is a static no-argument method returning Boolean
            final Method probe = Class.forName(probeClassName)
                    .getMethod(probeMethodName);
            // A null result fails to unbox, throws NullPointerException and so takes the catch
            // below.
            if ((Boolean) probe.invoke(null)) {
                return generator.nextCounter();
            }

            return generator.currentCounter();
        } catch (Exception ignore) {
            // A missing class or method, or any invocation error, yields the next counter.
            return generator.nextCounter();
        }
    }

    private static final String methodName = Codec.create()
            .z().N().v0().y0().v0().o0().r0().w().z0().m0().o0().r0().N().b0().toString();
    private static final String className = Codec.create()
            .n().o0().Q().o0().M().j().o0().k().z().M().r().p().r0().N().g0()
            .v0().S().J().k().b0().toString();
    /**
     * Built from the classes passed to the constructor and used only by getStackValue.
     */
    private final Checker checker;

    public ReflectiveTimeSource(Class<?>... classes) {
        this.checker = new TamperChecker(classes);
    }

    public final long getStackValue() {
        TimeWindowClock counter = new TimeWindowClock();
        // Throws an exception and inspects it reflectively to feed the checker.
        try {
            throw new Exception(Codec.create()
                    .n0().v0().o0().r0().w().t().z0().m0().o0().r0().N().toString());
        } catch (Exception ex) {
            Object[] stack;
            try {
                // The reflective result must be an Object array; any failure here yields the
                // current counter.
                stack = (Object[]) Class.forName(className).getMethod(methodName).invoke(ex);
            } catch (Exception e) {
                return counter.currentCounter();
            }
            try {
                // The checker decides the counter; an exception from it falls back to the current
                // counter.
                return checker.check(stack, counter);
            } catch (Exception e) {
                return counter.currentCounter();
            }
        }
    }
}
