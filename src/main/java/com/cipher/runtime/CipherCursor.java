package com.cipher.runtime;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class CipherCursor
{
    public int position;
}
