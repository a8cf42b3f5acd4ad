/*
 * Mutable holder of public int fields and one char field, with no behavior.
 */
package com.pelvinex.mobileEnablement.displayCard.cipher;

public final class Bounds
{
    public int start;
    public int end;
    public int index;
    public int length;
    public int limit;
    public char value;
}
