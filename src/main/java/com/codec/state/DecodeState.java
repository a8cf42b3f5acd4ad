package com.codec.state;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class DecodeState
{
    public char charA;
    public char charB;
    public int col;
    public int colKey;
    public int pos;
    public int row;
    public int rowKey;
}
