package com.stringdecoding.support;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class CharCursor
{
    public int length;
    public int position;
}
