/*
 * Wraps another card-details listener so that every card-details result, success or failure, is
 * turned into an InvalidFeatureCode failure for the wrapped listener. Each callback prints a
 * console line made of a shared prefix, decoded text and the error codes, then calls
 * forwardFailure, which sends a freshly built VDCError to the delegate. The companion builds that
 * prefix once in its init block from the scenario name and two strings produced by decodeString.
 * decodeString reads the shared encodedChars array, which initChars must fill first, and it
 * updates the shared counters that choose branches in these methods.
 */
package com.pelvinex.mobileEnablement.testScenarios

import android.graphics.Color
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.stringcodec.state.DecodeCursor
import com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCErrorType
import com.pelvinex.mobileEnablement.testScenarios.util.ConsolePrinter
import com.pelvinex.mobileEnablement.testScenarios.util.VDCTestScenario

import java.lang.reflect.Method

import unnamed.ReflectionCache

class CardDetailsTestListener(
	listener: VisaDisplayCardListener,
) : DelegatingDisplayCardListener(listener) {

	/**
	 * A success response is still reported to the delegate as a failure, so the wrapped listener
	 * never receives cardDetailsSuccess from this class.
	 */
	override fun cardDetailsSuccess(
		displayCard: VisaDisplayCardInterface,
		response: VDCCardDetailsResponse,
	) {
		val parts = arrayOfNulls<Any>(1)
		decodeString(false, intArrayOf(), "", parts)
		val separator = (parts[0] as String).intern()
		val type = VDCErrorType.InvalidFeatureCode
		// The printed line shows the InvalidFeatureCode code and description, not any detail from
		// the success response.
		ConsolePrinter.printLine(
			logPrefix2 + separator + type.code + " " + type.description,
		)
		forwardFailure(displayCard)
		val counter: Int = stepSeed + 119
		lastState = counter % 128
		val mod: Int = counter % 2
	}

	/**
	 * The original error's code and description go only into the console line; the delegate
	 * receives InvalidFeatureCode instead of vdcError.
	 */
	override fun cardDetailsFailure(
		displayCard: VisaDisplayCardInterface,
		vdcError: VDCError,
	) {
		val parts = arrayOfNulls<Any>(1)
		decodeString(true, intArrayOf(), "", parts)
		val separator = (parts[0] as String).intern()
		val code = vdcError.code
		val description = vdcError.description
		val suffixParts = arrayOfNulls<Any>(1)
		decodeString(true, intArrayOf(), "", suffixParts)
		val suffix = (suffixParts[0] as String).intern()
		val type = VDCErrorType.InvalidFeatureCode
		// Code and description are joined with no separator between them, and the decoded suffix
		// sits before the replacement error's details.
		ConsolePrinter.printLine(
			logPrefix2 + separator + code + description +
			suffix + type.code + " " + type.description,
		)
		forwardFailure(displayCard)
		val counter: Int = stepSeed + 95
		lastState = counter % 128
		if (counter % 2 != 0) {
			val quotient: Int = 52 / 0
		}
	}

	/**
	 * Both callbacks end here, so the delegate always receives a VDCError whose type, code and
	 * description all come from InvalidFeatureCode, with an empty fourth argument.
	 */
	private fun forwardFailure(displayCard: VisaDisplayCardInterface) {
		val type = VDCErrorType.InvalidFeatureCode
		delegate.cardDetailsFailure(
			displayCard,
			VDCError(
				type,
				type.code,
				type.description,
				"",
			),
		)
		val counter: Int = stepSeed + 119
		lastState = counter % 128
		if (counter % 2 != 0) {
			val quotient: Int = 58 / 0
		}
	}

	public companion object {
		/**
		 * callCounter, callIndex, stepSeed and lastState are kept in 0..127 by the modulo 128
		 * steps, and their parity picks a branch wherever one is tested.
		 */
		private var callCounter: Int = 0
		private var callIndex: Int = 1
		/**
		 * This stays null until initChars runs; decodeString maps each entry of this array to its
		 * output text.
		 */
		private var encodedChars: CharArray? = null
		private var stepSeed: Int = 1
		private var lastState = 0
		/**
		 * The prefix is built once in init and shared by every instance's log lines.
		 */
		private val logPrefix2: String

		init {
			// This must come before the decodeString calls below, because decodeString reads
			// encodedChars.
			initChars()
			val prefixParts = arrayOfNulls<Any>(1)
			decodeString(true, intArrayOf(), "", prefixParts)
			val prefixStart = (prefixParts[0] as String).intern()
			val scenarioName = VDCTestScenario.InvalidFeatureCode.name
			val prefixEndParts = arrayOfNulls<Any>(1)
			decodeString(false, intArrayOf(), "", prefixEndParts)
			// The scenario name sits between the two decoded pieces, so the printed prefix names
			// the InvalidFeatureCode scenario.
			logPrefix2 = prefixStart + scenarioName + (prefixEndParts[0] as String).intern()
			val counter: Int = stepSeed + 75
			lastState = counter % 128
			val mod: Int = counter % 2
		}

		@JvmStatic
		private fun initChars() {
			encodedChars = charArrayOf()
		}

		/**
		 * Decodes an obfuscated string and stores the result in objArr[0].
		 */
		@JvmStatic
		private fun decodeString(
			z: Boolean,
			intVarArg: IntArray,
			str: String?,
			objArr: Array<Any?>,
		) {
			// When str is given, its bytes act as a per-character switch in the chaining pass
			// below, and a null str skips that pass.
			var bytes: ByteArray? = null
			val counter: Int = callCounter + 19
			callIndex = counter % 128
			if (counter % 2 == 0) {
				val quotient: Int = 2 / 0
				if (str != null) {
					bytes = (str as java.lang.String).getBytes("")
				}
			} else if (str != null) {
				bytes = (str as java.lang.String).getBytes("")
			}

			val cursor = DecodeCursor()
			// intVarArg is read by position: start and length select a slice of the mapped
			// characters, entry 2 is subtracted in the last pass, and entry 3 sets the rotation.
			val start: Int = intVarArg[0]
			val length: Int = intVarArg[1]
			val subtrahend: Int = intVarArg[2]
			val rot: Int = intVarArg[3]

			var chars: CharArray? = encodedChars
			if (chars != null) {
				val counter2: Int = callCounter + 45
				callIndex = counter2 % 128
				val mod2: Int = counter2 % 2
				val size = chars.size
				val decoded = CharArray(size)
				// Each character is mapped through a static method found by reflection, and the
				// Method object is looked up once and then kept in ReflectionCache.methods under a
				// fixed integer key.
				for (index in 0 until size) {
					val encoded = chars[index]
					val charValue: Char = try {
						val args = arrayOf<Any?>(encoded.code)
						val cache = ReflectionCache.methods
						var method = cache[-1689879199]
						if (method == null) {
							val classIndex = 7 - ExpandableListView.getPackedPositionType(0L)
							val classKey = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
							val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
							method = (ReflectionCache.loadClass(
								classIndex,
								classKey,
								if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1,
							) as Class<*>).getMethod("", Int::class.java)
							cache[-1689879199] = method
						}
						(method as Method).invoke(null, *args) as Char
					} catch (e: Throwable) {
						// Reflective calls wrap failures, so the cause is rethrown when there is
						// one and the decoder's own exception reaches the caller.
						val cause = e.cause
						if (cause != null) {
							throw cause
						}
						throw e
					}
					decoded[index] = charValue
				}
				chars = decoded
			}

			var cArr = CharArray(length)
			// The slice must fit inside the mapped array; start plus length past its end makes
			// arraycopy throw.
			System.arraycopy(chars, start, cArr, 0, length)

			if (bytes != null) {
				val counter3: Int = callCounter + 1
				callIndex = counter3 % 128
				val mod3: Int = counter3 % 2
				val result = CharArray(length)
				cursor.index = 0
				var previous = '\u0000'
				while (true) {
					val position = cursor.index
					if (position >= length) {
						break
					}
					val current = cArr[position]
					// A byte equal to 1 picks the first two-argument decoder and any other value
					// picks the second, and both receive the current character and the previous
					// output character, so each output depends on the one before it.
					if (bytes[position].toInt() == 1) {
						result[position] = try {
							val args = arrayOf<Any?>(current.code, previous.code)
							val cache = ReflectionCache.methods
							var method = cache[-248511391]
							if (method == null) {
								val decoderClass = ReflectionCache.loadClass(
									Color.green(0) + 7,
									(Color.rgb(0, 0, 0) + 16777216).toChar(),
									Color.argb(0, 0, 0, 0),
								) as Class<*>
								method = decoderClass.getMethod("", Int::class.java, Int::class.java)
								cache[-248511391] = method
							}
							(method as Method).invoke(null, *args) as Char
						} catch (e: Throwable) {
							val cause = e.cause
							if (cause != null) {
								throw cause
							}
							throw e
						}
					} else {
						result[position] = try {
							val args = arrayOf<Any?>(current.code, previous.code)
							val cache = ReflectionCache.methods
							var method = cache[1733441134]
							if (method == null) {
								val classIndex = KeyEvent.getModifierMetaStateMask().toByte() + 8
								val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
								val decoderClass = ReflectionCache.loadClass(
									classIndex,
									((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar(),
									View.combineMeasuredStates(0, 0),
								) as Class<*>
								method = decoderClass.getMethod("", Int::class.java, Int::class.java)
								cache[1733441134] = method
							}
							(method as Method).invoke(null, *args) as Char
						} catch (e: Throwable) {
							val cause = e.cause
							if (cause != null) {
								throw cause
							}
							throw e
						}
					}
					// The char just written becomes the chaining input for the next position, and
					// the third reflected method then receives the cursor twice to move it
					// forward.
					previous = result[cursor.index]
					try {
						val args = arrayOf<Any?>(cursor, cursor)
						val cache = ReflectionCache.methods
						var method = cache[773528815]
						if (method == null) {
							method = (ReflectionCache.loadClass(
								7 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
								KeyEvent.getDeadChar(0, 0).toChar(),
								ViewConfiguration.getPressedStateDuration() shr 16,
							) as Class<*>).getMethod("", Any::class.java, Any::class.java)
							cache[773528815] = method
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
				val counter4: Int = callCounter + 23
				callIndex = counter4 % 128
				val mod4: Int = counter4 % 2
				cArr = result
			}

			if (rot > 0) {
				val counter5: Int = callIndex + 7
				callCounter = counter5 % 128
				if (counter5 % 2 != 0) {
					val cArr3 = CharArray(length)
					System.arraycopy(cArr, 0, cArr3, 1, length)
					System.arraycopy(cArr3, 0, cArr, length ushr rot, rot)
					System.arraycopy(cArr3, rot, cArr, 1, length + rot)
				} else {
					// Left rotation by rot: with length 5 and rot 2, split is 3, the first two
					// characters move to positions 3 and 4, and the rest shift to the front, so
					// abcde becomes cdeab.
					val cArr4 = CharArray(length)
					System.arraycopy(cArr, 0, cArr4, 0, length)
					val split = length - rot
					System.arraycopy(cArr4, 0, cArr, split, rot)
					System.arraycopy(cArr4, rot, cArr, 0, split)
				}
			}

			if (z) {
				val reversed = CharArray(length)
				cursor.index = 0
				while (true) {
					val position = cursor.index
					if (position >= length) {
						break
					}
					val counter6: Int = callCounter + 63
					callIndex = counter6 % 128
					if (counter6 % 2 == 0) {
						reversed[position] = cArr[length / position / 0]
						cursor.index = position
						continue
					}
					// Position p takes the character at length minus p minus 1; with length 4,
					// position 0 reads index 3, so abcd becomes dcba.
					reversed[position] = cArr[length - position - 1]
					cursor.index = position + 1
				}
				val counter7: Int = callIndex + 87
				callCounter = counter7 % 128
				val mod7: Int = counter7 % 2
				cArr = reversed
			}

			// Each character code is lowered by intVarArg[2]; for example, code 100 minus 3 gives
			// 97.
			if (subtrahend > 0) {
				var position = 0
				while (true) {
					cursor.index = position
					position = cursor.index
					if (position >= length) {
						break
					}
					val counter8: Int = callCounter + 109
					callIndex = counter8 % 128
					if (counter8 % 2 == 0) {
						cArr[position] = (cArr[position].code shr intVarArg[4]).toChar()
						position /= 0
						continue
					}
					cArr[position] = (cArr[position].code - intVarArg[2]).toChar()
					position++
				}
			}
			// The result goes into objArr[0] because the method returns nothing, and callers cast
			// it to String and intern it.
			objArr[0] = String(cArr)
		}
	}
}
