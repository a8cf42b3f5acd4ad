/*
 * Mutable holder of public int and char fields, with no behavior.
 */
package com.pelvinex.mobileEnablement.displayCard.cipher;

public final class Cursor2
{
    public int position;
    public char marker;
    public int index;
    public char current;
    public int length;
    public char cipherChar;
}
