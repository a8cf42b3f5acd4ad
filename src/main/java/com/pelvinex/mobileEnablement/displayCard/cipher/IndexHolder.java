package com.pelvinex.mobileEnablement.displayCard.cipher;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class IndexHolder
{
    public int index;
    public int value;
}
