/*
 * Declares a payment flow as Kotlin suspend-style methods: each takes a Continuation as its last
 * parameter and returns Object, and completes with Unit. setActive toggles with a boolean,
 * setListener accepts a nullable Lease, and submitCard and submitPin take mostly non-null strings
 * with one nullable string each.
 */
package com.pelvinex.mobileEnablement.displayCard.cache;

import com.pelvinex.mobileEnablement.displayCard.crypto2.Lease;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PaymentController
{
    @Nullable
    Object setActive(final boolean p0, @NotNull final Continuation<? super Unit> p1);
    
    void setListener(@Nullable final Lease p0);
    
    @Nullable
    Object submitCard(@NotNull final String p0, @NotNull final String p1, @NotNull final String p2, @NotNull final String p3, @Nullable final String p4, @NotNull final Continuation<? super Unit> p5);
    
    @Nullable
    Object submitPin(@NotNull final String p0, @Nullable final String p1, @NotNull final Continuation<? super Unit> p2);
    
    @Nullable
    Object reset(@NotNull final Continuation<? super Unit> p0);
}
