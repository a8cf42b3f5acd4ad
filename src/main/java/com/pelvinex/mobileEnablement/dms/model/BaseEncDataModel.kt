/*
 * Wraps one encrypted-data string as a value object whose accessor, component1, copy, equals and
 * hashCode all work on that string alone. The companion holds state shared by every instance: a
 * byte table and seed set when the class loads, a key-word array, and four counters that the
 * instance methods overwrite with values reduced mod 128. toString gets its text prefix from
 * decryptData, which runs a 16-round block transform over pairs of ints. Its per-word and
 * per-round steps are static methods looked up by reflection through ReflectionCache, and
 * decodeString supplies their names from the byte table.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

/**
 * The constructor string is the only per-instance state; everything else lives in the companion
 * and is shared.
 */
class BaseEncDataModel(private val encryptedData: String) {
   companion object {
       @JvmField
       var tableBytes: ByteArray? = null
       @JvmField
       var seedValue: Int = 0

       /**
        * decodeIndex and decodeCounter belong to decryptData, while stateIndex and stateCounter
        * are rewritten by the instance methods; every write reduces the value mod 128, keeping it
        * in 0..127 for these non-negative sums.
        */
       private var decodeIndex: Int = 0
       private var decodeCounter: Int = 1
       private var stateIndex: Int = 0
       private var stateCounter: Int = 1
       /**
        * Key material for decryptData; each word passes through a reflected int-to-int method
        * before it is used as a round key.
        */
       private var keyWords: IntArray? = intArrayOf()

       private fun initialize() {
           tableBytes = byteArrayOf()
           seedValue = 0x1E
       }

       /**
        * Runs once when the companion class initializes, before any method can read tableBytes.
        */
       init {
           initialize()
       }

       // Decrypts the encoded blocks with the key words and stores the text of the given length in out[0]
       private fun decryptData(enc: IntArray, length: Int, out: Array<Any?>) {
           val cipher = BlockCipher()
           val sbuf = CharArray(4)
           val plain = CharArray(enc.size * 2)
           // This first pass over keyWords is used only for its size, which becomes keyLen at the
           // assignment below.
           var words = keyWords
           if (words != null) {
               decodeIndex = (decodeCounter + 11) % 128
               val count = words.size
               val transformed = IntArray(count)
               for (i in 0 until count) {
                   val word = words[i]
                   val value: Int
                   try {
                       val args = arrayOf<Any?>(word)
                       val cache = ReflectionCache.methodCache
                       // Looks up the Method in the shared cache under a fixed key, so the class
                       // load and getMethod run only on the first miss and later words and calls
                       // reuse it.
                       var method = cache[-601562659]
                       if (method == null) {
                           val owner = ReflectionCache.loadClass(
                               (ViewConfiguration.getLongPressTimeout() shr 16) + 46,
                               (46911 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                               (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1091
                           ) as Class<*>
                           val first: Byte = 0
                           val second: Byte = first
                           val name = arrayOfNulls<Any>(1)
                           decodeString(first.toShort(), second.toInt(), (second.toInt() or 0x13).toByte(), name)
                           // The lookup asks for a public method taking one primitive int; it is
                           // invoked with a null receiver below, so it must be static.
                           method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                           cache[-601562659] = method
                       }
                       value = (method as Method).invoke(null, *args) as Int
                   } catch (e: Throwable) {
                       val cause = e.cause
                       if (cause != null) {
                           throw cause
                       }
                       throw e
                   }
                   transformed[i] = value
               }
               words = transformed
           }
           // The key buffer is sized from the first pass but filled by arraycopy from the second
           // pass, so the second transformed array must be at least keyLen long.
           val keyLen = words!!.size
           val key = IntArray(keyLen)
           var keyRef = keyWords
           if (keyRef != null) {
               decodeIndex = (decodeCounter + 73) % 128
               val count = keyRef.size
               val transformed = IntArray(count)
               for (i in 0 until count) {
                   val word = keyRef[i]
                   val value: Int
                   try {
                       val args = arrayOf<Any?>(word)
                       val cache = ReflectionCache.methodCache
                       var method = cache[-601562659]
                       if (method == null) {
                           val type = 46 - ExpandableListView.getPackedPositionType(0L)
                           val ch = (46912 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                           val nanos = SystemClock.elapsedRealtimeNanos()
                           val owner = ReflectionCache.loadClass(
                               type,
                               ch,
                               (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 1090
                           ) as Class<*>
                           val first: Byte = 0
                           val second: Byte = first
                           val name = arrayOfNulls<Any>(1)
                           decodeString(first.toShort(), second.toInt(), (second.toInt() or 0x13).toByte(), name)
                           method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                           cache[-601562659] = method
                       }
                       value = (method as Method).invoke(null, *args) as Int
                   } catch (e: Throwable) {
                       val cause = e.cause
                       if (cause != null) {
                           throw cause
                       }
                       throw e
                   }
                   transformed[i] = value
               }
               keyRef = transformed
           }
           System.arraycopy(keyRef, 0, key, 0, keyLen)
           cipher.blockIndex = 0
           // Each iteration decodes one block held in enc[blockIndex] and enc[blockIndex + 1];
           // blockIndex is changed by the reflected helper at the end of the body, not by this
           // loop.
           while (cipher.blockIndex < enc.size) {
               var blockIndex = cipher.blockIndex
               val word = enc[blockIndex]
               sbuf[0] = (word shr 16).toChar()
               sbuf[1] = word.toChar()
               sbuf[2] = (enc[blockIndex + 1] shr 16).toChar()
               blockIndex++
               sbuf[3] = enc[blockIndex].toChar()

               // Rebuilds two 32-bit halves from the four 16-bit chars; this is the inverse of the
               // split at the end of the block.
               cipher.left = (sbuf[0].code shl 16) + sbuf[1].code
               cipher.right = (sbuf[2].code shl 16) + sbuf[3].code
               // reorderKey works on the key array in place and is called again after the rounds,
               // so every block starts from the key order the previous block left behind.
               BlockCipher.reorderKey(key)

               var j = 0
               while (j < 16) {
                   val roll = decodeCounter + 5
                   decodeIndex = roll % 128
                   if (roll % 2 != 0) {
                       cipher.left = cipher.left and key[j]
                       val je = BlockCipher.mixWord(cipher.left)
                       val cs: Int
                       try {
                           val args = arrayOfNulls<Any>(4)
                           args[3] = cipher
                           args[2] = cipher
                           args[1] = je
                           args[0] = cipher
                           val cache = ReflectionCache.methodCache
                           var method = cache[1381120622]
                           if (method == null) {
                               val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                               val owner = ReflectionCache.loadClass(
                                   (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 54,
                                   (6094 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                   TextUtils.indexOf("", '0') + 336
                               ) as Class<*>
                               val first: Byte = 0
                               val second: Byte = first
                               val name = arrayOfNulls<Any>(1)
                               decodeString(first.toShort(), second.toInt(), (second.toInt() or 0x12).toByte(), name)
                               method = owner.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                   Any::class.java, Any::class.java)
                               cache[1381120622] = method
                           }
                           cs = (method as Method).invoke(null, *args) as Int
                       } catch (e: Throwable) {
                           val cause = e.cause
                           if (cause != null) {
                               throw cause
                           }
                           throw e
                       }
                       cipher.left = cipher.right
                       cipher.right = cs
                       j += 58
                       continue
                   }
                   // One round: left is xored with key[j] and mixed, the reflected helper combines
                   // the cipher state with the mixed value into a new word, and the halves then
                   // rotate so that the old right becomes left.
                   cipher.left = cipher.left xor key[j]
                   val je = BlockCipher.mixWord(cipher.left)
                   val cs: Int
                   try {
                       val args = arrayOfNulls<Any>(4)
                       args[3] = cipher
                       args[2] = cipher
                       args[1] = je
                       args[0] = cipher
                       val cache = ReflectionCache.methodCache
                       var method = cache[1381120622]
                       if (method == null) {
                           val owner = ReflectionCache.loadClass(
                               54 - Color.alpha(0),
                               ((ViewConfiguration.getTouchSlop() shr 8) + 6094).toChar(),
                               383 - AndroidCharacter.getMirror('0').code
                           ) as Class<*>
                           val first: Byte = 0
                           val second: Byte = first
                           val name = arrayOfNulls<Any>(1)
                           decodeString(first.toShort(), second.toInt(), (second.toInt() or 0x12).toByte(), name)
                           method = owner.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                               Any::class.java, Any::class.java)
                           cache[1381120622] = method
                       }
                       cs = (method as Method).invoke(null, *args) as Int
                   } catch (e: Throwable) {
                       val cause = e.cause
                       if (cause != null) {
                           throw cause
                       }
                       throw e
                   }
                   cipher.left = cipher.right
                   cipher.right = cs
                   j++
               }

               // After the rounds, the halves swap and are xored with key[16] and key[17], so the
               // key needs at least 18 words.
               val left = cipher.left
               val right = cipher.right
               val newRight = left xor key[16]
               cipher.right = newRight
               val newLeft = right xor key[17]
               cipher.left = newLeft
               // Uses ushr so that the high half is taken without sign extension before the char
               // conversion.
               sbuf[0] = (newLeft ushr 16).toChar()
               sbuf[1] = newLeft.toChar()
               sbuf[2] = (newRight ushr 16).toChar()
               sbuf[3] = newRight.toChar()
               BlockCipher.reorderKey(key)

               val pos = cipher.blockIndex
               // A block at blockIndex writes plain[pos*2] through plain[pos*2+3]. Since two input
               // ints yield four chars, this stays inside plain (sized enc.size * 2) only when
               // blockIndex advances by 2 per block.
               plain[pos * 2] = sbuf[0]
               plain[pos * 2 + 1] = sbuf[1]
               plain[pos * 2 + 2] = sbuf[2]
               plain[pos * 2 + 3] = sbuf[3]

               // The helper receives the cipher object twice, and the while loop ends only through
               // the change it makes to blockIndex.
               try {
                   val args = arrayOf<Any?>(cipher, cipher)
                   val cache = ReflectionCache.methodCache
                   var method = cache[-1536589100]
                   if (method == null) {
                       val size = 46 - (ViewConfiguration.getLongPressTimeout() shr 16)
                       val ch = TextUtils.indexOf("", "").toChar()
                       val elapsed = SystemClock.elapsedRealtime()
                       val owner = ReflectionCache.loadClass(
                           size,
                           ch,
                           (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 186
                       ) as Class<*>
                       val first: Byte = 0
                       val second: Byte = first
                       val name = arrayOfNulls<Any>(1)
                       decodeString(first.toShort(), second.toInt(), second, name)
                       method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                       cache[-1536589100] = method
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
           // Only the first length chars are kept, so length must not exceed enc.size * 2 or the
           // String constructor throws.
           val result = String(plain, 0, length)
           decodeIndex = (decodeCounter + 1) % 128
           out[0] = result
       }

       // Builds a string from the byte table, starting at the given offset
       private fun decodeString(i: Short, j: Int, k: Byte, out: Array<Any?>) {
           // index starts at 3 - i*3 and value at 122 - k*3. The output holds 1 - j*4 bytes,
           // ending at position -j*4, and each later byte adds the next table byte to the running
           // value. With j = 0, as every caller here passes, the buffer holds one byte and the
           // loop returns before reading the table.
           var index = 3 - i * 3
           var value = 122 - k * 3
           val obfuscated = tableBytes
           val scaled = j * 4
           val bytes = ByteArray(1 - scaled)
           val last = 0 - scaled
           var pos: Int
           // A null table shifts the starting value by last, and the table is read only when more
           // than one byte is requested.
           if (obfuscated == null) {
               pos = 0
               value = last + value
           } else {
               pos = 0
           }
           while (true) {
               bytes[pos] = value.toByte()
               if (pos == last) {
                   out[0] = String(bytes, Charsets.ISO_8859_1)
                   return
               }
               pos++
               index++
               value = obfuscated!![index] + value
           }
       }
   }

   /**
    * Returns the constructor string while rewriting stateCounter twice from stateIndex; with
    * stateIndex 0 it becomes 107 and then 1.
    */
   fun getEncryptedData(): String {
       var index = stateIndex
       val i = index + 107
       stateCounter = i % 128
       if (i % 2 == 0) throw NullPointerException()
       val encryptedData = this.encryptedData
       index++
       stateCounter = index % 128
       if (index % 2 == 0) throw NullPointerException()
       return encryptedData
   }

   /**
    * Lets Kotlin destructuring such as val (data) = model return the same string; it also rewrites
    * stateIndex from stateCounter.
    */
   operator fun component1(): String {
       var counter = stateCounter
       val i = counter + 105
       stateIndex = i % 128
       if (i % 2 != 0) throw NullPointerException()
       val encryptedData = this.encryptedData
       counter += 51
       stateIndex = counter % 128
       if (counter % 2 != 0) {
           90 / 0
       }
       return encryptedData
   }

   /**
    * The default argument keeps the current string. Because the counters are shared, creating a
    * copy also changes stateIndex for every instance.
    */
   fun copy(encryptedData: String = this.encryptedData): BaseEncDataModel {
       val model = BaseEncDataModel(encryptedData)
       stateIndex = (stateCounter + 57) % 128
       return model
   }

   /**
    * Checks identity, then type, then string equality; the shared counters are written only on the
    * identity path and the string-mismatch path.
    */
   override fun equals(other: Any?): Boolean {
       if (this === other) {
           val i = stateCounter + 25
           stateIndex = i % 128
           if (i % 2 != 0) {
               59 / 0
           }
           return true
       }
       if (other !is BaseEncDataModel) {
           return false
       }
       if (this.encryptedData != other.encryptedData) {
           stateCounter = (stateIndex + 123) % 128
           return false
       }
       return true
   }
   /**
    * Consistent with equals because both depend only on encryptedData. The second write means
    * stateCounter ends as (stateIndex + 35) % 128.
    */
   override fun hashCode(): Int {
       stateCounter = (stateIndex + 29) % 128
       val hashCode = encryptedData.hashCode()
       stateCounter = (stateIndex + 35) % 128
       return hashCode
   }
   /**
    * The prefix text comes from decryptData and is interned, then encryptedData and a closing
    * parenthesis are appended.
    */
   override fun toString(): String {
       val enc = intArrayOf()
       val length = ExpandableListView.getPackedPositionChild(0L) + 32
       val out = arrayOfNulls<Any>(1)
       decryptData(enc, length, out)
       val s = (out[0] as String).intern() + encryptedData + ")"
       stateIndex = (stateCounter + 103) % 128
       return s
   }
}
