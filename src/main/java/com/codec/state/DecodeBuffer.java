package com.codec.state;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class DecodeBuffer
{
    public char current;
    public int index;
    public int position;
    public char previous;
}
