/*
 * Wraps one request string as a value object whose accessor, component1, copy, equals and hashCode
 * all depend on that string. The companion shares a byte table, a seed, four mod-128 counters and
 * a 64-bit key seed across all instances. toString takes its prefix from decryptString. That
 * method unscrambles the input chars with CipherState.unscramble, then rewrites each char from
 * index 4 on using a reflected (long, long, long) -> Char method while a second reflected method
 * advances the CipherState. decodeString supplies the reflected method names from the byte table.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.os.SystemClock
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

class BaseRequestModel(private val request: String) {
   companion object {
       @JvmField
       var tableBytes: ByteArray? = null
       @JvmField
       var seedValue: Int = 0

       private var decodeIndex: Int = 0
       private var decodeCounter: Int = 1
       private var stateIndex: Int = 0
       private var stateCounter: Int = 1
       /**
        * Passed unchanged to the per-char helper, and xored with a fixed constant before it goes
        * to unscramble.
        */
       private var keySeed: Long = 7046943042259562012L

       private fun initialize() {
           tableBytes = byteArrayOf()
           seedValue = 0xFC
       }

       init {
           initialize()
       }

       // Decrypts the given characters with the key seed and stores the result in out[0]
       private fun decryptString(str: String?, adjust: Int, out: Array<Any?>) {
           // decodeCounter is seeded from decodeIndex + 21 before any chars are read.
           val first21 = decodeIndex + 21
           var rolled = first21 % 128
           decodeCounter = rolled
           if (first21 % 2 == 0) throw NullPointerException()
           val chars: CharArray?
           if (str != null) {
               rolled += 105
               decodeIndex = rolled % 128
               if (rolled % 2 != 0) {
                   str.toCharArray()
                   throw NullPointerException()
               }
               // A null input leaves chars null, and that nullable array is what unscramble
               // receives.
               chars = str.toCharArray()
           } else {
               chars = null
           }
           val cipherState = CipherState()
           // The first four chars of the unscrambled array act as a repeating key, and decoding
           // starts after them.
           val encData = CipherState.unscramble(keySeed xor 0xebb2859162ed737fuL.toLong(), chars, adjust)
           cipherState.index = 4
           while (cipherState.index < encData.size) {
               val i = cipherState.index
               decodeCounter = (decodeIndex + 31) % 128
               val position = i - 4
               cipherState.position = position
               // Each char is xored with one of the four leading chars; for example i = 6 gives
               // position 2 and uses encData[2].
               val decodedval = (encData[i].code xor encData[i % 4].code).toLong()
               val offset = position.toLong()
               val seed = keySeed
               val cache: MutableMap<Int, Any>
               val decoded: Char
               try {
                   val args = arrayOfNulls<Any>(3)
                   args[2] = seed
                   args[1] = offset
                   args[0] = decodedval
                   cache = ReflectionCache.methodCache
                   var method = cache[-275670213]
                   if (method == null) {
                       val threadMillis = SystemClock.currentThreadTimeMillis()
                       val owner = ReflectionCache.loadClass(
                           (if (threadMillis < -1L) -1 else if (threadMillis == -1L) 0 else 1) + 46,
                           (android.os.Process.myTid() shr 22).toChar(),
                           756 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                       ) as Class<*>
                       val first: Byte = 0
                       val second: Byte = first
                       val name = arrayOfNulls<Any>(1)
                       decodeString(first, second.toShort(), second.toShort(), name)
                       val longType = Long::class.javaPrimitiveType
                       method = owner.getMethod(name[0] as String, longType, longType, longType)
                       cache[-275670213] = method
                   }
                   // The helper returns a boxed Char, which is cast and written back in place.
                   decoded = (method as Method).invoke(null, *args) as Char
               } catch (e: Throwable) {
                   val cause = e.cause
                   if (cause != null) {
                       throw cause
                   }
                   throw e
               }
               // Only indices 4 and up are overwritten, so the four leading key chars stay the
               // same for every later position.
               encData[i] = decoded
               // The second helper receives cipherState twice; the loop advances only when it
               // changes cipherState.index.
               try {
                   val args = arrayOf<Any?>(cipherState, cipherState)
                   // Reuses the cache map fetched in the first try; it is always assigned by now,
                   // because a failure there rethrows before this point.
                   var method = cache[-462791564]
                   if (method == null) {
                       val owner = ReflectionCache.loadClass(
                           55 - ExpandableListView.getPackedPositionGroup(0L),
                           (57449 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                           (android.os.Process.myTid() shr 22) + 608
                       ) as Class<*>
                       val first: Byte = 0
                       val second: Byte = first
                       val name = arrayOfNulls<Any>(1)
                       decodeString(first, second.toShort(), (second + 1).toByte().toShort(), name)
                       method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                       cache[-462791564] = method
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
           // Drops the four leading key chars, so encData must hold at least four chars or the
           // String constructor throws.
           val result = String(encData, 4, encData.size - 4)
           (decodeIndex + 73).let {
               decodeCounter = it % 128
               if (it % 2 == 0) throw NullPointerException()
           }
           out[0] = result
       }

       // Builds a string from the byte table, starting at the given offset
       private fun decodeString(n: Byte, adjust: Short, st: Short, out: Array<Any?>) {
           val obfuscated = tableBytes
           val scaled = adjust * 3
           var value = 120 - st * 3
           var index = 3 - n * 3
           val bytes = ByteArray(1 - scaled)
           val last = 0 - scaled
           var pos = -1
           // A null table shifts the starting value by -index.
           if (obfuscated == null) {
               pos = -1
               value = -index + value
           }
           while (true) {
               index++
               pos++
               bytes[pos] = value.toByte()
               if (pos == last) {
                   out[0] = String(bytes, Charsets.ISO_8859_1)
                   return
               }
               value = -obfuscated!![index] + value
           }
       }
   }

   /**
    * Returns the string after two counter writes; with stateCounter 1, stateIndex becomes 4 and
    * stateCounter becomes 121.
    */
   fun getRequest(): String {
       val i = stateCounter + 3
       val index = i % 128
       stateIndex = index
       val request = this.request
       stateCounter = (index + 117) % 128
       return request
   }

   /**
    * Supports destructuring and returns the same string as getRequest.
    */
   operator fun component1(): String {
       val i = stateIndex + 123
       stateCounter = i % 128
       if (i % 2 == 0) throw NullPointerException()
       return request
   }

   /**
    * The new instance keeps the current string by default; stateCounter is rewritten as a shared
    * side effect.
    */
   fun copy(request: String = this.request): BaseRequestModel {
       val model = BaseRequestModel(request)
       stateCounter = (stateIndex + 83) % 128
       return model
   }

   /**
    * Updates stateCounter first, then checks identity, type and string equality in that order.
    */
   override fun equals(other: Any?): Boolean {
       var index = stateIndex
       val l = index + 125
       stateCounter = l % 128
       if (l % 2 == 0) throw NullPointerException()
       if (this === other) {
           return true
       }
       if (other !is BaseRequestModel) {
           index += 117
           stateCounter = index % 128
           return false
       }
       if (request != other.request) {
           return false
       }
       (stateIndex + 27).let {
           stateCounter = it % 128
           if (it % 2 == 0) throw NullPointerException()
       }
       return true
   }
   /**
    * Consistent with equals because it uses only request.hashCode().
    */
   override fun hashCode(): Int {
       val i = stateIndex + 61
       stateCounter = i % 128
       if (i % 2 == 0) {
           request.hashCode()
           throw NullPointerException()
       }
       val hashCode = request.hashCode()
       val i1 = stateCounter + 95
       stateIndex = i1 % 128
       if (i1 % 2 != 0) throw NullPointerException()
       return hashCode
   }
   override fun toString(): String {
       // Color.green(0) is 0, so adjust is 1.
       val adjust = 1 - Color.green(0)
       val out = arrayOfNulls<Any>(1)
       decryptString("", adjust, out)
       // The interned decrypted prefix is followed by request, and the empty suffix adds nothing.
       val s = (out[0] as String).intern() + request + ""
       stateCounter = (stateIndex + 21) % 128
       return s
   }
}
