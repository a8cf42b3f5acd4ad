/*
 * Read-only accessor for an endpoint as CardDetails, an API key and a base URL, all non-null.
 */
package com.pelvinex.mobileEnablement.displayCard.settings;

import org.jetbrains.annotations.NotNull;

public interface Settings
{
    @NotNull
    CardDetails getEndpoint();
    
    @NotNull
    String getApiKey();
    
    @NotNull
    String getBaseUrl();
}
