/*
 * Builds the view model for the wallet status screen, and otherwise fails with a message that it
 * rebuilds at runtime. create hands the application, provisioner and optional controller to a new
 * WalletStatusPresenter when the requested class accepts one; any other class gets an
 * IllegalArgumentException. The companion's decode routine produces that message by remapping
 * keyTable and tableWidth through reflected methods and undoing a pairwise table substitution and
 * an XOR mask. The reflected methods are held in ReflectionCache.methodCache, so each is resolved
 * once and reused on later calls.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.viewmodel

import android.app.Application
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CharState
import com.pelvinex.mobileEnablement.pushProvisioning.flow.WalletStatusPresenter
import com.pelvinex.mobileEnablement.pushProvisioning.launcher.ProvisioningController
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner

import java.lang.reflect.Method

/**
 * The constructor values are stored unchanged and passed on to WalletStatusPresenter; listener may
 * be null and is forwarded as null.
 */
class CardViewModelFactory(
    private val application: Application,
    private val repository: SamsungPayProvisioner,
    private val listener: ProvisioningController?,
) : ViewModelProvider.AndroidViewModelFactory(application) {
    /**
     * The unchecked cast is sound only on the success path, where isAssignableFrom has confirmed
     * that T is WalletStatusPresenter or one of its supertypes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // createTick and createMark are stepped modulo 128 on entry and on success, but nothing in
        // create reads them to pick a path.
        val entry = createTick + 49
        createMark = entry % 128
        // isAssignableFrom accepts the presenter class or any supertype of it, so asking for
        // ViewModel itself also gets a WalletStatusPresenter.
        if (modelClass.isAssignableFrom(WalletStatusPresenter::class.java)) {
            val viewModel = WalletStatusPresenter(application, repository, listener)
            val exit = createMark + 89
            createTick = exit % 128
            return viewModel as T
        }
        // The decode length and the per-character offset are computed from platform calls instead
        // of being written as literals; they must match the encoded text that is passed in.
        val length = KeyEvent.getModifierMetaStateMask().toByte() + 24
        val offset = (92 - TextUtils.getTrimmedLength("")).toByte()
        val out = arrayOfNulls<Any>(1)
        decode(length, offset, "", out)
        // decode puts its String into out[0]; intern returns the shared pooled instance of that
        // text.
        val message = (out[0] as String).intern()
        throw IllegalArgumentException(message)
    }

    /**
     * Counters and key material are shared by every instance of this factory, because they live in
     * the companion rather than in each instance.
     */
    private companion object {
        private var decodeTick = 0
        private var decodeMark = 1
        private var createTick = 0
        private var createMark = 1
        /**
         * Substitution table read by decode; each entry is remapped before use, and row r, column
         * c is found at index r * width + c.
         */
        private var keyTable: CharArray? = charArrayOf()
        /**
         * Encoded width of the substitution grid; decode converts it before using it as the row
         * length.
         */
        private var tableWidth = '\uca59'

        // Restores an encoded message: reverses a digraph substitution over keyTable, then removes an XOR mask.
        private fun decode(length: Int, offset: Byte, encoded: String?, out: Array<Any?>) {
            // A null encoded leaves source null, so any path that reads a character later fails on
            // the non-null assertion.
            val source = encoded?.toCharArray()
            val state = CharState()
            var table = keyTable
            // With a null table the remapping is skipped and table stays null, so a pair of two
            // different characters would then fail at the table!! reads.
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val tick = decodeTick + 121
                    decodeMark = tick % 128
                    val original = table[index]
                    val converted = try {
                        val args = arrayOf<Any?>(original.code)
                        val cache = ReflectionCache.methodCache
                        // The converter is looked up under a fixed key and resolved only on a
                        // miss. The width conversion below uses the same key, so it reuses this
                        // entry.
                        var method: Any? = cache[-373963850]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                ViewConfiguration.getKeyRepeatDelay() shr 16,
                                (KeyEvent.getDeadChar(0, 0) + 41506).toChar(),
                                TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 50
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-373963850] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps failures in InvocationTargetException; rethrowing the
                        // cause surfaces the converter's own exception, and the wrapper is thrown
                        // only when it has no cause.
                        throw e.cause ?: e
                    }
                    mapped[index] = converted
                }
                table = mapped
            }
            val widthSource = tableWidth
            // The width is converted by the same single-character method as the table entries, and
            // later serves as both row length and modulus.
            val width = try {
                val args = arrayOf<Any?>(widthSource.code)
                val cache = ReflectionCache.methodCache
                var method: Any? = cache[-373963850]
                if (method == null) {
                    method = (ReflectionCache.resolveClass(
                        48 - AndroidCharacter.getMirror('0').code,
                        (41506 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                        KeyEvent.normalizeMetaState(0) + 50
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[-373963850] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The output has exactly length characters, independent of the size of source; a
            // source shorter than length fails on indexing.
            val result = CharArray(length)
            val pairedLength: Int
            // An odd length leaves one unpaired last character, which only has the offset
            // subtracted. For example, with length 7 index 6 is handled here and pairs cover
            // indices 0 to 5.
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (source!![pairedLength].code - offset).toChar()
                val tick = decodeTick + 109
                decodeMark = tick % 128
            } else {
                pairedLength = length
            }
            // Pairs are decoded only when at least two characters remain; state.position starts at
            // 0 and moves by 2 per pair.
            if (pairedLength > 1) {
                state.position = 0
                while (true) {
                    var position = state.position
                    if (position >= pairedLength) {
                        break
                    }
                    val first = source!![position]
                    state.firstChar = first
                    val second = source[position + 1]
                    state.secondChar = second
                    // Two identical characters cannot be located as distinct cells, so each simply
                    // has the offset subtracted.
                    if (first == second) {
                        result[position] = (first.code - offset).toChar()
                        position++
                        result[position] = (second.code - offset).toChar()
                    } else {
                        val cache = ReflectionCache.methodCache
                        // This reflected call takes state and width and returns an int; its row
                        // and column results are then read back from state, and the int is
                        // compared with secondColumn to choose one of three cases.
                        val lookup = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            )
                            var method: Any? = cache[-686980292]
                            if (method == null) {
                                val intType = Int::class.javaPrimitiveType
                                method = (ReflectionCache.resolveClass(
                                    TextUtils.getOffsetAfter("", 0),
                                    (ViewConfiguration.getScrollFriction().compareTo(0.0f) + 41505).toChar(),
                                    98 - AndroidCharacter.getMirror('0').code
                                ) as Class<*>).getMethod(
                                    "",
                                    Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java
                                )
                                cache[-686980292] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // A lookup equal to secondColumn selects the case where the first index
                        // comes from a second reflected call, and the second index is computed
                        // directly from state.
                        if (lookup == secondColumn) {
                            val tick = decodeTick + 13
                            decodeMark = tick % 128
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                )
                                var method: Any? = cache[-524935502]
                                if (method == null) {
                                    val intType = Int::class.javaPrimitiveType
                                    method = (ReflectionCache.resolveClass(
                                        ViewConfiguration.getPressedStateDuration() shr 16,
                                        (CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 41506).toChar(),
                                        49 - ExpandableListView.getPackedPositionChild(0L)
                                    ) as Class<*>).getMethod(
                                        "",
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    cache[-524935502] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Row-major index: with width 5, row 2, column 3 gives 2 * 5 + 3 = 13.
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val at = state.position
                            result[at] = table!![firstIndex]
                            result[at + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns move one step left, wrapping around. With
                            // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes
                            // 2.
                            if (firstRow == secondRow) {
                                // Adding width before subtracting 1 keeps the value non-negative,
                                // so the modulo wraps instead of giving -1.
                                state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + width.code - 1) % width.code
                                val shiftedSecondColumn = state.secondColumn
                                val at = state.position
                                result[at] = table!![firstRow * width.code + firstColumn]
                                result[at + 1] = table[secondRow * width.code + shiftedSecondColumn]
                            } else {
                                // Different rows: each character takes its own row and the other's
                                // column, as corners of a rectangle. For example, (1,4) and (3,0)
                                // become (1,0) and (3,4).
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val at = state.position
                                result[at] = table!![firstRow * width.code + secondColumn]
                                result[at + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Every branch advances by one pair; the loop ends once position reaches
                    // pairedLength.
                    state.position += 2
                }
            }
            // The XOR with 0x359a runs last and over all length characters, including the unpaired
            // one, so it undoes a mask that was applied before substitution.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            // The result is passed back through out[0] rather than returned, which the caller
            // unpacks.
            out[0] = String(result)
        }
    }
}
