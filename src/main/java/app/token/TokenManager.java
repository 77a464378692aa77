/*
 * Keeps a static registry of loaded token instances, keyed by name, on top of an encrypted record
 * store, a java.security.KeyStore and a key-value preferences store, and runs token operations
 * against a remote server. init must run first: it sets the context and builds the stores and the
 * detection-driven executor, and until then ensureInitialized rejects the static entry points that
 * call it with -133. Loading, activation and re-activation end in createTokenSession or
 * activateToken, which build the OcraService handles from stored records and put the instance into
 * loadedTokens. Instance operations then check the loaded flag, refuse the main thread for server
 * work, and derive device codes or signatures through executor. Requests go through TokenRpcClient
 * over HttpStreamProvider at the configured token URL plus a path constant, results are reported
 * to eventLogger with a snapshot of the current detections, and failures surface as
 * CryptoException codes rethrown unchecked through rethrow.
 */
package app.token;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import app.auth.AuthenticationFactory;
import app.auth.AuthenticatorFactory;
import app.auth.AuthenticatorTypes;
import app.auth.BiometricProgress;
import app.auth.AvailabilityCheck;
import app.auth.DefaultAuthenticationFactory;

import app.telbedex.AttributeSet;
import app.telbedex.CharsBuilder;
import app.telbedex.Pair;
import app.telbedex.ProtectedChars;
import app.telbedex.Record;
import app.telbedex.SecureBytes;
import app.telbedex.SecretHolder;

import app.crypto.Authenticator;
import app.crypto.BiometricsWrapper;
import app.crypto.BlockCipher;
import app.cipher.RandomKeySource;
import app.crypto.ProgressCallback;
import app.crypto.PromptText;
import app.crypto.Provisioner;
import app.crypto.SecureStorage;
import app.velbetia.Clock;
import app.api.OcraProvider;

import app.crypto.CryptoException;

import app.velbetia.FileKeyStorage;
import app.velbetia.AndroidKeystoreManager;
import app.velbetia.CertificateMatcher;
import app.velbetia.ProfileRandomizer;
import app.velbetia.FlagDetectionStrategy;
import app.velbetia.DefaultKeyDeriver;
import app.velbetia.DefaultStatusMonitor;
import app.velbetia.DefaultTimeSource;
import app.velbetia.OcraService;
import app.velbetia.DefaultTokenLock;
import app.velbetia.DetectionType;
import app.velbetia.DeviceIntegrityCheck;
import app.velbetia.DeviceThreatChecker;
import app.velbetia.EnvironmentChecker;
import app.velbetia.ErrorCodeException;
import app.velbetia.DetectionStrategy;
import app.velbetia.FallbackCheck;
import app.velbetia.HexUtils;
import app.velbetia.HttpStreamProvider;
import app.velbetia.IdentityTransform;
import app.velbetia.KeyAliasProvider;
import app.velbetia.KeyDeriver;
import app.velbetia.KeyGuard;
import app.velbetia.KeyNameSuffixer;
import app.velbetia.HardwareKeyChecker;
import app.velbetia.KeyTemplates;
import app.velbetia.KeystoreRsaCipher;
import app.velbetia.IdentifierHasher;
import app.velbetia.LicenceKeyParser;
import app.velbetia.LicenceKeyValidator;
import app.velbetia.MainThreadExecutor;
import app.velbetia.MaskedValueSource;
import app.velbetia.NetworkThreatChecker;
import app.velbetia.AesCbcDecryptor;
import app.velbetia.ProtectionType;
import app.velbetia.ReflectiveTimeSource;
import app.velbetia.RsaTokenVerifier;
import app.velbetia.RunningAppLister;
import app.velbetia.ScoreChecker;
import app.velbetia.EncryptedKeyStore;
import app.velbetia.SecureStore;
import app.velbetia.SecureStoreImpl;
import app.velbetia.SecurityLevel;
import app.velbetia.Sha256Digest;
import app.velbetia.ShellCommandRunner;
import app.velbetia.StatusMonitor;
import app.velbetia.StringPair;
import app.velbetia.SuffixHandler;
import app.velbetia.TamperDetector;
import app.velbetia.ThrowingFunction;
import app.velbetia.TimeMaskValidator;
import app.velbetia.TokenLock;
import app.velbetia.TokenProvisioner;
import app.velbetia.TokenRpc;
import app.velbetia.TokenRpcClient;
import app.velbetia.ValidationException;
import app.velbetia.ValueTransform;

import app.payload.CardPayload;
import app.payload.PaymentPayload;
import app.payload.SignedPayload;

import app.rpc.AssignedTokenList;
import app.rpc.EnrollmentResult;
import app.rpc.LoginOtpResult;
import app.rpc.MigrationResult;
import app.rpc.PinChangeResult;
import app.rpc.ReactivationResult;
import app.rpc.RecoveryResult;

import app.storage.KeyValueStore;
import app.storage.SharedKeyValueStore;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads, activates and operates on mobile tokens: PIN changes, biometric protection,
 * push registration, recovery and payment confirmation.
 */
public final class TokenManager {

    /**
     * Asks the authenticator factory for the capability of the mechanism and returns its
     * checkAvailable answer. A CryptoException from the check passes through with its own code,
     * another exception becomes -1, and before init the call fails with -133. The outer catch
     * hands everything to rethrow, so the checked exception leaves without a throws clause;
     * isBiometricAvailable relies on catching it as an Exception.
     */
    private static synchronized boolean checkBiometricAuthentication(int mechanism) {
        try {
            ensureInitialized();
            try {
                return AuthenticatorFactory.getInstance(context).getCapability(mechanism).checkAvailable();
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception e) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * aliasNamer was constructed with the text of aliasSuffix, the suffix enrollToken and
     * renewEnrollment append when saving the second record. Suffixed names are refused by
     * activateToken (-10) and ensureNotSuffixed (-11), and they switch registerForPush and the
     * recovery methods to the record-header identifier.
     */
    private static boolean isSuffixedTokenName(String tokenName) {
        return aliasNamer.hasSuffix(tokenName);
    }

    /**
     * Sends one verify request to the token URL joined with tokenPath, passing the organization
     * id, a null second argument, the device code, the key name and the serial, and returns the
     * server's success flag. A ValidationException becomes -140 and an ErrorCodeException keeps
     * the server's code, or -1 when that code is null. verifyOnServer is the caller and turns a
     * false answer into 33.
     */
    private static boolean executeRemoteRequest(Context context, TrustConfig serverInfo, ProtectedChars keyName, ProtectedChars deviceCode, String serialNumber) {
        try {
            try {
                return new TokenRpcClient(
                        context,
                        new HttpStreamProvider(
                                context,
                                serverInfo.getTokenUrl().toString() + tokenPath.toString(),
                                Collections.emptyList(),
                                PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys()))
                ).verify(
                        serverInfo.getOrganizationId(),
                        null,
                        deviceCode.toString(),
                        keyName.toString(),
                        serialNumber
                ).isSuccess();
            } catch (ValidationException ex) {
                throw new CryptoException(-140);
            } catch (ErrorCodeException ex) {
                throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Hashes the input's bytes in the platform default charset, since getBytes is called without
     * one, then hex-encodes the digest and upper-cases it. The recovery calls and the login OTP
     * fallback send this text instead of the raw instance id or device identifier, so a different
     * charset or letter case would change what is sent.
     */
    private static String hashAndEncode(String input) {
        byte[] digest = Sha256Digest.getInstance().digest(input.getBytes());
        return HexUtils.toHexString(digest).toUpperCase();
    }

    /**
     * With useSuffix the suffixed form from aliasNamer is looked up in secureStore, otherwise the
     * name as given. isTokenStored passes the caller's flag; createTokenSession passes false
     * because loadTokenInternal has already applied the suffix to the name it hands over.
     */
    private static boolean isAliasStored(String tokenName, boolean useSuffix) throws CryptoException {
        return secureStore.contains(useSuffix ? aliasNamer.withSuffix(tokenName) : tokenName);
    }

    /**
     * init is the only place context is assigned, and the stores the static entry points use are
     * built alongside it, so this guard turns use before init into -133 instead of a
     * NullPointerException further in.
     */
    private static void ensureInitialized() throws CryptoException {
        if (context == null) {
            throw new CryptoException(-133);
        }
    }

    /**
     * Wraps the payment payload's MAC value strings as SecretHolders in the same order, for
     * signMessages. An empty array gives an empty result; a null array would fail at
     * values.length, which checkPaymentPayload rules out beforehand with 1001.
     */
    private static SecretHolder[] toDataArray(String[] values) {
        SecretHolder[] securityDataArray = new SecretHolder[values.length];
        for (int i = 0; i < values.length; i++) {
            securityDataArray[i] = SecretHolder.fromString(values[i]);
        }
        return securityDataArray;
    }

    /**
     * Loads a stored token into memory.
     *
     * @param tokenName The name of the token to load
     * @param licenceKey The licence key used to verify the package
     * @param pin The PIN that unlocks the token
     * @return The loaded TokenManager instance
     */
    public static synchronized TokenManager loadToken(String tokenName, SecretHolder licenceKey, SecretHolder pin) {
        // Delegates with useSuffix false, so the name is loaded exactly as given.
        return loadTokenWithPin(tokenName, licenceKey, pin, false);
    }

    /**
     * Unwraps the holders back to ProtectedChars in the same order, since computeSignature takes
     * ProtectedChars. A null element throws NullPointerException, which calculateMds and
     * confirmPayment report as -1.
     */
    private static ProtectedChars[] toOutputArray(SecretHolder[] values) {
        ProtectedChars[] arr = new ProtectedChars[values.length];
        for (int i = 0; i < values.length; i++) {
            arr[i] = values[i].getValue();
        }
        return arr;
    }

    /**
     * Loads a stored token into memory, optionally under its suffixed name.
     *
     * @param tokenName The name of the token to load
     * @param licenceKey The licence key used to verify the package
     * @param pin The PIN that unlocks the token
     * @param useSuffix Whether the suffixed form of the name is used
     * @return The loaded TokenManager instance
     */
    public static synchronized TokenManager loadTokenWithPin(String tokenName, SecretHolder licenceKey, SecretHolder pin, boolean useSuffix) {
        try {
            Objects.requireNonNull(tokenName, "tokenName == null");
            Objects.requireNonNull(licenceKey, "licenceKey == null");
            Objects.requireNonNull(pin, "pin == null");
            ensureInitialized();
            // The licence key is checked against this app's package name before any stored data is
            // read; a mismatch stops the load with -134.
            verifyPackageSignature(licenceKey.getValue());
            try {
                // loadTokenInternal chooses the PIN the record is opened with: for a token
                // protected by the cipher-wrapped biometric scheme the user's PIN is first
                // resolved to the derived PIN the data is saved under.
                TokenManager result = loadTokenInternal(tokenName, pin.getValue(), useSuffix);
                eventLogger.onTokenEvent(result.getTokenIdentifier(), TokenEvent.LOAD_TOKEN, copyDetections());
                return result;
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                // Exceptions other than CryptoException, such as runtime failures inside the
                // stores, collapse to -1 here and the original exception is not kept as a cause.
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            // rethrow lets the checked CryptoException and the NullPointerException from the
            // argument checks leave the method unchanged despite its missing throws clause.
            throw rethrow(th);
        }
    }

    /**
     * Activates a token with the server and loads it. Must not be called on the main thread.
     *
     * @param tokenName The name of the token to activate
     * @param userId Optional user identifier sent to the server, or null
     * @param clientId The client identifier from provisioning
     * @param activationCode The activation code
     * @param licenceKey The licence key for package verification
     * @param pin The PIN for the new token
     * @param serverInfo Server configuration
     * @return The loaded TokenManager instance
     */
    public static synchronized TokenManager activateAndLoad(String tokenName, SecretHolder userId, SecretHolder clientId, SecretHolder activationCode, SecretHolder licenceKey, SecretHolder pin, TrustConfig serverInfo) {
        try {
            Objects.requireNonNull(tokenName, "tokenName == null");
            Objects.requireNonNull(clientId, "clientId == null");
            Objects.requireNonNull(activationCode, "activationCode == null");
            Objects.requireNonNull(licenceKey, "licenceKey == null");
            Objects.requireNonNull(pin, "pin == null");
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            ensureInitialized();
            // Order of the guards: initialization (-133), then the main-thread check (-142), then
            // the licence (-134), before any network or storage work starts.
            checkNotMainThread();
            verifyPackageSignature(licenceKey.getValue());
            try {
                // activateToken provisions, saves and enrolls the token and returns the instance
                // it registered in loadedTokens; a null userId sends no X-User-ID header.
                final TokenManager result = activateToken(
                        context,
                        tokenName,
                        userId == null ? null : userId.getValue(),
                        clientId.getValue(),
                        activationCode.getValue(),
                        pin.getValue(),
                        serverInfo
                );
                eventLogger.onTokenEvent(result.getTokenIdentifier(), TokenEvent.ACTIVATE_AND_LOAD, copyDetections());
                return result;
            } catch (final CryptoException ex) {
                throw ex;
            } catch (final Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Loads a biometrics-protected token after biometric authentication.
     *
     * @param tokenName The name of the biometrics-enabled token to load
     * @param licenceKey The licence key used to verify the package
     * @param biometricsWrapper The cancellation wrapper for the biometric prompt
     * @param biometricProgress Receives the progress of the biometric authentication
     * @param promptInfo The text shown in the biometric prompt
     * @param confirmationRequired Passed on to the biometric authentication
     * @param biometricsType The type of biometrics used for authentication
     * @param activity The host of the biometric prompt
     * @return The loaded TokenManager instance
     */
    public static TokenManager loadTokenWithBiometrics(String tokenName, SecretHolder licenceKey, BiometricsWrapper biometricsWrapper, BiometricProgress biometricProgress, BiometricPromptInfo promptInfo, boolean confirmationRequired, BiometricType biometricsType, Object activity) {
        // No class lock is taken at this level, so while the prompt waits, other synchronized
        // static calls are not blocked by this method; the availability check and
        // createTokenSession still take the class lock themselves.
        try {
            Objects.requireNonNull(tokenName, "tokenName == null");
            Objects.requireNonNull(licenceKey, "licenceKey == null");
            Objects.requireNonNull(biometricsWrapper, "biometricsCancellationWrapper == null");
            Objects.requireNonNull(biometricProgress, "biometricProgress == null");
            Objects.requireNonNull(promptInfo, "biometricPromptText == null");
            Objects.requireNonNull(biometricsType, "biometricAuthenticationMechanism == null");
            ensureInitialized();
            verifyPackageSignature(licenceKey.getValue());
            // Maps the public biometric type to the authenticator's integer mechanism; the same
            // value drives the availability check, the prompt-text check and the authenticator
            // created in prepareCipher.
            int biometricAuthenticatorType = BiometricTypeMapper.toAuthenticatorType(biometricsType);
            // An unavailable mechanism stops with -104 before any prompt is shown; a
            // CryptoException from the check itself leaves with its own code.
            if (!checkBiometricAuthentication(biometricAuthenticatorType)) {
                throw new CryptoException(-104);
            }
            validatePromptText(biometricAuthenticatorType, promptInfo);
            try {
                TokenManager tokenManager;

                // Two storage schemes are told apart here. hasBiometricKeys means the PIN is kept
                // encrypted with KeystoreRsaCipher in preferences, so a plain prompt is enough to
                // unlock it; otherwise hasBiometricAlias must hold, meaning a derived PIN wrapped
                // by a cipher that the prompt authenticates. With neither present the token was
                // not secured with biometrics and the call fails with -104.
                if (hasBiometricKeys(tokenName)) {
                    tokenManager = loadPasswordlessToken(tokenName, biometricsWrapper, biometricProgress, promptInfo, confirmationRequired, biometricAuthenticatorType, activity);
                } else {
                    if (!hasBiometricAlias(tokenName)) {
                        throw new CryptoException(-104);
                    }
                    tokenManager = loadBiometricToken(tokenName, biometricsWrapper, biometricProgress, promptInfo, confirmationRequired, biometricAuthenticatorType, activity);
                }

                // Marks the instance as opened by biometrics so selectAuthMethod reports the
                // biometric method in later payment confirm and reject requests;
                // createTokenSession does not touch this flag, so a later PIN reload of the same
                // instance keeps it.
                tokenManager.biometricUsed = true;
                eventLogger.onTokenEvent(tokenManager.getTokenIdentifier(), TokenEvent.LOAD_TOKEN_WITH_BIOMETRICS, copyDetections());
                return tokenManager;
            } catch (final CryptoException ex) {
                throw ex;
            } catch (final Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Activates a token without a user identifier; see activateAndLoad.
     *
     * @param tokenName The name of the token to activate
     * @param clientId The client identifier from provisioning
     * @param activationCode The activation code
     * @param licenceKey The licence key for package verification
     * @param pin The PIN for the new token
     * @param serverInfo Server configuration
     * @return The loaded TokenManager instance
     */
    public static synchronized TokenManager activate(String tokenName, SecretHolder clientId, SecretHolder activationCode, SecretHolder licenceKey, SecretHolder pin, TrustConfig serverInfo) {
        // Same as activateAndLoad with a null userId, so the provisioning request carries no
        // X-User-ID header.
        return activateAndLoad(tokenName, null, clientId, activationCode, licenceKey, pin, serverInfo);
    }

    /**
     * Compares the main looper with the calling thread's looper; a worker thread without a looper
     * has none and passes. Methods that talk to the server call this first and fail with -142 on
     * the main thread.
     */
    private static void checkNotMainThread() throws CryptoException {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new CryptoException(-142);
        }
    }

    /**
     * First-time enrollment: registers the provisioned token with the server, fetches its
     * validation payload, and stores the result in the second record saved under the token name
     * plus aliasSuffix. The device code is derived twice from the same key name, once for enroll
     * and once for validate. Afterwards the instance is put into loadedTokens and the server's
     * instance id is written to preferences under buildStorageKey, which is what makes a later
     * activation for the same app id take the renewEnrollment path.
     */
    private static TokenManager enrollToken(Context context, String tokenName, ProtectedChars pin, TrustConfig serverInfo, Record tokenData, Record apiTokenData, TokenManager token, Record secondaryData, ProtectedChars keyName, String deviceId, String platform) throws CryptoException {
        EnrollmentResult enrollment = new TokenRpcClient(context, new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + enrollPath.toString(),
                Collections.emptyList(), PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())))
                .enroll(serverInfo.getOrganizationId(), token.getTokenIdentifier(), 5, token.deriveDeviceCode(keyName).toString(), keyName.toString(), deviceId, platform);
        TokenRpc validator = new TokenRpcClient(context, new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + validatePath.toString(),
                Collections.emptyList(), PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())));
        String payload;
        try {
            // A failing validate is reported as -128 whatever its own code was; activateToken
            // keeps that code and calls removeTokenEntries.
            payload = validator.validate(serverInfo.getOrganizationId(), enrollment.getSerialNumber(), token.deriveDeviceCode(keyName).toString()).getPayload();
        } catch (CryptoException ex) {
            throw new CryptoException(-128);
        }
        // The validation payload is stored under cipherToken with the PIN-and-application
        // protection type, and the instance id under digestToken without protection;
        // registerForPush and getDeviceIdentifier read these header keys back.
        apiTokenData.getHeader().setValueWithType(KeyTemplates.cipherToken.getBytes(), ProtectedChars.fromString(payload).getBytes(), ProtectionType.withPinWithApplicationId);
        apiTokenData.getHeader().setValueWithType(KeyTemplates.digestToken.getBytes(), ProtectedChars.fromString(enrollment.getInstanceId()).getBytes(), ProtectionType.none);
        secureStore.save(tokenName + aliasSuffix.toString(), apiTokenData, pin);
        // An empty instance id is rejected with -1 only after the second record has been saved;
        // activateToken's catch then calls removeTokenEntries for the name.
        if (enrollment.getInstanceId().isEmpty()) {
            throw new CryptoException(-1);
        }
        // If the server assigned a different serial, it is written into the primary, second and
        // secondary records and both stored records are saved again, this time with a null PIN
        // argument; the secondary record is only updated in memory.
        if (!token.getTokenIdentifier().equals(enrollment.getSerialNumber())) {
            tokenData.setSerial(ProtectedChars.fromString(enrollment.getSerialNumber()));
            apiTokenData.setSerial(ProtectedChars.fromString(enrollment.getSerialNumber()));
            secondaryData.setSerial(ProtectedChars.fromString(enrollment.getSerialNumber()));
            secureStore.save(tokenName, tokenData, null);
            secureStore.save(tokenName + aliasSuffix.toString(), apiTokenData, null);
        }
        loadedTokens.put(tokenName, token);
        // The instance id is kept per app id; getStoredInstanceId reads it back and fails with
        // -254 when it is missing.
        preferences.put(buildStorageKey(serverInfo.getAppId()), enrollment.getInstanceId());
        return token;
    }

    /**
     * True only when the key store holds the tokenName+pkcs5Token entry and not the
     * tokenName+encryptedKeyToken entry, the latter being one half of the key pair checked by
     * hasKeyPairEntries. An exception while opening or querying the key store counts as false, so
     * the token then looks unprotected by this scheme.
     */
    private static boolean hasBiometricKeys(String tokenName) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyTemplates.keyStoreProvider.toString());
            keyStore.load(null);
            boolean hasKey = keyStore.containsAlias(tokenName + KeyTemplates.pkcs5Token.toString());
            boolean hasAlias = keyStore.containsAlias(tokenName + KeyTemplates.encryptedKeyToken.toString());
            if (!hasKey || hasAlias) {
                return false;
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Gets a decrypt cipher for the token's key, has the user authenticate it in the prompt, and
     * lets keyStorage decrypt the derived PIN with the authenticated cipher. The record is then
     * opened with that derived PIN, which is wiped once the session exists.
     */
    private static TokenManager loadBiometricToken(String tokenName, BiometricsWrapper biometricsWrapper, BiometricProgress biometricProgress, BiometricPromptInfo info, boolean confirmationRequired, int biometricType, Object activity) throws CryptoException {
        Cipher biometricsCipher = cryptoHelper.getDecryptCipher(tokenName);
        Cipher authenticatedCipher = prepareCipher(context, biometricsWrapper, confirmationRequired, biometricProgress, info, biometricsCipher, biometricType, activity);
        final ProtectedChars derivedPin = keyStorage.unlock(tokenName, authenticatedCipher);

        TokenManager tokenManager = createTokenSession(tokenName, derivedPin);

        derivedPin.wipe();

        return tokenManager;
    }

    /**
     * Preferences key for the server's instance id: the fixed defaultKeyName when the app id is
     * null, otherwise the app id followed by storageSuffix, so different app ids keep separate
     * instance ids.
     */
    private static String buildStorageKey(String appId) {
        return appId == null
                ? defaultKeyName.toString()
                : appId.concat(storageSuffix.toString());
    }

    /**
     * True only when all three parts of the cipher-wrapped scheme exist: the key-store alias that
     * keyAliases encodes for the name, and the ciphertext and IV kept by keyStorage. A partial
     * set, or an exception while checking, gives false, and loadTokenInternal then opens the
     * record with the PIN as given.
     */
    private static boolean hasBiometricAlias(String tokenName) {
        try {
            KeyStore ks = KeyStore.getInstance(KeyTemplates.keyStoreProvider.toString());
            ks.load(null);
            boolean hasCipher = ks.containsAlias(keyAliases.encode(tokenName));
            boolean hasCipherText = keyStorage.hasCipherText(tokenName);
            boolean hasIv = keyStorage.hasIv(tokenName);
            if (!hasCipher || !hasCipherText || !hasIv) {
                return false;
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    // Saves the token data, with the session key when one is set.
    static void persist(TokenManager token) throws CryptoException {
        // The branch follows the synced flag rather than whether sessionKey is null;
        // createTokenSession and deleteTokenData reset synced to false and sessionKey to null
        // together.
        if (token.synced) {
            secureStore.saveWithKey(token.tokenName, token.tokenData, null, token.sessionKey);
            return;
        }
        secureStore.save(token.tokenName, token.tokenData, null);
    }

    /**
     * Removes both parts of the RSA scheme: the key-store entry under name+pkcs5Token and the
     * encrypted PIN in preferences under name+keyValueToken. deleteSecret fails with -108 if
     * preferences reports nothing removed, after the key entry is already gone.
     */
    private void clearAliasEntries(String keyName) throws CryptoException {
        deleteAliasEntry(keyName);
        deleteSecret(keyName + KeyTemplates.keyValueToken.toString());
    }

    /**
     * Splits the name into the primary alias and the second-record alias and deletes those that
     * secureStore holds. A failed removal only leaves its flag false; the key material of the
     * biometric schemes and of the key pair is still deleted for a stored primary alias, and a
     * -108 from those deletions propagates before the second record is touched. The result is true
     * if either record was removed, for example a removed primary and a missing second record
     * gives true.
     */
    private boolean deleteTokenData() throws CryptoException {
        StringPair aliases = aliasNamer.split(tokenName);
        String alias = aliases.first;
        String backupAlias = aliases.second;
        boolean aliasDeleted = false;
        if (secureStore.contains(alias)) {
            try {
                removeEntry(alias);
                aliasDeleted = true;
            } catch (Exception ignored) {
                // a failed removal counts as not deleted
            }
            if (hasBiometricKeys(alias)) {
                deleteAliasEntry(alias);
                deleteSecret(alias + KeyTemplates.keyValueToken.toString());
            }
            if (hasBiometricAlias(alias)) {
                keyStorage.delete(alias);
                cryptoHelper.deleteKey(alias);
            }
            if (hasKeyPairEntries(alias)) {
                deleteKeyStoreEntries(alias);
                deleteAliasEntry(alias + KeyTemplates.signatureToken.toString());
                deleteSecret(alias + KeyTemplates.keyNameToken.toString());
            }
        }

        boolean backupDeleted = false;
        if (secureStore.contains(backupAlias)) {
            try {
                removeEntry(backupAlias);
                backupDeleted = true;
            } catch (Exception ignored) {
                // a failed removal counts as not deleted
            }
        }
        // Resetting loaded makes later instance calls on this object fail with -2 through
        // ensureLoaded.
        loaded = false;
        synced = false;
        sessionKey = null;

        boolean deleted = aliasDeleted || backupDeleted;
        eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.DELETE_TOKEN, copyDetections());
        return deleted;
    }

    /**
     * Deletes the key-store key first and then the entries keyStorage keeps for the name, undoing
     * the cipher-wrapped scheme.
     */
    private static void deleteBiometricKeys(String tokenName) throws CryptoException {
        cryptoHelper.deleteKey(tokenName);
        keyStorage.delete(tokenName);
    }

    /**
     * Looks the name, or its suffixed form, up in the in-memory registry only; a stored but
     * unloaded token gives false.
     */
    private static boolean isTokenLoaded(String tokenName, boolean useSuffix) {
        return loadedTokens.containsKey(
                useSuffix
                        ? aliasNamer.withSuffix(tokenName)
                        : tokenName);
    }

    /**
     * Decodes an encoded payload using the given RSA public key.
     *
     * @param encodedPayload The encoded payload
     * @param publicKeyModulus The RSA public key modulus
     * @param publicKeyExponent The RSA public key exponent
     * @return The decoded payload
     */
    public static synchronized CardPayload decodePayload(String encodedPayload, SecretHolder publicKeyModulus, SecretHolder publicKeyExponent) {
        // Needs no init: the verifier is built from the caller's modulus and exponent alone. A
        // CryptoException from decoding keeps its code, other exceptions become -1.
        try {
            Objects.requireNonNull(encodedPayload, "encodedPayload == null");
            Objects.requireNonNull(publicKeyModulus, "publicKeyModulus == null");
            Objects.requireNonNull(publicKeyExponent, "publicKeyExponent == null");
            try {
                return new RsaTokenVerifier(publicKeyModulus.getValue(), publicKeyExponent.getValue()).decodeCard(encodedPayload);
            } catch (Exception ex) {
                if (ex instanceof CryptoException) {
                    throw ex;
                }
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Runs through executor with a zero flags value, a primary task and a fallback task both bound
     * to this token and key name, and a main-thread executor; which task yields the code is up to
     * executor. The result is the device code sent alongside the key name in server requests.
     */
    private ProtectedChars deriveDeviceCode(ProtectedChars keyName) throws CryptoException {
        return executor.evaluate(null, emptyFlags.copy().length(), new DeviceCodeTask(this, keyName), new DeviceCodeFallbackTask(this, keyName), new MainThreadExecutor(), null);
    }

    /**
     * Decodes an encoded payment payload using the given RSA public key.
     *
     * @param encodedPayload The encoded payload
     * @param publicKeyModulus The RSA public key modulus
     * @param publicKeyExponent The RSA public key exponent
     * @return The decoded payment payload
     */
    public static synchronized PaymentPayload verifyPayload(String encodedPayload, SecretHolder publicKeyModulus, SecretHolder publicKeyExponent) {
        // Also called from confirmPayment, which already holds this instance's lock; this method
        // adds the class lock on top.
        try {
            Objects.requireNonNull(encodedPayload, "encodedPayload == null");
            Objects.requireNonNull(publicKeyModulus, "publicKeyModulus == null");
            Objects.requireNonNull(publicKeyExponent, "publicKeyExponent == null");
            try {
                return new RsaTokenVerifier(publicKeyModulus.getValue(), publicKeyExponent.getValue()).decodePayment(encodedPayload);
            } catch (Exception ex) {
                if (ex instanceof CryptoException) {
                    throw ex;
                }
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Decodes an encoded signed payload using the given RSA public key.
     *
     * @param encodedPayload The encoded payload
     * @param publicKeyModulus The RSA public key modulus
     * @param publicKeyExponent The RSA public key exponent
     * @return The decoded payload
     */
    public static synchronized SignedPayload verifyPayloadSignature(String encodedPayload, SecretHolder publicKeyModulus, SecretHolder publicKeyExponent) {
        // Same decoding pattern as decodePayload, returning the signed payload type.
        try {
            Objects.requireNonNull(encodedPayload, "encodedPayload == null");
            Objects.requireNonNull(publicKeyModulus, "publicKeyModulus == null");
            Objects.requireNonNull(publicKeyExponent, "publicKeyExponent == null");
            try {
                return new RsaTokenVerifier(publicKeyModulus.getValue(), publicKeyExponent.getValue()).decodeSigned(encodedPayload);
            } catch (Exception ex) {
                if (ex instanceof CryptoException) {
                    throw ex;
                }
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Throws -3 when the name, or its suffixed form, is not in the registry; the lookup repeats
     * the key choice made by isTokenLoaded.
     */
    private static TokenManager getLoadedToken(String tokenName, boolean useSuffix) throws CryptoException {
        if (!isTokenLoaded(tokenName, useSuffix)) {
            throw new CryptoException(-3);
        }

        try {
            return loadedTokens.get(useSuffix ? aliasNamer.withSuffix(tokenName) : tokenName);
        } catch (Exception ex) {
            throw new CryptoException(-1);
        }
    }

    /**
     * Rebuilds the PIN for the RSA scheme: the bytes changePin stores in preferences under
     * name+keyValueToken are decrypted by the key-store cipher named by name+pkcs5Token and turned
     * into text with the platform default charset.
     */
    private static ProtectedChars readBiometricPayload(String tokenName) throws CryptoException {
        BlockCipher blockCipher = new KeystoreRsaCipher(tokenName, KeyTemplates.pkcs5Token);
        byte[] encrypted = preferences.getBytes(tokenName + KeyTemplates.keyValueToken.toString());
        return ProtectedChars.fromString(new String(blockCipher.decrypt(encrypted, null)));
    }

    /**
     * Takes the class lock for the registry while the caller holds this instance's lock; stored
     * records are left in place, so the token can be loaded again with its PIN.
     */
    private void releaseLocal() throws CryptoException {
        try {
            synchronized (TokenManager.class) {
                loadedTokens.remove(tokenName);
            }
            loaded = false;
        } catch (Exception ex) {
            throw new CryptoException(-1, ex.getMessage(), ex);
        }
    }

    /**
     * Used when activation fails: the primary alias is deleted unconditionally and the
     * second-record alias only when it exists, so a failure before the second save still cleans up
     * the primary record.
     */
    private static void removeTokenEntries(String tokenName) throws CryptoException {
        StringPair aliases = aliasNamer.split(tokenName);
        secureStore.delete(aliases.first);
        if (secureStore.contains(aliases.second)) {
            secureStore.delete(aliases.second);
        }
    }

    /**
     * Creates a cancellation wrapper for a biometric prompt.
     *
     * @param type The biometric type for the wrapper
     * @return A BiometricsWrapper instance
     * @throws CryptoException if wrapper creation fails
     */
    public static BiometricsWrapper createBiometricsWrapper(BiometricType type) throws CryptoException {
        // Maps the type and asks wrapperFactory for a cancellation wrapper; unlike the load
        // methods this does not check for init.
        return wrapperFactory.create(BiometricTypeMapper.toAuthenticatorType(type));
    }

    /**
     * Guards a reserved prefix: an application name that starts with keyNamePrefix is accepted
     * only for a suffixed token and otherwise fails with -8. A null name or one without the prefix
     * passes, and the value itself is returned as given.
     */
    private ProtectedChars checkKeyNamePrefix(ProtectedChars input) throws CryptoException {
        if (input == null || !input.startsWith(keyNamePrefix)) {
            return input;
        }
        if (!isSuffixedTokenName(tokenName)) {
            throw new CryptoException(-8);
        }
        return input;
    }

    /**
     * Picks the biometric or PIN method constant from biometricUsed; rejectPayment and
     * confirmPayment send it only when the API version supports it.
     */
    private String selectAuthMethod() {
        return (biometricUsed ? biometricAuthMethod : pinAuthMethod).toString();
    }

    /**
     * Requires a stored entry (-6). An already loaded instance is reused; otherwise the token is
     * loaded with defaultPin before deleting. If deleteToken throws, the instance is released from
     * the registry and the error is rethrown.
     */
    private static boolean loadAndDelete(String tokenName) throws CryptoException {
        if (!isAliasStored(tokenName, false)) {
            throw new CryptoException(-6);
        }
        TokenManager tokenManager;
        if (isKnownToken(tokenName)) {
            tokenManager = getToken(tokenName);
        } else {
            tokenManager = loadTokenInternal(tokenName, defaultPin, false);
        }
        try {
            return tokenManager.deleteToken();
        } catch (Exception ex) {
            // deleteToken() reports its failures as CryptoException
            tokenManager.releaseToken();
            throw ex;
        }
    }

    /**
     * Applies the key-name prefix guard to the application name before signing, then wraps the
     * signature text in a SecretHolder.
     */
    private SecretHolder signMessages(SecretHolder[] messages, ProtectedChars applicationName) throws CryptoException {
        return SecretHolder.wrap(computeSignature(toOutputArray(messages), checkKeyNamePrefix(applicationName)));
    }

    /**
     * Loads the stored token of the given name, if needed, and deletes it. No class lock is held
     * around the token's own delete: instance methods take the class lock inside their own, so
     * taking it first here could deadlock with them.
     *
     * @param tokenName The name of the token to delete
     * @return true if stored data of the token was deleted
     */
    public static boolean deleteToken(String tokenName) {
        try {
            Objects.requireNonNull(tokenName, "tokenName == null");
            ensureInitialized();
            try {
                // Failures keep their CryptoException code; -6 means nothing was stored under the
                // name.
                return loadAndDelete(tokenName);
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Same executor pattern as deriveDeviceCode, binding the challenge and application name;
     * recoverOnServer sends the result as the challenge response.
     */
    private ProtectedChars computeChallengeResponse(ProtectedChars challenge, ProtectedChars applicationName) throws CryptoException {
        return executor.evaluate(null, emptyFlags.copy().length(), new BindingTask(this, challenge, applicationName), new BindingFallbackTask(this, challenge, applicationName), new MainThreadExecutor(), null);
    }

    /**
     * The serial comes from primaryHandle, which createTokenSession and activateToken set; the
     * constructor does not, so an instance has no serial source until one of them runs.
     */
    private String getTokenIdentifier() {
        return primaryHandle.getSerial();
    }

    /**
     * Same executor pattern, binding the message array and application name; the result is the MDS
     * value returned by calculateMds and sent by confirmPayment.
     */
    private ProtectedChars computeSignature(ProtectedChars[] messages, ProtectedChars applicationName) throws CryptoException {
        return executor.evaluate(null, emptyFlags.copy().length(), new SignatureTask(this, messages, applicationName), new SignatureFallbackTask(this, messages, applicationName), new MainThreadExecutor(), null);
    }

    /**
     * Preferences key under which registerForPush keeps the last registration id: optionPrefix for
     * a null app id, otherwise the app id plus optionSuffix.
     */
    private static String buildOptionKey(String appId) {
        if (appId == null) {
            return optionPrefix.toString();
        }
        return appId.concat(optionSuffix.toString());
    }

    /**
     * Login OTP check in two steps. The first request sends the device code for the login key
     * name; success returns a pair of nulls, which validateLoginOtp reports as valid. Server codes
     * 32 and 33 trigger a second request with the serial and the hashed instance id, and the pair
     * then carries that code with the server's counters. Other codes, or a failing second request,
     * become a CryptoException with the first request's code or -1.
     */
    private Pair<Integer, LoginOtpResult> requestLoginOtp(TrustConfig serverInfo) throws CryptoException {
        ProtectedChars keyName = keyNamePrefix.concat(loginKeySuffix, false);
        ProtectedChars deviceCode = deriveDeviceCode(keyName);
        TokenRpc rpc = new TokenRpcClient(context, new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + loginOtpPath.toString(),
                Collections.emptyList(), PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())));
        try {
            rpc.validateLoginOtp(serverInfo.getOrganizationId(), deviceCode.toString(), keyName.toString(), getTokenIdentifier());
        } catch (ErrorCodeException ex) {
            int code = ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1;
            if (code != 32 && code != 33) {
                if (ex.getErrorCode() != null) {
                    throw new CryptoException(ex.getErrorCode());
                }
                throw new CryptoException(-1);
            }
            // codes 32 and 33 are answered by the second check
            try {
                Integer status = ex.getErrorCode();
                // getSerialNumber also logs a GET_TOKEN_SN event, so this path emits one extra
                // event before the login OTP event.
                String serialNumber = getSerialNumber();
                String instanceId = getStoredInstanceId(serverInfo.getAppId());
                LoginOtpResult result = new TokenRpcClient(context, new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + loginOtpFallbackPath.toString(),
                        Collections.emptyList(), PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())))
                        .checkLoginOtp(serverInfo.getOrganizationId(), serialNumber, keyName.toString(), hashAndEncode(instanceId));
                return new Pair<>(status, result);
            } catch (ErrorCodeException fallbackEx) {
                // The first request's code is reported, not the second's, so the caller sees why
                // the first check failed.
                throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
            }
        } finally {
            // Once the first request is under way, the key name and device code are wiped on both
            // the normal and the exceptional exit, including the return from the catch block;
            // their text was already copied into the requests by toString.
            keyName.wipe();
            deviceCode.wipe();
        }
        // Reached only when the first request succeeds, since the catch either returns or throws;
        // the null status tells validateLoginOtp the OTP is valid.
        return new Pair<>(null, null);
    }

    /**
     * Reads the digestToken header of this token's record as UTF-8; enrollToken writes the
     * server's instance id under that header key in the second record. A missing or unreadable
     * value gives an empty string through decodeUtf8.
     */
    private String getDeviceIdentifier() {
        return decodeUtf8(tokenData.getHeader().findValue(KeyTemplates.digestToken.getBytes()));
    }

    /**
     * A null prompt info gives a null PromptText. An empty or null subtitle and description become
     * empty strings, while title and negative button text are taken as given.
     */
    private static PromptText toPromptInfo(BiometricPromptInfo promptInfo) {
        if (promptInfo == null) {
            return null;
        }

        ProtectedChars title = ProtectedChars.fromString(promptInfo.getTitle());
        ProtectedChars subtitle = TextUtils.isEmpty(promptInfo.getSubtitle()) ? ProtectedChars.fromString("") : ProtectedChars.fromString(promptInfo.getSubtitle());
        ProtectedChars description = ProtectedChars.fromString(!TextUtils.isEmpty(promptInfo.getDescription()) ? promptInfo.getDescription() : "");
        ProtectedChars negativeText = ProtectedChars.fromString(promptInfo.getNegativeButtonText());

        return new PromptText(title, subtitle, description, negativeText);
    }

    /**
     * A new set per event, so listeners keep a snapshot that later replaceDetections calls do not
     * change.
     */
    private static Set<DetectionType> copyDetections() {
        return new HashSet<>(detections);
    }

    /**
     * Drops the name from the registry and then deletes the stored record, both under the class
     * lock.
     */
    private static synchronized void removeEntry(String keyName) throws CryptoException {
        Map<String, TokenManager> tokenManagers = loadedTokens;
        if (tokenManagers.containsKey(keyName)) {
            tokenManagers.remove(keyName);
        }
        secureStore.delete(keyName);
    }

    /**
     * PIN change is a full re-activation. The token is opened with the old PIN and the server
     * returns a client id and activation code. Both aliases are backed up, with a failed backup
     * returning null, this instance is released, and activateWithoutUser provisions and enrolls
     * again under the new PIN. Missing backups afterwards give -9, and a failure after the backup
     * restores both aliases before it is rethrown.
     */
    private TokenManager changePinOnServer(Context context, ProtectedChars oldPin, ProtectedChars newPin, TrustConfig serverInfo) throws CryptoException {
        try {
            ProtectedChars keyName = keyNamePrefix.concat(changePinKeySuffix, false);
            try {
                TokenManager token = createTokenSession(tokenName, oldPin);
                PinChangeResult result = new TokenRpcClient(context,
                        new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + changePinPath.toString(), Collections.emptyList(),
                                PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())))
                        .changePin(serverInfo.getOrganizationId(), token.getTokenIdentifier(), keyName.toString(), token.deriveDeviceCode(keyName).toString());
                StringPair aliases = aliasNamer.split(tokenName);
                if (!secureStore.backup(aliases.first) || !secureStore.backup(aliases.second)) {
                    return null;
                }
                try {
                    if (loaded) {
                        releaseLocal();
                    }
                    ProtectedChars clientId = ProtectedChars.fromString(result.getClientId());
                    ProtectedChars activationCode = ProtectedChars.fromString(result.getActivationCode());
                    TokenManager renewed = activateWithoutUser(context, tokenName, clientId, activationCode, newPin, serverInfo);
                    clientId.wipe();
                    activationCode.wipe();
                    // The -9 thrown here is caught by the catch below like any other failure. Both
                    // aliases are then restored and the failure is rethrown to the caller.
                    if (!secureStore.hasBackups(aliases.first) || !secureStore.hasBackups(aliases.second)) {
                        throw new CryptoException(-9);
                    }
                    return renewed;
                } catch (Exception ex) {
                    secureStore.restore(aliases.first);
                    secureStore.restore(aliases.second);
                    throw ex;
                }
            } catch (ValidationException ex) {
                throw new CryptoException(-140);
            } catch (ErrorCodeException ex) {
                throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
            } catch (CryptoException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Recovery mirrors changePinOnServer. A token with a key pair is refused with -111. The token
     * is loaded from the primary alias with the old PIN, using the suffixed form when the
     * recovered name has the suffix, the server answers a recovery request that carries a
     * challenge response over the application name, and the token is re-activated under the new
     * PIN with the returned client id and activation code.
     */
    private TokenManager recoverOnServer(Context context, TrustConfig serverInfo, String applicationName, String recoveredName, ProtectedChars challenge, ProtectedChars oldPin, ProtectedChars pin, ProtectedChars secondaryPin) throws CryptoException {
        try {
            SuffixHandler namer = aliasNamer;
            StringPair aliases = namer.split(recoveredName);
            if (hasKeyPairEntries(aliases.first)) {
                throw new CryptoException(-111);
            }
            try {
                TokenManager token = loadTokenInternal(aliases.first, oldPin, namer.hasSuffix(recoveredName));
                // For a suffixed recovered name, secondaryPin is required (-127) and this
                // instance's name must be suffixed too (-130). The PIN field of the secondary
                // group in this instance's tokenData is decrypted with AesCbcDecryptor keyed by
                // secondaryPin and written back; a CryptoException there becomes -129.
                if (isSuffixedTokenName(recoveredName)) {
                    if (secondaryPin == null) {
                        throw new CryptoException(-127);
                    }
                    if (!isSuffixedTokenName(tokenName)) {
                        throw new CryptoException(-130);
                    }
                    try {
                        AttributeSet attributes = tokenData.getAttributes(KeyTemplates.Groups.secondary, KeyTemplates.Sections.pin);
                        ProtectedChars field = KeyTemplates.Fields.pinValue;
                        SecureBytes stored = attributes.findValue(field.getBytes());
                        BlockCipher cipher = new AesCbcDecryptor(secondaryPin);
                        SecureBytes decrypted = new SecureBytes(cipher.decrypt(stored.decryptWith(IdentityTransform.getInstance(), null), null));
                        attributes.setValue(field.getBytes(), decrypted);
                    } catch (CryptoException ex) {
                        throw new CryptoException(-129);
                    }
                }
                // The challenge response is computed by the token just loaded, before the request
                // is sent.
                RecoveryResult result = new TokenRpcClient(context,
                        new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + recoverPath.toString(), Collections.emptyList(),
                                PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())))
                        .recover(serverInfo.getOrganizationId(), token.getTokenIdentifier(), applicationName,
                                token.computeChallengeResponse(challenge, ProtectedChars.fromString(applicationName)).toString());
                // Same backup, commit and restore sequence as changePinOnServer. A failed backup
                // returns null, and any failure after it restores both aliases and is rethrown.
                if (!secureStore.backup(aliases.first) || !secureStore.backup(aliases.second)) {
                    return null;
                }
                try {
                    if (loaded) {
                        releaseLocal();
                    }
                    TokenManager recovered = activateWithoutUser(context, aliases.first, ProtectedChars.fromString(result.getClientId()),
                            ProtectedChars.fromString(result.getActivationCode()), pin, serverInfo);
                    if (!secureStore.hasBackups(aliases.first) || !secureStore.hasBackups(aliases.second)) {
                        throw new CryptoException(-9);
                    }
                    return recovered;
                } catch (Exception ex) {
                    secureStore.restore(aliases.first);
                    secureStore.restore(aliases.second);
                    throw ex;
                }
            } catch (ValidationException ex) {
                throw new CryptoException(-140);
            } catch (ErrorCodeException ex) {
                throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
            } catch (CryptoException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Reports the hardware that backs the biometric keys.
     *
     * @return STRONGBOX, TRUSTED_EXECUTION_ENVIRONMENT or NONE
     */
    public static KeyStorageType getSecurityHardware() {
        // StrongBox is checked before the trusted execution environment, so a device with both
        // reports STRONGBOX. No init check runs here; before init cryptoHelper is null and the
        // resulting NullPointerException is reported as -1.
        try {
            try {
                if (cryptoHelper.isStrongBoxBacked()) {
                    return KeyStorageType.STRONGBOX;
                }
                if (cryptoHelper.isTeeBacked()) {
                    return KeyStorageType.TRUSTED_EXECUTION_ENVIRONMENT;
                }
                return KeyStorageType.NONE;
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Creates a token from an activation code. The name must be plain (-10) and not yet stored
     * (-5), detections are refreshed through executor, and the provisioner, given the server's
     * public modulus and exponent, fetches a primary and a second record from the provisioning
     * URL. The primary record is saved under the PIN, the instance is built with its handles, and
     * enrollment registers it with the server, choosing renewal when an instance id for the app id
     * is already stored. An enrollment failure removes the saved entries.
     */
    private static synchronized TokenManager activateToken(Context context, String tokenName, ProtectedChars userId, ProtectedChars clientId, ProtectedChars activationCode, ProtectedChars pin, TrustConfig serverInfo) throws CryptoException {
        try {
            if (isSuffixedTokenName(tokenName)) {
                throw new CryptoException(-10);
            }
            if (isTokenStored(tokenName)) {
                throw new CryptoException(-5);
            }
            ListenerSync listenerSync = new ListenerSync();
            // ListenerSync is passed both as the task and as the fallback. Either way, the
            // detection set is replaced with the value the execution policy hands it.
            executor.evaluate(null, emptyFlags.copy().length(), listenerSync, listenerSync, new MainThreadExecutor(), null);
            try {
                ArrayList<HttpStreamProvider.Header> headers = new ArrayList<>();
                // Headers for the provisioning endpoint: content type from the provisioner's
                // template, organization id and service id as decimal text, and the user id only
                // when one is given and the API version supports it.
                headers.add(new HttpStreamProvider.Header("Content-Type", TokenProvisioner.defaultTemplate.toString()));
                headers.add(new HttpStreamProvider.Header("X-Organization-ID", Integer.toString(serverInfo.getOrganizationId())));
                headers.add(new HttpStreamProvider.Header("X-Service-ID", Integer.toString(serverInfo.getServiceId())));
                if (userId != null && FeatureSupport.supportsUserIdHeader(serverInfo.getApiVersion())) {
                    headers.add(new HttpStreamProvider.Header("X-User-ID", userId.toString()));
                }
                Provisioner provisioner = new TokenProvisioner(new HttpStreamProvider(context, serverInfo.getProvisioningUrl().toString(), headers,
                        PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())), serverInfo.getPublicKeyModulus(),
                        serverInfo.getPublicKeyExponent());
                // The provisioning URL is read before serverInfo.prepare() runs and is passed to
                // provision as read.
                ProtectedChars provisioningUrl = serverInfo.getProvisioningUrl();
                serverInfo.prepare();
                // provision returns the primary token record first and, second, the record that is
                // later saved under the token name plus aliasSuffix.
                Pair<Record, Record> records = provisioner.provision(clientId, activationCode, provisioningUrl);
                Record tokenData = records.getFirst();
                Record apiTokenData = records.getSecond();
                TokenManager token = new TokenManager(tokenName, tokenData);
                token.primaryHandle = new OcraService(tokenData);
                token.primaryKeyRandomizer = new ProfileRandomizer(tokenData);
                // The new token data is saved under the PIN first. It is then loaded back to get a
                // separate Record for the secondary handle and key randomizer.
                secureStore.save(tokenName, tokenData, pin);
                Record secondaryData = secureStore.load(tokenName, pin);
                (token.secondaryHandle = new OcraService(secondaryData)).refreshKeys();
                (token.secondaryKeyRandomizer = new ProfileRandomizer(secondaryData)).generateRandomKeys();
                try {
                    // Key name for enrollment: keyNamePrefix joined with requestKeySuffix, as in
                    // migrateToken, the payment calls, push registration and verifyOnServer.
                    ProtectedChars keyName = keyNamePrefix.concat(requestKeySuffix, false);
                    String deviceId;
                    String platform;
                    // Device id and platform are sent only when the API version supports device
                    // info; otherwise both are null.
                    if (featureSupport.supportsDeviceInfo(serverInfo.getApiVersion())) {
                        deviceId = deviceInfo.getDeviceId();
                        platform = "android";
                    } else {
                        deviceId = null;
                        platform = null;
                    }
                    String storageKey = buildStorageKey(serverInfo.getAppId());
                    // A stored instance id for this app id means enrollToken ran before, so
                    // renewal is tried first. A server code 42 discards the stored id and falls
                    // back to a fresh enrollment; other codes go to the catches below.
                    if (preferences.contains(storageKey)) {
                        try {
                            return renewEnrollment(context, tokenName, pin, serverInfo, tokenData, apiTokenData, token, secondaryData, keyName, deviceId, platform);
                        } catch (ErrorCodeException ex) {
                            if (ex.getErrorCode() == null || ex.getErrorCode().intValue() != 42) {
                                throw ex;
                            }
                            preferences.remove(storageKey);
                            return enrollToken(context, tokenName, pin, serverInfo, tokenData, apiTokenData, token, secondaryData, keyName, deviceId, platform);
                        }
                    }
                    return enrollToken(context, tokenName, pin, serverInfo, tokenData, apiTokenData, token, secondaryData, keyName, deviceId, platform);
                } catch (ValidationException ex) {
                    // A ValidationException and an ErrorCodeException both remove the saved
                    // entries first; the error code keeps the server's value, or -1 when none came
                    // back.
                    removeTokenEntries(tokenName);
                    throw new CryptoException(-140);
                } catch (ErrorCodeException ex) {
                    removeTokenEntries(tokenName);
                    throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
                } catch (Exception ex) {
                    removeTokenEntries(tokenName);
                    // A CryptoException keeps its own code (-128, -1); other failures are
                    // reported as 27.
                    throw ex instanceof CryptoException ? (CryptoException) ex : new CryptoException(27);
                }
            } catch (CryptoException ex) {
                // Failures before the enrollment block, such as the provision call or the first
                // save and reload, reach these catches without removeTokenEntries; a non-crypto
                // failure there is reported as 27.
                throw ex;
            } catch (Exception ex) {
                throw new CryptoException(27);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns a token that is already loaded.
     *
     * @param tokenName The name of the token
     * @return The loaded TokenManager instance
     */
    public static TokenManager getToken(String tokenName) {
        // Delegates with useSuffix false.
        return getToken(tokenName, false);
    }

    /**
     * Activation without a user id, used by the PIN change and recovery flows to re-create the
     * token.
     */
    private static synchronized TokenManager activateWithoutUser(Context context, String tokenName, ProtectedChars clientId, ProtectedChars activationCode, ProtectedChars pin, TrustConfig serverInfo) throws CryptoException {
        return activateToken(context, tokenName, null, clientId, activationCode, pin, serverInfo);
    }

    /**
     * Returns a token that is already loaded, optionally under its suffixed name.
     *
     * @param tokenName The name of the token
     * @param useSuffix Whether the suffixed form of the name is used
     * @return The loaded TokenManager instance
     */
    public static TokenManager getToken(String tokenName, boolean useSuffix) {
        try {
            Objects.requireNonNull(tokenName, "tokenName == null");
            try {
                // Returns the registered instance itself, so callers share state with whoever
                // loaded it; -3 when it is not loaded.
                TokenManager token = getLoadedToken(tokenName, useSuffix);
                eventLogger.onTokenEvent(token.getTokenIdentifier(), TokenEvent.GET_TOKEN, copyDetections());
                return token;
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Re-enrollment for a device that has an instance id: the stored id is sent with the reenroll
     * request and written again into the second record's digestToken header, in place of an id
     * from the server. An ErrorCodeException propagates to activateToken, which falls back to
     * enrollToken on code 42, and preferences are not written here.
     */
    private static TokenManager renewEnrollment(Context context, String tokenName, ProtectedChars pin, TrustConfig serverInfo, Record tokenData, Record apiTokenData, TokenManager token, Record secondaryData, ProtectedChars keyName, String deviceId, String platform) throws CryptoException {
        TokenRpc rpc = new TokenRpcClient(context, new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + reenrollPath.toString(),
                Collections.emptyList(), PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())));
        String appId = serverInfo.getAppId();
        ReactivationResult enrollment = rpc.reenroll(serverInfo.getOrganizationId(), getStoredInstanceId(appId), token.getTokenIdentifier(), 5,
                token.deriveDeviceCode(keyName).toString(), keyName.toString(), deviceId, platform);
        TokenRpc validator = new TokenRpcClient(context, new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + validatePath.toString(),
                Collections.emptyList(), PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())));
        String payload;
        try {
            payload = validator.validate(serverInfo.getOrganizationId(), enrollment.getSerialNumber(), token.deriveDeviceCode(keyName).toString()).getPayload();
        } catch (CryptoException ex) {
            // As in enrollToken, a failing validate becomes -128.
            throw new CryptoException(-128);
        }
        apiTokenData.getHeader().setValueWithType(KeyTemplates.cipherToken.getBytes(), ProtectedChars.fromString(payload).getBytes(), ProtectionType.withPinWithApplicationId);
        apiTokenData.getHeader().setValueWithType(KeyTemplates.digestToken.getBytes(), ProtectedChars.fromString(getStoredInstanceId(appId)).getBytes(), ProtectionType.none);
        secureStore.save(tokenName + aliasSuffix.toString(), apiTokenData, pin);
        // A changed serial is written into the three records and both stored records are saved
        // again with a null PIN argument, as in enrollToken.
        if (!token.getTokenIdentifier().equals(enrollment.getSerialNumber())) {
            tokenData.setSerial(ProtectedChars.fromString(enrollment.getSerialNumber()));
            apiTokenData.setSerial(ProtectedChars.fromString(enrollment.getSerialNumber()));
            secondaryData.setSerial(ProtectedChars.fromString(enrollment.getSerialNumber()));
            secureStore.save(tokenName, tokenData, null);
            secureStore.save(tokenName + aliasSuffix.toString(), apiTokenData, null);
        }
        loadedTokens.put(tokenName, token);
        return token;
    }

    /**
     * For the cipher-wrapped scheme the stored data sits under a derived PIN. The old user PIN is
     * resolved to it, and changePinOnServer gets that derived PIN as both old and new PIN, so the
     * re-activated data is saved under it again; keyStorage.changePin then receives the old and
     * new user PINs. The derived PIN is wiped on success and on a CryptoException.
     */
    private TokenManager changeBiometricPin(ProtectedChars oldPin, ProtectedChars newPin, TrustConfig serverInfo) throws CryptoException {
        ProtectedChars storedPin = keyStorage.resolvePin(tokenName, oldPin);
        TokenManager result;
        try {
            result = changePinOnServer(context, storedPin, storedPin, serverInfo);
        } catch (CryptoException ex) {
            storedPin.wipe();
            throw ex;
        }
        storedPin.wipe();
        keyStorage.changePin(tokenName, oldPin, newPin);
        return result;
    }

    /**
     * Same steps as deleteBiometricKeys for this token's name; secureWithBiometrics uses it to
     * undo a setup that failed part way.
     */
    private void deleteOwnBiometricKeys() throws CryptoException {
        cryptoHelper.deleteKey(tokenName);
        keyStorage.delete(tokenName);
    }

    /**
     * Opens a stored record with the given PIN and makes it the live session. The name must be
     * stored (-6). A registered instance is reused and only gets the new record, so references
     * handed out earlier see the reload; otherwise a new instance is made. Flags are reset, the
     * primary handles wrap the loaded record, and the instance is registered under this name; for
     * example, two loadToken calls for one name return the same object.
     */
    private static synchronized TokenManager createTokenSession(String tokenName, ProtectedChars pin) throws CryptoException {
        if (!isAliasStored(tokenName, false)) {
            throw new CryptoException(-6);
        }
        Record data = secureStore.load(tokenName, pin);
        TokenManager token;
        if (isKnownToken(tokenName)) {
            token = loadedTokens.get(tokenName);
            token.tokenData = data;
        } else {
            token = new TokenManager(tokenName, data);
        }
        token.loaded = true;
        token.synced = false;
        token.sessionKey = null;
        token.primaryHandle = new OcraService(data);
        token.primaryKeyRandomizer = new ProfileRandomizer(data);
        // The record is loaded a second time so the secondary handle and key randomizer work on their own
        // Record rather than sharing the primary one.
        Record secondaryData = secureStore.load(tokenName, pin);
        (token.secondaryHandle = new OcraService(secondaryData)).refreshKeys();
        (token.secondaryKeyRandomizer = new ProfileRandomizer(secondaryData)).generateRandomKeys();
        loadedTokens.put(tokenName, token);
        return token;
    }

    /**
     * Deletes both key-pair entries for the name; a key-store exception, including an unknown
     * provider, becomes -108.
     */
    private static void deleteKeyStoreEntries(String tokenName) throws CryptoException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyTemplates.keyStoreProvider.toString());
            keyStore.load(null);
            keyStore.deleteEntry(tokenName + KeyTemplates.keyPairToken.toString());
            keyStore.deleteEntry(tokenName + KeyTemplates.encryptedKeyToken.toString());
        } catch (Exception ex) {
            throw new CryptoException(-108);
        }
    }

    /**
     * For the cipher-wrapped scheme the stored record is under a derived PIN, so the user's PIN is
     * resolved through keyStorage first and the derived PIN is wiped after loading. The scheme
     * check uses the plain name, while the record is opened under the suffixed name when useSuffix
     * is set.
     */
    private static TokenManager loadTokenInternal(String tokenName, ProtectedChars pin, boolean useSuffix) throws CryptoException {
        TokenManager token;
        if (hasBiometricAlias(tokenName)) {
            ProtectedChars storedPin = keyStorage.resolvePin(tokenName, pin);
            token = createTokenSession(useSuffix ? aliasNamer.withSuffix(tokenName) : tokenName, storedPin);
            storedPin.wipe();
        } else {
            token = createTokenSession(useSuffix ? aliasNamer.withSuffix(tokenName) : tokenName, pin);
        }
        return token;
    }

    /**
     * Tells whether a token of the given name is stored.
     *
     * @param tokenName The name of the token
     * @return true if the token is stored
     */
    public static synchronized boolean isTokenStored(String tokenName) {
        return isTokenStored(tokenName, false);
    }

    /**
     * Shows the prompt without a cipher; a non-zero authenticator code throws inside
     * prepareCipher, so the PIN is read only after a successful prompt. The PIN decrypted from
     * preferences opens the record and is then wiped.
     */
    private static TokenManager loadPasswordlessToken(String tokenName, BiometricsWrapper biometricsWrapper, BiometricProgress biometricProgress, BiometricPromptInfo info, boolean confirmationRequired, int biometricType, Object activity) throws CryptoException {
        prepareCipher(context, biometricsWrapper, confirmationRequired, biometricProgress, info, null, biometricType, activity);
        ProtectedChars pin = readBiometricPayload(tokenName);
        TokenManager tokenManager = createTokenSession(tokenName, pin);
        pin.wipe();
        return tokenManager;
    }

    /**
     * Tells whether a token of the given name is stored, optionally under its suffixed name.
     *
     * @param tokenName The name of the token
     * @param useSuffix Whether the suffixed form of the name is used
     * @return true if the token is stored
     */
    public static synchronized boolean isTokenStored(String tokenName, boolean useSuffix) {
        try {
            Objects.requireNonNull(tokenName, "tokenName == null");
            ensureInitialized();
            try {
                // Checks storage only; the token need not be loaded.
                return isAliasStored(tokenName, useSuffix);
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Decrypts the header bytes with the identity transform and decodes them as UTF-8. A null
     * value or a decoding failure yields an empty string rather than an exception, and callers
     * then send that empty text.
     */
    private static String decodeUtf8(SecureBytes value) {
        try {
            return new String(value.decryptWith(IdentityTransform.getInstance(), null), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Deletes the tokenName+pkcs5Token key-store entry, the key of the RSA scheme; an exception
     * becomes -108.
     */
    private static void deleteAliasEntry(String tokenName) throws CryptoException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyTemplates.keyStoreProvider.toString());
            keyStore.load(null);
            keyStore.deleteEntry(tokenName + KeyTemplates.pkcs5Token.toString());
        } catch (Exception ex) {
            throw new CryptoException(-108);
        }
    }

    /**
     * Returns the instance id enrollToken stored for the app id; a missing entry, for example
     * before the first enrollment, fails with -254.
     */
    private static String getStoredInstanceId(String appId) throws CryptoException {
        String instanceId = preferences.getString(buildStorageKey(appId));
        if (instanceId == null) {
            throw new CryptoException(-254);
        }
        return instanceId;
    }

    private static Cipher prepareCipher(Context context, BiometricsWrapper biometricsWrapper, boolean confirmationRequired, BiometricProgress progress, BiometricPromptInfo promptInfo, Cipher cipher, int biometricType, Object activity) throws CryptoException {
        // A null progress gets the shared no-op callback; otherwise callbacks are posted to the
        // main looper.
        ProgressCallback callback = progress != null ? new MainThreadProgress(progress) : NoOpProgress.INSTANCE;
        // The authenticator is created for the mechanism and host object with mainHandler. A null
        // cipher means a plain prompt and a null result; with a cipher, the authenticated cipher
        // is returned for the caller to use.
        Authenticator authenticator = AuthenticatorFactory.getInstance(context).createAuthenticator(biometricType, activity, mainHandler);
        if (cipher == null) {
            authenticate(biometricsWrapper, confirmationRequired, promptInfo, callback, authenticator);
            return null;
        }
        return authenticateWithCipher(biometricsWrapper, confirmationRequired, promptInfo, cipher, callback, authenticator);
    }

    /**
     * Initializes TokenManager. Must be called before any other TokenManager method.
     *
     * @param context The Application instance
     * @throws NullPointerException if context is null
     * @throws IllegalArgumentException if context is not an Application
     */
    public static void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        // Only an Application context is accepted, so no Activity is kept in the static context
        // field.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("context must be instance of Application object!");
        }
        try {
            // The context is stored first because the stores created next read it.
            TokenManager.context = context;
            preferences = new SharedKeyValueStore(TokenManager.context);
            // The file-based secret is built from ANDROID_ID; a null value throws at toCharArray
            // and is reported as a RuntimeException wrapping -1.
            deviceSecret = new FileKeyStorage(Settings.Secure.getString(TokenManager.context.getContentResolver(), "android_id").toCharArray());
            secureStore = new EncryptedKeyStore(deviceSecret, TokenManager.context);
            biometricCapability = AuthenticatorFactory.getInstance(TokenManager.context).getCapability(AuthenticatorTypes.DEFAULT);
            // keyStorage is built over preferences and keyAliases; cryptoHelper comes after it
            // because it takes keyStorage and a loaded key store.
            keyStorage = new SecureStoreImpl(preferences, keyAliases);
            KeyStore keyStore = KeyStore.getInstance(KeyTemplates.keyStoreProvider.toString());
            keyStore.load(null);
            cryptoHelper = new AndroidKeystoreManager(keyAliases, keyStorage, new HardwareKeyChecker(), keyStore, TokenManager.context.getPackageManager());
            RunningAppLister appLister = new RunningAppLister(context);
            EnvironmentChecker environmentChecker = new EnvironmentChecker(context);
            ShellCommandRunner commandRunner = new ShellCommandRunner();
            // executor combines a time-mask validator, a device integrity check, a network
            // fallback check and a masked value source over a tamper detector chain;
            // deriveDeviceCode, computeChallengeResponse, computeSignature and activateToken run
            // their tasks through it.
            executor = new FlagDetectionStrategy(new TimeMaskValidator(new ReflectiveTimeSource()),
                    new DeviceIntegrityCheck(new DeviceThreatChecker(commandRunner, environmentChecker), new ScoreChecker(commandRunner)),
                    new FallbackCheck(new NetworkThreatChecker(environmentChecker, commandRunner, context)),
                    new MaskedValueSource(new app.velbetia.DetectorChain(new ReflectiveTimeSource(MaskedValueSource.class),
                            new TamperDetector(environmentChecker, appLister))));
            timeSource = new DefaultTimeSource();
            deviceInfo = new PackageUtils(context);
            featureSupport = new FeatureSupport();
            statusMonitor = new DefaultStatusMonitor();
        } catch (CryptoException ex) {
            // A CryptoException during setup is wrapped unchanged in a RuntimeException; other
            // failures are wrapped as CryptoException -1 first.
            throw new RuntimeException(ex);
        } catch (Exception ex) {
            throw new RuntimeException(new CryptoException(-1));
        }
    }

    private static Cipher authenticateWithCipher(BiometricsWrapper biometricsWrapper, boolean confirmationRequired, BiometricPromptInfo promptInfo, Cipher cipher, ProgressCallback callback, Authenticator authenticator) throws CryptoException {
        // A non-zero result code from the prompt becomes a CryptoException with that code; on
        // success the callback is told before the unlocked cipher is returned.
        Authenticator.Result result = authenticator.authenticateWithCipher(biometricsWrapper, callback, confirmationRequired, toPromptInfo(promptInfo), cipher);
        if (result.code != 0) {
            throw new CryptoException(result.code);
        }
        callback.onSuccess();
        return result.cipher;
    }

    /**
     * Tells whether biometric authentication of the given type is available.
     *
     * @param type The biometric type
     * @return true if it is available
     */
    public static synchronized boolean isBiometricAvailable(BiometricType type) {
        try {
            // checkBiometricAuthentication throws through rethrow, so its CryptoException reaches
            // this catch as an Exception and becomes false.
            return checkBiometricAuthentication(BiometricTypeMapper.toAuthenticatorType(type));
        } catch (Exception ex) {
            // The check reports a missing permission or an unusable sensor as a CryptoException.
            if (ex instanceof CryptoException) {
                return false;
            }
            // Runtime exceptions other than CryptoException keep propagating.
            throw ex;
        }
    }

    /**
     * The prompt's text is checked for its type before the prompt is shown.
     */
    private static void validatePromptText(int biometricType, BiometricPromptInfo promptInfo) throws CryptoException {
        BiometricPromptValidator.validate(biometricType, promptInfo);
    }

    /**
     * Tells whether a token of the given name is loaded.
     *
     * @param tokenName The name of the token
     * @return true if the token is loaded
     */
    public static synchronized boolean isKnownToken(String tokenName) {
        return isKnownToken(tokenName, false);
    }

    private void verifyOnServer(Context context, TrustConfig serverInfo) throws CryptoException {
        ProtectedChars keyName = keyNamePrefix.concat(requestKeySuffix, false);
        // The server must confirm the device code for the request key name before biometric setup
        // or removal goes on; a false answer is 33.
        if (!executeRemoteRequest(context, serverInfo, keyName, deriveDeviceCode(keyName), getTokenIdentifier())) {
            throw new CryptoException(33);
        }
    }

    /**
     * Tells whether a token of the given name is loaded, optionally under its suffixed name.
     *
     * @param tokenName The name of the token
     * @param useSuffix Whether the suffixed form of the name is used
     * @return true if the token is loaded
     */
    public static synchronized boolean isKnownToken(String tokenName, boolean useSuffix) {
        Objects.requireNonNull(tokenName, "tokenName == null");
        // Checks the registry only; neither storage nor init state is looked at.
        return isTokenLoaded(tokenName, useSuffix);
    }

    private static void verifyPackageSignature(ProtectedChars licenceKey) throws CryptoException {
        boolean valid;
        try {
            // Matches the licence key against this app's package name; a mismatch ends in -134 for
            // loadTokenWithPin, activation and biometric loading.
            valid = new LicenceKeyValidator(new IdentifierHasher(new LicenceKeyParser())).matches(licenceKey, context.getPackageName());
        } catch (RuntimeException | LinkageError ex) {
            // A key that can't be hashed here is not valid.
            valid = false;
        }
        if (!valid) {
            throw new CryptoException(-134);
        }
    }

    /**
     * Tells whether both key store entries of the token's key pair exist.
     *
     * @param tokenName The name of the token
     * @return true if both entries exist
     */
    public static synchronized boolean hasKeyPairEntries(String tokenName) {
        // Both key-pair entries must exist; one alone, or an exception while checking, gives
        // false. changePin, secureWithBiometrics and recoverOnServer refuse such tokens with -111,
        // and deleteTokenData removes the entries.
        Objects.requireNonNull(tokenName, "tokenName == null");
        boolean hasKeyPair;
        boolean hasEncryptedKey;
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyTemplates.keyStoreProvider.toString());
            keyStore.load(null);
            hasKeyPair = keyStore.containsAlias(tokenName + KeyTemplates.keyPairToken.toString());
            hasEncryptedKey = keyStore.containsAlias(tokenName + KeyTemplates.encryptedKeyToken.toString());
        } catch (Exception ex) {
            return false;
        }
        return hasKeyPair && hasEncryptedKey;
    }

    private static void authenticate(BiometricsWrapper biometricsWrapper, boolean confirmationRequired, BiometricPromptInfo promptInfo, ProgressCallback callback, Authenticator authenticator) throws CryptoException {
        // A non-zero code from the prompt becomes a CryptoException with that code; success is
        // reported to the callback.
        int code = authenticator.authenticate(biometricsWrapper, callback, confirmationRequired, toPromptInfo(promptInfo));
        if (code != 0) {
            throw new CryptoException(code);
        }
        callback.onSuccess();
    }

    /**
     * Tells whether the token is protected by biometrics.
     *
     * @param tokenName The name of the token
     * @return true if biometric keys exist for the token
     */
    public static synchronized boolean isBiometricEnabled(String tokenName) {
        Objects.requireNonNull(tokenName, "tokenName == null");
        // True for either scheme: the RSA-encrypted PIN in preferences or the cipher-wrapped
        // derived PIN.
        return hasBiometricKeys(tokenName) || hasBiometricAlias(tokenName);
    }

    /**
     * Re-keys the second record: loads it under currentPin and saves it under newPin.
     * secureWithBiometrics and removeBiometrics use it to move the second record between the user
     * PIN and the derived PIN.
     */
    private static void copyBackupData(String tokenName, ProtectedChars currentPin, ProtectedChars newPin) throws CryptoException {
        StringPair aliases = aliasNamer.split(tokenName);
        Record data = secureStore.load(aliases.second, currentPin);
        secureStore.save(aliases.second, data, newPin);
    }

    private void ensureLoaded() throws CryptoException {
        // Instances start loaded when built with a name and record, and releaseLocal and
        // deleteTokenData clear the flag; otherwise the call fails with -2.
        if (!loaded) {
            throw new CryptoException(-2);
        }
    }

    /**
     * Clears and refills the same set in place, so code holding a reference to detections sees the
     * new contents. copyDetections hands a snapshot to each event.
     */
    static void replaceDetections(Set set) {
        Set current = TokenManager.detections;
        current.clear();
        current.addAll(set);
    }

    private static void deleteSecret(String keyName) throws CryptoException {
        // preferences.remove returning false fails with -108.
        if (!preferences.remove(keyName)) {
            throw new CryptoException(-108);
        }
    }

    private static void checkPaymentPayload(PaymentPayload payload) throws CryptoException {
        // Both a transaction id and MAC values are needed to confirm; either missing fails with
        // 1001.
        if (payload.getTransactionId() == null || payload.getMacValues() == null) {
            throw new CryptoException(1001);
        }
    }

    private void ensureNotSuffixed() throws CryptoException {
        // Suffixed tokens cannot run PIN changes, biometric setup or removal, payments, migration,
        // login OTP or token listing; they fail here with -11.
        if (aliasNamer.hasSuffix(tokenName)) {
            throw new CryptoException(-11);
        }
    }

    /**
     * Starts moving this token to another device. Must not be called on the main thread.
     *
     * @param serverInfo Server configuration
     * @return The code returned by the server
     */
    public final synchronized String migrateToken(TrustConfig serverInfo) {
        try {
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            ensureLoaded();
            ensureNotSuffixed();
            checkNotMainThread();
            try {
                // The server gets the serial, the request key name and the device code, and
                // returns a code; the token stays loaded on this device.
                ProtectedChars keyName = keyNamePrefix.concat(requestKeySuffix, false);
                MigrationResult result = new TokenRpcClient(context,
                        new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + migratePath.toString(), Collections.emptyList(),
                                PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())))
                        .migrate(serverInfo.getOrganizationId(), getTokenIdentifier(), keyName.toString(), deriveDeviceCode(keyName).toString());
                // The event is logged only after the server answered; failures skip it.
                eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.MIGRATE_MOBILE_TOKEN_TO_ANOTHER_DEVICE, copyDetections());
                return result.getCode();
            } catch (ValidationException ex) {
                throw new CryptoException(-140);
            } catch (ErrorCodeException ex) {
                throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Recovers the token with a server challenge and sets a new PIN. Must not be called on the main thread.
     *
     * @param serverInfo Server configuration
     * @param applicationName The application name
     * @param challenge The recovery challenge
     * @param oldPin The current PIN
     * @param pin The new PIN
     * @param secondaryPin Needed for tokens with a suffixed name, otherwise may be null
     * @return The recovered TokenManager instance
     */
    public final synchronized TokenManager recoverToken(TrustConfig serverInfo, String applicationName, SecretHolder challenge, SecretHolder oldPin, SecretHolder pin, SecretHolder secondaryPin) {
        try {
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            Objects.requireNonNull(applicationName, "applicationName == null");
            Objects.requireNonNull(challenge, "challenge == null");
            Objects.requireNonNull(oldPin, "oldPin == null");
            Objects.requireNonNull(pin, "pin == null");
            ensureLoaded();
            checkNotMainThread();
            try {
                // tokenName is this instance's name; recoverOnServer splits it into its primary
                // and second aliases.
                TokenManager result = recoverOnServer(context, serverInfo, applicationName, tokenName, challenge.getValue(), oldPin.getValue(), pin.getValue(),
                        secondaryPin != null ? secondaryPin.getValue() : null);
                String name = tokenName;
                StringPair aliases = aliasNamer.split(name);
                // The re-activation saved the recovered data under the new PIN, and biometric
                // entries of either scheme left for the primary alias are deleted afterwards.
                if (hasBiometricKeys(aliases.first)) {
                    clearAliasEntries(aliases.first);
                }
                if (hasBiometricAlias(aliases.first)) {
                    deleteBiometricKeys(aliases.first);
                }
                eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.RECOVER_TOKEN, copyDetections());
                return result;
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Registers the token for push messages. Must not be called on the main thread.
     *
     * @param registrationId The push registration id
     * @param serverInfo Server configuration
     * @throws CryptoException if the token is not loaded or registration fails
     */
    public final synchronized void registerForPush(String registrationId, TrustConfig serverInfo) throws CryptoException {
        ensureLoaded();
        // Without a push provider, the push registration carries no extra value.
        checkNotMainThread();
        // ensureLoaded and the thread check run here before the three-argument overload repeats
        // them; the null provider sends no extra value even when the API version would accept one.
        registerForPush(registrationId, serverInfo, null);
    }

    /**
     * Calculates the MDS value over the given messages.
     *
     * @param messages The messages
     * @param applicationName The application name
     * @return The calculated value
     */
    public final synchronized SecretHolder calculateMds(SecretHolder[] messages, SecretHolder applicationName) {
        try {
            Objects.requireNonNull(messages, "messagesAsCharExt == null");
            Objects.requireNonNull(applicationName, "applicationName == null");
            ensureLoaded();
            try {
                // The application name names the key that signMessages signs with.
                SecretHolder result = signMessages(messages, applicationName.getValue());
                eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.CALCULATE_MDS, copyDetections());
                return result;
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Registers the token for push messages. Must not be called on the main thread.
     *
     * @param registrationId The push registration id
     * @param serverInfo Server configuration
     * @param pushProvider The push service the registration id comes from, or null
     */
    public final synchronized void registerForPush(String registrationId, TrustConfig serverInfo, PushProvider pushProvider) {
        try {
            Objects.requireNonNull(registrationId, "registrationId == null");
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            ensureLoaded();
            checkNotMainThread();
            try {
                ClientVersion apiVersion = serverInfo.getApiVersion();
                String extra;
                // The extra value is sent only when the API version supports it, and only when
                // a push provider was given.
                if (featureSupport.supportsPushExtras(apiVersion)) {
                    extra = pushProvider == null ? null : pushProvider.identifier;
                } else {
                    extra = null;
                }
                String platform;
                String deviceId;
                if (featureSupport.supportsDeviceInfo(apiVersion)) {
                    deviceId = deviceInfo.getDeviceId();
                    platform = "android";
                } else {
                    deviceId = null;
                    platform = null;
                }
                // Suffixed tokens identify themselves with the record's digestToken header and the
                // cipherToken payload stored at enrollment; plain tokens send the stored instance
                // id from preferences (-254 if missing) with the request key name and a fresh
                // device code.
                if (isSuffixedTokenName(tokenName)) {
                    TokenRpc rpc = new TokenRpcClient(context,
                            new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + pushRegisterSuffixedPath.toString(), Collections.emptyList(),
                                    PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())));
                    String instanceId = getDeviceIdentifier();
                    rpc.registerPushWithSuffix(serverInfo.getOrganizationId(), instanceId, getTokenIdentifier(),
                            decodeUtf8(tokenData.getHeader().findValue(KeyTemplates.cipherToken.getBytes())), registrationId, extra, deviceId, platform);
                } else {
                    ProtectedChars keyName = keyNamePrefix.concat(requestKeySuffix, false);
                    TokenRpc rpc = new TokenRpcClient(context,
                            new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + pushRegisterPath.toString(), Collections.emptyList(),
                                    PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())));
                    String instanceId = getStoredInstanceId(serverInfo.getAppId());
                    rpc.registerPush(serverInfo.getOrganizationId(), instanceId, getTokenIdentifier(), keyName.toString(),
                            deriveDeviceCode(keyName).toString(), registrationId, extra, deviceId, platform);
                }
                // The registration id is kept per app id, written only after the server accepted
                // it.
                preferences.put(buildOptionKey(serverInfo.getAppId()), registrationId);
            } catch (ValidationException ex) {
                throw new CryptoException(-140);
            } catch (ErrorCodeException ex) {
                throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
            // Logged outside the inner try, so it runs only when registration and the preferences
            // write succeeded.
            eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.REGISTER_TOKEN_FOR_PUSH_WITH_ID, copyDetections());
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Changes the token's PIN. Must not be called on the main thread.
     *
     * @param oldPin The current PIN
     * @param newPin The new PIN
     * @param serverInfo Server configuration
     * @return The TokenManager instance under the new PIN
     */
    public final synchronized TokenManager changePin(SecretHolder oldPin, SecretHolder newPin, TrustConfig serverInfo) {
        try {
            Objects.requireNonNull(oldPin, "oldPin == null");
            Objects.requireNonNull(newPin, "newPin == null");
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            ensureLoaded();
            ensureNotSuffixed();
            checkNotMainThread();
            // Tokens with key-pair entries cannot change their PIN (-111).
            if (hasKeyPairEntries(tokenName)) {
                throw new CryptoException(-111);
            }
            try {
                TokenManager result;
                // The PIN change depends on the protection scheme. Cipher-wrapped tokens go
                // through changeBiometricPin; RSA-scheme tokens change on the server and then
                // store the new PIN again, encrypted with the key-store key, under
                // name+keyValueToken, where readBiometricPayload reads it; plain tokens just
                // change on the server.
                if (hasBiometricAlias(tokenName)) {
                    result = changeBiometricPin(oldPin.getValue(), newPin.getValue(), serverInfo);
                } else if (hasBiometricKeys(tokenName)) {
                    result = changePinOnServer(context, oldPin.getValue(), newPin.getValue(), serverInfo);
                    String name = tokenName;
                    try {
                        // The new PIN's bytes are unwrapped, encrypted with the name+pkcs5Token
                        // key and stored; the encrypted copy is wiped after it is written.
                        byte[] encrypted = new KeystoreRsaCipher(name, KeyTemplates.pkcs5Token).encrypt(newPin.getValue().getBytes().decryptWith(IdentityTransform.getInstance(), null), null);
                        String key = name + KeyTemplates.keyValueToken.toString();
                        preferences.putBytes(key, encrypted);
                        SecureBytes.wipe(encrypted);
                    } catch (CryptoException ex) {
                        throw new CryptoException(ex.getCode());
                    }
                } else {
                    result = changePinOnServer(context, oldPin.getValue(), newPin.getValue(), serverInfo);
                }
                // The caller's holders are cleared only after a successful change; on failure they
                // keep their values.
                oldPin.clear();
                newPin.clear();
                eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.CHANGE_PIN, copyDetections());
                return result;
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Rejects a payment transaction. Must not be called on the main thread.
     *
     * @param serverInfo Server configuration
     * @param transactionId The transaction to reject
     */
    public final synchronized void rejectPayment(TrustConfig serverInfo, String transactionId) {
        try {
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            Objects.requireNonNull(transactionId, "transactionId == null");
            ensureLoaded();
            ensureNotSuffixed();
            checkNotMainThread();
            try {
                // The auth method is sent only if the API version supports it, otherwise null.
                String authMethod = featureSupport.supportsAuthMethod(serverInfo.getApiVersion()) ? selectAuthMethod() : null;
                ProtectedChars keyName = keyNamePrefix.concat(requestKeySuffix, false);
                // Rejects with the serial, request key name, device code and the caller's
                // transaction id.
                new TokenRpcClient(context,
                        new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + rejectPaymentPath.toString(), Collections.emptyList(),
                                PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())))
                        .rejectPayment(serverInfo.getOrganizationId(), getTokenIdentifier(), keyName.toString(), deriveDeviceCode(keyName).toString(),
                                transactionId, authMethod);
            } catch (ValidationException ex) {
                throw new CryptoException(-140);
            } catch (ErrorCodeException ex) {
                throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
            eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.REJECT_PAYMENT, copyDetections());
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Confirms the payment described by an encoded payload. Must not be called on the main thread.
     *
     * @param serverInfo Server configuration
     * @param applicationName The application name
     * @param encodedPayload The encoded payment payload
     * @param publicKeyModulus The RSA public key modulus
     * @param publicKeyExponent The RSA public key exponent
     */
    public final synchronized void confirmPayment(TrustConfig serverInfo, SecretHolder applicationName, String encodedPayload, SecretHolder publicKeyModulus, SecretHolder publicKeyExponent) {
        try {
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            Objects.requireNonNull(applicationName, "applicationName == null");
            Objects.requireNonNull(encodedPayload, "encodedPayload == null");
            Objects.requireNonNull(publicKeyModulus, "publicKeyModulus == mdsInputs");
            Objects.requireNonNull(publicKeyExponent, "publicKeyExponent == null");
            ensureLoaded();
            ensureNotSuffixed();
            checkNotMainThread();
            try {
                String authMethod = featureSupport.supportsAuthMethod(serverInfo.getApiVersion()) ? selectAuthMethod() : null;
                // The payload is checked with the given RSA key before anything is signed; its MAC
                // values become the messages signed with the application name, and the signature
                // is sent with the payload's transaction id.
                PaymentPayload payload = verifyPayload(encodedPayload, publicKeyModulus, publicKeyExponent);
                checkPaymentPayload(payload);
                ProtectedChars appName = applicationName.getValue();
                SecretHolder[] mdsInputs = toDataArray(payload.getMacValues());
                String transactionId = payload.getTransactionId();
                ProtectedChars keyName = keyNamePrefix.concat(requestKeySuffix, false);
                new TokenRpcClient(context,
                        new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + confirmPaymentPath.toString(), Collections.emptyList(),
                                PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())))
                        .confirmPayment(serverInfo.getOrganizationId(), getTokenIdentifier(), keyName.toString(), deriveDeviceCode(keyName).toString(),
                                appName.toString(), signMessages(mdsInputs, appName).toString(), transactionId, authMethod);
            } catch (ValidationException ex) {
                throw new CryptoException(-140);
            } catch (ErrorCodeException ex) {
                throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
            eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.CONFIRM_PAYMENT, copyDetections());
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Removes this token from memory without deleting its stored data.
     */
    public final synchronized void releaseToken() {
        try {
            String serialNumber;
            try {
                // The serial is read before release so the event can still name the token.
                serialNumber = getTokenIdentifier();
                releaseLocal();
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
            eventLogger.onTokenEvent(serialNumber, TokenEvent.RELEASE_TOKEN, copyDetections());
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Removes biometric protection from the token. Must not be called on the main thread.
     *
     * @param pinHolder The token's PIN
     * @param serverInfo Server configuration
     */
    public final synchronized void removeBiometrics(SecretHolder pinHolder, TrustConfig serverInfo) {
        try {
            Objects.requireNonNull(pinHolder, "pin == null");
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            ensureLoaded();
            ensureNotSuffixed();
            checkNotMainThread();
            // Neither scheme present gives -106.
            if (!isBiometricEnabled(tokenName)) {
                throw new CryptoException(-106);
            }
            try {
                // RSA scheme: the record is opened with the user's PIN, the server confirms the
                // device, and the key-store key and the encrypted PIN in preferences are deleted.
                if (hasBiometricKeys(tokenName)) {
                    ProtectedChars pin = pinHolder.getValue();
                    createTokenSession(tokenName, pin);
                    verifyOnServer(context, serverInfo);
                    clearAliasEntries(tokenName);
                }
                // Cipher-wrapped scheme: the user's PIN is resolved to the derived PIN, the record
                // is opened and confirmed with the server, then the primary record is saved under
                // the user's PIN and the second record is re-keyed from the derived PIN to it
                // before the key material is deleted.
                if (hasBiometricAlias(tokenName)) {
                    ProtectedChars pin = pinHolder.getValue();
                    ProtectedChars storedPin = keyStorage.resolvePin(tokenName, pin);
                    createTokenSession(tokenName, storedPin);
                    verifyOnServer(context, serverInfo);
                    secureStore.save(tokenName, tokenData, pin);
                    copyBackupData(tokenName, storedPin, pin);
                    storedPin.wipe();
                    deleteBiometricKeys(tokenName);
                }
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
            eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.REMOVE_TOKEN_BIOMETRICS_SECURITY, copyDetections());
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Protects the token with biometrics. Must not be called on the main thread.
     *
     * @param pin The token's PIN
     * @param serverInfo Server configuration
     * @param biometricsWrapper The cancellation wrapper for the biometric prompt
     * @param progress Receives the progress of the biometric authentication
     * @param promptInfo The text shown in the biometric prompt
     * @param confirmationRequired Passed on to the biometric authentication
     * @param specification Security requirements for the biometric key
     * @param biometricsType The type of biometrics used for authentication
     * @param activity The host of the biometric prompt
     */
    public final synchronized void secureWithBiometrics(SecretHolder pin, TrustConfig serverInfo, BiometricsWrapper biometricsWrapper, BiometricProgress progress, BiometricPromptInfo promptInfo, boolean confirmationRequired, KeyStorageConfig specification, BiometricType biometricsType, Object activity) {
        try {
            Objects.requireNonNull(pin, "pin == null");
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            Objects.requireNonNull(biometricsWrapper, "biometricsCancellationWrapper == null");
            Objects.requireNonNull(progress, "biometricProgress == null");
            Objects.requireNonNull(promptInfo, "biometricPromptText == null");
            Objects.requireNonNull(specification, "securitySpecification == null");
            Objects.requireNonNull(biometricsType, "biometricAuthenticationMechanism == null");
            ensureLoaded();
            ensureNotSuffixed();
            checkNotMainThread();
            int biometricType = BiometricTypeMapper.toAuthenticatorType(biometricsType);
            // Setup is refused when biometrics are unavailable (-104), already set up by either
            // scheme (-107), or a key pair exists (-111).
            if (!checkBiometricAuthentication(biometricType)) {
                throw new CryptoException(-104);
            }
            if (hasBiometricKeys(tokenName)) {
                throw new CryptoException(-107);
            }
            if (hasBiometricAlias(tokenName)) {
                throw new CryptoException(-107);
            }
            if (hasKeyPairEntries(tokenName)) {
                throw new CryptoException(-111);
            }
            try {
                ProtectedChars pinValue = pin.getValue();
                boolean invalidatedByBiometricEnrollment = specification.isInvalidatedByBiometricEnrollment();
                KeyStorageType hardware = specification.getStorageType();
                // STRONGBOX and TRUSTED_EXECUTION_ENVIRONMENT keep their level; another storage
                // type, such as NONE, gives SecurityLevel.NONE.
                SecurityLevel level = KeyStorageType.STRONGBOX == hardware ? SecurityLevel.STRONGBOX
                        : KeyStorageType.TRUSTED_EXECUTION_ENVIRONMENT == hardware ? SecurityLevel.TRUSTED_EXECUTION_ENVIRONMENT : SecurityLevel.NONE;
                try {
                    // A new key is created first, possibly invalidated by new biometric
                    // enrollment, and its encrypt cipher is authenticated by the prompt before the
                    // record is opened with the user's PIN and the server confirms the device.
                    cryptoHelper.createKey(tokenName, invalidatedByBiometricEnrollment, level);
                    Cipher cipher = cryptoHelper.getEncryptCipher(tokenName);
                    Cipher authenticatedCipher = prepareCipher(context, biometricsWrapper, confirmationRequired, progress, promptInfo, cipher, biometricType, activity);
                    createTokenSession(tokenName, pinValue);
                    verifyOnServer(context, serverInfo);
                    // The derived PIN is keyDeriver's output for the user's PIN turned into hex
                    // characters; the raw bytes and the char array are wiped once the
                    // ProtectedChars copy exists.
                    byte[] derived = keyDeriver.derive(pinValue).decryptWith(IdentityTransform.getInstance(), null);
                    char[] derivedChars = HexUtils.toHexChars(derived);
                    SecureBytes.wipe(derived);
                    ProtectedChars derivedPin = ProtectedChars.fromChars(derivedChars);
                    ProtectedChars.clear(derivedChars);
                    // keyStorage keeps the derived PIN wrapped with the authenticated cipher. The
                    // token data and the backup alias are then moved from the user's PIN to the
                    // derived one. If the backup alias can't follow, the token data goes back under
                    // the user's PIN before the catch below deletes the derived PIN.
                    keyStorage.store(tokenName, derivedPin, pinValue, authenticatedCipher);
                    secureStore.save(tokenName, tokenData, derivedPin);
                    try {
                        copyBackupData(tokenName, pinValue, derivedPin);
                    } catch (Exception ex) {
                        secureStore.save(tokenName, tokenData, pinValue);
                        throw ex;
                    }
                    derivedPin.wipe();
                } catch (CryptoException ex) {
                    // Failures delete the new key and keyStorage's entries; a CryptoException
                    // keeps its code and other exceptions become -100.
                    deleteOwnBiometricKeys();
                    throw ex;
                } catch (Exception ex) {
                    deleteOwnBiometricKeys();
                    throw new CryptoException(-100);
                }
                // The caller's PIN holder is cleared only after success.
                pin.clear();
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
            eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.SECURE_TOKEN_WITH_BIOMETRICS, copyDetections());
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Starts the recovery process on the server. Must not be called on the main thread.
     *
     * @param serverInfo Server configuration
     */
    public final synchronized void startRecovery(TrustConfig serverInfo) {
        try {
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            ensureLoaded();
            checkNotMainThread();
            try {
                // Suffixed tokens send their record's digestToken value and plain tokens the
                // stored instance id, hashed either way; initRecovery makes the same choice.
                String secret = isSuffixedTokenName(tokenName) ? getDeviceIdentifier() : getStoredInstanceId(serverInfo.getAppId());
                new TokenRpcClient(context,
                        new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + startRecoveryPath.toString(), Collections.emptyList(),
                                PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())))
                        .startRecovery(serverInfo.getOrganizationId(), getTokenIdentifier(), hashAndEncode(secret));
            } catch (ValidationException ex) {
                throw new CryptoException(-140);
            } catch (ErrorCodeException ex) {
                throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
            eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.START_RECOVERY_PROCESS, copyDetections());
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Validates a login OTP with the server. Must not be called on the main thread.
     *
     * @param serverInfo Server configuration
     * @return The result of the validation
     */
    public final TokenStatus validateLoginOtp(TrustConfig serverInfo) {
        // Unlike the other public instance operations, this one is not synchronized.
        try {
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            ensureLoaded();
            ensureNotSuffixed();
            checkNotMainThread();
            // An API version without login OTP support fails with -12 before any request.
            if (!featureSupport.supportsLoginOtp(serverInfo.getApiVersion())) {
                throw new CryptoException(-12);
            }
            try {
                Pair<Integer, LoginOtpResult> result = requestLoginOtp(serverInfo);
                eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.VALIDATE_LOGIN_OTP, copyDetections());
                LoginOtpResult details = result.getSecond();
                // A null status means the first check passed, so the status is valid with no
                // counters; for code 32 or 33 it is invalid and carries the code and the server's
                // try and lockout counters. For example, a server answer of 33 becomes an invalid
                // status with code 33.
                return new TokenStatus(result.getFirst() == null, result.getFirst(),
                        details != null ? details.getCurrentTryCounter() : null,
                        details != null ? details.getMaxTryCounter() : null,
                        details != null ? details.getCurrentLockoutCounter() : null,
                        details != null ? details.getMaxLockoutTryCounter() : null,
                        details != null ? details.getLockedOutUntil() : null);
            } catch (ValidationException ex) {
                throw new CryptoException(-140);
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Deletes this token and its stored data.
     *
     * @return true if stored data of the token was deleted
     */
    public final synchronized boolean deleteToken() {
        try {
            try {
                // Deletes stored records and key material, not only the registry entry;
                // releaseToken is the variant that keeps storage.
                return deleteTokenData();
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Fetches the list of tokens assigned on the server. Must not be called on the main thread.
     *
     * @param serverInfo Server configuration
     * @return The assigned tokens
     */
    public final synchronized AssignedTokenList getAssignedTokens(TrustConfig serverInfo) {
        try {
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            ensureLoaded();
            ensureNotSuffixed();
            checkNotMainThread();
            try {
                ProtectedChars keyName = keyNamePrefix.concat(requestKeySuffix, false);
                AssignedTokenList result = new TokenRpcClient(context,
                        new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + assignedTokensPath.toString(), Collections.emptyList(),
                                PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())))
                        .getAssignedTokens(serverInfo.getOrganizationId(), getTokenIdentifier(), keyName.toString(), deriveDeviceCode(keyName).toString());
                eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.GET_ALL_ASSIGNED_TOKEN_LIST, copyDetections());
                return result;
            } catch (ValidationException ex) {
                throw new CryptoException(-140);
            } catch (ErrorCodeException ex) {
                throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The token for the host, as a JSON object with its name and serial number.
     *
     * @return The JSON text
     */
    public final synchronized String toJsonString() {
        try {
            // getSerialNumber requires the token to be loaded (-2) and logs its own event; only a
            // JSONException is mapped to -1 here.
            return new JSONObject().put("tokenName", tokenName).put("serialNumber", getSerialNumber()).toString();
        } catch (JSONException ex) {
            throw rethrow(new CryptoException(-1, ex));
        }
    }

    /**
     * Returns the token's serial number.
     *
     * @return The serial number
     */
    public final synchronized String getSerialNumber() {
        try {
            ensureLoaded();
            try {
                String serialNumber = getTokenIdentifier();
                eventLogger.onTokenEvent(serialNumber, TokenEvent.GET_TOKEN_SN, copyDetections());
                return serialNumber;
            } catch (Exception ex) {
                if (ex instanceof CryptoException) {
                    throw ex;
                }
                throw new CryptoException(-1);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Initializes the recovery process on the server. Must not be called on the main thread.
     *
     * @param serverInfo Server configuration
     */
    public final synchronized void initRecovery(TrustConfig serverInfo) {
        try {
            Objects.requireNonNull(serverInfo, "serverInfo == null");
            ensureLoaded();
            checkNotMainThread();
            try {
                // Same identifier choice and hashing as startRecovery, sent to the init-recovery
                // endpoint.
                String secret = isSuffixedTokenName(tokenName) ? getDeviceIdentifier() : getStoredInstanceId(serverInfo.getAppId());
                new TokenRpcClient(context,
                        new HttpStreamProvider(context, serverInfo.getTokenUrl().toString() + initRecoveryPath.toString(), Collections.emptyList(),
                                PackageUtils.createKeyVerifier(serverInfo.getPinType(), serverInfo.getKeys())))
                        .initRecovery(serverInfo.getOrganizationId(), getTokenIdentifier(), hashAndEncode(secret));
            } catch (ValidationException ex) {
                throw new CryptoException(-140);
            } catch (ErrorCodeException ex) {
                throw new CryptoException(ex.getErrorCode() != null ? ex.getErrorCode().intValue() : -1);
            } catch (CryptoException cex) {
                throw cex;
            } catch (Exception ex) {
                throw new CryptoException(-1);
            }
            eventLogger.onTokenEvent(getTokenIdentifier(), TokenEvent.INIT_RECOVERY_PROCESS, copyDetections());
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the type parameter is erased, so the throwable leaves unchanged
        // whether checked or not. The declared return type lets callers write throw rethrow(th),
        // which tells the compiler the branch ends.
        throw (T) thrown;
    }

    /**
     * Set only by init; ensureInitialized treats null as not initialized.
     */
    private static Context context;
    /**
     * Key-store manager built in init over keyAliases, keyStorage and the loaded key store; it
     * creates, reads and deletes the cipher-wrapped scheme's keys and reports StrongBox or TEE
     * backing.
     */
    private static KeyGuard cryptoHelper;
    /**
     * Built over preferences; resolvePin, unlock, store and changePin work on the cipher-wrapped
     * scheme's entries kept for each token name.
     */
    private static SecureStore keyStorage;
    private static AvailabilityCheck biometricCapability;
    /**
     * Secret built from ANDROID_ID and passed to the encrypted record store.
     */
    private static app.api.KeyValueStore deviceSecret;
    /**
     * Encrypted record store holding the primary and second records per name; package-private.
     */
    static SecureStorage secureStore;
    private static KeyValueStore preferences;
    private static Clock timeSource;
    /**
     * Detection strategy that runs the device-code, signature, challenge and listener tasks with
     * their fallbacks.
     */
    private static DetectionStrategy executor;
    private static PackageUtils deviceInfo;
    /**
     * Decides from the API version which optional request fields and features are used.
     */
    private static FeatureSupport featureSupport;
    private static StatusMonitor statusMonitor;

    // Encoded key names and server endpoint paths.
    private static final ProtectedChars keyNamePrefix = CharsBuilder.B().y0().q().y0().f0().z0().f0().Y().b0();
    /**
     * Joined after keyNamePrefix to form the key name for enrollment, migration, payments, push,
     * token listing and server verification.
     */
    private static final ProtectedChars requestKeySuffix = CharsBuilder.B().K().z0().y().E().W().d0().f0().b0();
    /**
     * Key name suffix for the login OTP check.
     */
    private static final ProtectedChars loginKeySuffix = CharsBuilder.B().K().z0().y().E().c().K().f().s().a().b0();
    /**
     * Preferences key for the instance id when the app id is null.
     */
    private static final ProtectedChars defaultKeyName = CharsBuilder.B().y0().q().y0().E().f0().J().V().S().j().N().E().o0().g0().g0().E().S().O()
            .b0();
    /**
     * Appended to the app id to form the instance-id key.
     */
    private static final ProtectedChars storageSuffix = CharsBuilder.B().M().P().J().V().S().j().N().W().g0().g0().j().S().r0().o0().v0().S().J().k()
            .s().O().b0();
    /**
     * Preferences key for the push registration id when the app id is null.
     */
    private static final ProtectedChars optionPrefix = CharsBuilder.B().g0().m0().N().Q().S().J().o().n0().j().L().e().N().z().S().n0().v0().N().m0()
            .N().O().e().k().n0().s().O().b0();
    /**
     * Appended to the app id to form the push registration key.
     */
    private static final ProtectedChars optionSuffix = CharsBuilder.B().M().g0().m0().N().Q().S().J().o().n0().j().L().e().N().z().S().n0().v0().N()
            .m0().N().O().e().k().n0().s().O().b0();
    /**
     * Key name suffix for the PIN change request.
     */
    private static final ProtectedChars changePinKeySuffix = CharsBuilder.B().K().z0().y().E().e0().x().W().a().f().r().E().y().s().a().b0();
    /**
     * Appended to the token name for the second record; aliasNamer is built from the same text.
     */
    private static final ProtectedChars aliasSuffix = CharsBuilder.B().E().W().g0().J().r0().o0().j().L().g0().n0().N().b0();
    /**
     * Paths from here on are appended to the token URL for the server calls that use them;
     * reenrollPath and enrollPath serve the two enrollment routes.
     */
    private static final ProtectedChars reenrollPath = CharsBuilder.B().o0().r0().v0().S().Q().o0().v0().N().z0().J().w().N().k().K().k().r().p().S()
            .n0().v0().S().k().z().f0().J().V().S().j().N().W().g0().g0().b0();
    private static final ProtectedChars enrollPath = CharsBuilder.B().o0().r0().v0().S().Q().o0().v0().N().z0().J().w().N().k().K().k().a().N()
            .i0().f0().J().V().S().j().N().W().g0().g0().b0();
    private static final ProtectedChars validatePath = CharsBuilder.B().z().N().v0().W().r0().r0().N().n0().n0().z0().J().w().N().k().b0();
    private static final ProtectedChars pushRegisterPath = CharsBuilder.B().m0().N().z().S().n0().v0().N().m0().f0().J().V().S().j().N().W().g0().g0()
            .j().S().r0().o0().v0().S().J().k().a0().J().m0().y().o().n0().m().t0().S().v0().m().s().O().b0();
    private static final ProtectedChars pushExtPath = CharsBuilder.B().m0().N().z().S().n0().v0().N().m0().f0().J().V().S().j().N().W().g0().g0()
            .j().S().r0().o0().v0().S().J().k().a0().J().m0().y().o().n0().m().t0().S().v0().m().W().o().v0().m().N()
            .k().v0().S().r0().o0().v0().S().J().k().z0().o0().z().b0();
    private static final ProtectedChars pushRegisterSuffixedPath = CharsBuilder.B().m0().N().z().S().n0().v0().N().m0().f0().J().V().S().j().N().W().g0().g0()
            .j().S().r0().o0().v0().S().J().k().a0().J().m0().y().o().n0().m().R().n0().S().k().z().W().r0().r0().N()
            .n0().n0().z0().J().w().N().k().b0();
    private static final ProtectedChars initRecoveryPath = CharsBuilder.B().S().k().S().v0().e().N().r0().J().Q().N().m0().L().y().m0().J().r0().N().n0()
            .n0().a0().J().m0().z0().J().w().N().k().b0();
    private static final ProtectedChars startRecoveryPath = CharsBuilder.B().n0().v0().o0().m0().v0().e().N().r0().J().Q().N().m0().L().y().m0().J().r0()
            .N().n0().n0().a0().J().m0().z0().J().w().N().k().b0();
    private static final ProtectedChars recoverPath = CharsBuilder.B().m0().N().r0().J().Q().N().m0().z0().J().w().N().k().b0();
    private static final ProtectedChars confirmPaymentPath = CharsBuilder.B().r0().J().k().l0().S().m0().P().y().o0().L().P().N().k().v0().b0();
    private static final ProtectedChars rejectPaymentPath = CharsBuilder.B().m0().N().n().N().r0().v0().y().o0().L().P().N().k().v0().b0();
    private static final ProtectedChars paymentVariantPath = CharsBuilder.B().r0().J().k().l0().S().m0().P().e0().J().k().n0().N().k().v0().b0();
    private static final ProtectedChars paymentAltPath = CharsBuilder.B().m0().N().n().N().r0().v0().e0().J().k().n0().N().k().v0().b0();
    private static final ProtectedChars tokenListPath = CharsBuilder.B().P().S().z().m0().o0().v0().N().f0().J().V().S().j().N().z0().J().w().N().k()
            .b0();
    private static final ProtectedChars tokenListVariantPath = CharsBuilder.B().P().S().z().m0().o0().v0().N().f0().J().V().S().j().N().z0().J().w().N().k()
            .R().n0().S().k().z().e0().e().b0();
    private static final ProtectedChars changePinPath = CharsBuilder.B().r0().m().o0().k().z().N().f0().J().V().S().j().N().y().S().k().b0();
    private static final ProtectedChars assignedTokensPath = CharsBuilder.B().z().N().v0().W().j().j().W().n0().n0().S().z().k().N().O().z0().J().w().N()
            .k().n0().c().S().n0().v0().b0();
    private static final ProtectedChars serviceMarker = CharsBuilder.B().V().j().J().r0().w().z0().J().w().N().k().b0();
    private static final ProtectedChars serviceAltMarker = CharsBuilder.B().N().k().o0().V().j().N().z0().J().w().N().k().b0();
    private static final ProtectedChars tokenPath = CharsBuilder.B().Q().o0().j().S().O().o0().v0().N().K().v0().g0().b0();
    private static final ProtectedChars tokenVariantPath = CharsBuilder.B().Q().o0().j().S().O().o0().v0().N().K().v0().g0().e().N().n0().v0().m0().S()
            .r0().v0().N().O().b0();
    private static final ProtectedChars loginOtpPath = CharsBuilder.B().Q().o0().j().S().O().o0().v0().N().j().J().z().S().k().K().v0().g0().b0();
    private static final ProtectedChars loginOtpFallbackPath = CharsBuilder.B().z().N().v0().z0().m0().L().e0().J().o().k().v0().N().m0().s().k().l0().J()
            .m0().P().o0().v0().S().J().k().b0();
    private static final ProtectedChars migratePath = CharsBuilder.B().P().S().z().m0().o0().v0().N().f0().J().V().S().j().N().z0().J().w().N().k()
            .z0().J().W().k().J().v0().m().N().m0().d0().N().Q().S().r0().N().b0();
    private static final ProtectedChars migrateVariantPath = CharsBuilder.B().N().k().m0().J().j().j().f0().J().V().S().j().N().z0().J().w().N().k().K()
            .k().W().k().J().v0().m().N().m0().d0().N().Q().S().r0().N().b0();
    private static final ProtectedChars deviceVariantPath = CharsBuilder.B().j().J().z().S().k().F().L().f0().J().V().S().j().N().z0().J().w().N().k()
            .b0();
    private static final ProtectedChars settingsPath = CharsBuilder.B().k().J().v0().S().l0().S().r0().o0().v0().S().J().k().Z().S().k().V().J().p()
            .Z().O().o0().v0().o0().b0();
    private static final ProtectedChars primaryMarker = CharsBuilder.B().W().j().g0().m().o0().k().o().P().N().m0().S().r0().b0();
    private static final ProtectedChars secondaryMarker = CharsBuilder.B().a().o().P().N().m0().S().r0().b0();
    private static final ProtectedChars tertiaryMarker = CharsBuilder.B().x().N().p().o0().O().N().r0().S().P().o0().j().b0();
    /**
     * PIN loadAndDelete uses to open a token it has to load before deleting.
     */
    private static final ProtectedChars defaultPin = CharsBuilder.B().j0().U().w0().d().b0();
    /**
     * Auth method values chosen between by selectAuthMethod.
     */
    private static final ProtectedChars biometricAuthMethod = CharsBuilder.B().V().S().J().P().N().v0().m0().S().r0().n0().b0();
    private static final ProtectedChars pinAuthMethod = CharsBuilder.B().g0().S().k().b0();
    private static final ProtectedChars trailingMarker = CharsBuilder.B().w0().q0().d().k0().u0().U().q0().T().k0().d().w0().b0();
    private static final KeyAliasProvider codec = new KeyNameSuffixer();
    /**
     * Main-looper handler passed to created authenticators.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tests for, adds and splits the aliasSuffix on token names.
     */
    private static final SuffixHandler aliasNamer = new KeyNameSuffixer(TokenManager.aliasSuffix.toString());
    /**
     * In-memory registry of live instances by stored name. It is a plain HashMap; the synchronized
     * static methods and releaseLocal access it under the class lock.
     */
    private static final Map<String, TokenManager> loadedTokens = new HashMap<>();
    /**
     * Current detection set, refilled in place by replaceDetections and copied into events.
     */
    static final Set<DetectionType> detections = new HashSet<>();
    /**
     * Alias encoder shared by keyStorage, cryptoHelper and hasBiometricAlias, so key names agree
     * across them.
     */
    private static KeyAliasProvider keyAliases = new KeyNameSuffixer();
    private static TokenConfig tokenConfig = new TokenConfig();
    /**
     * Derives the value whose hex form becomes the derived PIN in secureWithBiometrics.
     */
    private static KeyDeriver keyDeriver = new DefaultKeyDeriver();
    private static BiometricTypeMapper biometricTypeMapper = new BiometricTypeMapper();
    private static AuthenticationFactory wrapperFactory = new DefaultAuthenticationFactory();
    private static TokenLock tokenLock = new DefaultTokenLock();
    /**
     * Receives token events; starts as a no-op listener.
     */
    private static TokenEventListener eventLogger = NoOpTokenListener.getInstance();
    /**
     * Zero-length; its length is the flags value (0) every execution-policy call passes. Each
     * execution call passes copy() of it instead of the field itself.
     */
    private static SecureBytes emptyFlags = SecureBytes.allocate(0);
    /**
     * OcraService handle over the primary record; the serial comes from it.
     */
    OcraProvider primaryHandle;
    /**
     * Handle over a separately loaded copy of the record, with keys refreshed on creation.
     */
    OcraProvider secondaryHandle;
    private RandomKeySource primaryKeyRandomizer;
    private RandomKeySource secondaryKeyRandomizer;
    /**
     * Passed to saveWithKey by persist when synced is true.
     */
    SecureBytes sessionKey;
    boolean synced;
    /**
     * Set by loadTokenWithBiometrics; selects the auth method sent with payments.
     */
    private boolean biometricUsed;
    String tokenName;
    Record tokenData;
    /**
     * Cleared by releaseLocal and deleteTokenData; checked by ensureLoaded.
     */
    private boolean loaded;

    /**
     * loaded starts true only for a non-empty name with a record; an empty name or a null record
     * gives an unloaded instance that fails ensureLoaded with -2.
     */
    private TokenManager(String tokenName, Record tokenData) {
        this.tokenName = tokenName;
        this.tokenData = tokenData;
        loaded = tokenName != null && tokenName.length() != 0 && this.tokenData != null;
    }

    /**
     * Shared no-op callback for prompts without a progress listener.
     */
    static final class NoOpProgress implements ProgressCallback {
        static final NoOpProgress INSTANCE = new NoOpProgress();

        private NoOpProgress() {}

        @Override
        public final void onSuccess() {}

        @Override
        public final void onFailure() {}
    }

    /**
     * Posts success and failure to the main looper, so the BiometricProgress runs on the UI thread
     * whichever thread the authenticator calls from; a failure is delivered as onError.
     */
    static final class MainThreadProgress implements ProgressCallback {
        private final Handler handler = new Handler(Looper.getMainLooper());
        final BiometricProgress progress;

        private MainThreadProgress(BiometricProgress progress) {
            this.progress = progress;
        }

        @Override
        public final void onSuccess() {
            handler.post(new ProgressSuccessRunnable(this));
        }

        @Override
        public final void onFailure() {
            handler.post(new ProgressFailureRunnable(this));
        }
    }

    /**
     * Delivers the success to the wrapped BiometricProgress when the main looper runs it.
     */
    static final class ProgressSuccessRunnable implements Runnable {
        private final MainThreadProgress listener;

        ProgressSuccessRunnable(MainThreadProgress listener) {
            this.listener = listener;
        }

        @Override
        public final void run() {
            this.listener.progress.onSuccess();
        }
    }

    /**
     * Delivers a failure as onError to the wrapped BiometricProgress when the main looper runs it.
     */
    static final class ProgressFailureRunnable implements Runnable {
        private final MainThreadProgress listener;

        ProgressFailureRunnable(MainThreadProgress listener) {
            this.listener = listener;
        }

        @Override
        public final void run() {
            this.listener.progress.onError();
        }
    }

    /**
     * Posts cancel and reset of the wrapped prompt handle to the main looper.
     */
    static final class HandlerListener implements BiometricsWrapper {
        private final Handler handler = new Handler(Looper.getMainLooper());
        final BiometricsWrapper callback;

        HandlerListener(BiometricsWrapper callback) {
            this.callback = callback;
        }

        @Override
        public final void cancel() {
            handler.post(new CancelRunnable(this));
        }

        @Override
        public final void reset() {
            handler.post(new ResetRunnable(this));
        }
    }

    /**
     * Task handed to executor during activation; apply replaces detections with the set it
     * receives and returns null.
     */
    static final class ListenerSync implements ThrowingFunction {
        private ListenerSync() {}

        @Override
        public final Object apply(Object value) {
            TokenManager.replaceDetections((Set) value);
            return null;
        }
    }
}
