package com.pelvinex.mobileEnablement.displayCard.cipher;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class DigraphState
{
    public char first;
    public int firstColumn;
    public int firstRow;
    public int index;
    public char second;
    public int secondColumn;
    public int secondRow;
}
