/*
 * Declares the calls the app makes to the token server, from enrollment and push registration
 * through payment confirmation, recovery and login OTP checks. In TokenRpcClient every failure,
 * including a server error code, reaches the caller as a CryptoException. A call with no result
 * succeeds by returning normally.
 */
package app.velbetia;

import app.crypto.CryptoException;
import app.rpc.AssignedTokenList;
import app.rpc.EnrollmentResult;
import app.rpc.LoginOtpResult;
import app.rpc.MigrationResult;
import app.rpc.PinChangeResult;
import app.rpc.ReactivationResult;
import app.rpc.RecoveryResult;
import model.AccessTokenData;
import model.ValidatedFlag;

public interface TokenRpc {

    /**
     * Returns nothing: success is the absence of an exception, as for the other void calls here.
     */
    void rejectPayment(Integer organizationId, String serialNumber, String keyName, String deviceCode, String transactionId, String authMethod) throws CryptoException;

    void confirmPayment(Integer organizationId, String serialNumber, String keyName, String deviceCode, String applicationName, String mds, String transactionId, String authMethod) throws CryptoException;

    RecoveryResult recover(Integer organizationId, String serialNumber, String applicationName, String challengeResponse) throws CryptoException;

    /**
     * Unlike registerPush, this variant sends a cipherToken in place of the key name and device
     * code.
     */
    void registerPushWithSuffix(Integer organizationId, String instanceId, String serialNumber, String cipherToken, String registrationId, String extra, String deviceId, String platform) throws CryptoException;

    void startRecovery(Integer organizationId, String serialNumber, String secretHash) throws CryptoException;

    PinChangeResult changePin(Integer organizationId, String serialNumber, String keyName, String deviceCode) throws CryptoException;

    ReactivationResult reenroll(Integer organizationId, String instanceId, String serialNumber, Integer tokenType, String deviceCode, String keyName, String deviceId, String platform) throws CryptoException;

    /**
     * Takes the same parameters as startRecovery, and TokenRpcClient sends both as identical
     * bodies, so which server call runs rests on the request the client was built with.
     */
    void initRecovery(Integer organizationId, String serialNumber, String secretHash) throws CryptoException;

    MigrationResult migrate(Integer organizationId, String serialNumber, String keyName, String deviceCode) throws CryptoException;

    AccessTokenData validate(Integer organizationId, String serialNumber, String deviceCode) throws CryptoException;

    void registerPush(Integer organizationId, String instanceId, String serialNumber, String keyName, String deviceCode, String registrationId, String extra, String deviceId, String platform) throws CryptoException;

    /**
     * The parameter order differs from most calls here: the device code comes before the key name,
     * and the serial number comes last, so check positions when calling.
     */
    void validateLoginOtp(Integer organizationId, String deviceCode, String keyName, String serialNumber) throws CryptoException;

    EnrollmentResult enroll(Integer organizationId, String serialNumber, Integer tokenType, String deviceCode, String keyName, String deviceId, String platform) throws CryptoException;

    AssignedTokenList getAssignedTokens(Integer organizationId, String serialNumber, String keyName, String deviceCode) throws CryptoException;

    LoginOtpResult checkLoginOtp(Integer organizationId, String serialNumber, String keyName, String instanceIdHash) throws CryptoException;

    /**
     * This one is also ordered differently: tokenType follows the organization id, and the serial
     * number comes last.
     */
    ValidatedFlag verify(Integer organizationId, Integer tokenType, String deviceCode, String keyName, String serialNumber) throws CryptoException;
}
