/*
 * Declares a contract for string encode and decode, a nullable Lease session held through a setter
 * and getter, string hashing, and signing that works on an AuthenticatedMessage.Builder.
 */
package com.pelvinex.mobileEnablement.dms.security;

import com.pelvinex.mobileEnablement.displayCard.crypto2.Lease;
import com.pelvinex.mobileEnablement.dms.model.AuthenticatedMessage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageSecurity {

    @NotNull
    String encode(@NotNull String message);

    @NotNull
    String decode(@NotNull String eMessage);

    void setSession(@Nullable Lease session);

    @Nullable
    Lease getSession();

    @NotNull
    String hash(@NotNull String message);

    void sign(@NotNull AuthenticatedMessage.Builder authMessageBuilder);
}
