package com.pelvinex.mobileEnablement.displayCard.cipher;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class DecodeState2
{
    public int count;
    public int counter;
    public char current;
    public char currentChar;
    public int dataIndex;
    public int index;
    public int position;
    public char previous;
    public char previousChar;
}
