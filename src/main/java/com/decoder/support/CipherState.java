package com.decoder.support;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class CipherState
{
    public int index;
    public char value;
}
