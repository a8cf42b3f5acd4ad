/*
 * Single callback that receives a non-null PlayIntegrityRequestConfig as its result.
 */
package com.pelvinex.mobileEnablement.displayCard.integrity2;

import com.pelvinex.mobileEnablement.displayCard.api.PlayIntegrityRequestConfig;

import org.jetbrains.annotations.NotNull;

public interface ResultHandler
{
    void onResult(@NotNull final PlayIntegrityRequestConfig p0);
}
