package com.pelvinex.mobileEnablement.pushProvisioning.codec;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class DecodeState2
{
    public int count;
    public char current;
    public int index;
    public int offset;
    public int position;
    public char previous;
    public int seed;
}
