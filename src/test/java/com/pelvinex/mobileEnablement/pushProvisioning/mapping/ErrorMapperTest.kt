/*
 * Checks that the error mapper turns every token lifecycle error into a push provisioning error
 * with the same type name and the same code, description and correlation id.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.mapping

import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.ErrorCode
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import org.junit.Assert.assertEquals
import org.junit.Test

class ErrorMapperTest {
    @Test
    fun eachTokenLifecycleErrorBecomesThePlugErrorOfTheSameKindKeepingItsDetails() {
        // Each type gets its own code, c- plus its ordinal, so a mix-up between types shows.
        for (type in VTLErrorType.values()) {
            val plug = ErrorMapper.map(VTLError("c-${type.ordinal}", "d", type, "corr"))
            assertEquals(type.name, plug.type.name)
            assertEquals("c-${type.ordinal}", plug.code)
            assertEquals("d", plug.description)
            assertEquals("corr", plug.correlationId)
        }
        // Equal counts, together with each name matching above, mean no type on either side is
        // left unmatched.
        assertEquals(ErrorCode.values().size, VTLErrorType.values().size)
    }
}
