/*
 * Keeps a string map, shared by every instance through the companion object, whose keys are built
 * at run time from the enum's parameters. reset copies four values from CardHolder's card into the
 * map, and the four getters read them back under the same keys. refresh empties the map whenever
 * the session environment's baseUrl differs from the stored one, and then keeps only that URL.
 * Each key comes from decryptString, which calls methods looked up by reflection, caches them, and
 * builds their names with buildName.
 */
package com.pelvinex.mobileEnablement.displayCard.info

import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.settings.CardHolder
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.mepAnalytics.session.SessionDataHolder
import java.lang.reflect.Method

/**
 * 卡片配置管理类
 * 负责管理应用内卡片相关的配置信息
 */
class DisplayCardConfig : CardInfo {

    // 存储键定义
    private enum class KeyType(
        private val length: Int,
        private val offset: Int,
        private val reversed: Boolean,
        private val rotation: Int
    ) {
        /**
         * Each entry gives the key length, a value added to every character code, whether the
         * result is reversed, and how far it is rotated left (a value of 0 or less skips
         * rotation).
         */
        TOKEN(13, 279, true, 8),
        CARD_HOLDER_SECRET(17, 280, false, 8),
        REGION(10, 282, false, 1),
        ENDPOINT(11, 283, true, 6),
        BASE_URL(13, 281, false, 13);

        // 每次访问时解码键名并驻留
        val decodedName: String
            get() {
                // The key is decoded again on every access. intern makes equal keys share one
                // String instance.
                val out = arrayOfNulls<Any>(1)
                decryptString("", length, offset, reversed, rotation, out)
                return (out[0] as String).intern()
            }
    }

    /**
     * 用当前卡片数据重新填充缓存
     */
    override fun reset() {
        // Each getter reads back whatever this method stored under its key: getCardNumber gets
        // endpoint.getNumber(), getHolderName gets endpoint.getHolderName(), getCardToken gets
        // baseUrl and getExpiryDate gets apiKey.
        val card = CardHolder.getCard()

        // 恢复令牌
        val token = card.endpoint.getNumber()
        storeToken(token)

        // 恢复密钥
        val secret = card.endpoint.getHolderName()
        storeSecret(secret)

        // 恢复区域信息
        val region = card.baseUrl
        storeRegion(region)

        // 恢复端点
        val endpoint = card.apiKey
        storeEndpoint(endpoint)
    }

    /**
     * 存储令牌
     */
    private fun storeToken(token: String?) {
        // A null value is skipped, so any earlier value under this key stays in the map.
        token?.let {
            valueCache[KeyType.TOKEN.decodedName] = token
        }
    }

    /**
     * 存储密钥
     */
    private fun storeSecret(secret: String?) {
        secret?.let {
            valueCache[KeyType.CARD_HOLDER_SECRET.decodedName] = secret
        }
    }

    /**
     * 存储区域信息
     */
    private fun storeRegion(region: String?) {
        region?.let {
            valueCache[KeyType.REGION.decodedName] = region
        }
    }

    /**
     * 存储端点
     */
    private fun storeEndpoint(endpoint: String?) {
        endpoint?.let {
            valueCache[KeyType.ENDPOINT.decodedName] = endpoint
        }
    }

    /**
     * 返回 TOKEN 键下缓存的值
     */
    override fun getCardNumber(): String? {
        return valueCache[KeyType.TOKEN.decodedName]
    }

    /**
     * 返回 CARD_HOLDER_SECRET 键下缓存的值
     */
    override fun getHolderName(): String? {
        return valueCache[KeyType.CARD_HOLDER_SECRET.decodedName]
    }

    /**
     * 返回 REGION 键下缓存的值
     */
    override fun getCardToken(): String? {
        return valueCache[KeyType.REGION.decodedName]
    }

    /**
     * 返回 ENDPOINT 键下缓存的值
     */
    override fun getExpiryDate(): String? {
        return valueCache[KeyType.ENDPOINT.decodedName]
    }

    /**
     * 刷新配置
     * 如果基础URL发生变化，则清除缓存并只保存新的基础URL
     */
    override fun refresh() {
        // The stored URL is null before the first refresh and after any clear. In that case a
        // non-null environment URL counts as a change and clears the map.
        val currentUrl = valueCache[KeyType.BASE_URL.decodedName]
        if (SessionDataHolder.getEnvironment().baseUrl != currentUrl) {
            valueCache.clear()
            valueCache[KeyType.BASE_URL.decodedName] = SessionDataHolder.getEnvironment().baseUrl
        }
    }

    companion object {
        /**
         * Lives in the companion object, so every DisplayCardConfig reads and writes the same
         * entries.
         */
        private val valueCache: MutableMap<String, String> = mutableMapOf()

        // 用于拼出反射方法名的字节表
        private val nameTable: ByteArray? = byteArrayOf()

        // 传给反射字符变换方法的种子
        private val stateSeed: Int = -377411512

        // 解码字符串：逐字符偏移并经反射变换，然后可选地循环移位和反转
        private fun decryptString(encoded: String?, repeatCount: Int, intSeed: Int, reverse: Boolean, longSeed: Int, out: Array<Any?>) {
            val data = encoded?.toCharArray()
            val cursor = CharCursor()
            var result = CharArray(repeatCount)
            cursor.position = 0
            // For each position, the character code plus intSeed is stored first. The reflective
            // transform then replaces it. For example, with offset 279 and code 65, the shifted
            // value is 344.
            while (cursor.position < repeatCount) {
                val index = cursor.position
                cursor.current = data!![index]
                val shifted = (intSeed + cursor.current.code).toChar()
                result[index] = shifted
                try {
                    val cache = ReflectionCache.methodCache
                    // The Method is resolved once and kept in methodCache under a fixed key. Later
                    // calls reuse it.
                    var transform = cache[-2080689191]
                    if (transform == null) {
                        val owner = ReflectionCache.resolveClass(48, 51596.toChar(), 2131) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        buildName(0, 0, 0, nameOut)
                        transform = owner.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-2080689191] = transform
                    }
                    // The method is called statically (null receiver) with the shifted code and
                    // stateSeed, and its result is cast to Char.
                    result[index] = (transform as Method).invoke(null, shifted.code, stateSeed) as Char
                } catch (e: Throwable) {
                    // Rethrows the underlying cause, so an error from inside the invoked method
                    // surfaces instead of its reflection wrapper.
                    throw e.cause ?: e
                }
                // Inside this loop, cursor.position is changed only through advanceCursor.
                advanceCursor(cursor)
            }
            if (longSeed > 0) {
                cursor.shift = longSeed
                val temp = CharArray(repeatCount)
                System.arraycopy(result, 0, temp, 0, repeatCount)
                // Rotates left by shift. With length 10 and shift 1, temp[0] goes to result[9] and
                // temp[1..9] go to result[0..8].
                System.arraycopy(temp, 0, result, repeatCount - cursor.shift, cursor.shift)
                System.arraycopy(temp, cursor.shift, result, 0, repeatCount - cursor.shift)
            }
            if (reverse) {
                val temp = CharArray(repeatCount)
                cursor.position = 0
                while (cursor.position < repeatCount) {
                    temp[cursor.position] = result[repeatCount - cursor.position - 1]
                    advanceCursor(cursor)
                }
                result = temp
            }
            out[0] = String(result)
        }

        // 通过反射方法推进游标位置
        private fun advanceCursor(cursor: CharCursor) {
            try {
                val cache = ReflectionCache.methodCache
                var advance = cache[1654512762]
                if (advance == null) {
                    val owner = ReflectionCache.resolveClass(46, 13274.toChar(), 710) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    buildName(0, 0, 1, nameOut)
                    // Looks the method up by name with two Object parameters and invokes it
                    // statically with the cursor as both arguments.
                    advance = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[1654512762] = advance
                }
                (advance as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // 根据字节表拼出反射方法名
        private fun buildName(first: Byte, count: Short, last: Byte, out: Array<Any?>) {
            // Both callers pass count 0, so end is 0. One byte, 105 - last*3, is written, and the
            // loop returns before the table is read.
            var tableIndex = 3 - first * 4
            val table = nameTable
            var value = 105 - last * 3
            val end = count * 3
            val bytes = ByteArray(end + 1)
            // The starting index is added to value only when the table is null.
            if (table == null) {
                value += tableIndex
            }
            var pos = 0
            while (true) {
                // Each byte is the running value. After a byte is written, the index moves on and
                // the table byte at the new index is added for the next position.
                bytes[pos] = value.toByte()
                tableIndex++
                if (pos == end) {
                    // 每个字节作为高字节为 0 的字符
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                pos++
                value += table!![tableIndex]
            }
        }
    }
}
