package com.pelvinex.mobileEnablement.pushProvisioning.util;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class CharBuffer2
{
    public int index;
}
