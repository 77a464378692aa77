/*
 * Exposes a mobile token library to React Native JavaScript as a native module. Each @ReactMethod
 * wraps plain JS strings in SecretHolder, then either calls TokenManager statically or calls a
 * token fetched by name, and reports back through a Promise or Callback. loadConfiguration builds
 * the shared serverInfo that the server-facing calls pass along, so it has to run first; until
 * then those calls pass null. Longer calls are launched on the shared background scope, which
 * onCatalystInstanceDestroy cancels, while storage checks, payload decoding and a few token calls
 * run directly on the calling bridge thread. Only CryptoException is caught, and its code becomes
 * the rejection code; JSON payload content is turned into bridge maps by the recursive
 * convertJsonToMap and convertJsonToArray pair.
 */
package com.renbedex

import android.app.Application
import app.auth.BiometricProgress as AuthListener
import app.telbedex.SecretHolder
import app.token.BiometricPromptInfo
import app.token.BiometricType
import app.token.ClientVersion
import app.token.KeyStorageConfig
import app.token.TokenManager
import app.token.TrustConfig
import app.crypto.CryptoException
import app.payload.PaymentPayload as MacPayloadResponse
import app.payload.SignedPayload as RecoveryPayloadResponse
import app.payload.CardPayload as RecoveryStartPayloadResponse
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class AssecoMobileTokenModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * Fixed application name wrapped in SecretHolder and passed by calculateMDS and confirmPayment.
   */
  private val applicationNameMAC = "MAC_APP"
  /**
   * Set only by loadConfiguration and read by every server-facing method without any check, so a
   * call made before configuration hands null to TokenManager.
   */
  private var serverInfo: TrustConfig? = null
  // CoroutineScope used to manage lifecycle of coroutine launched asynchronous calls
  // Default dispatcher uses a pool of background threads appropriate for CPU-intensive tasks.
  private val scope = CoroutineScope(Dispatchers.Default)
  /**
   * The name JavaScript uses to find this module among the native modules.
   */
  override fun getName(): String {
    return "AssecoMobileToken"
  }
  @ReactMethod
  fun loadConfiguration(dskppProxyURL: String, MTMFacadeUrl: String, connectTimeout: Int, readTimeout: Int, publicKeyModulus: String, publicKeyExponent: String) {
    // Only the URLs, timeouts and public key modulus and exponent come from JS; the third argument
    // is always null and the client version is fixed. Timeouts are forwarded as given, with no
    // unit conversion here.
    serverInfo = TrustConfig.createDefault(
        SecretHolder.fromString(dskppProxyURL),
        SecretHolder.fromString(MTMFacadeUrl),
        null,
        connectTimeout,
        readTimeout,
        SecretHolder.fromString(publicKeyModulus),
        SecretHolder.fromString(publicKeyExponent),
        ClientVersion.V_6_36_0_OR_HIGHER
    )
  }
  @ReactMethod
  fun activateAndLoadToken(
    tokenName: String,
    clientID: String,
    activationCode: String,
    licenseKey: String,
    pin: String,
    promise: Promise
  ) {
    // Activation runs on the background scope, and the promise resolves with the activated token
    // serialized to JSON text.
    scope.launch {
      try {
        val activatedToken = TokenManager.activate(
            tokenName,
            SecretHolder.fromString(clientID),
            SecretHolder.fromString(activationCode),
            SecretHolder.fromString(licenseKey),
            SecretHolder.fromString(pin),
            serverInfo
        )
        promise.resolve(
          activatedToken.toJsonString()
        )
      } catch(e: CryptoException) {
        // The CryptoException code is turned into a string because reject takes a string code, so
        // a code of 12 reaches JS as "12" with a fixed message.
        promise.reject("${e.code}", "Activate and load failed")
      }
    }
  }
  @ReactMethod
  fun calculateMDS(
    tokenName: String,
    mdsInputs: ReadableArray,
    promise: Promise
  ) {
    scope.launch {
      try {
        val token = TokenManager.getToken(tokenName)
        val secureInputValue = mutableListOf<SecretHolder>()
        // Array order is kept. Each item is converted with toString, so a JS string passes through
        // unchanged, while other values arrive as the text form of whatever type toArrayList
        // yields.
        for (item in mdsInputs.toArrayList()) {
          secureInputValue.add(
            SecretHolder.fromString(item.toString())
          )
        }
        // The calculateMds result is turned into a string before resolving, with
        // applicationNameMAC passed as the application name.
        promise.resolve(
          token.calculateMds(
            secureInputValue.toTypedArray(),
            SecretHolder.fromString(applicationNameMAC)
          ).toString()
        )
      } catch(e: CryptoException) {
        promise.reject("${e.code}", "Failed to calculate MDS")
      }
    }
  }
  @ReactMethod
  fun changeTokenPIN(
    tokenName: String,
    oldPIN: String,
    newPIN: String,
    promise: Promise
  ) {
    scope.launch {
      try {
        val token = TokenManager.getToken(tokenName)
        token.changePin(
          SecretHolder.fromString(oldPIN),
          SecretHolder.fromString(newPIN),
          serverInfo
        )
        promise.resolve("PIN changed successfully")
      } catch(e: CryptoException) {
        promise.reject("${e.code}", "Failed to change PIN")
      }
    }
  }
  @ReactMethod
  fun confirmPayment(
    tokenName: String,
    encodedPayload: String,
    pushKeyModulus: String,
    pushKeyExponent: String,
    promise: Promise
  ) {
    scope.launch {
      try {
        val token = TokenManager.getToken(tokenName)
        // The encoded payload is passed as plain text; only the application name and the push key
        // parts are wrapped in SecretHolder.
        token.confirmPayment(
          serverInfo,
          SecretHolder.fromString(applicationNameMAC),
          encodedPayload,
          SecretHolder.fromString(pushKeyModulus),
          SecretHolder.fromString(pushKeyExponent)
        )
        promise.resolve("Payment confirmation successful")
      } catch(e: CryptoException) {
        promise.reject("${e.code}", "Failed confirm payment")
      }
    }
  }
  @ReactMethod
  fun deleteTokenFromStorage(tokenName: String, promise: Promise) {
    // Runs synchronously on the bridge thread, unlike most token calls; the value deleteToken
    // returns is interpolated into the success text.
    try {
      val token = TokenManager.deleteToken(
        tokenName
      )
      promise.resolve("Token removed successfully: $token")
    } catch (e: CryptoException) {
      promise.reject("${e.code}", "Token removal from storage failed")
    }
  }
  @ReactMethod
  fun getAllAssignedTokenList(tokenName: String, promise: Promise) {
    scope.launch {
      try {
        val token = TokenManager.getToken(tokenName)
        // The token named by tokenName makes the server query; the result lists every token it
        // reports, not just this one.
        val assignedTokens = token.getAssignedTokens(serverInfo)
        val responseArray = Arguments.createArray()
        // Inside the loop, token names each assigned-token entry and shadows the token fetched
        // above.
        for (token in assignedTokens.tokens) {
          val tokenMap = Arguments.createMap()
          tokenMap.putString("tokenSN", token.serial)
          tokenMap.putString("schemaTypeName", token.schemaTypeName)
          tokenMap.putString("tokenProfileName", token.tokenProfileName)
          // Bridge maps offer putInt but no long setter, so each numeric id is converted with
          // toInt before it is stored.
          tokenMap.putInt("tokenProfileId", token.tokenProfileId.toInt())
          tokenMap.putInt("tokenStatusId", token.tokenStatusId.toInt())
          tokenMap.putInt("tokenType", token.tokenType.toInt())
          responseArray.pushMap(tokenMap)
        }
        promise.resolve(responseArray)
      } catch(e: CryptoException) {
        promise.reject("${e.code}", "Failed to get assigned token list")
      }
    }
  }
  @ReactMethod
  fun hasToken(tokenName: String, checkBiometrics: Boolean, callback: Callback) {
    // Short-circuits on storage first. With checkBiometrics false the answer is just "stored";
    // with it true, a stored token without biometrics gives false.
    val doesTokenExist = TokenManager.isTokenStored(tokenName) &&
      (!checkBiometrics || TokenManager.isBiometricEnabled(tokenName))
    callback.invoke(doesTokenExist)
  }
  @ReactMethod
  fun initializeRecoveryProcess(tokenName: String, promise: Promise) {
    scope.launch {
      try {
        val token = TokenManager.getToken(tokenName)
        token.initRecovery(serverInfo)
        promise.resolve("Recovery process initialized successfully")
      } catch(e: CryptoException) {
        promise.reject("${e.code}", "Failed to initialize recovery process")
      }
    }
  }
  @ReactMethod
  fun isBiometricsAvailable(callback: Callback) {
    // Only BIOMETRIC_PROMPT_BIOMETRICS is checked, the same type that both biometric flows below
    // use.
    val biometricType: BiometricType = BiometricType.BIOMETRIC_PROMPT_BIOMETRICS
    val isAvailable: Boolean = TokenManager.isBiometricAvailable(biometricType)
    callback.invoke(isAvailable)
  }
  @ReactMethod
  fun isTokenReady(tokenName: String, callback: Callback) {
    // Answers only from storage; unlike hasToken, it never looks at the biometric flag.
    val doesTokenExist: Boolean = TokenManager.isTokenStored(tokenName)
    callback.invoke(doesTokenExist)
  }
  @ReactMethod
  fun isTokenSecuredWithBiometrics(tokenName: String, callback: Callback) {
    val isBiometricStored = TokenManager.isBiometricEnabled (
      tokenName
    )
    callback.invoke(isBiometricStored)
  }
  @ReactMethod
  fun loadToken(tokenName: String, licenseKey: String, pin: String, promise: Promise) {
    // Synchronous PIN-based load, the counterpart of loadTokenWithBiometrics; it resolves with the
    // token's JSON text.
    try {
      val token: TokenManager = TokenManager.loadToken(
        tokenName,
        SecretHolder.fromString(licenseKey),
        SecretHolder.fromString(pin)
       )
      promise.resolve(
        token.toJsonString()
      )
    } catch(e: CryptoException) {
      promise.reject("${e.code}", "Failed to load token")
    }
  }
  @ReactMethod
  fun loadTokenWithBiometrics(
    tokenName: String,
    licenceKey: String,
    title: String,
    subtitle: String,
    description: String,
    cancelLabel: String,
    allowDeviceCredentials: Boolean,
    setConfirmationRequired: Boolean,
    promise: Promise
  ) {
    scope.launch {
      try {
        val biometricType: BiometricType = BiometricType.BIOMETRIC_PROMPT_BIOMETRICS
        val biometricsService = TokenManager.createBiometricsWrapper(biometricType)
        val biometricPrompt = BiometricPromptInfo.create(
          title,
          subtitle,
          description,
          cancelLabel
        )
        // The listener ignores both success and error, so the outcome reaches JS only through the
        // returned token or a CryptoException.
        val authListener = NoOpAuthListener()
        // Passes setConfirmationRequired and the fixed biometric type along with the prompt; the
        // final argument is always null here.
        val token: TokenManager = TokenManager.loadTokenWithBiometrics(
          tokenName,
          SecretHolder.fromString(licenceKey),
          biometricsService,
          authListener,
          biometricPrompt,
          setConfirmationRequired,
          biometricType,
          null
        )
        promise.resolve(
          token.toJsonString()
        )
      } catch (e: CryptoException) {
        promise.reject("${e.code}", "Failed to load token with biometrics")
      }
    }
  }
  @ReactMethod
  fun migrateMobileTokenToAnotherDevice(tokenName: String, promise: Promise) {
    scope.launch {
      try {
        val token: TokenManager = TokenManager.getToken(tokenName)
        // Resolves with whatever migrateToken returns, unchanged.
        val deviceActivationCode = token.migrateToken(serverInfo)
        promise.resolve(
          deviceActivationCode
        )
      } catch(e: CryptoException) {
        promise.reject("${e.code}", "Failed to migrate token")
      }
    }
  }
  override fun onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy()
    // Cancelling stops coroutines from this module that are still running, and any later launch on
    // the same scope ends at once without running its body.
    scope.cancel()
  }
  @ReactMethod
  @Throws(org.json.JSONException::class)
  fun processMACNotification(
    encodedPayload: String,
    payloadType: String,
    pushKeyModulus: String,
    pushKeyExponent: String,
    promise: Promise
  ) {
    try {
      // Decoding runs synchronously. The content field is JSON text parsed by the JSONObject
      // constructor, and a JSONException from it is outside the catch and only declared by
      // @Throws.
      val responseToken: MacPayloadResponse = TokenManager.verifyPayload(
        encodedPayload,
        SecretHolder.fromString(pushKeyModulus),
        SecretHolder.fromString(pushKeyExponent)
      )
      val jsonObject = JSONObject(responseToken.content)
      val responseMap = Arguments.createMap()
      responseMap.putMap("content", convertJsonToMap(jsonObject))
      // Arguments.fromArray turns the MAC values into a bridge array, while the content object
      // goes through the recursive converter.
      responseMap.putArray("macValues", Arguments.fromArray(responseToken.macValues))
      responseMap.putString("tokenSN", responseToken.tokenSN)
      responseMap.putString("transactionId", responseToken.transactionId)
      promise.resolve(responseMap)
    } catch (e: CryptoException) {
      promise.reject("${e.code}", "Failed to process MAC notification")
    }
  }
  @ReactMethod
  fun processRecoveryStartNotification(
    encodedPayload: String,
    payloadType: String,
    pushKeyModulus: String,
    pushKeyExponent: String,
    promise: Promise
  ) {
    try {
      // The decoded fields are copied one by one into a flat map, and challengeInputs becomes a
      // bridge array.
      val responseToken: RecoveryStartPayloadResponse = TokenManager.decodePayload(
        encodedPayload,
        SecretHolder.fromString(pushKeyModulus),
        SecretHolder.fromString(pushKeyExponent)
      )
      val resultMap = Arguments.createMap()
      resultMap.putString("applicationName", responseToken.applicationName)
      resultMap.putString("tokenSN", responseToken.tokenSN)
      resultMap.putString("type", responseToken.type)
      resultMap.putString("version", responseToken.version)
      resultMap.putArray("challengeInputs", Arguments.fromArray(responseToken.challengeInputs))
      promise.resolve(resultMap)
    } catch (e: CryptoException) {
      promise.reject("${e.code}", "Failed to process Recovery start notification")
    }
  }

  @ReactMethod
  fun recoverToken(
    tokenName: String,
    oldPin: String,
    newPin: String,
    applicationName: String,
     encodedPayload: String,
     payloadType: String,
     pushKeyModulus: String,
     pushKeyExponent: String,
    promise: Promise
  ) {
    scope.launch {
      try {
        // Order matters: the payload is verified first and its modulus and exponent feed
        // recoverToken, so if verification throws, the token is never fetched.
        val responseToken: RecoveryPayloadResponse =
          TokenManager.verifyPayloadSignature(
            encodedPayload,
            SecretHolder.fromString(pushKeyModulus),
            SecretHolder.fromString(pushKeyExponent)
          )
        val token: TokenManager = TokenManager.getToken(tokenName)
        // Argument order is fixed. The modulus comes before the two PINs, and the exponent comes
        // last; the result is resolved as JSON text.
        promise.resolve(
          token.recoverToken(
            serverInfo,
            applicationName,
            SecretHolder.fromString(responseToken.modulus),
            SecretHolder.fromString(oldPin),
            SecretHolder.fromString(newPin),
            SecretHolder.fromString(responseToken.exponent)
          ).toJsonString()
        )
      } catch (e: CryptoException) {
        promise.reject("${e.code}", "Failed to process challenge notification or recover token")
      }
    }
  }
  @ReactMethod
  fun registerForPush(
    tokenName: String,
     registrationId: String,
    promise: Promise
  ) {
    // Runs on the bridge thread, and the registration id is forwarded as plain text without being
    // wrapped in SecretHolder.
    try {
      val token: TokenManager = TokenManager.getToken(tokenName)
      token.registerForPush(registrationId, serverInfo)
      promise.resolve(
        "Successfully registered for push"
      )
    } catch (e: CryptoException) {
      promise.reject("${e.code}", "Failed to register for push")
    }
  }

  @ReactMethod
  fun rejectPayment(
    tokenName: String,
     transactionId: String,
    promise: Promise
  ) {
    scope.launch {
      try {
        val token: TokenManager = TokenManager.getToken(tokenName)
        // Rejection needs only serverInfo and the transaction id; no PIN or key parts are passed.
        token.rejectPayment(serverInfo, transactionId)
        promise.resolve(
          "Payment rejection successful"
        )
      } catch (e: CryptoException) {
        promise.reject("${e.code}", "Failed to reject payment")
      }
    }
  }
  @ReactMethod
  fun releaseToken(tokenName: String, promise: Promise) {
    try {
      val token: TokenManager = TokenManager.getToken(tokenName)
      // Called synchronously on the token fetched by name, with no server configuration.
      token.releaseToken()
      promise.resolve("token released")
    } catch (e: CryptoException) {
      promise.reject("${e.code}", "Failed to release token")
    }
  }
  @ReactMethod
  fun removeTokenBiometricsSecurity(
    tokenName: String,
    pin: String,
    promise: Promise
  ) {
    scope.launch {
      try {
        val token: TokenManager = TokenManager.getToken(tokenName)
        // The PIN is required to drop biometric protection, and serverInfo is passed as well.
        token.removeBiometrics(
          SecretHolder.fromString(pin),
          serverInfo
        )
        promise.resolve("Removed Token Biometrics security successfully")
      } catch(e: CryptoException) {
        promise.reject("${e.code}", "Failed to remove token biometrics security")
      }
    }
  }
  @ReactMethod
  fun secureTokenWithBiometrics(
    tokenName: String,
     pin: String,
     title: String,
     subtitle: String,
     description: String,
     cancelLabel: String,
     allowDeviceCredentials: Boolean,
     setConfirmationRequired: Boolean,
    promise: Promise
  ) {
    scope.launch {
      try {
        val token: TokenManager = TokenManager.getToken(tokenName)
        val biometricType: BiometricType = BiometricType.BIOMETRIC_PROMPT_BIOMETRICS
        val biometricsService = TokenManager.createBiometricsWrapper(biometricType)
        val biometricPrompt = BiometricPromptInfo.create(
          title,
          subtitle,
          description,
          cancelLabel
        )
        val authListener = NoOpAuthListener()
        // Key storage uses the security hardware that TokenManager reports, with the second flag
        // always false.
        val storageConfig = KeyStorageConfig(
          TokenManager.getSecurityHardware(),
          false
        )
        // Same prompt setup as loadTokenWithBiometrics, plus the PIN, serverInfo and storage
        // config; the final argument is always null.
        token.secureWithBiometrics(
          SecretHolder.fromString(pin),
          serverInfo,
          /* biometrics wrapper obtained from TokenManager.createBiometricsWrapper(biometricType) */
          biometricsService,
          authListener,
          biometricPrompt,
          setConfirmationRequired,
          storageConfig,
          biometricType,
          null
        )
        promise.resolve("Secured Token with Biometrics successfully")
      } catch (e: CryptoException) {
        promise.reject("${e.code}", "Failed to secure token with biometrics")
      }
    }
  }
  @ReactMethod
  fun startRecoveryProcess(tokenName: String, promise: Promise) {
    scope.launch {
      try {
        val token: TokenManager = TokenManager.getToken(tokenName)
        token.startRecovery(serverInfo)
        // Resolves with true rather than a message text, unlike initializeRecoveryProcess.
        promise.resolve(true)
      } catch (e: CryptoException) {
        promise.reject("${e.code}", "Failed to start recovery process")
      }
    }
  }
  @ReactMethod
  fun validateLoginOTP(tokenName: String, promise: Promise) {
    scope.launch {
      try {
        val token = TokenManager.getToken(tokenName)
        val otpStatus = token.validateLoginOtp(
          serverInfo
        )
        val responseOTPMap = Arguments.createMap()
        // Each status field goes through putNullableValue, so null fields become explicit JS
        // nulls. A Date in lockedOutUntil becomes milliseconds: a Date 1000 ms after the epoch
        // arrives as 1000.0.
        putNullableValue(responseOTPMap, "isValidated", otpStatus.isValidated)
        putNullableValue(responseOTPMap, "code", otpStatus.code)
        putNullableValue(responseOTPMap, "currentTryCounter", otpStatus.currentTryCounter)
        putNullableValue(responseOTPMap, "maxTryCounter", otpStatus.maxTryCounter)
        putNullableValue(responseOTPMap, "currentLockoutCounter", otpStatus.currentLockoutCounter)
        putNullableValue(responseOTPMap, "maxLockoutTryCounter", otpStatus.maxLockoutTryCounter)
        putNullableValue(responseOTPMap, "lockedOutUntil", otpStatus.lockedOutUntil)
        promise.resolve(responseOTPMap)
      } catch (e: CryptoException) {
        promise.reject("${e.code}", "Failed to validate OTP")
      }
    }
  }
  @Throws(org.json.JSONException::class)
  private fun convertJsonToArray(jsonArray: JSONArray): WritableArray {
    val array = WritableNativeArray()
    // Walks indices in order, so element order is kept; nested objects and arrays recurse through
    // the map and array converters.
    for (i in 0 until jsonArray.length()) {
      val value = jsonArray[i]
      when (value) {
        is JSONObject -> {
          array.pushMap(convertJsonToMap(value))
        }
        is JSONArray -> {
          array.pushArray(convertJsonToArray(value))
        }
        is Boolean -> {
          array.pushBoolean(value)
        }
        is Int -> {
          array.pushInt(value)
        }
        is Double -> {
          array.pushDouble(value)
        }
        is String -> {
          array.pushString(value)
        }
        // This bare branch is an equality check against the JSON null sentinel, which none of the
        // type branches above match.
        JSONObject.NULL -> {
          array.pushNull()
        }
        else -> {
          // Same fallback as in convertJsonToMap: Long or BigDecimal elements become their decimal
          // text.
          array.pushString(value.toString())
        }
      }
    }
    return array
  }

  @Throws(org.json.JSONException::class)
  private fun convertJsonToMap(jsonObject: JSONObject): WritableMap {
    val map = WritableNativeMap()
    // Keys are visited in the order the JSONObject iterator yields them, and each is written once.
    val iterator = jsonObject.keys()
    while (iterator.hasNext()) {
      val key = iterator.next()
      // org.json can hand back Long or BigDecimal here, and neither matches the typed branches.
      // They fall to the else branch as strings, so 5000000000 arrives as "5000000000".
      when (val value = jsonObject[key]) {
        is JSONObject -> {
          map.putMap(key, convertJsonToMap(value))
        }
        is JSONArray -> {
          map.putArray(key, convertJsonToArray(value))
        }
        is Boolean -> {
          map.putBoolean(key, value)
        }
        is Int -> {
          map.putInt(key, value)
        }
        is Double -> {
          map.putDouble(key, value)
        }
        is String -> {
          map.putString(key, value)
        }
        JSONObject.NULL -> {
          map.putNull(key)
        }
        else -> {
          map.putString(key, value.toString())
        }
      }
    }
    return map
  }

  private fun putNullableValue(map: WritableMap, key: String, value: Any?) {
    // Only null, Int, Boolean, String and Date (as milliseconds since the epoch) are written. A
    // value of any other type, such as Long or Double, leaves the key absent from the map rather
    // than set to null.
    when (value) {
      null -> map.putNull(key)
      is Int -> map.putInt(key, value)
      is Boolean -> map.putBoolean(key, value)
      is String -> map.putString(key, value)
      is Date -> map.putDouble(key, value.time.toDouble())
    }
  }
  /**
   * Satisfies the listener parameter of both biometric calls without reacting to either callback.
   */
  class NoOpAuthListener : AuthListener {
    override fun onSuccess() {}
    override fun onError() {}
  }

  companion object {
    /**
     * Static entry point for the host application to hand its Application to TokenManager; nothing
     * in this module calls it.
     */
    fun init(context: Application) {
      TokenManager.init(context)
    }
  }
}
