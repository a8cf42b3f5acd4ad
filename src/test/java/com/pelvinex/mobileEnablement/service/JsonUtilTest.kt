/*
 * Checks that sorted JSON and the form map list fields in name order and keep a large Long exact.
 */
package com.pelvinex.mobileEnablement.service

import org.junit.Assert.assertEquals
import org.junit.Test

class JsonUtilTest {
    private class Form(val zone: String, val count: Int, val stamp: Long)

    @Test
    fun sortedJsonAndFormMapKeepWholeNumbersWhole() {
        /**
         * 9007199254740993 is 2^53 + 1, which a double cannot hold; a pass through a double would
         * give ...992.
         */
        val form = Form("b", 5, 9007199254740993L)
        assertEquals("""{"count":5,"stamp":9007199254740993,"zone":"b"}""", JsonUtil.convertObjectToSortedJson(form))
        assertEquals(mapOf("count" to "5", "stamp" to "9007199254740993", "zone" to "b"), JsonUtil.convertObjectToMap(form))
    }
}
