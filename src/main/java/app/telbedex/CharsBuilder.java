package app.telbedex;

/**
 * TokenManager's name for the hidden-text builder: B() starts a {@link Codec} chain.
 */
public final class CharsBuilder {
    private CharsBuilder() {
    }

    public static Codec B() {
        return Codec.create();
    }
}
