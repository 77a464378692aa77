package app.rpc;

import java.util.Date;

/**
 * The token server's login-OTP try counters (checkLoginOtp). TokenManager hands them on as the
 * current and maximum try counters, the current and maximum lockout counters and the end of the
 * lockout, in that order.
 */
public final class LoginOtpResult {
    private final Integer serviceName;
    private final Integer userName;
    private final Integer deviceName;
    private final Integer loginTime;
    private final Date location;

    public LoginOtpResult(Integer serviceName, Integer userName, Integer deviceName, Integer loginTime, Date location) {
        this.serviceName = serviceName;
        this.userName = userName;
        this.deviceName = deviceName;
        this.loginTime = loginTime;
        this.location = location;
    }

    public final Integer getServiceName() {
        return this.serviceName;
    }

    public final Integer getUserName() {
        return this.userName;
    }

    public final Integer getDeviceName() {
        return this.deviceName;
    }

    public final Integer getLoginTime() {
        return this.loginTime;
    }

    public final Date getLocation() {
        return this.location;
    }
}
