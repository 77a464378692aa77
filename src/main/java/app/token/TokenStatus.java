/*
 * Immutable value describing a token's validation result: whether it validated, a result code,
 * current and maximum try counts, current and maximum lockout counts, and the time the lockout
 * ends. Only classes in app.token can construct it. Every value except validated is a reference
 * that may be null, and both equality and hashing cover all seven fields.
 */
package app.token;

import java.util.Date;
import java.util.Objects;

public final class TokenStatus {
    private final Date lockedOutUntil;
    private final boolean validated;
    private final Integer maxTryCounter;
    private final Integer currentLockoutCounter;
    private final Integer maxLockoutTryCounter;
    private final Integer currentTryCounter;
    private final Integer code;

    /**
     * Arguments are stored as given with no range checks, so a current count above its maximum is
     * kept as is.
     */
    TokenStatus(boolean validated, Integer code, Integer currentTryCounter, Integer maxTryCounter, Integer currentLockoutCounter, Integer maxLockoutTryCounter, Date lockedOutUntil) {
        this.validated = validated;
        this.code = code;
        this.currentTryCounter = currentTryCounter;
        this.maxTryCounter = maxTryCounter;
        this.currentLockoutCounter = currentLockoutCounter;
        this.maxLockoutTryCounter = maxLockoutTryCounter;
        this.lockedOutUntil = lockedOutUntil;
    }

    public final Integer getCode() {
        return this.code;
    }

    public final Integer getCurrentLockoutCounter() {
        return this.currentLockoutCounter;
    }

    public final Integer getCurrentTryCounter() {
        return this.currentTryCounter;
    }

    public final Date getLockedOutUntil() {
        return this.lockedOutUntil;
    }

    public final Integer getMaxLockoutTryCounter() {
        return this.maxLockoutTryCounter;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so an instance of any other type is never equal.
        if (o == null || TokenStatus.class != o.getClass()) {
            return false;
        }
        TokenStatus other = (TokenStatus) o;
        // Objects.equals treats two nulls as equal, and two Dates match when their millisecond
        // times match.
        if (this.validated != other.validated || !Objects.equals(this.code, other.code) || !Objects.equals(this.currentTryCounter, other.currentTryCounter) || !Objects.equals(this.maxTryCounter, other.maxTryCounter) || !Objects.equals(this.currentLockoutCounter, other.currentLockoutCounter) || !Objects.equals(this.maxLockoutTryCounter, other.maxLockoutTryCounter) || !Objects.equals(this.lockedOutUntil, other.lockedOutUntil)) {
            return false;
        }
        return true;
    }

    public final Integer getMaxTryCounter() {
        return this.maxTryCounter;
    }

    public final boolean isValidated() {
        return this.validated;
    }

    @Override
    public final int hashCode() {
        // Hashes the same seven fields that equals compares, so equal statuses share a hash;
        // Objects.hash over this array gives the same value as Arrays.hashCode of it.
        Object[] fields = {Boolean.valueOf(this.validated), this.code, this.currentTryCounter, this.maxTryCounter, this.currentLockoutCounter, this.maxLockoutTryCounter, this.lockedOutUntil};
        return Objects.hash(fields);
    }
}
