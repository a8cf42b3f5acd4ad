package com.pelvinex.mobileEnablement.pushProvisioning.decode;

// State that the hidden-string decoding reads and writes; the strings are left encoded on purpose.
public final class DecodeState6
{
    public int index;
    public int key;
}
