/*
 * Two-outcome callback: both methods receive the Observer, success also carries an EncryptedNonce,
 * and failure also carries a NetworkError, all of them non-null.
 */
package com.pelvinex.mobileEnablement.displayCard.request2;

import com.pelvinex.mobileEnablement.displayCard.nonce.EncryptedNonce;
import com.pelvinex.mobileFoundation.dataProvider.NetworkError;

import org.jetbrains.annotations.NotNull;

public interface RequestCallback
{
    void onSuccess(@NotNull final Observer p0, @NotNull final EncryptedNonce p1);
    
    void onError(@NotNull final Observer p0, @NotNull final NetworkError p1);
}
