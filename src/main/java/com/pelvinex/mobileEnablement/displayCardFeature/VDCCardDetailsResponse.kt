/*
 * Wraps one VDCCardDetails value with data-class style members: a getter, component1, copy,
 * equals, hashCode and toString, where equality and hashing depend only on the wrapped details.
 * toString builds its text by running decodeString for a prefix and then appending the details.
 * decodeString maps a key table through a reflectively loaded method, decodes its input two
 * characters at a time against that table as a grid, then XORs every character with a constant.
 * The companion counters are shared by every instance and are advanced modulo 128 by most calls,
 * and the parity of each step selects which branch runs.
 */
package com.pelvinex.mobileEnablement.displayCardFeature

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.codec.state.DecodeState
import com.pelvinex.mobileEnablement.displayCardService.model.VDCCardDetails
import java.lang.reflect.Method
import unnamed.MethodLookup

/**
 * Holds the details passed to the constructor; every member reads the private copy stored in
 * storedCardDetails.
 */
class VDCCardDetailsResponse(cardDetails: VDCCardDetails) {
    companion object {
        /**
         * cursor and counter are rewritten inside decodeString, always as a sum taken modulo 128,
         * so they stay in 0..127.
         */
        private var cursor: Int = 0
        private var counter: Int = 1
        /**
         * toggleState and rotationState are shared by all instances and are not part of the value,
         * so equals and hashCode never read them for comparison.
         */
        private var toggleState: Int = 0
        private var rotationState: Int = 1
        /**
         * Source table for the grid; mappedKeyChars gets the same length and is indexed as row *
         * gridWidth + column.
         */
        private val keyChars: CharArray = charArrayOf()
        /**
         * Only used as the argument that yields gridWidth through the lookup method.
         */
        private val xorKey: Char = '\uf808'

        /**
         * Returns nothing and writes the decoded string into result[0]. The output has exactly
         * length characters, and input must hold at least length characters because inputChars is
         * read up to index length - 1. A length of 0 skips every loop and yields an empty string.
         */
        private fun decodeString(offset: Byte, input: String?, length: Int, result: Array<Any?>) {
            // Convert input string to a character array
            val entryStep = counter + 13
            cursor = entryStep % 128
            val inputChars: CharArray?
            if (entryStep % 2 != 0) {
                97 / 0
                inputChars = input?.toCharArray()
            } else {
                inputChars = input?.toCharArray()
            }
            // Carries the current pair position, the two pair characters and the row, col, rowKey
            // and colKey fields read during pair decoding; the same object is handed to the
            // reflective calls below.
            val inputStringCharsDecoderState: DecodeState = DecodeState()

            // Map every key character through the cached lookup method
            val mapStep = counter + 77
            cursor = mapStep % 128
            val keySize: Int
            val mappedKeyChars: CharArray
            var keyIndex: Int
            if (mapStep % 2 != 0) {
                keySize = keyChars.size
                mappedKeyChars = CharArray(keySize)
                keyIndex = 1
            } else {
                keySize = keyChars.size
                mappedKeyChars = CharArray(keySize)
                keyIndex = 0
            }
            // Each key character goes through the cached method one at a time, so mappedKeyChars
            // lines up index for index with keyChars.
            while (keyIndex < keySize) {
                cursor = (counter + 125) % 128
                val charCode = keyChars[keyIndex]
                val mappedChar: Char = try {
                    val args = arrayOf<Any?>(charCode.code)
                    val cache = MethodLookup.cache
                    // The same cache key is used for gridWidth below, so whichever lookup runs
                    // first stores the Method and the other reuses it.
                    var method = cache[-1690385646]
                    if (method == null) {
                        method = (MethodLookup.loadClass(
                            View.resolveSizeAndState(0, 0, 0) + 7,
                            Color.green(0).toChar(),
                            TextUtils.lastIndexOf("", '0') + 1
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[-1690385646] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a failure of the target in an exception whose cause is the
                    // real error; that cause is rethrown so callers see it directly, and any other
                    // failure is rethrown as is.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                mappedKeyChars[keyIndex] = mappedChar
                keyIndex++
            }

            // gridWidth is the character code returned for xorKey; it serves as the grid row
            // stride and as the modulus when keys wrap.
            val gridWidth: Int = try {
                val args = arrayOf<Any?>(xorKey.code)
                val cache = MethodLookup.cache
                var method = cache[-1690385646]
                if (method == null) {
                    method = (MethodLookup.loadClass(
                        TextUtils.indexOf("", '0') + 8,
                        View.combineMeasuredStates(0, 0).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 1
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[-1690385646] = method
                }
                ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            // Initialize the output character array
            val textDecodeStateOldChar: CharArray = CharArray(length)
            val iterator: Int

            // An odd length leaves the last character to be shifted on its own
            if (length % 2 != 0) {
                iterator = length - 1
                textDecodeStateOldChar[iterator] = (inputChars!![iterator].code - offset).toChar()
            } else {
                iterator = length
            }

            // A length of 0 or 1 leaves no full pair, so only the odd tail, if any, is decoded
            // before the XOR pass.
            if (iterator > 1) {
                inputStringCharsDecoderState.pos = 0

                while (inputStringCharsDecoderState.pos < iterator) {
                    val pos = inputStringCharsDecoderState.pos
                    val pairStep = counter + 29
                    cursor = pairStep % 128
                    val samePair = if (pairStep % 2 != 0) {
                        inputStringCharsDecoderState.charA = inputChars!![pos]
                        inputStringCharsDecoderState.charB = inputChars[pos]
                        inputStringCharsDecoderState.charA == inputStringCharsDecoderState.charB
                    } else {
                        inputStringCharsDecoderState.charA = inputChars!![pos]
                        inputStringCharsDecoderState.charB = inputChars[pos + 1]
                        inputStringCharsDecoderState.charA == inputStringCharsDecoderState.charB
                    }

                    // A pair of equal characters is not looked up in the grid; each character is
                    // only shifted down by offset.
                    if (samePair) {
                        textDecodeStateOldChar[pos] = (inputStringCharsDecoderState.charA.code - offset).toChar()
                        textDecodeStateOldChar[pos + 1] = (inputStringCharsDecoderState.charB.code - offset).toChar()
                    } else {
                        val cache = MethodLookup.cache
                        // The selector comes from a reflective call that receives the shared state
                        // and gridWidth; the row, col, rowKey and colKey fields read afterwards
                        // are those of that same state object.
                        val selector: Int = try {
                            val args = arrayOf<Any?>(
                                inputStringCharsDecoderState,
                                inputStringCharsDecoderState,
                                gridWidth,
                                inputStringCharsDecoderState,
                                inputStringCharsDecoderState,
                                gridWidth,
                                inputStringCharsDecoderState,
                                inputStringCharsDecoderState,
                                gridWidth,
                                inputStringCharsDecoderState,
                                inputStringCharsDecoderState,
                                gridWidth,
                                inputStringCharsDecoderState
                            )
                            var method = cache[-1625583262]
                            if (method == null) {
                                val distance = PointF.length(0.0f, 0.0f)
                                val ownerClass = MethodLookup.loadClass(
                                    TextUtils.indexOf("", '0') + 8,
                                    Gravity.getAbsoluteGravity(0, 0).toChar(),
                                    if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java,
                                    Any::class.java,
                                    intType,
                                    Any::class.java,
                                    Any::class.java,
                                    intType,
                                    Any::class.java,
                                    Any::class.java,
                                    intType,
                                    Any::class.java,
                                    Any::class.java,
                                    intType,
                                    Any::class.java
                                )
                                method = ownerClass.getMethod("", *parameterTypes)
                                cache[-1625583262] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }

                        val colKey = inputStringCharsDecoderState.colKey
                        // When the selector matches colKey, the first output index comes from a
                        // second reflective call and the second from col and colKey. For example,
                        // gridWidth 5, col 2 and colKey 3 give index 13.
                        if (selector == colKey) {
                            val firstIndex: Int = try {
                                val args = arrayOf<Any?>(
                                    inputStringCharsDecoderState,
                                    inputStringCharsDecoderState,
                                    gridWidth,
                                    gridWidth,
                                    inputStringCharsDecoderState,
                                    inputStringCharsDecoderState,
                                    gridWidth,
                                    gridWidth,
                                    inputStringCharsDecoderState,
                                    gridWidth,
                                    inputStringCharsDecoderState
                                )
                                var method = cache[207476304]
                                if (method == null) {
                                    val ownerClass = MethodLookup.loadClass(
                                        TextUtils.indexOf("", '0', 0) + 8,
                                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                        ViewConfiguration.getJumpTapTimeout() shr 16
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        Any::class.java,
                                        Any::class.java,
                                        intType,
                                        intType,
                                        Any::class.java,
                                        Any::class.java,
                                        intType,
                                        intType,
                                        Any::class.java,
                                        intType,
                                        Any::class.java
                                    )
                                    method = ownerClass.getMethod("", *parameterTypes)
                                    cache[207476304] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            val secondIndex: Int =
                                inputStringCharsDecoderState.col * gridWidth + inputStringCharsDecoderState.colKey
                            val target = inputStringCharsDecoderState.pos
                            textDecodeStateOldChar[target] = mappedKeyChars[firstIndex]
                            textDecodeStateOldChar[target + 1] = mappedKeyChars[secondIndex]
                            // counter is reset only on this branch, so later parity checks depend
                            // on which branches earlier pairs took.
                            counter = (cursor + 79) % 128
                        } else {
                            val row = inputStringCharsDecoderState.row
                            val col = inputStringCharsDecoderState.col
                            // When row equals col, both keys step back one place and wrap within
                            // the width. For example, with gridWidth 5 a rowKey of 0 becomes 4 and
                            // a colKey of 3 becomes 2. Adding gridWidth before the modulo keeps
                            // the result non-negative.
                            if (row == col) {
                                inputStringCharsDecoderState.rowKey =
                                    (inputStringCharsDecoderState.rowKey + gridWidth - 1) % gridWidth
                                inputStringCharsDecoderState.colKey = (colKey + gridWidth - 1) % gridWidth
                                val target = inputStringCharsDecoderState.pos
                                textDecodeStateOldChar[target] =
                                    mappedKeyChars[row * gridWidth + inputStringCharsDecoderState.rowKey]
                                textDecodeStateOldChar[target + 1] =
                                    mappedKeyChars[col * gridWidth + inputStringCharsDecoderState.colKey]
                            } else {
                                // Otherwise the keys are crossed: the first character uses row
                                // with colKey, the second uses col with rowKey. colKey here is the
                                // value read before this branch.
                                val secondIndex: Int = col * gridWidth + inputStringCharsDecoderState.rowKey
                                val target = inputStringCharsDecoderState.pos
                                textDecodeStateOldChar[target] = mappedKeyChars[row * gridWidth + colKey]
                                textDecodeStateOldChar[target + 1] = mappedKeyChars[secondIndex]
                            }
                        }
                    }

                    // Pairs advance by two, so pos stays even and never reaches the odd tail that
                    // was already written.
                    inputStringCharsDecoderState.pos += 2
                }
            }

            // Loop for XOR operation
            for (i in 0..<length) {
                textDecodeStateOldChar[i] = ((textDecodeStateOldChar[i].code xor 13722)).toChar()
            }

            // Callers pass a one-element array and read index 0 after the call.
            result[0] = String(textDecodeStateOldChar)
        }
    }

    /**
     * Never reassigned after construction; copy builds a new instance instead of changing it.
     */
    private val storedCardDetails: VDCCardDetails = cardDetails

    /**
     * Returns the stored details and, as a side effect, advances both shared counters.
     */
    val cardDetails: VDCCardDetails
        get() {
            val step = toggleState + 71
            rotationState = step % 128
            val next = rotationState + 33
            toggleState = next % 128
            return storedCardDetails
        }

    operator fun component1(): VDCCardDetails {
        val step = rotationState + 73
        var next = step % 128
        toggleState = next
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val details = storedCardDetails
        next += 101
        rotationState = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return details
    }

    /**
     * The default argument keeps the current details, so copy() with no argument wraps the same
     * VDCCardDetails object in a new response.
     */
    fun copy(cardDetails: VDCCardDetails = storedCardDetails): VDCCardDetailsResponse {
        val response = VDCCardDetailsResponse(cardDetails)
        val step = rotationState + 55
        toggleState = step % 128
        if (step % 2 != 0) {
            89 / 0
        }
        return response
    }

    /**
     * Reference identity returns early; otherwise the two wrapped details are compared with their
     * own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = toggleState + 69
            rotationState = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return true
        }
        if (other !is VDCCardDetailsResponse) {
            val step = toggleState + 79
            rotationState = step % 128
            return step % 2 == 0
        }
        if (storedCardDetails != other.storedCardDetails) {
            rotationState = (toggleState + 75) % 128
            return false
        }
        return true
    }

    /**
     * Hashes only the wrapped details, matching equals so that equal responses hash alike.
     */
    override fun hashCode(): Int {
        toggleState = (rotationState + 123) % 128
        val result = storedCardDetails.hashCode()
        rotationState = (toggleState + 71) % 128
        return result
    }

    override fun toString(): String {
        val offset = (66 - ExpandableListView.getPackedPositionType(0L)).toByte()
        // Color.rgb(0, 0, 0) is -16777216, so length works out to 35 characters.
        val length = -16777181 - Color.rgb(0, 0, 0)
        val toString: Array<Any?> = arrayOfNulls<Any>(1)
        decodeString(offset, "", length, toString)
        // The decoded prefix is interned and the details are appended through their own toString.
        val text = (toString[0] as String).intern() + storedCardDetails + ""
        val step = rotationState + 119
        toggleState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }
}
