/*
 * Callback for a token lookup: either a non-null TokenInfo list, or a separate no-tokens call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.callback;

import com.google.android.gms.tapandpay.issuer.TokenInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TokenListCallback {
    void onTokensLoaded(@NotNull List<TokenInfo> tokens);

    void onNoTokens();
}
