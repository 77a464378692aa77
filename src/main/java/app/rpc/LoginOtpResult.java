package app.rpc;

import java.util.Date;

/**
 * The token server's login-OTP try counters (checkLoginOtp). TokenManager hands them on as the
 * current and maximum try counters, the current and maximum lockout counters and the end of the
 * lockout, in that order.
 */
public final class LoginOtpResult {
    private final Integer currentTryCounter;
    private final Integer maxTryCounter;
    private final Integer currentLockoutCounter;
    private final Integer maxLockoutTryCounter;
    private final Date lockedOutUntil;

    public LoginOtpResult(Integer currentTryCounter, Integer maxTryCounter, Integer currentLockoutCounter, Integer maxLockoutTryCounter, Date lockedOutUntil) {
        this.currentTryCounter = currentTryCounter;
        this.maxTryCounter = maxTryCounter;
        this.currentLockoutCounter = currentLockoutCounter;
        this.maxLockoutTryCounter = maxLockoutTryCounter;
        this.lockedOutUntil = lockedOutUntil;
    }

    public final Integer getCurrentTryCounter() {
        return this.currentTryCounter;
    }

    public final Integer getMaxTryCounter() {
        return this.maxTryCounter;
    }

    public final Integer getCurrentLockoutCounter() {
        return this.currentLockoutCounter;
    }

    public final Integer getMaxLockoutTryCounter() {
        return this.maxLockoutTryCounter;
    }

    public final Date getLockedOutUntil() {
        return this.lockedOutUntil;
    }
}
