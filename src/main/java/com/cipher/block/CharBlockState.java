package com.cipher.block;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class CharBlockState
{
    public int position;
}
