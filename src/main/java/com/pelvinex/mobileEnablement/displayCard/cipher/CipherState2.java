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
}
