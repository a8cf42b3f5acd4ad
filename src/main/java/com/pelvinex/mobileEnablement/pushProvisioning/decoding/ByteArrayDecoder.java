package com.pelvinex.mobileEnablement.pushProvisioning.decoding;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class ByteArrayDecoder
{
    public char current;
    public int index;
    public int position;
    public char previous;
}
