package com.strings.support;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class StringCursor
{
    public int index;
    public int length;
}
