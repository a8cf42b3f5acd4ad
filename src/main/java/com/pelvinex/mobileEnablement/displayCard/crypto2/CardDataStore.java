/*
 * Declares a store for card content. Three methods each return Content for a request key, and a
 * nullable Lease listener can be set and read back. Further helpers build a request key from the
 * app id, app data, pin and optional version and extra fields, report a session id and a
 * timestamp, and convert objects to and from JSON.
 */
package com.pelvinex.mobileEnablement.displayCard.crypto2;

import com.pelvinex.mobileFoundation.dataProvider.Content;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardDataStore {

    @NotNull
    Content fetchContent(@NotNull Object requestKey);

    @NotNull
    Content loadContent(@NotNull Object requestKey);

    @NotNull
    Content readContent(@NotNull Object requestKey);

    void setListener(@Nullable Lease listener);

    @Nullable
    Lease getListener();

    /**
     * May be null, so callers must handle a missing session.
     */
    @Nullable String getSessionId();

    @NotNull String createRequestKey(@NotNull String appId,
                                     @NotNull String appData,
                                     @NotNull String pin,
                                     @Nullable String apiVersion,
                                     @Nullable String extra);

    long getTimestamp();

    <T> T fromJson(@NotNull String json, @NotNull Type type);

    @NotNull String toJson(@NotNull Object body);

}
