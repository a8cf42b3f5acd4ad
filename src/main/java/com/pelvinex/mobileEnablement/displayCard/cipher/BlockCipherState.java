package com.pelvinex.mobileEnablement.displayCard.cipher;

// State of the hidden-string decoding. The strings are left encoded on purpose: the helpers below
// keep the signatures their callers use and decode nothing.
public final class BlockCipherState
{
    public char current;
    public int first;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int key;
    public int position;
    public char previous;
    public int second;
    public int secondColumn;
    public int secondRow;
    public int step;
    public int tableIndex;

    public static char[] prepare(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }
}
