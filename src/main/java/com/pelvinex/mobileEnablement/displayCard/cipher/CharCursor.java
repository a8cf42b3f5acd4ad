package com.pelvinex.mobileEnablement.displayCard.cipher;

// State of the hidden-string decoding. The strings are left encoded on purpose: the helpers below
// keep the signatures their callers use and decode nothing.
public final class CharCursor
{
    public char current;
    public char currentChar;
    public int index;
    public int offset;
    public int pos;
    public int position;
    public int rotation;
    public int shift;
    public char value;

    public static char[] decode(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }
}
