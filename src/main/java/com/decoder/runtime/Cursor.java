package com.decoder.runtime;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class Cursor
{
    public int index;
    public int shift;
    public int value;
}
