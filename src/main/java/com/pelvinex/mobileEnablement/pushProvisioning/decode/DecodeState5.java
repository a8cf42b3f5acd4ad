package com.pelvinex.mobileEnablement.pushProvisioning.decode;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class DecodeState5
{
    public char current;
    public int index;
}
