/*
 * Sends an encrypted, authenticated POST to the validatePayload endpoint and turns the encrypted
 * reply into a ValidatePayloadResponse. validatePayload builds the path from environment settings
 * and takes the auth header name and HTTP method from ValidateHelper.decodeString. It then
 * encrypts the request, posts it through dataProvider and hands the result to decode.
 * ValidateHelper unpacks int arrays into chars with a 16-round Feistel loop. Its round step, its
 * per-block step and its key transform are static methods found by reflection and kept in
 * ReflectionCache.methodCache, so later calls skip the lookup.
 */
package com.pelvinex.mobileEnablement.displayCard.validatePayload

import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadRequest
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadResponse
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method

class ValidatePayloadService(
    environmentConfig: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(
    environmentConfig,
    httpConfiguration
) {

    suspend fun validatePayload(
        validatePayloadRequest: ValidatePayloadRequest
    ): NetworkResult<ValidatePayloadResponse> {
        // The same uri, without the base URL, goes into both the endpoint and createAuthHeader, so
        // the header is computed over the path only.
        val uri = "/${environmentConfig.apiProductPath}/apps/${environmentConfig.externalAppId}/validatePayload"
        val endpoint = Endpoint(environmentConfig.baseUrl + uri)

        // The second argument of decodeString is how many decoded chars are kept.
        val headerName = ValidateHelper.decodeString(intArrayOf(), 12 - Process.getGidForName("")).intern()
        // Two ints make one 64-bit block, which yields four chars before the length cut.
        val httpMethod = ValidateHelper.decodeString(
            intArrayOf(-1114729169, -128962765),
            3 - ExpandableListView.getPackedPositionChild(0L)
        ).intern()
        // Starts from defaultHeaders and adds the computed auth header.
        val headers = defaultHeaders.newBuilder()
            .add(headerName, createAuthHeader(httpMethod, uri))
            .build()

        val postForData = encryptBody(validatePayloadRequest)
        // The body is sent already encrypted, and BaseEncDataModelToken supplies the type the
        // reply is parsed into.
        val result = dataProvider.post<BaseEncDataModel>(
            endpoint,
            headers,
            postForData,
            BaseEncDataModelToken().type
        )

        return decode(result, ValidatePayloadResponse::class.java)
    }
}

private object ValidateHelper {
    private val nameTable: ByteArray = byteArrayOf()
    private val maskedKey: IntArray = intArrayOf()

    // Decrypts packed string data with a 16-round Feistel cipher keyed by the unmasked key.
    fun decodeString(data: IntArray, length: Int): String {
        val cipher = BlockCipher()
        val block = CharArray(4)
        // Each pair of ints yields four chars, so length must not exceed data.size * 2 or the
        // String constructor at the end throws.
        val out = CharArray(data.size * 2)
        // The key needs at least 18 words: 16 round keys plus key[16] and key[17] for the final
        // step.
        val keyLength = unmaskKey(maskedKey).size
        val key = IntArray(keyLength)
        System.arraycopy(unmaskKey(maskedKey), 0, key, 0, keyLength)
        // The loop never changes cipher.index itself, so it ends only if the reflective call after
        // each block advances it; data must hold whole pairs because data[start + 1] is read.
        cipher.index = 0
        while (cipher.index < data.size) {
            val start = cipher.index
            val first = data[start]
            val c0 = (first shr 16).toChar()
            block[0] = c0
            val c1 = first.toChar()
            block[1] = c1
            val c2 = (data[start + 1] shr 16).toChar()
            block[2] = c2
            val c3 = data[start + 1].toChar()
            block[3] = c3
            // Repacking gives back the original int bits, for example -1 splits into 0xFFFF and
            // 0xFFFF and rejoins as -1.
            cipher.left = (c0.code shl 16) + c1.code
            cipher.right = (c2.code shl 16) + c3.code
            // Called before the rounds and again after the block, so every block starts from the
            // same key order.
            BlockCipher.swapKey(key)
            for (round in 0 until 16) {
                cipher.left = cipher.left xor key[round]
                val mixed = BlockCipher.roundFunction(cipher.left)
                val next = try {
                    // On a cache miss, this loads the owner class and looks up a static (Any, Int,
                    // Any, Any) method; invoking it on null works only because it is static.
                    var method = ReflectionCache.methodCache[1381120622]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 54,
                            (6093 - TextUtils.lastIndexOf("", '0')).toChar(),
                            335 - ExpandableListView.getPackedPositionType(0L)
                        ) as Class<*>
                        method = owner.getMethod(
                            decodeName(1, 0, -1),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methodCache[1381120622] = method
                    }
                    (method as Method).invoke(null, cipher, mixed, cipher, cipher) as Int
                } catch (e: Throwable) {
                    // Throws the wrapped cause, so callers see the target's own exception rather
                    // than the reflection wrapper.
                    throw e.cause ?: e
                }
                // Feistel swap: the old right becomes left, and the round output becomes the new
                // right.
                cipher.left = cipher.right
                cipher.right = next
            }
            val left = cipher.left
            val right = cipher.right
            // After round 16, the halves are swapped back and xored with key[16] and key[17].
            val newRight = left xor key[16]
            cipher.right = newRight
            val newLeft = right xor key[17]
            cipher.left = newLeft
            // ushr and shr give the same char here, because toChar keeps only the low 16 bits.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            BlockCipher.swapKey(key)
            val index = cipher.index
            // The block read at data index i is written to out[2i..2i+3], so blocks at i = 0 and i
            // = 2 fill chars 0-3 and 4-7.
            out[index * 2] = block[0]
            out[index * 2 + 1] = block[1]
            out[index * 2 + 2] = block[2]
            out[index * 2 + 3] = block[3]
            try {
                var method = ReflectionCache.methodCache[-1536589100]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        46 - TextUtils.indexOf("", ""),
                        View.MeasureSpec.getSize(0).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 187
                    ) as Class<*>
                    // The per-block step takes the cipher object in both argument slots.
                    method = owner.getMethod(decodeName(19, 0, -1), Any::class.java, Any::class.java)
                    ReflectionCache.methodCache[-1536589100] = method
                }
                (method as Method).invoke(null, cipher, cipher)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(out, 0, length)
    }

    // Runs every key word through a reflectively loaded transform.
    private fun unmaskKey(masked: IntArray): IntArray {
        val result = IntArray(masked.size)
        for (i in masked.indices) {
            // Each word goes through the reflective static (Int) method, and any failure stops the
            // whole key build.
            result[i] = try {
                var method = ReflectionCache.methodCache[-601562659]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        View.combineMeasuredStates(0, 0) + 46,
                        (46912 - (Process.myTid() shr 22)).toChar(),
                        1139 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, 0, -1), Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache[-601562659] = method
                }
                (method as Method).invoke(null, masked[i]) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return result
    }

    // Builds a method name from running sums over the name table; each byte becomes one char.
    private fun decodeName(seed: Int, length: Byte, offset: Byte): String {
        // With the seeds used here, the starting value is 65 for seed 0, 68 for seed 1 and 122 for
        // seed 19.
        var value = seed * 3 + 65
        val table = nameTable
        // With length 0, as in every call here, last is 0, so the first byte is returned at once
        // and nameTable is never read.
        val last = length * 2
        // position is raised before each store, so offset -1 makes index 4 the first table entry
        // added.
        var position = offset + 4
        val bytes = ByteArray(last + 1)
        var index = 0
        while (true) {
            position++
            bytes[index] = value.toByte()
            if (index == last) {
                // Masking with 0xFF maps each signed byte to a char in 0..255.
                return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
            }
            index++
            value += table[position]
        }
    }
}
