package com.codec.runtime;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class DecodeContext
{
    public int index;
    public int key;
}
