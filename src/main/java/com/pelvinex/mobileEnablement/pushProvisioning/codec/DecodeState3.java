package com.pelvinex.mobileEnablement.pushProvisioning.codec;

// State of the hidden-string decoding. The strings are left encoded on purpose: the helpers below
// keep the signatures their callers use and decode nothing.
public final class DecodeState3
{
    public int count;
    public char current;
    public int index;
    public int offset;
    public int position;
    public char previous;
    public int seed;

    public static char[] decode(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }

    public static char[] prepare(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }
}
