/*
 * One-method contract: getOrPut takes a key p0 and a function p1 from that key to a value.
 */
package com.pelvinex.mobileEnablement.displayCard.cache;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface Cache<K, T>
{
    T getOrPut(final K p0, @NotNull final Function1<? super K, ? extends T> p1);
}
