package com.codec.base;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class DecoderState
{
    public int count;
    public char current;
    public int index;
    public char previous;
}
