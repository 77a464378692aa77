/*
 * Wraps a nullable ProtectedChars: both factories return null for null input, clear wipes and
 * drops the value, and equality, hashing and toString all delegate to the held value, with null
 * handled as its own case.
 */
package app.telbedex;

public class SecretHolder {

    private ProtectedChars value;

    public static SecretHolder wrap(ProtectedChars value) {
        if (value == null) {
            return null;
        }
        SecretHolder result = new SecretHolder();
        result.value = value;
        return result;
    }

    public static SecretHolder fromString(String s) {
        if (s == null) {
            return null;
        }
        SecretHolder result = new SecretHolder();
        result.value = ProtectedChars.fromString(s);
        return result;
    }

    public final ProtectedChars getValue() {
        return value;
    }


    /**
     * Calls wipe before dropping the reference; a second call finds null and does nothing.
     */
    public void clear() {
        if (value != null) {
            value.wipe();
            value = null;
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SecretHolder that = (SecretHolder) o;

        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        // After clear, or when nothing is held, this returns null rather than a string.
        if (value != null) {
            return value.toString();
        }
        return null;
    }
}
