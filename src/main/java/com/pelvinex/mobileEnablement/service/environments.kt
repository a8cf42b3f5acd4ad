/*
 * Builds EnvironmentConfiguration values for a fixed set of named environments, where nearly every
 * string argument is produced at run time by decodeString instead of appearing as a literal. The
 * init block calls initKeyData, sets the four counters, calls loadCharTable and only then decodes
 * the five private string fields, because decodeString reads charTable and, on a cache miss,
 * buildName reads nameBytes. decodeString maps a slice of charTable to text through three static
 * methods looked up by reflection and cached in ReflectionCache.methods. Each factory method
 * passes its strings to the EnvironmentConfiguration constructor, then steps the shared lastIndex
 * and nextIndex counters modulo 128, and several check the parity of that step before returning.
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
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache

import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel

/**
 * As a Kotlin object its init block runs once, on first use of any member, and every caller in the
 * process shares the counters and fields below; no member here takes a lock around them.
 */
public object environments {
	@JvmField
	var nameBytes: ByteArray? = null
	/**
	 * Public static field like nameBytes; initKeyData gives it 63 during object initialization.
	 */
	@JvmField
	var nameKey: Int = 0
	/**
	 * lateinit, so a decodeString call that runs before loadCharTable has assigned it throws
	 * UninitializedPropertyAccessException; it holds 136172 chars, and an offset plus length past
	 * its end throws ArrayIndexOutOfBoundsException inside decodeString.
	 */
	private lateinit var charTable: CharArray
	/**
	 * Holds 0 until loadCharTable assigns it, then goes unchanged, for every character, into the
	 * third argument of the mixing method in decodeString.
	 */
	private var tableKey: Long = 0
	/**
	 * After init sets them to 0 and 1, counterA and counterB are written only inside decodeString,
	 * each as the other plus an odd literal modulo 128, so counterA stays even and counterB odd;
	 * that parity decides which indexing branch decodeString takes for each character.
	 */
	private var counterA: Int
	private var counterB: Int
	/**
	 * Every write to lastIndex is nextIndex plus an odd literal and every write to nextIndex is
	 * lastIndex plus an odd literal, both modulo 128, which keeps both in 0..127 and, from init's
	 * 0 and 1, keeps lastIndex even and nextIndex odd. The parity checks in the factories and in
	 * defaultPort also add odd literals, so nextIndex-based sums come out even and lastIndex-based
	 * sums odd; changing any of these literals to an even number can flip which path a method
	 * takes.
	 */
	private var lastIndex: Int
	private var nextIndex: Int
	/**
	 * The five private strings are filled once in init from decodeString and interned, so they
	 * exist only after loadCharTable has run.
	 */
	private val appVersion: String
	private val keyAuthenticityJson: String
	private val keyAgreementJson: String
	private val externalAppId: String
	private val packageName: String

	init {
		// Runs before anything else so nameBytes is set by the time a decodeString call misses the
		// method cache and calls buildName.
		initKeyData()
		// Starting values for the parity rules described at the fields: counterA even, counterB
		// odd, lastIndex even, nextIndex odd.
		counterA = 0
		counterB = 1
		lastIndex = 0
		nextIndex = 1
		// Must precede the decodes below: they read charTable and tableKey, and charTable is
		// lateinit.
		loadCharTable()
		// Each argument is a platform call on fixed inputs combined with a literal; here
		// TypedValue.complexToFloat(0) is 0, whose sign gives 0, and TextUtils.indexOf("", "", 0)
		// returns its start, 0, so the offset is 80418 and the length 16.
		appVersion = decodeString(
			TypedValue.complexToFloat(0).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 80418,
			(KeyEvent.getMaxKeyCode() shr 16).toChar(),
			16 - TextUtils.indexOf("", "", 0)
		).intern()
		// Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216 as an Int, so adding
		// 16777216 makes the key char 0; the length works out to 166.
		keyAuthenticityJson = decodeString(
			39307 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
			(Color.rgb(0, 0, 0) + 16777216).toChar(),
			166 - TextUtils.indexOf("", "", 0)
		).intern()
		// TextUtils.indexOf on an empty string returns -1 when the char isn't found, so the key is
		// -1 + 1 = 0 and the length -1 + 167 = 166.
		keyAgreementJson = decodeString(
			ExpandableListView.getPackedPositionType(0L) + 39140,
			(TextUtils.indexOf("", '0') + 1).toChar(),
			TextUtils.indexOf("", '0', 0) + 167
		).intern()
		// With a zero measure spec, View.MeasureSpec.getMode, View.resolveSize and
		// View.getDefaultSize each return 0, giving offset 13976, key 0 and length 36.
		externalAppId = decodeString(
			View.MeasureSpec.getMode(0) + 13976,
			View.resolveSize(0, 0).toChar(),
			36 - View.getDefaultSize(0, 0)
		).intern()
		// ViewConfiguration.getScrollFriction() is positive, so its sign is 1 and the length is 13
		// - 1 = 12.
		packageName = decodeString(
			View.resolveSize(0, 0) + 126,
			(KeyEvent.getMaxKeyCode() shr 16).toChar(),
			13 - ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }
		).intern()
		// With nextIndex at 1 this leaves lastIndex at 66, the value the first lastIndex-based
		// factory call sees.
		val step = nextIndex + 65
		lastIndex = step % 128
		val parity = step % 2
	}

	/**
	 * Passes six decoded strings and then two empty literals positionally, so their order must
	 * match the EnvironmentConfiguration constructor's parameters.
	 */
	fun getAcsSbxEnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				Color.alpha(0),
				(TextUtils.getCapsMode("", 0, 0) + 46521).toChar(),
				38 - TextUtils.indexOf("", "", 0, 0)
			).intern(),
			decodeString(
				TextUtils.indexOf("", "") + 38,
				(48 - AndroidCharacter.getMirror('0').code).toChar(),
				15 - KeyEvent.getModifierMetaStateMask().toByte()
			).intern(),
			decodeString(
				TextUtils.lastIndexOf("", '0', 0) + 55,
				(KeyEvent.keyCodeFromString("") + 3597).toChar(),
				TextUtils.lastIndexOf("", '0', 0, 0) + 37
			).intern(),
			decodeString(
				91 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
				View.MeasureSpec.getMode(0).toChar(),
				AudioTrack.getMinVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 36
			).intern(),
			decodeString(
				126 - Color.red(0),
				(ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
				12 - TextUtils.getOffsetBefore("", 0)
			).intern(),
			decodeString(
				TextUtils.indexOf("", "") + 138,
				(SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toChar(),
				TextUtils.getCapsMode("", 0, 0) + 13749
			).intern(),
			"",
			""
		)
		// No parity check follows; from nextIndex 1 this sets lastIndex to 98.
		val step = nextIndex + 97
		lastIndex = step % 128
		val parity = step % 2
		return configuration
	}

	/**
	 * All eight arguments are decoded; the seventh works out to offset 39140, key 0 and length
	 * 166, the same inputs init gives decodeString for keyAgreementJson.
	 */
	fun getVbox10EnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				13887 - (ViewConfiguration.getScrollBarSize() shr 8),
				((ViewConfiguration.getWindowTouchSlop() shr 8) + 3186).toChar(),
				32 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
			).intern(),
			decodeString(
				(ViewConfiguration.getPressedStateDuration() shr 16) + 13918,
				(ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
				22 - TypedValue.complexToFloat(0).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }
			).intern(),
			decodeString(
				13940 - Drawable.resolveOpacity(0, 0),
				(50642 - TextUtils.getOffsetAfter("", 0)).toChar(),
				37 - SystemClock.elapsedRealtimeNanos().compareTo(0L)
			).intern(),
			decodeString(
				13976 - (android.os.Process.myTid() shr 22),
				(ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } - 1).toChar(),
				36 - KeyEvent.normalizeMetaState(0)
			).intern(),
			decodeString(
				126 - (ViewConfiguration.getTapTimeout() shr 16),
				(1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar(),
				(android.os.Process.myPid() shr 22) + 12
			).intern(),
			decodeString(
				TextUtils.indexOf("", '0') + 14013,
				KeyEvent.normalizeMetaState(0).toChar(),
				25128 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
			).intern(),
			decodeString(
				TypedValue.complexToFraction(0, 0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 39140,
				(ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
				TypedValue.complexToFloat(0).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 166
			).intern(),
			decodeString(
				39306 - KeyEvent.keyCodeFromString(""),
				((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
				165 - TextUtils.indexOf("", '0', 0, 0)
			).intern()
		)
		// From lastIndex 66 the step is 161, so nextIndex becomes 161 % 128 = 33, still odd.
		val step = lastIndex + 95
		nextIndex = step % 128
		val parity = step % 2
		return configuration
	}

	fun getVdcaDevEnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				SystemClock.elapsedRealtime().compareTo(0L) + 39471,
				((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 4079).toChar(),
				KeyEvent.normalizeMetaState(0) + 28
			).intern(),
			decodeString(
				13918 - Gravity.getAbsoluteGravity(0, 0),
				View.resolveSize(0, 0).toChar(),
				MotionEvent.axisFromString("") + 23
			).intern(),
			decodeString(
				13941 - android.os.Process.getElapsedCpuTime().compareTo(0L),
				(50643 - android.os.Process.getElapsedCpuTime().compareTo(0L)).toChar(),
				36 - (ViewConfiguration.getEdgeSlop() shr 16)
			).intern(),
			decodeString(
				13975 - KeyEvent.getModifierMetaStateMask().toByte(),
				(KeyEvent.getMaxKeyCode() shr 16).toChar(),
				(ViewConfiguration.getEdgeSlop() shr 16) + 36
			).intern(),
			decodeString(
				AudioTrack.getMinVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 126,
				Color.green(0).toChar(),
				ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 12
			).intern(),
			decodeString(
				TypedValue.complexToFloat(0).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 14012,
				(ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
				25128 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
			).intern(),
			decodeString(
				(ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 39140,
				TypedValue.complexToFraction(0, 0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }.toChar(),
				(ViewConfiguration.getEdgeSlop() shr 16) + 166
			).intern(),
			decodeString(
				39307 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
				(KeyEvent.getMaxKeyCode() shr 16).toChar(),
				TextUtils.lastIndexOf("", '0') + 167
			).intern()
		)
		// Returns only when nextIndex + 67 is even and throws NullPointerException otherwise; with
		// nextIndex odd, for example 1, the sum is 68 and the configuration is returned.
		val step = nextIndex + 67
		lastIndex = step % 128
		if (step % 2 != 0) {
			throw NullPointerException()
		}
		return configuration
	}

	/**
	 * The eight positional strings are followed by vpnSetup, passed by name as an empty lambda.
	 */
	fun getVdcaDev4VpnEnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				AndroidCharacter.getMirror('0').code + 39452,
				(TypedValue.complexToFraction(0, 0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 14588).toChar(),
				64 - ExpandableListView.getPackedPositionChild(0L)
			).intern(),
			decodeString(
				(ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 39565,
				(AudioTrack.getMaxVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } - 1).toChar(),
				8 - TextUtils.indexOf("", "", 0)
			).intern(),
			decodeString(
				TextUtils.indexOf("", "", 0, 0) + 39573,
				(android.os.Process.getGidForName("") + 1).toChar(),
				AndroidCharacter.getMirror('0').code - 12
			).intern(),
			decodeString(
				TextUtils.getOffsetBefore("", 0) + 13976,
				(ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
				(ViewConfiguration.getMinimumFlingVelocity() shr 16) + 36
			).intern(),
			decodeString(
				AudioTrack.getMaxVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 125,
				(-1 - TextUtils.lastIndexOf("", '0')).toChar(),
				ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 12
			).intern(),
			decodeString(
				14013 - android.os.Process.getElapsedCpuTime().compareTo(0L),
				PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }.toChar(),
				KeyEvent.keyCodeFromString("") + 25128
			).intern(),
			decodeString(
				PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 39140,
				View.resolveSize(0, 0).toChar(),
				AudioTrack.getMinVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 166
			).intern(),
			decodeString(
				(ViewConfiguration.getScrollBarSize() shr 8) + 39306,
				(ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
				View.resolveSizeAndState(0, 0, 0) + 166
			).intern(),
			vpnSetup = { }
		)
		// From lastIndex 66, 66 + 61 = 127 becomes the new nextIndex.
		val step = lastIndex + 61
		nextIndex = step % 128
		val parity = step % 2
		return configuration
	}

	fun getVbox538EnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				TextUtils.lastIndexOf("", '0', 0) + 39610,
				(23364 - TextUtils.getTrimmedLength("")).toChar(),
				32 - Color.green(0)
			).intern(),
			decodeString(
				View.MeasureSpec.makeMeasureSpec(0, 0) + 39641,
				((android.os.Process.myTid() shr 22) + 32248).toChar(),
				21 - TextUtils.indexOf("", '0')
			).intern(),
			decodeString(
				39573 - (ViewConfiguration.getEdgeSlop() shr 16),
				(-16777216 - Color.rgb(0, 0, 0)).toChar(),
				KeyEvent.getModifierMetaStateMask().toByte() + 37
			).intern(),
			decodeString(
				13976 - TextUtils.getOffsetAfter("", 0),
				(KeyEvent.getMaxKeyCode() shr 16).toChar(),
				TypedValue.complexToFraction(0, 0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 36
			).intern(),
			decodeString(
				126 - KeyEvent.getDeadChar(0, 0),
				(ViewConfiguration.getEdgeSlop() shr 16).toChar(),
				ExpandableListView.getPackedPositionGroup(0L) + 12
			).intern(),
			decodeString(
				CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 } + 14012,
				(-1 - MotionEvent.axisFromString("")).toChar(),
				SystemClock.uptimeMillis().compareTo(0L) + 25127
			).intern(),
			decodeString(
				PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 39140,
				TextUtils.getCapsMode("", 0, 0).toChar(),
				166 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
			).intern(),
			decodeString(
				39354 - AndroidCharacter.getMirror('0').code,
				(SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toChar(),
				165 - KeyEvent.getModifierMetaStateMask().toByte()
			).intern()
		)
		// An odd sum throws NullPointerException; with nextIndex odd the sum is even, for example
		// 1 + 51 = 52, which becomes lastIndex.
		val step = nextIndex + 51
		lastIndex = step % 128
		if (step % 2 != 0) {
			throw NullPointerException()
		}
		return configuration
	}

	/**
	 * The third offset, -16737643 - Color.rgb(0, 0, 0), is -16737643 + 16777216 = 39573.
	 */
	fun getVdcaDev4EnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				39663 - (ViewConfiguration.getPressedStateDuration() shr 16),
				(1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar(),
				28 - TextUtils.indexOf("", '0')
			).intern(),
			decodeString(
				SystemClock.uptimeMillis().compareTo(0L) + 39640,
				(32296 - AndroidCharacter.getMirror('0').code).toChar(),
				TextUtils.getOffsetBefore("", 0) + 22
			).intern(),
			decodeString(
				-16737643 - Color.rgb(0, 0, 0),
				(KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
				android.os.Process.getGidForName("") + 37
			).intern(),
			decodeString(
				13976 - (ViewConfiguration.getLongPressTimeout() shr 16),
				View.MeasureSpec.getMode(0).toChar(),
				35 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
			).intern(),
			decodeString(
				TypedValue.complexToFloat(0).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 126,
				Color.red(0).toChar(),
				ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 11
			).intern(),
			decodeString(
				14012 - TextUtils.indexOf("", "", 0, 0),
				(ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
				(ViewConfiguration.getPressedStateDuration() shr 16) + 25128
			).intern(),
			decodeString(
				TextUtils.getOffsetBefore("", 0) + 39140,
				View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
				166 - TextUtils.indexOf("", "", 0)
			).intern(),
			decodeString(
				39306 - KeyEvent.keyCodeFromString(""),
				(MotionEvent.axisFromString("") + 1).toChar(),
				165 - ExpandableListView.getPackedPositionChild(0L)
			).intern()
		)
		// From lastIndex 66, 66 + 113 = 179, and nextIndex becomes 51.
		val step = lastIndex + 113
		nextIndex = step % 128
		val parity = step % 2
		return configuration
	}

	/**
	 * The third offset, -16737492 - Color.rgb(0, 0, 0), works out to 39724.
	 */
	fun getVbox460EnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				AudioTrack.getMinVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 39692,
				(1239 - PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }).toChar(),
				(ViewConfiguration.getMinimumFlingVelocity() shr 16) + 32
			).intern(),
			decodeString(
				39641 - PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 },
				(TextUtils.indexOf("", '0', 0) + 32249).toChar(),
				22 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
			).intern(),
			decodeString(
				-16737492 - Color.rgb(0, 0, 0),
				(SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toChar(),
				(ViewConfiguration.getFadingEdgeLength() shr 16) + 36
			).intern(),
			decodeString(
				(ViewConfiguration.getKeyRepeatTimeout() shr 16) + 13976,
				CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 }.toChar(),
				ExpandableListView.getPackedPositionType(0L) + 36
			).intern(),
			decodeString(
				SystemClock.elapsedRealtimeNanos().compareTo(0L) + 125,
				(Color.rgb(0, 0, 0) + 16777216).toChar(),
				TextUtils.getOffsetBefore("", 0) + 12
			).intern(),
			decodeString(
				SystemClock.currentThreadTimeMillis().compareTo(-1L) + 39759,
				(-16740932 - Color.rgb(0, 0, 0)).toChar(),
				(ViewConfiguration.getWindowTouchSlop() shr 8) + 15400
			).intern(),
			decodeString(
				(ViewConfiguration.getScrollBarSize() shr 8) + 39140,
				TextUtils.getTrimmedLength("").toChar(),
				166 - (ViewConfiguration.getEdgeSlop() shr 16)
			).intern(),
			decodeString(
				39306 - TypedValue.complexToFloat(0).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 },
				Color.blue(0).toChar(),
				165 - TextUtils.indexOf("", '0', 0, 0)
			).intern()
		)
		// Throws NullPointerException when lastIndex + 121 is even; lastIndex stays even, so from
		// 66 the sum is 187, odd, and nextIndex becomes 59.
		val step = lastIndex + 121
		nextIndex = step % 128
		if (step % 2 == 0) {
			throw NullPointerException()
		}
		return configuration
	}

	fun getVdcaDev3EnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				55160 - View.resolveSize(0, 0),
				((ViewConfiguration.getScrollDefaultDelay() shr 16) + 52779).toChar(),
				(android.os.Process.myPid() shr 22) + 29
			).intern(),
			decodeString(
				TextUtils.indexOf("", '0') + 39642,
				(ExpandableListView.getPackedPositionGroup(0L) + 32248).toChar(),
				22 - Gravity.getAbsoluteGravity(0, 0)
			).intern(),
			decodeString(
				ExpandableListView.getPackedPositionGroup(0L) + 39724,
				View.combineMeasuredStates(0, 0).toChar(),
				TextUtils.lastIndexOf("", '0', 0, 0) + 37
			).intern(),
			decodeString(
				13976 - Color.red(0),
				(-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
				84 - AndroidCharacter.getMirror('0').code
			).intern(),
			decodeString(
				126 - CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 },
				(-1 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toChar(),
				12 - (android.os.Process.myTid() shr 22)
			).intern(),
			decodeString(
				TextUtils.lastIndexOf("", '0', 0) + 39761,
				(36284 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
				Color.green(0) + 15400
			).intern(),
			decodeString(
				TextUtils.getTrimmedLength("") + 39140,
				(ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
				Drawable.resolveOpacity(0, 0) + 166
			).intern(),
			decodeString(
				CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 } + 39306,
				(android.os.Process.getElapsedCpuTime().compareTo(0L) - 1).toChar(),
				165 - ImageFormat.getBitsPerPixel(0)
			).intern()
		)
		// An odd nextIndex + 57 throws NullPointerException; from nextIndex 1 the sum is 58, which
		// becomes lastIndex.
		val step = nextIndex + 57
		lastIndex = step % 128
		if (step % 2 != 0) {
			throw NullPointerException()
		}
		return configuration
	}

	/**
	 * The last length is Color.rgb(0, 0, 0) + 16777382, that is 166, like the other factories'
	 * final strings.
	 */
	fun getVdcaQaEnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				Color.green(0) + 55189,
				(830 - TextUtils.indexOf("", '0', 0)).toChar(),
				(ViewConfiguration.getTouchSlop() shr 8) + 27
			).intern(),
			decodeString(
				(ViewConfiguration.getWindowTouchSlop() shr 8) + 55216,
				(47173 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
				8 - (ViewConfiguration.getPressedStateDuration() shr 16)
			).intern(),
			decodeString(
				AudioTrack.getMinVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 55224,
				(64111 - KeyEvent.getDeadChar(0, 0)).toChar(),
				TextUtils.indexOf("", "") + 36
			).intern(),
			decodeString(
				13976 - Color.green(0),
				PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }.toChar(),
				35 - ImageFormat.getBitsPerPixel(0)
			).intern(),
			decodeString(
				126 - (ViewConfiguration.getEdgeSlop() shr 16),
				(ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
				12 - KeyEvent.normalizeMetaState(0)
			).intern(),
			decodeString(
				55260 - (ViewConfiguration.getTapTimeout() shr 16),
				(KeyEvent.getMaxKeyCode() shr 16).toChar(),
				(ViewConfiguration.getKeyRepeatTimeout() shr 16) + 25127
			).intern(),
			decodeString(
				39140 - KeyEvent.normalizeMetaState(0),
				TextUtils.indexOf("", "").toChar(),
				165 - TextUtils.lastIndexOf("", '0', 0, 0)
			).intern(),
			decodeString(
				39307 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
				TextUtils.getCapsMode("", 0, 0).toChar(),
				Color.rgb(0, 0, 0) + 16777382
			).intern()
		)
		// When lastIndex + 37 is even the division 83 / 0 throws ArithmeticException before the
		// return; from lastIndex 66 the sum is 103, odd, so nextIndex becomes 103 and the
		// configuration is returned.
		val step = lastIndex + 37
		nextIndex = step % 128
		if (step % 2 == 0) {
			val failure = 83 / 0
		}
		return configuration
	}

	/**
	 * The sixth length is 13787 - Color.argb(0, 0, 0, 0); a fully transparent black argb is 0, so
	 * that length is 13787.
	 */
	fun getVdcaQaIntEnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				80387 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
				(ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1).toChar(),
				MotionEvent.axisFromString("") + 32
			).intern(),
			decodeString(
				(ViewConfiguration.getEdgeSlop() shr 16) + 80418,
				(ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
				(ViewConfiguration.getDoubleTapTimeout() shr 16) + 16
			).intern(),
			decodeString(
				80434 - Drawable.resolveOpacity(0, 0),
				(26111 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
				36 - TextUtils.indexOf("", "", 0, 0)
			).intern(),
			decodeString(
				View.combineMeasuredStates(0, 0) + 13976,
				KeyEvent.getDeadChar(0, 0).toChar(),
				TextUtils.getCapsMode("", 0, 0) + 36
			).intern(),
			decodeString(
				(ViewConfiguration.getKeyRepeatDelay() shr 16) + 126,
				(48 - AndroidCharacter.getMirror('0').code).toChar(),
				13 - SystemClock.elapsedRealtimeNanos().compareTo(0L)
			).intern(),
			decodeString(
				80471 - android.os.Process.getElapsedCpuTime().compareTo(0L),
				View.resolveSizeAndState(0, 0, 0).toChar(),
				13787 - Color.argb(0, 0, 0, 0)
			).intern(),
			decodeString(
				KeyEvent.keyCodeFromString("") + 39140,
				(ViewConfiguration.getScrollBarSize() shr 8).toChar(),
				165 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
			).intern(),
			decodeString(
				39306 - ExpandableListView.getPackedPositionType(0L),
				(ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
				166 - TextUtils.getCapsMode("", 0, 0)
			).intern()
		)
		// Throws NullPointerException on an odd nextIndex + 41; from nextIndex 1 the sum is 42,
		// which becomes lastIndex.
		val step = nextIndex + 41
		lastIndex = step % 128
		if (step % 2 != 0) {
			throw NullPointerException()
		}
		return configuration
	}

	/**
	 * Eight decoded strings, and no parity check follows the counter step.
	 */
	fun getVdcaCert1EnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				(ViewConfiguration.getKeyRepeatTimeout() shr 16) + 94257,
				View.resolveSize(0, 0).toChar(),
				30 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
			).intern(),
			decodeString(
				80418 - (ViewConfiguration.getTouchSlop() shr 8),
				(-1 - MotionEvent.axisFromString("")).toChar(),
				16 - TextUtils.getOffsetAfter("", 0)
			).intern(),
			decodeString(
				ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 94286,
				TextUtils.getOffsetBefore("", 0).toChar(),
				(ViewConfiguration.getMaximumFlingVelocity() shr 16) + 36
			).intern(),
			decodeString(
				ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 13975,
				(ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
				36 - (android.os.Process.myPid() shr 22)
			).intern(),
			decodeString(
				(ViewConfiguration.getScrollBarFadeDuration() shr 16) + 126,
				(ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
				TypedValue.complexToFloat(0).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 12
			).intern(),
			decodeString(
				Color.blue(0) + 94323,
				(1 - android.os.Process.getElapsedCpuTime().compareTo(0L)).toChar(),
				(ViewConfiguration.getScrollBarFadeDuration() shr 16) + 13799
			).intern(),
			decodeString(
				View.getDefaultSize(0, 0) + 39140,
				(48 - AndroidCharacter.getMirror('0').code).toChar(),
				166 - (ViewConfiguration.getWindowTouchSlop() shr 8)
			).intern(),
			decodeString(
				39306 - PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 },
				(ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
				TypedValue.complexToFloat(0).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 166
			).intern()
		)
		// From nextIndex 1 this sets lastIndex to 110.
		val step = nextIndex + 109
		lastIndex = step % 128
		val parity = step % 2
		return configuration
	}

	/**
	 * Default for getMockoonConfig's fromEmulator: returns false on every call. It writes
	 * lastIndex twice from the same nextIndex, so only the second value, nextIndex + 55 modulo
	 * 128, remains.
	 */
	private fun defaultFromEmulator(): Boolean {
		val step = nextIndex + 123
		lastIndex = step % 128
		val nextStep = nextIndex + 55
		lastIndex = nextStep % 128
		val parity = nextStep % 2
		return false
	}

	/**
	 * Default for mockoonUrl. KeyEvent.normalizeMetaState(0) is 0, so the result is 9 chars long;
	 * whenever Process.getElapsedCpuTime() is positive the offset is 108122 and the key 8614, the
	 * same inputs getMockoonConfig uses for defaultUrl.
	 */
	private fun defaultMockoonUrl(): String {
		val step = nextIndex + 41
		lastIndex = step % 128
		val parity = step % 2
		return decodeString(
			108123 - android.os.Process.getElapsedCpuTime().compareTo(0L),
			(TextUtils.getCapsMode("", 0, 0) + 8614).toChar(),
			9 - KeyEvent.normalizeMetaState(0)
		).intern()
	}

	/**
	 * Default for getMockoonConfig's port; it writes lastIndex before choosing between two
	 * decodes.
	 */
	private fun defaultPort(): String {
		val step = nextIndex + 27
		lastIndex = step % 128
		// nextIndex is odd, so nextIndex + 27 is even and the else branch supplies the decode
		// arguments.
		val port = if (step % 2 != 0) {
			decodeString(
				108147 - (ViewConfiguration.getEdgeSlop() shr 91),
				(ExpandableListView.getPackedPositionChild(0L) - 1).toChar(),
				KeyEvent.getModifierMetaStateMask().toByte() * 4
			)
		} else {
			decodeString(
				108147 - (ViewConfiguration.getEdgeSlop() shr 16),
				(-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
				KeyEvent.getModifierMetaStateMask().toByte() + 5
			)
		}
		return port.intern()
	}

	/**
	 * Kotlin evaluates omitted default arguments left to right at each call, so a call with none
	 * runs defaultFromEmulator, defaultMockoonUrl and defaultPort in that order, each writing
	 * lastIndex; passing a value skips its helper.
	 */
	fun getMockoonConfig(fromEmulator: Boolean? = defaultFromEmulator(), mockoonUrl: String? = defaultMockoonUrl(), port: String? = defaultPort()): EnvironmentConfiguration {
		// Reference value for the URL swap below; TextUtils.getOffsetAfter("", 0) returns 0, so
		// the offset is 108122 and the length 9.
		val defaultUrl = decodeString(
			108122 - TextUtils.getOffsetAfter("", 0),
			(View.MeasureSpec.getSize(0) + 8614).toChar(),
			9 - TextUtils.indexOf("", "", 0)
		).intern()
		var url = mockoonUrl
		// String equality, so a null mockoonUrl never matches and url stays null.
		if (mockoonUrl == defaultUrl) {
			val step = nextIndex + 61
			lastIndex = step % 128
			val parity = step % 2
			// Only an exact true swaps the URL; false and null keep the matched default.
			if (fromEmulator == true) {
				url = decodeString(
					View.combineMeasuredStates(0, 0) + 108131,
					(View.getDefaultSize(0, 0) + 12168).toChar(),
					7 - TextUtils.indexOf("", '0', 0)
				).intern()
			}
		}

		// Concatenation with a nullable String writes "null" for a null url or port, so nulls
		// reach the configuration as that text rather than failing; for example a null port ends
		// the value with ":null".
		val value = decodeString(
			ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 108138,
			(55232 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar(),
			Color.argb(0, 0, 0, 0) + 8
		).intern() + url + ":" + port
		// value comes first, the sixth positional argument is an empty literal and the other six
		// are decoded.
		val configuration = EnvironmentConfiguration(
			value,
			decodeString(
				80418 - (ViewConfiguration.getPressedStateDuration() shr 16),
				Color.red(0).toChar(),
				-16777200 - Color.rgb(0, 0, 0)
			).intern(),
			decodeString(
				94287 - (ViewConfiguration.getEdgeSlop() shr 16),
				(ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
				36 - TextUtils.getOffsetBefore("", 0)
			).intern(),
			decodeString(
				View.getDefaultSize(0, 0) + 13976,
				View.combineMeasuredStates(0, 0).toChar(),
				36 - TypedValue.complexToFloat(0).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }
			).intern(),
			decodeString(
				(ViewConfiguration.getFadingEdgeLength() shr 16) + 126,
				(-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
				12 - View.resolveSize(0, 0)
			).intern(),
			"",
			decodeString(
				39139 - ExpandableListView.getPackedPositionChild(0L),
				TextUtils.indexOf("", "").toChar(),
				165 - MotionEvent.axisFromString("")
			).intern(),
			decodeString(
				39306 - Color.green(0),
				(ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
				167 - SystemClock.elapsedRealtime().compareTo(0L)
			).intern()
		)
		// An odd nextIndex + 35 evaluates 38 / 0 and throws ArithmeticException; the default
		// helpers write only lastIndex, so nextIndex is still odd, for example 1, giving 36 and a
		// normal return.
		val step = nextIndex + 35
		lastIndex = step % 128
		if (step % 2 != 0) {
			val failure = 38 / 0
		}
		return configuration
	}

	/**
	 * The sixth argument is an empty literal; the last offset, -16737910 - Color.rgb(0, 0, 0),
	 * works out to 39306.
	 */
	fun getRemoteCardDashboardMockoonConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				(ViewConfiguration.getPressedStateDuration() shr 16) + 108151,
				(SystemClock.elapsedRealtimeNanos().compareTo(0L) + 21794).toChar(),
				29 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
			).intern(),
			decodeString(
				80419 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
				KeyEvent.getDeadChar(0, 0).toChar(),
				(ViewConfiguration.getJumpTapTimeout() shr 16) + 16
			).intern(),
			decodeString(
				94287 - View.resolveSizeAndState(0, 0, 0),
				(ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
				36 - View.MeasureSpec.makeMeasureSpec(0, 0)
			).intern(),
			decodeString(
				13976 - (ViewConfiguration.getTouchSlop() shr 8),
				(TextUtils.indexOf("", '0', 0) + 1).toChar(),
				36 - View.MeasureSpec.makeMeasureSpec(0, 0)
			).intern(),
			decodeString(
				126 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
				Color.alpha(0).toChar(),
				Color.red(0) + 12
			).intern(),
			"",
			decodeString(
				39141 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
				Drawable.resolveOpacity(0, 0).toChar(),
				166 - Drawable.resolveOpacity(0, 0)
			).intern(),
			decodeString(
				-16737910 - Color.rgb(0, 0, 0),
				PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }.toChar(),
				166 - KeyEvent.normalizeMetaState(0)
			).intern()
		)
		// Throws NullPointerException on an odd nextIndex + 75; from nextIndex 1 the sum is 76 and
		// the configuration is returned.
		val step = nextIndex + 75
		lastIndex = step % 128
		if (step % 2 != 0) {
			throw NullPointerException()
		}
		return configuration
	}

	/**
	 * The fifth offset is Color.rgb(0, 0, 0) + 16777342, that is 126; the sixth argument is an
	 * empty literal.
	 */
	fun getRemoteSignInMockoonConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				108180 - TextUtils.getOffsetAfter("", 0),
				(TextUtils.indexOf("", '0', 0, 0) + 28840).toChar(),
				29 - (ViewConfiguration.getLongPressTimeout() shr 16)
			).intern(),
			decodeString(
				80418 - Color.alpha(0),
				(ViewConfiguration.getEdgeSlop() shr 16).toChar(),
				KeyEvent.getDeadChar(0, 0) + 16
			).intern(),
			decodeString(
				(ViewConfiguration.getKeyRepeatDelay() shr 16) + 94287,
				PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }.toChar(),
				36 - View.MeasureSpec.makeMeasureSpec(0, 0)
			).intern(),
			decodeString(
				13976 - View.MeasureSpec.getSize(0),
				KeyEvent.keyCodeFromString("").toChar(),
				(android.os.Process.myPid() shr 22) + 36
			).intern(),
			decodeString(
				Color.rgb(0, 0, 0) + 16777342,
				(ViewConfiguration.getScrollBarSize() shr 8).toChar(),
				ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 12
			).intern(),
			"",
			decodeString(
				Gravity.getAbsoluteGravity(0, 0) + 39140,
				TextUtils.getCapsMode("", 0, 0).toChar(),
				166 - (ViewConfiguration.getLongPressTimeout() shr 16)
			).intern(),
			decodeString(
				39305 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
				Drawable.resolveOpacity(0, 0).toChar(),
				Color.blue(0) + 166
			).intern()
		)
		// Throws NullPointerException when lastIndex + 125 is even; from lastIndex 66 the sum is
		// 191, odd, so nextIndex becomes 63.
		val step = lastIndex + 125
		nextIndex = step % 128
		if (step % 2 == 0) {
			throw NullPointerException()
		}
		return configuration
	}

	fun getRemoteEnrollMockoonConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				108209 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
				(AndroidCharacter.getMirror('0').code + 45022).toChar(),
				28 - TextUtils.indexOf("", '0', 0, 0)
			).intern(),
			decodeString(
				TextUtils.lastIndexOf("", '0', 0, 0) + 80419,
				(ViewConfiguration.getTouchSlop() shr 8).toChar(),
				(ViewConfiguration.getJumpTapTimeout() shr 16) + 16
			).intern(),
			decodeString(
				TypedValue.complexToFraction(0, 0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 39573,
				AudioTrack.getMinVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }.toChar(),
				36 - KeyEvent.keyCodeFromString("")
			).intern(),
			decodeString(
				13976 - TextUtils.indexOf("", ""),
				(KeyEvent.getMaxKeyCode() shr 16).toChar(),
				AudioTrack.getMaxVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 35
			).intern(),
			decodeString(
				TextUtils.lastIndexOf("", '0') + 127,
				(android.os.Process.getElapsedCpuTime().compareTo(0L) - 1).toChar(),
				AudioTrack.getMaxVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 11
			).intern(),
			"",
			decodeString(
				ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 39139,
				(ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
				ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 165
			).intern(),
			decodeString(
				PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 39306,
				ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar(),
				Color.argb(0, 0, 0, 0) + 166
			).intern()
		)
		// No parity check; from nextIndex 1 lastIndex becomes 8.
		val step = nextIndex + 7
		lastIndex = step % 128
		val parity = step % 2
		return configuration
	}

	fun getVdcaSandboxEnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				108238 - KeyEvent.getDeadChar(0, 0),
				(28276 - View.MeasureSpec.getSize(0)).toChar(),
				TextUtils.indexOf("", '0') + 39
			).intern(),
			decodeString(
				80418 - View.resolveSizeAndState(0, 0, 0),
				(ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
				(KeyEvent.getMaxKeyCode() shr 16) + 16
			).intern(),
			decodeString(
				108275 - MotionEvent.axisFromString(""),
				(ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
				TextUtils.getTrimmedLength("") + 36
			).intern(),
			decodeString(
				108312 - (ViewConfiguration.getFadingEdgeLength() shr 16),
				(32300 - Color.argb(0, 0, 0, 0)).toChar(),
				36 - View.resolveSizeAndState(0, 0, 0)
			).intern(),
			decodeString(
				126 - TextUtils.indexOf("", "", 0),
				Color.red(0).toChar(),
				TextUtils.getOffsetBefore("", 0) + 12
			).intern(),
			decodeString(
				(ViewConfiguration.getDoubleTapTimeout() shr 16) + 108348,
				(View.resolveSizeAndState(0, 0, 0) + 54326).toChar(),
				13763 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
			).intern(),
			decodeString(
				(KeyEvent.getMaxKeyCode() shr 16) + 39140,
				KeyEvent.keyCodeFromString("").toChar(),
				166 - TextUtils.getTrimmedLength("")
			).intern(),
			decodeString(
				KeyEvent.getDeadChar(0, 0) + 39306,
				(KeyEvent.getMaxKeyCode() shr 16).toChar(),
				166 - (ViewConfiguration.getPressedStateDuration() shr 16)
			).intern()
		)
		// Throws NullPointerException on an odd nextIndex + 3; from nextIndex 1 the sum is 4,
		// which becomes lastIndex.
		val step = nextIndex + 3
		lastIndex = step % 128
		if (step % 2 != 0) {
			throw NullPointerException()
		}
		return configuration
	}

	fun getAacertEnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				122111 - ExpandableListView.getPackedPositionChild(0L),
				(19681 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
				35 - Color.red(0)
			).intern(),
			decodeString(
				TextUtils.getOffsetBefore("", 0) + 80418,
				View.resolveSize(0, 0).toChar(),
				TextUtils.getCapsMode("", 0, 0) + 16
			).intern(),
			decodeString(
				122147 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
				(TextUtils.lastIndexOf("", '0', 0, 0) + 64636).toChar(),
				(ViewConfiguration.getKeyRepeatTimeout() shr 16) + 36
			).intern(),
			decodeString(
				13977 - android.os.Process.getElapsedCpuTime().compareTo(0L),
				CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 }.toChar(),
				35 - TextUtils.indexOf("", '0', 0, 0)
			).intern(),
			decodeString(
				SystemClock.elapsedRealtime().compareTo(0L) + 125,
				(1 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar(),
				KeyEvent.keyCodeFromString("") + 12
			).intern(),
			decodeString(
				TextUtils.getTrimmedLength("") + 122183,
				TypedValue.complexToFraction(0, 0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }.toChar(),
				KeyEvent.getModifierMetaStateMask().toByte() + 13794
			).intern(),
			decodeString(
				SystemClock.currentThreadTimeMillis().compareTo(-1L) + 39139,
				KeyEvent.getDeadChar(0, 0).toChar(),
				SystemClock.uptimeMillis().compareTo(0L) + 165
			).intern(),
			decodeString(
				KeyEvent.getDeadChar(0, 0) + 39306,
				Color.argb(0, 0, 0, 0).toChar(),
				SystemClock.elapsedRealtimeNanos().compareTo(0L) + 165
			).intern()
		)
		// Throws NullPointerException on an odd nextIndex + 23; from nextIndex 1 the sum is 24,
		// which becomes lastIndex.
		val step = nextIndex + 23
		lastIndex = step % 128
		if (step % 2 != 0) {
			throw NullPointerException()
		}
		return configuration
	}

	/**
	 * The sixth positional argument is an empty literal, and a ninth decoded string goes to
	 * simulatorId by name.
	 */
	fun getVdcaDev5SIMEnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				(KeyEvent.getMaxKeyCode() shr 16) + 135976,
				View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
				28 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
			).intern(),
			decodeString(
				ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 136005,
				((ViewConfiguration.getPressedStateDuration() shr 16) + 7448).toChar(),
				7 - KeyEvent.getModifierMetaStateMask().toByte()
			).intern(),
			decodeString(
				136013 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
				(Gravity.getAbsoluteGravity(0, 0) + 26754).toChar(),
				36 - (android.os.Process.myTid() shr 22)
			).intern(),
			decodeString(
				136048 - MotionEvent.axisFromString(""),
				(-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
				View.resolveSize(0, 0) + 36
			).intern(),
			decodeString(
				SystemClock.uptimeMillis().compareTo(0L) + 125,
				(-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
				(ViewConfiguration.getPressedStateDuration() shr 16) + 12
			).intern(),
			"",
			decodeString(
				39140 - (ViewConfiguration.getFadingEdgeLength() shr 16),
				ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar(),
				166 - TextUtils.indexOf("", "", 0)
			).intern(),
			decodeString(
				ExpandableListView.getPackedPositionType(0L) + 39306,
				KeyEvent.normalizeMetaState(0).toChar(),
				166 - (KeyEvent.getMaxKeyCode() shr 16)
			).intern(),
			simulatorId = decodeString(
				136084 - TextUtils.lastIndexOf("", '0', 0, 0),
				(ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
				(ViewConfiguration.getWindowTouchSlop() shr 8) + 15
			).intern()
		)
		// From lastIndex 66, nextIndex becomes 107; no parity check follows.
		val step = lastIndex + 41
		nextIndex = step % 128
		val parity = step % 2
		return configuration
	}

	/**
	 * Same argument shape as getVdcaDev5SIMEnvConfig, with its own decode inputs for the
	 * positional strings and simulatorId.
	 */
	fun getVdcaDev5SIMFlow3EnvConfig(): EnvironmentConfiguration {
		val configuration = EnvironmentConfiguration(
			decodeString(
				(ViewConfiguration.getJumpTapTimeout() shr 16) + 135976,
				((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
				29 - TextUtils.indexOf("", "", 0, 0)
			).intern(),
			decodeString(
				136005 - TextUtils.getCapsMode("", 0, 0),
				(7448 - Drawable.resolveOpacity(0, 0)).toChar(),
				9 - ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }
			).intern(),
			decodeString(
				KeyEvent.normalizeMetaState(0) + 136100,
				(3103 - AudioTrack.getMaxVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }).toChar(),
				35 - MotionEvent.axisFromString("")
			).intern(),
			decodeString(
				136136 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
				View.MeasureSpec.getSize(0).toChar(),
				36 - View.resolveSize(0, 0)
			).intern(),
			decodeString(
				126 - (KeyEvent.getMaxKeyCode() shr 16),
				(1 - android.os.Process.getElapsedCpuTime().compareTo(0L)).toChar(),
				TextUtils.lastIndexOf("", '0', 0) + 13
			).intern(),
			"",
			decodeString(
				39139 - KeyEvent.getModifierMetaStateMask().toByte(),
				(-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
				166 - (android.os.Process.myPid() shr 22)
			).intern(),
			decodeString(
				KeyEvent.normalizeMetaState(0) + 39306,
				(1 - android.os.Process.getElapsedCpuTime().compareTo(0L)).toChar(),
				TextUtils.getTrimmedLength("") + 166
			).intern(),
			simulatorId = decodeString(
				136085 - (ViewConfiguration.getFadingEdgeLength() shr 16),
				View.combineMeasuredStates(0, 0).toChar(),
				TextUtils.indexOf("", "", 0, 0) + 15
			).intern()
		)
		// Throws NullPointerException when lastIndex + 31 is even; from lastIndex 66 the sum is
		// 97, which becomes nextIndex.
		val step = lastIndex + 31
		nextIndex = step % 128
		if (step % 2 == 0) {
			throw NullPointerException()
		}
		return configuration
	}

	// Decodes `length` characters starting at `offset` of the bundled character table.
	private fun decodeString(offset: Int, key: Char, length: Int): String {
		// state.position is the loop index for both passes and is also handed to the reflective
		// advance method.
		val state = DecodeState()
		// One Long per output char; a negative length throws NegativeArraySizeException here, and
		// a length of 0 skips both loops and returns an empty string.
		val mixed = LongArray(length)
		state.position = 0
		// Nothing else in the body changes state.position, so each pass ends only if the advance
		// call at the end of an iteration moves it toward length.
		while (state.position < length) {
			// Captured before the reflective calls so mixed[position] is written for the index
			// this iteration started at, whatever the calls do to state.
			val position = state.position
			val step = counterA + 15
			counterB = step % 128
			// The branch depends on counterA's parity; with counterA even, step is odd and the
			// else branch, reading charTable[offset + position], is the one that runs.
			if (step % 2 == 0) {
				val tableChar = charTable[offset ushr position]
				val methods: MutableMap<Int, Any>
				val charValue: Long
				try {
					val args = arrayOf<Any?>(tableChar.code)
					methods = ReflectionCache.methods
					var method = methods[1645692776]
					if (method == null) {
						val type = ReflectionCache.resolve(
							(ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 47,
							(((android.os.Process.getThreadPriority(0) + 20) shr 6) + 47809).toChar(),
							1613 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
						) as Class<*>
						val lengthSeed: Byte = 0
						val valueSeed = (lengthSeed + 1).toByte()
						method = type.getMethod(buildName(lengthSeed, valueSeed.toShort(), (valueSeed - 1).toByte().toInt()), Int::class.javaPrimitiveType)
						methods[1645692776] = method
					}
					charValue = (method as Method).invoke(null, *args) as Long
				} catch (e: Throwable) {
					val cause = e.cause
					if (cause != null) {
						throw cause
					}
					throw e
				}
				val statePosition = state.position.toLong()
				val currentKey = tableKey
				val mixedValue: Long
				try {
					val args = arrayOfNulls<Any>(4)
					args[3] = key.code
					args[2] = currentKey
					args[1] = statePosition
					args[0] = charValue
					var method = methods[622065320]
					if (method == null) {
						val type = ReflectionCache.resolve(
							PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 47,
							(ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 26298).toChar(),
							1752 - TextUtils.indexOf("", '0', 0)
						) as Class<*>
						val lengthSeed: Byte = 0
						val valueSeed = lengthSeed
						val name = buildName(lengthSeed, valueSeed.toShort(), valueSeed.toInt())
						val parameterTypes = arrayOfNulls<Class<*>>(4)
						val longType = Long::class.javaPrimitiveType
						parameterTypes[0] = longType
						parameterTypes[1] = longType
						parameterTypes[2] = longType
						parameterTypes[3] = Int::class.javaPrimitiveType
						method = type.getMethod(name, *parameterTypes)
						methods[622065320] = method
					}
					mixedValue = (method as Method).invoke(null, *args) as Long
				} catch (e: Throwable) {
					val cause = e.cause
					if (cause != null) {
						throw cause
					}
					throw e
				}
				mixed[position] = mixedValue
				try {
					val args = arrayOf<Any?>(state, state)
					var method = methods[274625570]
					if (method == null) {
						method = (ReflectionCache.resolve(
							SystemClock.uptimeMillis().compareTo(0L) + 46,
							(-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
							2601 - Color.green(0)
						) as Class<*>).getMethod("", Any::class.java, Any::class.java)
						methods[274625570] = method
					}
					(method as Method).invoke(null, *args)
				} catch (e: Throwable) {
					val cause = e.cause
					if (cause != null) {
						throw cause
					}
					throw e
				}
			} else {
				// For offset 80418 and length 16 this reads charTable[80418] through
				// charTable[80433], one char per iteration.
				val tableChar = charTable[offset + position]
				val methods: MutableMap<Int, Any>
				val charValue: Long
				try {
					val args = arrayOf<Any?>(tableChar.code)
					// Shared cache map: the three keys used in this function are also used by the
					// other branch and by the second loop, so whichever call misses first fills
					// the entry for all of them.
					methods = ReflectionCache.methods
					var method = methods[1645692776]
					// On a miss the class comes from ReflectionCache.resolve and the name from
					// buildName with lengthSeed 0, so the name is one char long; the lookup asks
					// for a public method taking one int.
					if (method == null) {
						val type = ReflectionCache.resolve(
							(ViewConfiguration.getPressedStateDuration() shr 16) + 47,
							(ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 47810).toChar(),
							Color.rgb(0, 0, 0) + 16778829
						) as Class<*>
						val lengthSeed: Byte = 0
						val valueSeed = (lengthSeed + 1).toByte()
						method = type.getMethod(buildName(lengthSeed, valueSeed.toShort(), (valueSeed - 1).toByte().toInt()), Int::class.javaPrimitiveType)
						methods[1645692776] = method
					}
					// Static call, hence the null receiver; the char's code goes in and the cast
					// expects a Long back.
					charValue = (method as Method).invoke(null, *args) as Long
				} catch (e: Throwable) {
					val cause = e.cause
					if (cause != null) {
						throw cause
					}
					throw e
				}
				// With charValue these form the four arguments in the order charValue, position,
				// tableKey and key code, matching the long, long, long, int parameter types
				// requested on a miss.
				val statePosition = state.position.toLong()
				val currentKey = tableKey
				val mixedValue: Long
				try {
					val args = arrayOfNulls<Any>(4)
					args[3] = key.code
					args[2] = currentKey
					args[1] = statePosition
					args[0] = charValue
					// Cached under its own key, separate from the per-char method above, and
					// resolved with a name also built from lengthSeed 0.
					var method = methods[622065320]
					if (method == null) {
						val type = ReflectionCache.resolve(
							47 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
							(ImageFormat.getBitsPerPixel(0) + 26300).toChar(),
							1752 - TextUtils.indexOf("", '0', 0, 0)
						) as Class<*>
						val lengthSeed: Byte = 0
						val valueSeed = lengthSeed
						val name = buildName(lengthSeed, valueSeed.toShort(), valueSeed.toInt())
						val parameterTypes = arrayOfNulls<Class<*>>(4)
						val longType = Long::class.javaPrimitiveType
						parameterTypes[0] = longType
						parameterTypes[1] = longType
						parameterTypes[2] = longType
						parameterTypes[3] = Int::class.javaPrimitiveType
						method = type.getMethod(name, *parameterTypes)
						methods[622065320] = method
					}
					mixedValue = (method as Method).invoke(null, *args) as Long
				} catch (e: Throwable) {
					val cause = e.cause
					if (cause != null) {
						throw cause
					}
					throw e
				}
				// Only the Long is stored here; conversion to a char waits for the second pass.
				mixed[position] = mixedValue
				// Advance call with state passed twice; it runs after mixed[position] is written,
				// so the next iteration sees the moved position.
				try {
					val args = arrayOf<Any?>(state, state)
					var method = methods[274625570]
					if (method == null) {
						method = (ReflectionCache.resolve(
							48 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
							View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
							TextUtils.lastIndexOf("", '0', 0, 0) + 2602
						) as Class<*>).getMethod("", Any::class.java, Any::class.java)
						methods[274625570] = method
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
		}
		// The second pass starts state.position again from 0 because the first pass left it at or
		// past length.
		val chars = CharArray(length)
		state.position = 0
		while (state.position < length) {
			val position = state.position
			// Each iteration writes counterA from counterB and then counterB from counterA, both
			// with odd literals, keeping counterA even and counterB odd for the next decodeString
			// call.
			val step = counterB + 67
			counterA = step % 128
			val parity = step % 2
			// toInt().toChar() keeps only the low 16 bits of the mixed Long; for example 0x10041
			// would become 0x0041.
			chars[position] = mixed[position].toInt().toChar()
			// Same cached advance method and exception unwrapping as in the first pass.
			try {
				val args = arrayOf<Any?>(state, state)
				val methods: MutableMap<Int, Any> = ReflectionCache.methods
				var method = methods[274625570]
				if (method == null) {
					method = (ReflectionCache.resolve(
						View.resolveSize(0, 0) + 47,
						(1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar(),
						2600 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
					) as Class<*>).getMethod("", Any::class.java, Any::class.java)
					methods[274625570] = method
				}
				(method as Method).invoke(null, *args)
			} catch (e: Throwable) {
				val cause = e.cause
				if (cause != null) {
					throw cause
				}
				throw e
			}
			val nextStep = counterA + 117
			counterB = nextStep % 128
			val nextParity = nextStep % 2
		}
		// A new String from the filled chars; every caller in this object interns the result.
		return String(chars)
	}

	// Loads the encoded character table from the bundled resource.
	internal fun loadCharTable() {
		// getResourceAsStream looks the absolute path up through the class's loader, and
		// Channels.newChannel wraps the stream so it can read straight into a ByteBuffer.
		val channel: ReadableByteChannel = Channels.newChannel(environments::class.java
				.getResourceAsStream("/com/pelvinex/mobileEnablement/service/a-"))
		// 272344 bytes is exactly 136172 two-byte chars, the size of the array filled below.
		val buffer = ByteBuffer.allocate(272344)
		// A single read may return fewer bytes than remain, so reading repeats until the buffer is
		// full.
		while (buffer.hasRemaining()) {
			channel.read(buffer)
		}
		// Closing the channel also closes the wrapped resource stream.
		channel.close()
		// The reads left the position at the end; rewind moves it to 0 so the char view starts at
		// the first byte.
		buffer.rewind()
		// The view uses the buffer's default big-endian order, so each pair of bytes forms one
		// char, high byte first.
		val charBuffer: CharBuffer = buffer.asCharBuffer()
		val chars = CharArray(136172)
		// get fills the whole array, which needs exactly the 136172 chars the 272344-byte buffer
		// holds.
		charBuffer.get(chars)
		charTable = chars
		// Assigned here rather than at its declaration, so tableKey holds 0 until this method
		// runs.
		tableKey = 151518105622884383L
	}

	// Builds the name of a reflectively resolved method from nameBytes.
	private fun buildName(lengthSeed: Byte, valueSeed: Short, offsetSeed: Int): String {
		// Both call sites pass lengthSeed 0, so size is 1 and the loop returns right after writing
		// its first byte.
		val size = lengthSeed * 3 + 1
		// index marks the first nameBytes entry read for a second byte; when nameBytes is null it
		// is also added to the first byte.
		var index = 4 - offsetSeed * 3
		var value = 121 - valueSeed * 2
		val source = nameBytes
		val bytes = ByteArray(size)
		var written: Int
		// With nameBytes null the first byte is shifted by index; with a non-null array, even an
		// empty one, value is written as computed.
		if (source == null) {
			value += index
			index++
			written = 0
		} else {
			written = 0
		}
		while (true) {
			// toByte keeps the low 8 bits, so value wraps modulo 256 if it leaves the byte range.
			bytes[written] = value.toByte()
			if (++written == size) {
				// This String constructor takes each char's high byte from its second argument, 0
				// here, so each byte becomes a char from 0 to 255.
				return java.lang.String(bytes, 0).toString()
			}
			// Each later byte adds the next nameBytes entry to value; with size above 1, a null
			// nameBytes throws NullPointerException here and a short one throws
			// ArrayIndexOutOfBoundsException.
			value += source!![index]
			index++
		}
	}

	/**
	 * Called first in init; calling it again later replaces nameBytes with a new empty array and
	 * resets nameKey for subsequent use.
	 */
	internal fun initKeyData() {
		// An empty array is enough for buildName as it is called here, since a size of 1 never
		// indexes it.
		nameBytes = byteArrayOf()
		nameKey = 63
	}
}
