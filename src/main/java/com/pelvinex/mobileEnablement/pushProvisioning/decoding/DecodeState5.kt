package com.pelvinex.mobileEnablement.pushProvisioning.decoding

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
// Kotlin, not Java, because a field is named char.
class DecodeState5 {
    @JvmField var i = 0
    @JvmField var index = 0
    @JvmField var value = '\u0000'
    @JvmField var char = '\u0000'
}
