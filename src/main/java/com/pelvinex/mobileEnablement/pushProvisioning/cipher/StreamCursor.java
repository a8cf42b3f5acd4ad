package com.pelvinex.mobileEnablement.pushProvisioning.cipher;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class StreamCursor
{
    public char current;
    public int index;
}
