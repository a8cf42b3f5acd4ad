/*
 * Mutable per-call state for decodeChars: currIndex drives the pair loop, currChar and prevChar
 * hold the loaded pair, and pairIndex, gapIndex, rowSize and prevIndex give table coordinates.
 */
package com.pelvinex.mobileEnablement.displayCard.cipher;

public final class CipherState2
{
    public int gapIndex;
    public int pairIndex;
    public int rowSize;
    public int currIndex;
    public int prevIndex;
    public char currChar;
    public char prevChar;
    public char firstChar;
    public char secondChar;
    public int firstRow;
    public int firstColumn;
    public int secondRow;
    public int secondColumn;
    public int position;
    public int index;
    public int seed;
}
