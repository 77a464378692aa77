package app.velbetia;

import app.telbedex.Codec;

public final class ReflectiveTimeSource implements TimeSource {
    private static final String methodName = Codec.create()
            .z().N().v0().y0().v0().o0().r0().w().z0().m0().o0().r0().N().b0().toString();
    private static final String className = Codec.create()
            .n().o0().Q().o0().M().j().o0().k().z().M().r().p().r0().N().g0()
            .v0().S().J().k().b0().toString();
    private final Checker checker;

    public ReflectiveTimeSource(Class<?>... classes) {
        this.checker = new TamperChecker(classes);
    }

    /**
     * The exception is created here so the reflective call inspects this call chain. Its Object[]
     * result goes to the checker along with the clock. Any reflection or checker failure falls
     * back to the plain current counter.
     */
    @Override
    public final long getValue() {
        TimeWindowClock counter = new TimeWindowClock();
        // Throws an exception and inspects it reflectively to feed the checker.
        try {
            throw new Exception(Codec.create()
                    .n0().v0().o0().r0().w().t().z0().m0().o0().r0().N().toString());
        } catch (Exception ex) {
            Object[] stack;
            try {
                stack = (Object[]) Class.forName(className).getMethod(methodName).invoke(ex);
            } catch (Exception e) {
                return counter.currentCounter();
            }
            try {
                return checker.check(stack, counter);
            } catch (Exception e) {
                return counter.currentCounter();
            }
        }
    }
}
