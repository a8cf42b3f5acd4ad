package com.pelvinex.mobileEnablement.displayCard.cipher;

public final class Bounds
{
    public int start;
    public int end;
}
