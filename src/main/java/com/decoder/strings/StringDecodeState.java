package com.decoder.strings;

// State of the hidden-string decoding. The strings are left encoded on purpose: the helpers below
// keep the signatures their callers use and decode nothing.
public final class StringDecodeState
{
    public int index;
    public int position;

    public static char[] transform(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }
}
