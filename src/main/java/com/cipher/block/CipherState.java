package com.cipher.block;

// State of the hidden-string decoding. The strings are left encoded on purpose: the helpers below
// keep the signatures their callers use and decode nothing.
public final class CipherState
{
    public int index;
    public int left;
    public int right;

    public static void processKeys(int[] keys)
    {
    }

    public static int scramble(int word)
    {
        return word;
    }
}
