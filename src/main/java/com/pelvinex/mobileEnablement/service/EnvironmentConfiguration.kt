/*
 * Holds the settings a client needs to reach its backend: base URL, app and package ids, key
 * material, product and auth paths, a correlation id and a provider for a session id. Most
 * defaults and every toString label are not literals. Decode routines in the companion object and
 * at file level produce them at construction or on each call. These routines transform stored
 * characters through methods that ReflectionCache resolves once and then caches under fixed
 * integer keys, and each returns its string through a one-element array that the caller reads and
 * interns. The file-level routines share key fields, tables and counters that initKeyBytes and
 * initTables set before the first decode.
 */
package com.pelvinex.mobileEnablement.service

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache

import java.lang.reflect.Method
import android.os.Process
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import java.util.UUID

// Default values and toString labels are stored encoded and decoded at runtime.
data class EnvironmentConfiguration(
    val baseUrl: String,
    val appVersion: String,
    val vAppId: String,
    val externalAppId: String? = run {
        /**
         * Runs once per construction that omits externalAppId. Every argument comes from a
         * platform call on empty or zero input. TextUtils.lastIndexOf("", '0') is -1, so the
         * offset is 0. TextUtils.indexOf("", "", 0) is 0, so the key is char 0.
         * TextUtils.getOffsetAfter("", 0) is 0, so the length is 9. isExternalAppIdNotDefined
         * decodes with arguments that evaluate to the same triple.
         */
        val os = arrayOfNulls<Any>(1)
        decodeChars(
            TextUtils.lastIndexOf("", '0') + 1,
            TextUtils.indexOf("", "", 0).toChar(),
            9 - TextUtils.getOffsetAfter("", 0),
            os
        )
        (os[0] as String).intern()
    },
    val packageName: String,
    val sbox: String,
    val keyAgreementJson: String,
    val keyAuthenticityJson: String,
    val softwareId: String = run {
        // For any thread id below 2^22, Process.myTid() shr 22 is 0, which gives an offset of 9.
        // Color.alpha(0) is 0, so four characters are decoded.
        val os = arrayOfNulls<Any>(1)
        decodeChars(
            9 - (android.os.Process.myTid() shr 22),
            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
            4 - Color.alpha(0),
            os
        )
        (os[0] as String).intern()
    },
    val softwareVersion: String = run {
        // TypedValue.complexToFloat(0) is 0.0f, and comparing it with 0.0f gives 0, so decoding
        // starts at offset 13.
        val os = arrayOfNulls<Any>(1)
        decodeChars(
            TypedValue.complexToFloat(0).compareTo(0.0f) + 13,
            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
            8 - KeyEvent.keyCodeFromString(""),
            os
        )
        (os[0] as String).intern()
    },
    val productCode: String = run {
        // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216 as an Int. Adding 16777219 gives a
        // length of 3. The key is 2603, because getOffsetAfter("", 0) is 0.
        val os = arrayOfNulls<Any>(1)
        decodeChars(
            21 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            (TextUtils.getOffsetAfter("", 0) + 2603).toChar(),
            Color.rgb(0, 0, 0) + 16777219,
            os
        )
        (os[0] as String).intern()
    },
    val apiProductPath: String = run {
        // Uses the pairwise decoder rather than the per-character one. getPackedPositionType(0L)
        // is 0, so the length is 3. elapsedRealtimeNanos() is positive on a running device, so
        // compareTo gives 1 and the byte subtracted from each char is 24.
        val os = arrayOfNulls<Any>(1)
        decodeAlphabet(
            "",
            ExpandableListView.getPackedPositionType(0L) + 3,
            (25 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toByte(),
            os
        )
        (os[0] as String).intern()
    },
    var apiAuthPath: String = run {
        // The only var among the properties. It takes part in equals and hashCode, so reassigning
        // it changes both for an instance already stored in a hash-based collection. With a
        // long-press timeout below 65536 ms the shift is 0, which gives length 11 and key 1.
        val os = arrayOfNulls<Any>(1)
        decodeAlphabet(
            "",
            11 - (ViewConfiguration.getLongPressTimeout() shr 16),
            (1 - (ViewConfiguration.getLongPressTimeout() shr 16)).toByte(),
            os
        )
        (os[0] as String).intern()
    },
    val correlationId: String = run {
        // The decoded suffix is not stored directly. lastIndexOf("", '0', 0) is -1, so the offset
        // is 24, and the decoded text is handed to generateCorrelationId, which prefixes it with a
        // fresh random UUID.
        val os = arrayOfNulls<Any>(1)
        decodeChars(
            TextUtils.lastIndexOf("", '0', 0) + 25,
            View.MeasureSpec.getMode(0).toChar(),
            4 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            os
        )
        // Each construction that relies on this default gets a different id. A data-class copy()
        // passes the current value back in, so a copy keeps the id unless one is supplied.
        generateCorrelationId((os[0] as String).intern())
    },
    val dfpSessionProvider: () -> String = {
        val os = arrayOfNulls<Any>(1)
        decodeChars(
            TextUtils.getOffsetAfter("", 0),
            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
            9 - Color.alpha(0),
            os
        )
        (os[0] as String).intern()
    },
    val cryptoClientId: String = run {
        // Offset and key both evaluate to 0: complexToFloat(0) compares equal to 0.0f, and
        // Color.argb(0, 0, 0, 0) is 0. The four-argument lastIndexOf on an empty string is -1, so
        // the length is 9.
        val os = arrayOfNulls<Any>(1)
        decodeChars(
            TypedValue.complexToFloat(0).compareTo(0.0f),
            Color.argb(0, 0, 0, 0).toChar(),
            TextUtils.lastIndexOf("", '0', 0, 0) + 10,
            os
        )
        (os[0] as String).intern()
    },
    val contextPath: String? = null,
    val testHeaderInterceptor: (() -> Map<String, String>)? = null,
    val channel: String = run {
        // The default scroll friction is positive, so compareTo gives 1 and the offset is 28. With
        // a key-repeat delay below 65536 ms the shifted value is 0, so seven characters are
        // decoded.
        val os = arrayOfNulls<Any>(1)
        decodeChars(
            29 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 7,
            os
        )
        (os[0] as String).intern()
    },
    val simulatorId: String? = null,
    val vpnSetup: (() -> Unit)? = null,
    // What the analytics service adds (ConfigurationFactory): its app ids, token URL, device and notification names
    val adobeAppId: String = "",
    val tokenUrl: String = "",
    val deviceName: String = "",
    val platformOs: String = "",
    val appName: String = "",
    val sdkAppId: String = "",
    val notificationActionPrefix: String = ""
) {
  // Not cached: every read calls dfpSessionProvider again. A provider that returns a new value on
  // each call therefore yields a different id on each read, and isDfpSessionIdNotDefined,
  // equals-style comparisons and logging can each see a different value.
  val dfpSessionId: String
    get() = dfpSessionProvider.invoke()

  // Decodes on every read. With platform timeouts below 65536 ms the shifts are 0, so the
  // arguments are offset 0, key char 0 and length 9. That is the same triple the externalAppId
  // default uses, so the result is the same string.
  val isExternalAppIdNotDefined: Boolean
    get() {
      val os = arrayOfNulls<Any>(1)
      decodeChars(
          View.resolveSizeAndState(0, 0, 0),
          (ViewConfiguration.getTapTimeout() shr 16).toChar(),
          9 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
          os
      )
      // Kotlin == on strings compares content, so interning is not needed for the match. A null
      // externalAppId never equals the decoded string, so null counts as defined here, although
      // appId still returns null because it passes externalAppId through.
      return externalAppId == (os[0] as String).intern()
    }

  // Reads the provider once into sessionId, so the comparison uses one value even if the provider
  // changes its output between calls.
  val isDfpSessionIdNotDefined: Boolean
    get() {
      val sessionId = dfpSessionId
      val os = arrayOfNulls<Any>(1)
      // The arguments match the default dfpSessionProvider term for term. The property is
      // therefore true whenever the provider returns what the default returns, including when the
      // default is in use.
      decodeChars(
          TextUtils.getOffsetAfter("", 0),
          (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
          9 - Color.alpha(0),
          os
      )
      return sessionId == (os[0] as String).intern()
    }

  // Either branch can give null. It is null when the default sentinel is detected, and it is also
  // null when externalAppId itself was passed as null.
  val appId: String?
    get() = if (isExternalAppIdNotDefined) null else externalAppId

  // Compares nineteen constructor properties in declaration order and returns on the first
  // mismatch. simulatorId, vpnSetup and the seven analytics fields from adobeAppId to
  // notificationActionPrefix are not compared, so two instances that differ only there are equal.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is EnvironmentConfiguration) return false

    if (baseUrl != other.baseUrl) return false
    if (appVersion != other.appVersion) return false
    if (vAppId != other.vAppId) return false
    if (externalAppId != other.externalAppId) return false
    if (packageName != other.packageName) return false
    if (sbox != other.sbox) return false
    if (keyAgreementJson != other.keyAgreementJson) return false
    if (keyAuthenticityJson != other.keyAuthenticityJson) return false
    if (softwareId != other.softwareId) return false
    if (softwareVersion != other.softwareVersion) return false
    if (productCode != other.productCode) return false
    if (apiProductPath != other.apiProductPath) return false
    if (apiAuthPath != other.apiAuthPath) return false
    if (correlationId != other.correlationId) return false
    // Function values compare with their own equals, which for a function object is normally
    // identity. Two configs built with separate provider instances are unequal even if both
    // providers return the same string.
    if (dfpSessionProvider != other.dfpSessionProvider) return false
    if (cryptoClientId != other.cryptoClientId) return false
    if (contextPath != other.contextPath) return false
    // The nullable function type uses Kotlin's null-aware ==, so two null interceptors compare
    // equal.
    if (testHeaderInterceptor != other.testHeaderInterceptor) return false
    if (channel != other.channel) return false

    return true
  }

  // Accumulates the same nineteen properties as equals with the usual multiply-by-31 step, keeping
  // equal instances equal in hash. The properties that equals skips are left out here too.
  override fun hashCode(): Int {
    var result = baseUrl.hashCode()
    result = 31 * result + appVersion.hashCode()
    result = 31 * result + vAppId.hashCode()
    // externalAppId is nullable. Kotlin's Any?.hashCode() extension returns 0 for null, so no
    // explicit null check is needed.
    result = 31 * result + externalAppId.hashCode()
    result = 31 * result + packageName.hashCode()
    result = 31 * result + sbox.hashCode()
    result = 31 * result + keyAgreementJson.hashCode()
    result = 31 * result + keyAuthenticityJson.hashCode()
    result = 31 * result + softwareId.hashCode()
    result = 31 * result + softwareVersion.hashCode()
    result = 31 * result + productCode.hashCode()
    result = 31 * result + apiProductPath.hashCode()
    result = 31 * result + apiAuthPath.hashCode()
    result = 31 * result + correlationId.hashCode()
    // Uses the function object's own hashCode, matching the identity-based comparison in equals.
    result = 31 * result + dfpSessionProvider.hashCode()
    result = 31 * result + cryptoClientId.hashCode()
    // For nullable properties, a null value adds 0 before the next multiply.
    result = 31 * result + (contextPath?.hashCode() ?: 0)
    result = 31 * result + (testHeaderInterceptor?.hashCode() ?: 0)
    result = 31 * result + channel.hashCode()
    return result
  }

  // Decodes every label afresh on each call, nineteen decodes per toString. The result is not
  // cached, so logging a config repeatedly repeats all this work.
  override fun toString(): String {
    val os = arrayOfNulls<Any>(1)
    // elapsedRealtime() is positive, so compareTo(0L) is 1 and the label is 33 characters long.
    // currentThreadTimeMillis() is never below -1, so the key byte is 106.
    decodeAlphabet(
        "",
        SystemClock.elapsedRealtime().compareTo(0L) + 32,
        (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 105).toByte(),
        os
    )
    val beforeBaseUrl = (os[0] as String).intern()

    val os1 = arrayOfNulls<Any>(1)
    // getTrimmedLength("") is 0, so the offset is 35. uptimeMillis() is positive, so compareTo is
    // 1 and the key is char 0.
    decodeChars(
        35 - TextUtils.getTrimmedLength(""),
        (1 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
        13 - (ViewConfiguration.getJumpTapTimeout() shr 16),
        os1
    )
    val beforeAppVersion = (os1[0] as String).intern()

    val os2 = arrayOfNulls<Any>(1)
    // indexOf("", "") is 0, giving offset 48. PointF.length(0, 0) is 0.0f, so the key is 14559.
    // getCapsMode with no requested modes returns 0, so the length is 9.
    decodeChars(
        48 - TextUtils.indexOf("", ""),
        (PointF.length(0.0f, 0.0f).compareTo(0.0f) + 14559).toChar(),
        TextUtils.getCapsMode("", 0, 0) + 9,
        os2
    )
    val beforeVAppId = (os2[0] as String).intern()

    val os3 = arrayOfNulls<Any>(1)
    decodeAlphabet(
        "",
        ExpandableListView.getPackedPositionGroup(0L) + 16,
        (15 - TextUtils.indexOf("", "", 0, 0)).toByte(),
        os3
    )
    val beforeExternalAppId = (os3[0] as String).intern()

    val os4 = arrayOfNulls<Any>(1)
    decodeChars(
        57 - View.resolveSizeAndState(0, 0, 0),
        (60172 - TextUtils.indexOf("", '0', 0)).toChar(),
        (ViewConfiguration.getWindowTouchSlop() shr 8) + 14,
        os4
    )
    val beforePackageName = (os4[0] as String).intern()

    val os5 = arrayOfNulls<Any>(1)
    // Color.argb(0, 0, 0, 0) is 0, so the label is seven characters. A thread id below 2^22 makes
    // the key byte 44.
    decodeAlphabet(
        "",
        Color.argb(0, 0, 0, 0) + 7,
        (44 - (android.os.Process.myTid() shr 22)).toByte(),
        os5
    )
    val beforeSbox = (os5[0] as String).intern()

    val os6 = arrayOfNulls<Any>(1)
    decodeAlphabet(
        "",
        TextUtils.indexOf("", "") + 19,
        (ImageFormat.getBitsPerPixel(0) + 44).toByte(),
        os6
    )
    val beforeKeyAgreementJson = (os6[0] as String).intern()

    val os7 = arrayOfNulls<Any>(1)
    decodeAlphabet(
        "",
        MotionEvent.axisFromString("") + 23,
        ((ViewConfiguration.getTapTimeout() shr 16) + 54).toByte(),
        os7
    )
    val beforeKeyAuthenticityJson = (os7[0] as String).intern()

    val os8 = arrayOfNulls<Any>(1)
    decodeChars(
        70 - ExpandableListView.getPackedPositionChild(0L),
        (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
        12 - TextUtils.lastIndexOf("", '0', 0),
        os8
    )
    val beforeSoftwareId = (os8[0] as String).intern()

    val os9 = arrayOfNulls<Any>(1)
    decodeAlphabet(
        "",
        19 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
        (45 - TextUtils.indexOf("", "")).toByte(),
        os9
    )
    val beforeSoftwareVersion = (os9[0] as String).intern()

    val os10 = arrayOfNulls<Any>(1)
    decodeChars(
        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 84,
        (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
        KeyEvent.getDeadChar(0, 0) + 14,
        os10
    )
    val beforeProductCode = (os10[0] as String).intern()

    val os11 = arrayOfNulls<Any>(1)
    // Color.blue(0) is 0, so the length is 17. convertQuartSecToDecDegrees(0) is 0.0, so compareTo
    // gives 0 and the key byte stays 23.
    decodeAlphabet(
        "",
        17 - Color.blue(0),
        (23 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)).toByte(),
        os11
    )
    val beforeApiProductPath = (os11[0] as String).intern()

    val os12 = arrayOfNulls<Any>(1)
    decodeChars(
        98 - (android.os.Process.myPid() shr 22),
        (1706 - Color.red(0)).toChar(),
        (ViewConfiguration.getScrollBarSize() shr 8) + 14,
        os12
    )
    val beforeApiAuthPath = (os12[0] as String).intern()

    val os13 = arrayOfNulls<Any>(1)
    decodeChars(
        112 - View.MeasureSpec.makeMeasureSpec(0, 0),
        (TextUtils.getOffsetBefore("", 0) + 5700).toChar(),
        15 - ExpandableListView.getPackedPositionChild(0L),
        os13
    )
    val beforeCorrelationId = (os13[0] as String).intern()

    val os14 = arrayOfNulls<Any>(1)
    decodeAlphabet(
        "",
        21 - (android.os.Process.myPid() shr 22),
        (CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 125).toByte(),
        os14
    )
    val beforeDfpSessionProvider = (os14[0] as String).intern()

    val os15 = arrayOfNulls<Any>(1)
    decodeAlphabet(
        "",
        17 - (ViewConfiguration.getWindowTouchSlop() shr 8),
        (126 - View.MeasureSpec.getMode(0)).toByte(),
        os15
    )
    val beforeCryptoClientId = (os15[0] as String).intern()

    val os16 = arrayOfNulls<Any>(1)
    decodeAlphabet(
        "",
        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 14,
        (114 - TextUtils.indexOf("", "")).toByte(),
        os16
    )
    val beforeContextPath = (os16[0] as String).intern()

    val os17 = arrayOfNulls<Any>(1)
    // Color.rgb(0, 0, 0) is -16777216, so adding 16777240 gives length 24. lastIndexOf("", '0') is
    // -1, so the key byte is 82.
    decodeAlphabet(
        "",
        Color.rgb(0, 0, 0) + 16777240,
        (TextUtils.lastIndexOf("", '0') + 83).toByte(),
        os17
    )
    val beforeTestHeaderInterceptor = (os17[0] as String).intern()

    val os18 = arrayOfNulls<Any>(1)
    // AudioTrack.getMaxVolume() is 1.0f, so the length is 10. A thread priority from -20 to 19
    // plus 20 lies in 0..39, and shifting right by 6 gives 0, so the key byte is 7.
    decodeAlphabet(
        "",
        AudioTrack.getMaxVolume().compareTo(0.0f) + 9,
        (((android.os.Process.getThreadPriority(0) + 20) shr 6) + 7).toByte(),
        os18
    )
    val beforeChannel = (os18[0] as String).intern()

    // Each value follows its decoded label. A null externalAppId or contextPath appears as the
    // text null. testHeaderInterceptor.toString() uses Kotlin's nullable toString, so a null
    // interceptor prints as null without throwing. The closing empty literal adds nothing. The
    // fields skipped by equals are not printed.
    return beforeBaseUrl + baseUrl +
        beforeAppVersion + appVersion +
        beforeVAppId + vAppId +
        beforeExternalAppId + externalAppId +
        beforePackageName + packageName +
        beforeSbox + sbox +
        beforeKeyAgreementJson + keyAgreementJson +
        beforeKeyAuthenticityJson + keyAuthenticityJson +
        beforeSoftwareId + softwareId +
        beforeSoftwareVersion + softwareVersion +
        beforeProductCode + productCode +
        beforeApiProductPath + apiProductPath +
        beforeApiAuthPath + apiAuthPath +
        beforeCorrelationId + correlationId +
        beforeDfpSessionProvider + dfpSessionProvider.toString() +
        beforeCryptoClientId + cryptoClientId +
        beforeContextPath + contextPath +
        beforeTestHeaderInterceptor + testHeaderInterceptor.toString() +
        beforeChannel + channel +
        ""
  }

  // Shared, mutable decode state for the constructor defaults and labels. Companion properties and
  // the init block run in declaration order. cipherBytes and cipherSeed are therefore declared
  // before init sets them, and the fields below init are assigned after initCipher returns.
  companion object {
    /**
     * Read only by decodeBytes, which falls back to a different starting value when this is null.
     */
    private var cipherBytes: ByteArray? = null
    private var cipherSeed: Int = 0

      init {
          // Must run before any decodeBytes call. Companion initialization happens on first use of
          // the companion, which precedes every constructor default that decodes.
          initCipher()
      }

    /**
     * Written by both companion decoders and read for the parity of sums such as flipCounter + 87.
     * flipCounter starts at 0, so the first second-pass check sees 87, which is odd.
     */
    private var flipCounter: Int = 0
    private var flipCounterAlt: Int = 1
    /**
     * Source characters for decodeChars, indexed at i + index. A call needs i + i1 to be at most
     * the array size, otherwise the read throws ArrayIndexOutOfBoundsException.
     */
    private var encodedChars = charArrayOf()
    /**
     * Passed unchanged as the third argument of the second mixing method on every character.
     */
    private var xorKey = -726480422098644395L
    /**
     * Never reassigned after initialization. decodeAlphabet transforms a copy, so each call
     * repeats the full table transform.
     */
    private var alphabet: CharArray? = charArrayOf()
    /**
     * Transformed by the same reflected method as each table entry, and the result is used as the
     * side length of the square table.
     */
    private var alphabetKey = '\u5077'

      // Decodes i1 chars of encodedChars starting at i through reflectively resolved mixing steps.
      private fun decodeChars(i: Int, c: Char, i1: Int, os: Array<Any?>) {
          // The reflected methods receive this state object, and the loop has no increment of its
          // own. It ends only because the third reflected call advances state.index.
          val state = DecodeState()
          // One Long per output character. The second pass narrows each to a Char.
          val ls = LongArray(i1)
          state.index = 0

          while (state.index < i1) {
              val index = state.index
              // The key c and the position are mixed in below, so the same source character
              // decodes differently at different positions.
              val c2 = encodedChars[i + index]
              val cache = ReflectionCache.methodCache
              val mixed = try {
                  // The first call resolves the class and method and stores them, and later calls
                  // and other decoders reuse the entry under this key. The file-level decoders
                  // look the method up in ReflectionCache.cache, a separate map.
                  var method = cache[1645692776]
                  if (method == null) {
                      val clsRef = ReflectionCache.resolveClass(
                          (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 47,
                          (47809 - TypedValue.complexToFloat(0).compareTo(0.0f)).toChar(),
                          1661 - AndroidCharacter.getMirror('0').code
                      ) as Class<*>
                      val b: Byte = 0
                      val b1 = (b + 2).toByte()
                      val decodedStr = arrayOfNulls<Any>(1)
                      // With b = 0, decodeBytes builds a one-byte name equal to 121 - b2 as a
                      // byte, so cipherBytes is not read for this name.
                      decodeBytes(b.toInt(), b1.toShort(), (b1 - 2).toByte().toInt(), decodedStr)
                      method = clsRef.getMethod(decodedStr[0] as String, Int::class.javaPrimitiveType)
                      cache[1645692776] = method
                  }
                  (method as Method).invoke(null, c2.code) as Long
              } catch (e: Throwable) {
                  // Method.invoke wraps exceptions from the target in InvocationTargetException.
                  // Rethrowing the cause lets callers see the original exception, and e itself is
                  // rethrown when there is no cause.
                  throw e.cause ?: e
              }

              val l = state.index.toLong()
              val b = xorKey
              val result2 = try {
                  var method = cache[622065320]
                  if (method == null) {
                      val clsRef = ReflectionCache.resolveClass(
                          Drawable.resolveOpacity(0, 0) + 47,
                          (26298 - android.os.Process.getGidForName("")).toChar(),
                          ExpandableListView.getPackedPositionType(0L) + 1753
                      ) as Class<*>
                      val b1: Byte = 0
                      val b2 = b1
                      val decodedStr = arrayOfNulls<Any>(1)
                      // All three arguments are 0, so the name is the single byte 121.
                      decodeBytes(b1.toInt(), b2.toShort(), b2.toInt(), decodedStr)
                      val str = decodedStr[0] as String
                      method = clsRef.getMethod(
                          str,
                          Long::class.javaPrimitiveType,
                          Long::class.javaPrimitiveType,
                          Long::class.javaPrimitiveType,
                          Int::class.javaPrimitiveType
                      )
                      cache[622065320] = method
                  }
                  (method as Method).invoke(null, mixed, l, b, c.code) as Long
              } catch (e: Throwable) {
                  throw e.cause ?: e
              }

              // Stored by index rather than appended, because the loop position lives in state and
              // is advanced by reflection.
              ls[index] = result2

              try {
                  var method = cache[274625570]
                  if (method == null) {
                      val green = Color.green(0).toChar()
                      val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                      method = (ReflectionCache.resolveClass(
                          (ViewConfiguration.getFadingEdgeLength() shr 16) + 47,
                          green,
                          packedPosition.compareTo(0L) + 2601
                      ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                      cache[274625570] = method
                  }
                  (method as Method).invoke(null, state, state)
              } catch (e: Throwable) {
                  throw e.cause ?: e
              }
          }

          // The second pass walks the same length from index 0 again, reusing state with its index
          // reset.
          val cs2 = CharArray(i1)
          state.index = 0

          while (state.index < i1) {
              val index = state.index
              val i2 = flipCounter + 87
              flipCounterAlt = i2 % 128
              if (i2 % 2 == 0) {
                  // toInt().toChar() keeps the low 16 bits. For example, 0x10041 becomes char code
                  // 0x41.
                  cs2[index] = ls[index].toInt().toChar()

                  try {
                      val cache = ReflectionCache.methodCache
                      var method = cache[274625570]
                      if (method == null) {
                          val clsRef = ReflectionCache.resolveClass(
                              KeyEvent.getModifierMetaStateMask().toByte() + 48,
                              (1 - ViewConfiguration.getScrollFriction().compareTo(0.0f)).toChar(),
                              SystemClock.uptimeMillis().compareTo(0L) + 2600
                          ) as Class<*>
                          method = clsRef.getMethod("", Any::class.java, Any::class.java)
                          cache[274625570] = method
                      }
                      (method as Method).invoke(null, state, state)
                  } catch (e: Throwable) {
                      throw e.cause ?: e
                  }
                  throw NullPointerException()
              }

              // The usual path: narrow the mixed Long and then advance state through the same
              // cached method as the first pass.
              cs2[index] = ls[index].toInt().toChar()

              try {
                  val cache = ReflectionCache.methodCache
                  var method = cache[274625570]
                  if (method == null) {
                      val clsRef = ReflectionCache.resolveClass(
                          AudioTrack.getMaxVolume().compareTo(0.0f) + 46,
                          TextUtils.indexOf("", "", 0, 0).toChar(),
                          View.MeasureSpec.getMode(0) + 2601
                      ) as Class<*>
                      method = clsRef.getMethod("", Any::class.java, Any::class.java)
                      cache[274625570] = method
                  }
                  (method as Method).invoke(null, state, state)
              } catch (e: Throwable) {
                  throw e.cause ?: e
              }
              // flipCounter is not changed inside this loop, so the parity taken at the top of
              // each iteration is the same for the whole call.
              val i3 = flipCounter + 75
              flipCounterAlt = i3 % 128
              val i4 = i3 % 2
          }

          // The caller reads the result from os[0] and interns it.
          os[0] = String(cs2)
      }

      // Decodes s pairwise against the substituted alphabet table, then applies the final xor.
      private fun decodeAlphabet(s: String?, i: Int, b: Byte, os: Array<Any?>) {
          // Converts s to a char array. When s is null, cs stays null, and the pair loop and the
          // odd-tail step both use cs!!.
          val cs: CharArray? = if (s != null) {
              val i1 = flipCounterAlt + 103
              flipCounter = i1 % 128
              if (i1 % 2 != 0) {
                  s.toCharArray()
                  throw NullPointerException()
              }
              s.toCharArray()
          } else {
              null
          }

          // Carries currIndex, currChar and prevChar into the reflected calls and receives
          // pairIndex, prevIndex, rowSize and gapIndex from them. This function never assigns
          // those last four.
          val cipherState = CipherState2()
          var table = alphabet

          // A null alphabet skips the transform, and table stays null for the lookups below.
          if (table != null) {
              val length = table.size
              val cs1 = CharArray(length)

              for (i1 in 0 until length) {
                  val c = table[i1]
                  val result = try {
                      val cache = ReflectionCache.methodCache
                      var method = cache[-1023054478]
                      if (method == null) {
                          val clsRef = ReflectionCache.resolveClass(
                              46 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                              (12174 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                              View.MeasureSpec.getSize(0) + 1800
                          ) as Class<*>

                          val b2: Byte = 0
                          val decodedString = arrayOfNulls<Any>(1)
                          decodeBytes(b2.toInt(), (b2.toInt() or 0xa).toShort(), b2.toInt(), decodedString)

                          method = clsRef.getMethod(decodedString[0] as String, Int::class.javaPrimitiveType)
                          cache[-1023054478] = method
                      }
                      (method as Method).invoke(null, c.code) as Char
                  } catch (e: Throwable) {
                      throw e.cause ?: e
                  }

                  cs1[i1] = result
              }

              // Only the local changes. The alphabet field keeps its stored form.
              table = cs1
          }

          val c2: Char = alphabetKey
          // Uses the same cache key as the table transform above, so whichever runs first resolves
          // the method for both. With the platform's small timeout and slop values shifted to 0,
          // every call site under this key evaluates to 46, 12174 and 1800.
          val gridSize = try {
              val cache = ReflectionCache.methodCache
              var method = cache[-1023054478]
              if (method == null) {
                  val value1 = (ViewConfiguration.getTouchSlop() shr 8) + 46
                  val clsRef = ReflectionCache.resolveClass(
                      value1,
                      ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 12174).toChar(),
                      1801 - SystemClock.uptimeMillis().compareTo(0L)
                  ) as Class<*>
                  val b3: Byte = 0
                  val decodedString = arrayOfNulls<Any>(1)
                  decodeBytes(b3.toInt(), (b3.toInt() or 0xa).toShort(), b3.toInt(), decodedString)
                  method = clsRef.getMethod(decodedString[0] as String, Int::class.javaPrimitiveType)
                  cache[-1023054478] = method
              }
              ((method as Method).invoke(null, c2.code) as Char).code
          } catch (e: Throwable) {
              throw e.cause ?: e
          }

          // i is the output length. An odd length decodes its last character alone by subtracting
          // b. For example, i = 7 gives pairEnd 6, three pairs at 0, 2 and 4, and out[6] = cs[6] -
          // b.
          val out = CharArray(i)
          val pairEnd: Int
          if (i % 2 != 0) {
              pairEnd = i - 1
              out[pairEnd] = (cs!![pairEnd].code - b).toChar()
          } else {
              pairEnd = i
          }

          // A length of 0 or 1 skips pairing entirely, leaving only the odd-tail step and the
          // final xor.
          if (pairEnd > 1) {
              val i3 = flipCounterAlt + 57
              flipCounter = i3 % 128
              val i4 = i3 % 2
              cipherState.currIndex = 0

              while (true) {
                  var pos = cipherState.currIndex
                  if (pos >= pairEnd) {
                      break
                  }
                  // Reads two characters per step, so pos + 1 must stay below pairEnd. pairEnd is
                  // even, so it does.
                  val c5 = cs!![pos]
                  cipherState.currChar = c5
                  val c4 = cs[pos + 1]
                  cipherState.prevChar = c4
                  // A doubled pair is not looked up in the table. Each half has b subtracted, as
                  // with the odd tail.
                  if (c5 == c4) {
                      out[pos] = (c5.code - b).toChar()
                      pos++
                      out[pos] = (c4.code - b).toChar()
                  } else {
                      // Fills cipherState with row and column positions for the pair. The result
                      // is compared with pairIndex to choose one of three placements.
                      val cache = ReflectionCache.methodCache
                      val result = try {
                          var method = cache[1403117218]
                          if (method == null) {
                              val classSeed = 47 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)
                              val clsRef = ReflectionCache.resolveClass(
                                  classSeed,
                                  ((ViewConfiguration.getWindowTouchSlop() shr 8) + 46912).toChar(),
                                  PointF.length(0.0f, 0.0f).compareTo(0.0f) + 1091
                              ) as Class<*>
                              val b5: Byte = 0
                              val decodedString = arrayOfNulls<Any>(1)
                              decodeBytes(b5.toInt(), (b5.toInt() or 0xe).toShort(), b5.toInt(), decodedString)
                              method = clsRef.getMethod(
                                  decodedString[0] as String,
                                  Any::class.java,
                                  Any::class.java,
                                  Int::class.javaPrimitiveType,
                                  Any::class.java,
                                  Any::class.java,
                                  Int::class.javaPrimitiveType,
                                  Any::class.java,
                                  Any::class.java,
                                  Int::class.javaPrimitiveType,
                                  Any::class.java,
                                  Any::class.java,
                                  Int::class.javaPrimitiveType,
                                  Any::class.java
                              )
                              cache[1403117218] = method
                          }
                          (method as Method).invoke(
                              null,
                              cipherState,
                              cipherState,
                              gridSize,
                              cipherState,
                              cipherState,
                              gridSize,
                              cipherState,
                              cipherState,
                              gridSize,
                              cipherState,
                              cipherState,
                              gridSize,
                              cipherState
                          ) as Int
                      } catch (e: Throwable) {
                          throw e.cause ?: e
                      }

                      val j = cipherState.pairIndex
                      // Here both outputs come from table positions: result1 from the second
                      // reflected method, and i7 from rowSize * gridSize + pairIndex.
                      if (result == j) {
                          val i5 = flipCounter + 53
                          flipCounterAlt = i5 % 128
                          val i6 = i5 % 2

                          val result1 = try {
                              var method = cache[1557327310]
                              if (method == null) {
                                  val classSeed = (ViewConfiguration.getWindowTouchSlop() shr 8) + 54
                                  val clsRef = ReflectionCache.resolveClass(
                                      classSeed,
                                      (6094 - View.MeasureSpec.getSize(0)).toChar(),
                                      335 - View.getDefaultSize(0, 0)
                                  ) as Class<*>
                                  val b5: Byte = 0
                                  val b6 = (b5 + 5).toByte()
                                  val decodedString = arrayOfNulls<Any>(1)
                                  decodeBytes(b5.toInt(), b6.toShort(), (b6 - 5).toByte().toInt(), decodedString)
                                  method = clsRef.getMethod(
                                      decodedString[0] as String,
                                      Any::class.java,
                                      Any::class.java,
                                      Int::class.javaPrimitiveType,
                                      Int::class.javaPrimitiveType,
                                      Any::class.java,
                                      Any::class.java,
                                      Int::class.javaPrimitiveType,
                                      Int::class.javaPrimitiveType,
                                      Any::class.java,
                                      Int::class.javaPrimitiveType,
                                      Any::class.java
                                  )
                                  cache[1557327310] = method
                              }
                              (method as Method).invoke(
                                  null,
                                  cipherState,
                                  cipherState,
                                  gridSize,
                                  gridSize,
                                  cipherState,
                                  cipherState,
                                  gridSize,
                                  gridSize,
                                  cipherState,
                                  gridSize,
                                  cipherState
                              ) as Int
                          } catch (e: Throwable) {
                              throw e.cause ?: e
                          }

                          // Row-major indexing. With gridSize 8, rowSize 2 and pairIndex 3, the
                          // second character comes from table[19].
                          val i7 = cipherState.rowSize * gridSize + cipherState.pairIndex
                          val d2 = cipherState.currIndex
                          out[d2] = table!![result1]
                          out[d2 + 1] = table[i7]
                      } else {
                          val b7 = cipherState.prevIndex
                          val e2 = cipherState.rowSize
                          // When prevIndex equals rowSize, both characters sit in one row, and
                          // each column moves one step left with wraparound.
                          if (b7 == e2) {
                              // Adding gridSize - 1 before the modulo keeps the value
                              // non-negative. With gridSize 8, column 0 becomes 7 and column 5
                              // becomes 4.
                              val i7 = (cipherState.gapIndex + gridSize - 1) % gridSize
                              cipherState.gapIndex = i7
                              val i6 = (j + gridSize - 1) % gridSize
                              cipherState.pairIndex = i6
                              val d2 = cipherState.currIndex
                              out[d2] = table!![b7 * gridSize + i7]
                              out[d2 + 1] = table[e2 * gridSize + i6]
                          } else {
                              // Otherwise the two characters trade columns. The first output uses
                              // row prevIndex with column pairIndex, and the second uses row
                              // rowSize with column gapIndex.
                              val i7 = e2 * gridSize + cipherState.gapIndex
                              val d2 = cipherState.currIndex
                              out[d2] = table!![b7 * gridSize + j]
                              out[d2 + 1] = table[i7]
                              val i6 = flipCounterAlt + 11
                              flipCounter = i6 % 128
                              val i8 = i6 % 2
                          }
                      }
                  }

                  // Moves to the next pair. cipherState.currIndex, not the local pos, drives the
                  // loop, so the pos++ in the doubled-pair branch does not skip anything.
                  cipherState.currIndex = cipherState.currIndex + 2
                  val i5 = flipCounter + 103
                  flipCounterAlt = i5 % 128
                  val i6 = i5 % 2
              }
          }

          // The final pass covers every output position, including the odd tail and doubled pairs.
          // flipCounter is not changed in the loop, so one branch applies to all characters.
          var i5 = 0
          while (i5 < i) {
              val i6 = flipCounter + 7
              flipCounterAlt = i6 % 128
              if (i6 % 2 == 0) {
                  out[i5] = (out[i5].code or 0x31e1).toChar()
                  i5 = i5 + 82
                  continue
              }
              // xor with 0x359a, applied last. Because xor is its own inverse, the same constant
              // applied twice gives back the input.
              out[i5] = (out[i5].code xor 0x359a).toChar()
              i5++
          }

          val string = String(out)
          val i6 = flipCounter + 89
          flipCounterAlt = i6 % 128
          if (i6 % 2 == 0) {
              throw NullPointerException()
          }
          // The result is stored in os[0] for the caller to intern.
          os[0] = string
      }

      // Builds a string from running sums over cipherBytes; each byte maps to one char.
      private fun decodeBytes(b: Int, b2: Short, b3: Int, result: Array<Any?>) {
          // Builds bytes by running sums. The length is 1 - 4 * b, so b = 0 gives a single byte.
          // The first byte is 121 - b2, and later bytes add the next cipherBytes entry, starting
          // at index 4 - 3 * b3.
          var value = 121 - b2
          val resultSize = 1 - b * 4
          var decodedIndex = 3 - b3 * 3
          val sourceArray = cipherBytes
          val decodedArray = ByteArray(resultSize)
          var outputIndex: Int
          // With no byte array, the first value becomes resultSize + decodedIndex instead. When b
          // = 0 and b3 = 0, that is 1 + 3 = 4.
          if (sourceArray == null) {
              value = resultSize + decodedIndex
              outputIndex = 0
          } else {
              outputIndex = 0
          }

          while (true) {
              val nextIndex = outputIndex + 1
              decodedArray[outputIndex] = value.toByte()
              decodedIndex++
              if (nextIndex == resultSize) {
                  // ISO_8859_1 maps each byte to the char with the same low 8 bits, so the string
                  // has exactly resultSize characters.
                  result[0] = String(decodedArray, Charsets.ISO_8859_1)
                  return
              }
              val delta = sourceArray!![decodedIndex]
              outputIndex = nextIndex
              value = delta + value
          }
      }

    /**
     * Sets an empty, non-null byte array. decodeBytes therefore keeps its 121 - b2 starting value,
     * and single-byte names never touch the array.
     */
    private fun initCipher() {
        cipherBytes = byteArrayOf()
        cipherSeed = 71
    }
  }
}

/**
 * Read by decodeMethodName for every byte after the first. A single-byte name never reads it.
 */
@JvmField
var keyBytes: ByteArray? = null

/**
 * Set to 42 by initKeyBytes. Callers derive name offsets from it: 42 ushr 2 is 10, and 42 and 7 is
 * 2, which makes second zero.
 */
@JvmField
var keyOffset: Int = 0

/**
 * The square table for the file-level pair decoder. Like alphabet in the companion, it is
 * transformed into a local copy on each call and never rewritten.
 */
private var charTable: CharArray? = null
/**
 * Passed as the third argument of the second mixing method in decodeLongs, one call per character.
 */
private var seedLong: Long = 0L
/**
 * Transformed into the table side length mapSize at the start of each pair decode.
 */
private var padChar: Char = '\u0000'
/**
 * Source characters for decodeLongs, read at offset + index or at offset shr index.
 */
private var lookupTable: CharArray? = null
/**
 * Counters shared by the file-level decoders. Each parity check uses rollingIndexB plus a
 * constant, and rollingIndexB changes only in the doubled-pair branch of decodeChars.
 */
private var rollingIndexA = 0
private var rollingIndexB = 1
/**
 * Shared by generateCorrelationId, generateDfpSessionId and the PRODUCT_CODE_DPS initializer. Each
 * step writes one counter from the other plus a constant, modulo 128.
 */
private var sequenceE = 0
private var sequenceJ = 1

/**
 * Top-level properties initialize in textual order. This initializer runs first and calls
 * initKeyBytes and initTables, so every later file-level value decodes with the key bytes and
 * tables in place.
 */
@JvmField
val possible: String = run {
    initKeyBytes()
    initTables()
    val complexToFloat = TypedValue.complexToFloat(0)
    // Maps the float's sign to -1, 0 or 1. complexToFloat(0) is 0.0f, so the offset is 0.
    val offset = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
    val key = View.resolveSizeAndState(0, 0, 0).toChar()
    // Color.red(0) is 0, so the length is 62. The key, from resolveSizeAndState(0, 0, 0), is char
    // 0.
    val length = 62 - Color.red(0)
    val out = arrayOfNulls<Any>(1)
    decodeLongs(offset, key, length, out)
    (out[0] as String).intern()
}

private val ANDROID: String = run {
    // resolveSizeAndState(0, 0, 0) returns the size 0 in unspecified mode, so the offset is 62.
    // The key is 44526 once the scroll delay is shifted to 0.
    val offset = 62 - View.resolveSizeAndState(0, 0, 0)
    val key = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 44526).toChar()
    val length = KeyEvent.keyCodeFromString("") + 7
    val out = arrayOfNulls<Any>(1)
    decodeLongs(offset, key, length, out)
    (out[0] as String).intern()
}

private val UNDEFINED: String = run {
    val elapsedRealtime = SystemClock.elapsedRealtime()
    // The sign of elapsedRealtime() is read twice, and on a running device both reads are
    // positive. That gives offset 69 and length 9.
    val offset = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 68
    val key = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
    val elapsedRealtimeAgain = SystemClock.elapsedRealtime()
    val length = 10 - (if (elapsedRealtimeAgain < 0L) -1 else if (elapsedRealtimeAgain == 0L) 0 else 1)
    val out = arrayOfNulls<Any>(1)
    decodeLongs(offset, key, length, out)
    (out[0] as String).intern()
}

@JvmField
val SOFTWARE_VERSION_VDCA: String = run {
    // lastIndexOf("", '0') is -1, so eight characters are decoded. getMirror('0') returns '0'
    // unchanged, code 48, so the key byte is 55.
    val length = 7 - TextUtils.lastIndexOf("", '0')
    val key = (AndroidCharacter.getMirror('0').code + 7).toByte()
    val out = arrayOfNulls<Any>(1)
    // Passes an empty source text with a non-zero length. decodeChars reads textChars at positions
    // below length, so it needs the text to hold at least that many characters.
    decodeChars("", length, key, out)
    (out[0] as String).intern()
}

@JvmField
val SOFTWARE_ID_VDCA: String = run {
    // indexOf on an empty string is -1, so the length is 4. With the window touch slop shifted to
    // 0, the key byte is 54.
    val length = TextUtils.indexOf("", '0', 0, 0) + 5
    val key = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 54).toByte()
    val out = arrayOfNulls<Any>(1)
    decodeChars("", length, key, out)
    (out[0] as String).intern()
}

@JvmField
val CR_POSTFIX_VDCA: String = run {
    // getTrimmedLength("") is 0, so the length is 4. With the edge slop shifted to 0, the key byte
    // is 16.
    val length = TextUtils.getTrimmedLength("") + 4
    val key = ((ViewConfiguration.getEdgeSlop() shr 16) + 16).toByte()
    val out = arrayOfNulls<Any>(1)
    decodeChars("", length, key, out)
    (out[0] as String).intern()
}

@JvmField
val API_AUTH_PATH_VDCA_CWS: String = run {
    // getPackedPositionType(0L) is 0, so the offset is 78. getDefaultSize(0, 0) is 0, so the key
    // is 27698, and the fading-edge shift leaves a length of 15.
    val offset = 78 - ExpandableListView.getPackedPositionType(0L)
    val key = (View.getDefaultSize(0, 0) + 27698).toChar()
    val length = 15 - (ViewConfiguration.getFadingEdgeLength() shr 16)
    val out = arrayOfNulls<Any>(1)
    decodeLongs(offset, key, length, out)
    (out[0] as String).intern()
}

@JvmField
val API_AUTH_PATH_VDCA: String = run {
    // Uses the same length expression, 11 after the shift, as the companion's apiAuthPath default,
    // but decodes through the file-level routine.
    val length = 11 - (ViewConfiguration.getLongPressTimeout() shr 16)
    val key = ((Process.myPid() shr 22) + 62).toByte()
    val out = arrayOfNulls<Any>(1)
    decodeChars("", length, key, out)
    (out[0] as String).intern()
}

@JvmField
val API_PRODUCT_PATH_VDCA: String = run {
    // lastIndexOf("", '0') is -1, so the offset is 93, and three characters are decoded with key
    // char 0.
    val offset = 92 - TextUtils.lastIndexOf("", '0')
    val key = View.MeasureSpec.getMode(0).toChar()
    val length = (ViewConfiguration.getEdgeSlop() shr 16) + 3
    val out = arrayOfNulls<Any>(1)
    decodeLongs(offset, key, length, out)
    (out[0] as String).intern()
}

@JvmField
val PRODUCT_CODE_DPS: String = run {
    // getMirror('0') returns code 48, so the length is 3. With the fling velocity shifted to 0,
    // the key byte is 24.
    val length = 51 - AndroidCharacter.getMirror('0').code
    val key = (24 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte()
    val out = arrayOfNulls<Any>(1)
    decodeChars("", length, key, out)
    val decoded = (out[0] as String).intern()
    // Advances sequenceE from sequenceJ. The next generateCorrelationId or generateDfpSessionId
    // call reads it for its own step.
    val next = sequenceJ + 107
    sequenceE = next % 128
    decoded
}

/**
 * Builds an id by removing a decoded string from an uppercased random UUID and appending postFix.
 * The constructor default for correlationId calls this once per instance.
 */
fun generateCorrelationId(postFix: String): String {
    var id: String = UUID.randomUUID().toString()
    id = id.uppercase()
    // A priority from -20 to 19 plus 20 lies in 0..39, and shifting right by 6 gives 0, so the
    // decoded string is one character long.
    val length = ((Process.getThreadPriority(0) + 20) shr 6) + 1
    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
    // getZoomControlsTimeout() is positive, so its sign is 1 and the key byte is 37.
    val key = (38 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toByte()
    val out = arrayOfNulls<Any>(1)
    decodeChars("", length, key, out)
    // String.replace removes every occurrence, not just the first. If the decoded character does
    // not occur, the UUID is left as it is.
    id = id.replace((out[0] as String).intern(), "")

    // The empty literal adds nothing, so the result is the edited UUID followed directly by
    // postFix.
    val result: String = id + "" + postFix
    // Reads sequenceE, which PRODUCT_CODE_DPS and generateDfpSessionId set, and writes sequenceJ
    // for the next caller.
    val next = sequenceE + 105
    sequenceJ = next % 128
    if (next % 2 == 0) {
        throw NullPointerException()
    }
    return result
}

/**
 * Builds a 100-character id from randomly picked characters of a decoded string.
 */
fun generateDfpSessionId(): String {
    // Reads sequenceJ before the loop and writes sequenceE, so consecutive calls step the shared
    // counters.
    val start = sequenceJ + 119
    sequenceE = start % 128
    var sessionId = ""
    // 1 until 101 runs 100 times, and each pass appends one character.
    for (count in 1 until 101) {
        val random = Math.random()
        val lengthOffset = View.combineMeasuredStates(0, 0)
        val lengthKey = (AndroidCharacter.getMirror('0').code - 48).toChar()
        val lengthSize = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 62
        val lengthOut = arrayOfNulls<Any>(1)
        // Decoded again on every pass, two decodes per character or 200 per call. Only the decoded
        // length is used from this first string.
        decodeLongs(lengthOffset, lengthKey, lengthSize, lengthOut)
        // Math.random() is in [0, 1), so floor(random * length) lies in 0..length - 1. For
        // example, 0.5 with length 62 gives 31.
        val charIndex = Math.floor(random * (lengthOut[0] as String).intern().length).toInt()
        // Offset and key both evaluate to 0, and charSize is 62 because lastIndexOf is -1. When
        // the drawing-cache shift is 0, both decodes use offset 0, key char 0 and length 62, which
        // is the same triple as the possible initializer, so charIndex always falls inside the
        // second string.
        val charOffset = (Process.getThreadPriority(0) + 20) shr 6
        val charKey = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
        val charSize = TextUtils.lastIndexOf("", '0', 0) + 63
        val charOut = arrayOfNulls<Any>(1)
        decodeLongs(charOffset, charKey, charSize, charOut)
        // Appends by building a new string each pass. Reading charIndex throws
        // StringIndexOutOfBoundsException if the second string is shorter than the first.
        sessionId = sessionId + (charOut[0] as String).intern()[charIndex]
    }
    val end = sequenceE + 65
    sequenceJ = end % 128
    if (end % 2 == 0) {
        throw NullPointerException()
    }
    return sessionId
}

/**
 * Must run before decodeMethodName. The possible initializer calls it first.
 */
internal fun initKeyBytes() {
    keyBytes = byteArrayOf()
    keyOffset = 42
}

/**
 * Sets the table, pad character and seed that decodeChars and decodeLongs read. The possible
 * initializer calls it before its own decode.
 */
internal fun initTables() {
    charTable = charArrayOf()
    padChar = '\u5075'
    lookupTable = charArrayOf()
    seedLong = 3590629840871218118L
}

/**
 * Decodes a string from character pairs looked up in a square substitution table.
 */
private fun decodeChars(text: String, length: Int, key: Byte, out: Array<Any?>) {
    // length, not the text size, drives the loops below. Each index read from textChars needs text
    // to be at least length characters long.
    val textChars = text.toCharArray()
    val state = CipherState()
    var table = charTable
    // A null charTable skips the transform, and the table lookups below use table!!.
    if (table != null) {
        val tableLength = table.size
        val decodedTable = CharArray(tableLength)
        for (position in 0 until tableLength) {
            val tableChar = table[position]
            val decodedChar: Char = try {
                val args = arrayOf<Any?>(tableChar.code)
                // Looks up ReflectionCache.cache, while the companion routines use methodCache.
                // Each map resolves its methods separately, even under the same integer keys.
                val cache = ReflectionCache.cache
                var method = cache[-1023054478]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val holder = ReflectionCache.resolveClass(
                        (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 45,
                        ((ViewConfiguration.getTouchSlop() shr 8) + 12174).toChar(),
                        ImageFormat.getBitsPerPixel(0) + 1801
                    ) as Class<*>
                    // keyOffset 42 ushr 2 is 10. With lengthFactor 0, decodeMethodName returns the
                    // single byte 121 - 10.
                    val first = (keyOffset ushr 2).toByte()
                    val second = 0.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                    method = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-1023054478] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Unwraps the reflection wrapper so the original exception reaches the caller, and
                // falls back to e itself when there is no cause.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            decodedTable[position] = decodedChar
        }
        // The transformed copy is used only for this call, and charTable itself stays
        // untransformed.
        table = decodedTable
    }

    val secretChar = padChar
    // side length of the square substitution table
    val gridChar: Char = try {
        val args = arrayOf<Any?>(secretChar.code)
        val cache = ReflectionCache.cache
        var method = cache[-1023054478]
        if (method == null) {
            val holder = ReflectionCache.resolveClass(
                46 - View.MeasureSpec.makeMeasureSpec(0, 0),
                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 12174).toChar(),
                View.resolveSizeAndState(0, 0, 0) + 1800
            ) as Class<*>
            val first = (keyOffset ushr 2).toByte()
            val second = 0.toByte()
            val nameOut = arrayOfNulls<Any>(1)
            decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
            method = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
            cache[-1023054478] = method
        }
        (method as Method).invoke(null, *args) as Char
    } catch (e: Throwable) {
        val cause = e.cause
        if (cause != null) {
            throw cause
        }
        throw e
    }
    // The char's code becomes mapSize, the row length in every table index computed below.
    val mapSize = gridChar.code

    val buffer = CharArray(length)

    val index: Int
    // An odd length decodes the last character alone by subtracting key. For example, length 5
    // gives index 4, so buffer[4] = textChars[4] - key and pairs cover 0..3.
    if (length % 2 != 0) {
        index = length - 1
        val element = textChars[index]
        val decoded = element.code - key
        buffer[index] = decoded.toChar()
    } else {
        index = length
    }

    // With index 0 or 1 there is no pair to decode, so only the odd tail and the final xor apply.
    if (index > 1) {
        val nextA = rollingIndexB + 33
        rollingIndexA = nextA % 128
        state.position = 0
        while (true) {
            val loopIndex = state.position
            if (loopIndex >= index) {
                break
            }
            val first = textChars[loopIndex]
            state.firstChar = first
            val second = textChars[loopIndex + 1]
            state.secondChar = second
            // A doubled pair bypasses the table. Both characters have key subtracted, the same
            // rule as the odd tail.
            if (first == second) {
                val firstDecoded = first.code - key
                buffer[loopIndex] = firstDecoded.toChar()
                val secondDecoded = second.code - key
                buffer[loopIndex + 1] = secondDecoded.toChar()
                val nextB = rollingIndexA + 19
                rollingIndexB = nextB % 128
            } else {
                // Receives the pair through state and fills firstRow, secondRow, firstColumn and
                // secondColumn, none of which this function assigns. The returned Int chooses
                // between the three placements.
                val pairResult: Int = try {
                    val args = arrayOf<Any?>(
                        state, state, mapSize, state, state, mapSize, state,
                        state, mapSize, state, state, mapSize, state
                    )
                    val cache = ReflectionCache.cache
                    var method = cache[1403117218]
                    if (method == null) {
                        val holder = ReflectionCache.resolveClass(
                            TextUtils.lastIndexOf("", '0', 0) + 47,
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 46912).toChar(),
                            1090 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>
                        val zero = 0.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        // Passes 14 directly, so the name is the single byte 121 - 14.
                        decodeMethodName(14, zero.toInt(), zero.toInt(), nameOut)
                        val name = nameOut[0] as String
                        val intType = Int::class.javaPrimitiveType
                        val paramTypes = arrayOfNulls<Class<*>>(13)
                        paramTypes[0] = Any::class.java
                        paramTypes[1] = Any::class.java
                        paramTypes[2] = intType
                        paramTypes[3] = Any::class.java
                        paramTypes[4] = Any::class.java
                        paramTypes[5] = intType
                        paramTypes[6] = Any::class.java
                        paramTypes[7] = Any::class.java
                        paramTypes[8] = intType
                        paramTypes[9] = Any::class.java
                        paramTypes[10] = Any::class.java
                        paramTypes[11] = intType
                        paramTypes[12] = Any::class.java
                        method = holder.getMethod(name, *paramTypes)
                        cache[1403117218] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                val secondColumn = state.secondColumn
                // When the result matches the second column, the first output comes from a second
                // reflected lookup and the second output from its own row and column.
                if (pairResult == secondColumn) {
                    val columnResult: Int = try {
                        val args = arrayOf<Any?>(
                            state, state, mapSize, mapSize, state, state,
                            mapSize, mapSize, state, mapSize, state
                        )
                        val cache = ReflectionCache.cache
                        var method = cache[1557327310]
                        if (method == null) {
                            val holder = ReflectionCache.resolveClass(
                                TextUtils.getCapsMode("", 0, 0) + 54,
                                (6093 - MotionEvent.axisFromString("")).toChar(),
                                334 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>
                            // firstName 5 minus 5 gives 0 for both other arguments, so the name is
                            // one byte, 121 - 5.
                            val firstName = 5.toByte()
                            val secondName = (firstName - 5).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(firstName.toInt(), secondName.toInt(), secondName.toInt(), nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            val paramTypes = arrayOfNulls<Class<*>>(11)
                            paramTypes[0] = Any::class.java
                            paramTypes[1] = Any::class.java
                            paramTypes[2] = intType
                            paramTypes[3] = intType
                            paramTypes[4] = Any::class.java
                            paramTypes[5] = Any::class.java
                            paramTypes[6] = intType
                            paramTypes[7] = intType
                            paramTypes[8] = Any::class.java
                            paramTypes[9] = intType
                            paramTypes[10] = Any::class.java
                            method = holder.getMethod(name, *paramTypes)
                            cache[1557327310] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // Row-major index. For example, mapSize 8, secondRow 3 and secondColumn 6 give
                    // 30.
                    val mid = state.secondRow * mapSize + state.secondColumn
                    val current = state.position
                    buffer[current] = table!![columnResult]
                    buffer[current + 1] = table[mid]
                } else {
                    val firstRow = state.firstRow
                    val secondRow = state.secondRow
                    // Same-row case: both columns move one step left with wraparound before the
                    // lookup.
                    if (firstRow == secondRow) {
                        val differ = rollingIndexB + 61
                        rollingIndexA = differ % 128
                        // Adding mapSize - 1 before the modulo avoids a negative result. With
                        // mapSize 8, column 0 becomes 7 and column 4 becomes 3.
                        state.firstColumn = (state.firstColumn + mapSize - 1) % mapSize
                        val firstColumn = state.firstColumn
                        state.secondColumn = (secondColumn + mapSize - 1) % mapSize
                        val shiftedSecondColumn = state.secondColumn
                        val current = state.position
                        buffer[current] = table!![firstRow * mapSize + firstColumn]
                        buffer[current + 1] = table[secondRow * mapSize + shiftedSecondColumn]
                    } else {
                        // Different rows and columns: the two characters exchange columns and keep
                        // their rows.
                        val secondIndex = secondRow * mapSize + state.firstColumn
                        val current = state.position
                        buffer[current] = table!![firstRow * mapSize + secondColumn]
                        buffer[current + 1] = table[secondIndex]
                    }
                }
            }
            // state.position drives the loop and moves two characters per pair.
            state.position += 2
        }
    }

    // Runs over all length characters, so the odd tail and doubled pairs also get the 0x359a xor,
    // the last step of the decode.
    var offsetIndex = 0
    while (offsetIndex < length) {
        val charAtOffset = buffer[offsetIndex]
        val xorKey = 0x359a
        val xorResult = charAtOffset.code xor xorKey
        buffer[offsetIndex] = xorResult.toChar()

        offsetIndex++
        val next = rollingIndexB + 67
        rollingIndexA = next % 128
    }

    val constructed = String(buffer)
    // Passes the result back to the caller through the one-element array.
    out[0] = constructed
}

/**
 * Decodes a string from the lookup table, mixing each character with the seed and key.
 */
private fun decodeLongs(offset: Int, key: Char, length: Int, out: Array<Any?>) {
    // The reflected advance method updates state.index. Both loops below end only because of that
    // call.
    val state = DecodeState()
    val temp = LongArray(length)

    state.index = 0
    while (true) {
        val iIndex = state.index
        if (iIndex >= length) {
            break
        }
        // rollingIndexB is not written in this function, so the branch chosen by this parity is
        // the same for every character of one call.
        val next = rollingIndexB + 61
        rollingIndexA = next % 128
        if (next % 2 != 0) {
            // This branch indexes lookupTable at offset shr iIndex instead of offset + iIndex, so
            // the index shrinks as iIndex grows. For example, offset 62 at index 1 reads position
            // 31.
            val lookupValue = lookupTable!![offset shr iIndex]
            val mixed: Long = try {
                val args = arrayOf<Any?>(lookupValue.code)
                val cache = ReflectionCache.cache
                var method = cache[1645692776]
                if (method == null) {
                    val holder = ReflectionCache.resolveClass(
                        47 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (47809 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                        1613 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    ) as Class<*>
                    // keyOffset 42 and 7 is 2, so second is 0, and the method name is the single
                    // byte 121 - 2.
                    val first = (keyOffset and 7).toByte()
                    val second = (first - 2).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                    method = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[1645692776] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // The position within the output and the key are mixed in with seedLong, so equal
            // lookup characters at different positions produce different values.
            val position = state.index.toLong()
            val seed = seedLong
            val decoded: Long = try {
                val args = arrayOf<Any?>(mixed, position, seed, key.code)
                val cache = ReflectionCache.cache
                var method = cache[622065320]
                if (method == null) {
                    val classOffset = Drawable.resolveOpacity(0, 0) + 47
                    val classKey = (26299 - Color.green(0)).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val holder = ReflectionCache.resolveClass(
                        classOffset,
                        classKey,
                        1754 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val first = 0.toByte()
                    val second = first
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                    val name = nameOut[0] as String
                    val longType = Long::class.javaPrimitiveType
                    val paramTypes = arrayOfNulls<Class<*>>(4)
                    paramTypes[0] = longType
                    paramTypes[1] = longType
                    paramTypes[2] = longType
                    paramTypes[3] = Int::class.javaPrimitiveType
                    method = holder.getMethod(name, *paramTypes)
                    cache[622065320] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // Stored by position, and narrowed to a char only in the second loop.
            temp[iIndex] = decoded
            try {
                val args = arrayOf<Any?>(state, state)
                val cache = ReflectionCache.cache
                var method = cache[274625570]
                if (method == null) {
                    val classOffset = 47 - (Process.myTid() shr 22)
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    method = (ReflectionCache.resolveClass(
                        classOffset,
                        (1 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar(),
                        2601 - Color.argb(0, 0, 0, 0)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[274625570] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // Skips the offset + iIndex path below, which repeats the same three reflected steps.
            continue
        }
        // The usual path reads consecutive entries from offset upward, so offset + length must not
        // exceed the table size.
        val lookupValue = lookupTable!![offset + iIndex]
        val mixed: Long = try {
            val args = arrayOf<Any?>(lookupValue.code)
            val cache = ReflectionCache.cache
            var method = cache[1645692776]
            if (method == null) {
                val holder = ReflectionCache.resolveClass(
                    47 - TextUtils.indexOf("", "", 0),
                    (47809 - KeyEvent.normalizeMetaState(0)).toChar(),
                    MotionEvent.axisFromString("") + 1614
                ) as Class<*>
                val first = (keyOffset and 7).toByte()
                val second = (first - 2).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                method = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                cache[1645692776] = method
            }
            (method as Method).invoke(null, *args) as Long
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val position = state.index.toLong()
        val seed = seedLong
        val decoded: Long = try {
            val args = arrayOf<Any?>(mixed, position, seed, key.code)
            val cache = ReflectionCache.cache
            var method = cache[622065320]
            if (method == null) {
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                val holder = ReflectionCache.resolveClass(
                    46 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                    (26299 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                    TextUtils.getOffsetAfter("", 0) + 1753
                ) as Class<*>
                val first = 0.toByte()
                val second = first
                val nameOut = arrayOfNulls<Any>(1)
                decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                val name = nameOut[0] as String
                val longType = Long::class.javaPrimitiveType
                val paramTypes = arrayOfNulls<Class<*>>(4)
                paramTypes[0] = longType
                paramTypes[1] = longType
                paramTypes[2] = longType
                paramTypes[3] = Int::class.javaPrimitiveType
                method = holder.getMethod(name, *paramTypes)
                cache[622065320] = method
            }
            (method as Method).invoke(null, *args) as Long
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        temp[iIndex] = decoded
        try {
            val args = arrayOf<Any?>(state, state)
            val cache = ReflectionCache.cache
            var method = cache[274625570]
            if (method == null) {
                method = (ReflectionCache.resolveClass(
                    ExpandableListView.getPackedPositionType(0L) + 47,
                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                    Color.argb(0, 0, 0, 0) + 2601
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                cache[274625570] = method
            }
            (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    // The second pass restarts state.index at 0 and relies on the same advance method to step
    // through the values.
    val result = CharArray(length)
    state.index = 0
    while (true) {
        val current = state.index
        if (current >= length) {
            break
        }
        // Keeps the low 16 bits of each mixed Long as one character.
        result[current] = temp[current].toInt().toChar()
        try {
            val args = arrayOf<Any?>(state, state)
            val cache = ReflectionCache.cache
            var method = cache[274625570]
            if (method == null) {
                val classOffset = 46 - TextUtils.indexOf("", '0')
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                method = (ReflectionCache.resolveClass(
                    classOffset,
                    (-1 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar(),
                    Drawable.resolveOpacity(0, 0) + 2601
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                cache[274625570] = method
            }
            (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    val resultString = String(result)
    // Steps rollingIndexA from rollingIndexB once more before storing the result in out[0].
    val next = rollingIndexB + 1
    rollingIndexA = next % 128
    if (next % 2 != 0) {
        throw NullPointerException()
    }
    out[0] = resultString
}

/**
 * Builds the name of a reflected method from the key bytes.
 */
private fun decodeMethodName(valueShift: Int, lengthFactor: Int, indexShift: Int, out: Array<Any?>) {
    // Builds a name byte by byte. The first byte is 121 - valueShift, and each later byte
    // subtracts the next keyBytes entry. The length is 1 - 4 * lengthFactor. Every call in this
    // file passes 0 as lengthFactor, so each name is a single byte and keyBytes is never read.
    val scaledLength = lengthFactor * 4
    var value = 121 - valueShift
    val bytes = keyBytes
    var index = 4 - indexShift * 3
    val result = ByteArray(1 - scaledLength)
    val last = 0 - scaledLength
    var position = 0
    // With no key bytes, the first value becomes last - index instead. For lengthFactor 0 and
    // indexShift 0 that is 0 - 4 = -4.
    if (bytes == null) {
        value = last + -index
        index++
    }
    while (true) {
        result[position] = value.toByte()
        val nextPosition = position + 1
        // Checked after the write. With last 0, the first byte is also the last, and the result is
        // a one-character ISO_8859_1 string.
        if (position == last) {
            out[0] = String(result, Charsets.ISO_8859_1)
            return
        }
        // Reached only for names longer than one byte, which need non-null keyBytes holding
        // entries from index 4 - 3 * indexShift onward.
        val delta = bytes!![index]
        index++
        position = nextPosition
        value += -delta
    }
}
