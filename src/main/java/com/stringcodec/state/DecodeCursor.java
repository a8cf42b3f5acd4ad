package com.stringcodec.state;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class DecodeCursor
{
    public int index;
}
