package com.pelvinex.mobileEnablement.pushProvisioning.cipher;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class IndexState
{
    public char first;
    public int firstCol;
    public int firstRow;
    public int index;
    public char second;
    public int secondCol;
    public int secondRow;
    public char value;
}
