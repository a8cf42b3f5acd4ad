/*
 * Holds per-decode cursor fields next to seven static char-array helpers that all share one
 * signature: a long key, the chars and an int seed. Each helper ignores key and seed, so what it
 * returns never depends on them.
 */
package com.pelvinex.mobileEnablement.displayCard.cipher;

// State of the hidden-string decoding. The strings are left encoded on purpose: the helpers below
// keep the signatures their callers use and decode nothing.
public final class CipherState
{
    /**
     * These are plain public fields that no method here reads or writes; callers set them
     * directly, and a new instance starts with each int at zero and each char at the null char.
     */
    public char currChar;
    public int currColumn;
    public int currIndex;
    public int currRow;
    public char current;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int gapIndex;
    public int index;
    public int offset;
    public int pairIndex;
    public int pos;
    public int position;
    public char prevChar;
    public int prevColumn;
    public int prevIndex;
    public int prevRow;
    public int rowSize;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
    public int seed;
    public int shift;

    /**
     * Returns the very array it receives rather than a copy, and turns null into a fresh empty
     * array; the other six helpers behave the same way.
     */
    public static char[] decryptChars(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }

    public static char[] expand(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }

    public static char[] mix(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }

    public static char[] prepare(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }

    public static char[] prepareBuffer(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }

    public static char[] transform(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }

    public static char[] unscramble(long key, char[] chars, int seed)
    {
        return chars == null ? new char[0] : chars;
    }
}
