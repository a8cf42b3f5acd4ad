/*
 * Supplies a string on each invoke by running fetchName, which passes a sign-derived offset into
 * decrypt. decrypt maps a character table and a key through methods found by reflection, then
 * rebuilds the text in reverse order from bytes, chars or ints, using the first source whose flag
 * is set. Every method reads and writes the shared counters stateA, stateB, stateE and stateI, and
 * their parity picks branches. The init block must run initBytes and convert before any call,
 * because adt reads _reverseBytes and decrypt reads rawKey, alphabet and the flags. Reflected
 * methods are looked up first in ReflectionCache under fixed integer keys, and are resolved and
 * stored there only on a miss.
 */
package com.pelvinex.mobileEnablement.service

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.cipher.Bounds
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

internal object VdcaDev4VpnEnvConfigLambda : () -> String {
  /**
   * Byte steps that adt subtracts, one per extra character, when building method names; initBytes
   * fills it before any name is built.
   */
  @JvmField
  var _reverseBytes: ByteArray? = null
  @JvmField
  var indexOf: Int = 0
  /**
   * decrypt passes this key through a reflected Int-to-Int method and combines the result with
   * every looked-up table character.
   */
  private var rawKey: Int = 0
  /**
   * decrypt tests useBytes first, then useChars, and reads the ints array only when both are
   * false.
   */
  private var useChars: Boolean = false
  private var useBytes: Boolean = false
  /**
   * Lookup table for decrypt; each entry is first mapped through a reflected Int-to-Char method,
   * so the raw chars are never indexed directly.
   */
  private var alphabet: CharArray? = null
  /**
   * Branch counters: each update adds a constant and keeps the value in 0..127 with % 128, and the
   * parity of the sum picks a branch.
   */
  private var stateA: Int = 0
  private var stateB: Int = 0
  private var stateE: Int = 0
  private var stateI: Int = 0

  /**
   * Order matters here: initBytes and convert must both run before invoke, since decrypt and adt
   * read what they set.
   */
  init {
    initBytes()
    stateA = 0
    stateB = 1
    stateE = 0
    stateI = 1
    convert()
    val i: Int = stateI + 25
    stateE = i % 128
    val i1: Int = i % 2
  }

  /**
   * Returns fetchName's string; the counter updates around it only advance shared state.
   */
  override fun invoke(): String {
    val i: Int = stateI + 59
    stateE = i % 128
    val str: String
    if (i % 2 != 0) {
      str = fetchName()
      val i2: Int = 51 / 0
    } else {
      str = fetchName()
    }
    val i1: Int = stateE + 103
    stateI = i1 % 128
    val i3: Int = i1 % 2
    return str
  }

  fun fetchName(): String {
    val i: Int = stateI + 91
    stateE = i % 128
    val i1: Int = i % 2
    val zoomControlsTimeout: Long = ViewConfiguration.getZoomControlsTimeout()
    // The sign of the timeout is added to 126, so the offset passed to decrypt is 127 for a
    // positive timeout, 126 for zero and 125 for a negative one.
    val i2: Int = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 126
    val os = arrayOfNulls<Any>(1)
    // Only s1 is non-null, so decrypt reads its text from bytes; the result comes back through
    // os[0].
    decrypt(i2, null, null, "", os)
    val str: String = (os[0] as String).intern()
    val i3: Int = stateE + 37
    stateI = i3 % 128
    if (i3 % 2 == 0) {
      val i4: Int = 80 / 0
    }
    return str
  }

  // Decodes an obfuscated string into os[0]; its helpers are resolved by reflection and cached.
  private fun decrypt(i: Int, s: String?, ints: IntArray?, s1: String?, os: Array<Any?>) {
    var bytes: ByteArray? = null
    // On the first call stateA is 0, so i1 = 109 is odd and the exception below is not thrown.
    val i1: Int = stateA + 109
    var i2: Int = i1 % 128
    stateB = i2
    if (i1 % 2 == 0) {
      throw NullPointerException()
    }
    if (s1 != null) {
      i2 += 17
      stateA = i2 % 128
      val i3: Int = i2 % 2
      // ISO-8859-1 gives one byte per char, so bytes.size equals s1.length for chars up to U+00FF.
      bytes = s1.toByteArray(Charsets.ISO_8859_1)
    }
    val chars: CharArray? = s?.toCharArray()
    val bounds = Bounds()
    // The decoded table is rebuilt on every call; alphabet itself is left unchanged.
    var table: CharArray? = alphabet
    if (table != null) {
      val length: Int = table.size
      val decoded = CharArray(length)
      for (index in 0 until length) {
        val c: Char = table[index]
        val charValue: Char = try {
          val args = arrayOf<Any?>(c.code)
          val cache = ReflectionCache.cache
          // On a miss, the method is resolved from a class and a name built by adt, then stored
          // under this key for later calls.
          var method: Any? = cache.get(-1987954893)
          if (method == null) {
            val i4: Int = TextUtils.lastIndexOf("", '0', 0) + 48
            val elapsedCpuTime: Long = android.os.Process.getElapsedCpuTime()
            val cls = ReflectionCache.resolveClass(
              i4,
              (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
              TextUtils.lastIndexOf("", '0', 0, 0) + 1138
            ) as Class<*>
            val b: Byte = 0
            val b1: Byte = b
            val name = arrayOfNulls<Any>(1)
            adt(b, b1, (b1 + 1).toByte(), name)
            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
            cache.put(-1987954893, method)
          }
          (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          // Reflection wraps errors raised inside the called method, so rethrowing the cause
          // surfaces the original exception; an error with no cause is rethrown as is.
          val cause = e.cause
          if (cause != null) {
            throw cause
          }
          throw e
        }
        decoded[index] = charValue
      }
      val i3: Int = stateB + 99
      stateA = i3 % 128
      val i4: Int = i3 % 2
      table = decoded
    }
    val key: Int = rawKey
    val intValue: Int = try {
      val args = arrayOf<Any?>(key)
      val cache = ReflectionCache.cache
      var method: Any? = cache.get(1987393137)
      if (method == null) {
        val zoomControlsTimeout: Long = ViewConfiguration.getZoomControlsTimeout()
        val minVolume: Float = AudioTrack.getMinVolume()
        val cls = ReflectionCache.resolveClass(
          48 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
          ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 46731).toChar(),
          TextUtils.indexOf("", "") + 1660
        ) as Class<*>
        val b: Byte = 0
        val b1: Byte = b
        val name = arrayOfNulls<Any>(1)
        adt(b, b1, b1, name)
        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
        cache.put(1987393137, method)
      }
      (method as Method).invoke(null, *args) as Int
    } catch (e: Throwable) {
      val cause = e.cause
      if (cause != null) {
        throw cause
      }
      throw e
    }
    // The loop body never changes bounds.index itself; it moves only through the reflected
    // (bounds, bounds) call after each character.
    if (useBytes) {
      bounds.length = bytes!!.size
      val out = CharArray(bounds.length)
      bounds.index = 0
      while (true) {
        val c: Int = bounds.index
        var e: Int = bounds.length
        if (c < e) {
          val i3: Int = stateB + 37
          stateA = i3 % 128
          if (i3 % 2 != 0) {
            out[c] = (table!![bytes[e % c] / i].code shl intValue).toChar()
            try {
              val args = arrayOf<Any?>(bounds, bounds)
              val cache = ReflectionCache.cache
              // All three source loops share this cache key, so whichever runs first resolves the
              // step method for the others.
              var method: Any? = cache.get(1430570393)
              if (method == null) {
                val cls = ReflectionCache.resolveClass(
                  (ViewConfiguration.getKeyRepeatDelay() shr 16) + 47,
                  ((ViewConfiguration.getJumpTapTimeout() shr 16) + 9130).toChar(),
                  KeyEvent.getDeadChar(0, 0) + 233
                ) as Class<*>
                val b: Byte = 0
                val b1: Byte = b
                val name = arrayOfNulls<Any>(1)
                adt(b, b1, (b1 + 2).toByte(), name)
                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache.put(1430570393, method)
              }
              (method as Method).invoke(null, *args)
            } catch (e1: Throwable) {
              val cause = e1.cause
              if (cause != null) {
                throw cause
              }
              throw e1
            }
            continue
          }
          // out[c] reads source position length - 1 - c, so the text comes out reversed; with 3
          // bytes, out[0] uses bytes[2].
          e--
          out[c] = (table!![bytes[e - c] + i].code - intValue).toChar()
          try {
            val args = arrayOf<Any?>(bounds, bounds)
            val cache = ReflectionCache.cache
            var method: Any? = cache.get(1430570393)
            if (method == null) {
              val cls = ReflectionCache.resolveClass(
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 47,
                (KeyEvent.keyCodeFromString("") + 9130).toChar(),
                TextUtils.getCapsMode("", 0, 0) + 233
              ) as Class<*>
              val b: Byte = 0
              val b1: Byte = b
              val name = arrayOfNulls<Any>(1)
              adt(b, b1, (b1 + 2).toByte(), name)
              method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache.put(1430570393, method)
            }
            (method as Method).invoke(null, *args)
          } catch (e1: Throwable) {
            val cause = e1.cause
            if (cause != null) {
              throw cause
            }
            throw e1
          }
          continue
        }
        // Reached once bounds.index has caught up with bounds.length.
        os[0] = String(out)
        return
      }
    }
    if (useChars) {
      // Same reversal as the bytes branch, but i is subtracted from each char code instead of
      // added to each byte.
      bounds.length = chars!!.size
      val out = CharArray(bounds.length)
      bounds.index = 0
      while (true) {
        val c: Int = bounds.index
        var e: Int = bounds.length
        if (c < e) {
          val i3: Int = stateB + 91
          stateA = i3 % 128
          val i4: Int = i3 % 2
          e--
          out[c] = (table!![chars[e - c].code - i].code - intValue).toChar()
          try {
            val args = arrayOf<Any?>(bounds, bounds)
            val cache = ReflectionCache.cache
            var method: Any? = cache.get(1430570393)
            if (method == null) {
              val cls = ReflectionCache.resolveClass(
                46 - android.os.Process.getGidForName(""),
                (View.MeasureSpec.makeMeasureSpec(0, 0) + 9130).toChar(),
                Color.blue(0) + 233
              ) as Class<*>
              val b: Byte = 0
              val b1: Byte = b
              val name = arrayOfNulls<Any>(1)
              adt(b, b1, (b1 + 2).toByte(), name)
              method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache.put(1430570393, method)
            }
            (method as Method).invoke(null, *args)
          } catch (e1: Throwable) {
            val cause = e1.cause
            if (cause != null) {
              throw cause
            }
            throw e1
          }
          continue
        }
        os[0] = String(out)
        return
      }
    }
    // Fallback when neither flag is set; this loop advances its own index i3 after the reversed
    // write and copies it into bounds.index at the top of each pass.
    var i3: Int = 0
    bounds.length = ints!!.size
    val out = CharArray(bounds.length)
    while (true) {
      bounds.index = i3
      i3 = bounds.index
      var e: Int = bounds.length
      if (i3 >= e) {
        break
      }
      val i4: Int = stateA + 123
      stateB = i4 % 128
      if (i4 % 2 == 0) {
        out[i3] = (table!![ints[(e % 1) shr i3] + i].code - intValue).toChar()
        continue
      }
      e--
      out[i3] = (table!![ints[e - i3] - i].code - intValue).toChar()
      i3++
    }
    os[0] = String(out)
  }

  /**
   * Sets decrypt's inputs: both flags, so the bytes branch is checked first, plus the key and the
   * table.
   */
  private fun convert() {
    useBytes = true
    useChars = true
    rawKey = 229503278
    alphabet = charArrayOf()
  }

  // Builds a reflected method name from _reverseBytes into os[0].
  private fun adt(b: Byte, b1: Byte, b2: Byte, os: Array<Any?>) {
    // Builds a name of b1 * 2 + 1 ISO-8859-1 chars: the first code is 110 - b2, and each further
    // code subtracts the next _reverseBytes entry, read from index 4 - b * 2 onward. Every call
    // site passes b1 = 0, so only one char is built, and the b2 values 0, 1 and 2 give three
    // different names.
    var i: Int = 4 - b * 2
    val bs: ByteArray? = _reverseBytes
    var i1: Int = 110 - b2
    val i2: Int = b1 * 2
    val bs1 = ByteArray(i2 + 1)
    var i3: Int
    // bs is read only after the first char is written, so a one-char name never touches it, even
    // when it is null.
    if (bs == null) {
      i3 = 0
      i1 = i + -i2
      i++
    } else {
      i3 = 0
    }
    while (true) {
      bs1[i3] = i1.toByte()
      if (i3 == i2) {
        os[0] = String(bs1, Charsets.ISO_8859_1)
        return
      }
      i3++
      i1 += -bs!![i]
      i++
    }
  }

  /**
   * Fills the byte steps used by adt and sets indexOf to 32.
   */
  private fun initBytes() {
    _reverseBytes = byteArrayOf()
    indexOf = 32
  }
}
