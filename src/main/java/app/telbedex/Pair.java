/*
 * Immutable holder of two values, either of which may be null, with equality and hashing by value.
 */
package app.telbedex;

public final class Pair<V1,V2> {
    private final V1 first;
    private final V2 second;

    public Pair(V1 first, V2 second) {
        this.first = first;
        this.second = second;
    }

    public final V1 getFirst() {
        return first;
    }

    public final V2 getSecond() {
        return second;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is used; since Pair is final this agrees with instanceof.
        if (o == null || Pair.class != o.getClass()) return false;

        Pair<?, ?> pair = (Pair<?, ?>) o;

        // A null field equals only a null field, so Pair(null, x) equals Pair(null, x) but not
        // Pair(y, x).
        if (first != null ? !first.equals(pair.first) : pair.first != null) return false;
        return second != null ? second.equals(pair.second) : pair.second == null;

    }

    @Override
    public final int hashCode() {
        // A null field hashes as 0; for example, field hashes 1 and 2 give 31 * 1 + 2 = 33.
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "Pair{" +
                "first=" + first +
                ", second=" + second +
                '}';
    }
}
