package com.pelvinex.mobileEnablement.pushProvisioning.cipher;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class CharState
{
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int position;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
}
