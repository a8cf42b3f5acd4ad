package com.pelvinex.mobileEnablement.displayCard.cipher;

// State of the hidden-string decoding. The strings are left encoded on purpose: the helpers below
// keep the signatures their callers use and decode nothing.
public final class BlockCipher
{
    public int blockIndex;
    public int index;
    public int left;
    public int position;
    public int right;

    public static void expandKey(int[] keys)
    {
    }

    public static void expandKeys(int[] keys)
    {
    }

    public static int feistel(int word)
    {
        return word;
    }

    public static int mix(int word)
    {
        return word;
    }

    public static int mixWord(int word)
    {
        return word;
    }

    public static void permuteKeys(int[] keys)
    {
    }

    public static void reorderKey(int[] keys)
    {
    }

    public static void reorderKeys(int[] keys)
    {
    }

    public static void reverse(int[] keys)
    {
    }

    public static void reverseKeys(int[] keys)
    {
    }

    public static void reverseSchedule(int[] keys)
    {
    }

    public static int roundFunction(int word)
    {
        return word;
    }

    public static int substitute(int word)
    {
        return word;
    }

    public static void swapKey(int[] keys)
    {
    }
}
