package com.stringdecoding.support;

// State of the hidden-string decoding. The strings are left encoded on purpose: the helpers below
// keep the signatures their callers use and decode nothing.
public final class StringDecodeState
{
    public int position;
    public int relativePosition;

    public static char[] prepare(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }
}
