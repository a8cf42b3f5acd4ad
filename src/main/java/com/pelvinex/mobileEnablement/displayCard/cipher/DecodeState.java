package com.pelvinex.mobileEnablement.displayCard.cipher;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class DecodeState
{
    public int first;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int key;
    public int offset;
    public int position;
    public int second;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
}
