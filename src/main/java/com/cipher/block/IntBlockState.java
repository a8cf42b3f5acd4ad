package com.cipher.block;

// State of the hidden-string decoding. The strings are left encoded on purpose: the helpers below
// keep the signatures their callers use and decode nothing.
public final class IntBlockState
{
    public int left;
    public int position;
    public int right;

    public static void reverse(int[] keys)
    {
    }

    public static int round(int word)
    {
        return word;
    }
}
