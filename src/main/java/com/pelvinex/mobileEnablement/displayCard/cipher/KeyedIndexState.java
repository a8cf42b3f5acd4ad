package com.pelvinex.mobileEnablement.displayCard.cipher;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class KeyedIndexState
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
}
