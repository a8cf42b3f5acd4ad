package com.pelvinex.mobileEnablement.pushProvisioning.codec;

// State of the hidden-string decoding. The strings are left encoded on purpose: the helpers below
// keep the signatures their callers use and decode nothing.
public final class CipherState
{
    public char current;
    public int index;
    public int left;
    public int right;
    public int rotation;

    public static void reorderKeys(int[] keys)
    {
    }

    public static int roundMix(int word)
    {
        return word;
    }
}
