package com.pelvinex.mobileEnablement.pushProvisioning.codec;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class IndexCursor
{
    public int index;
    public int key;
    public int length;
}
