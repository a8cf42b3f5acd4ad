package com.pelvinex.mobileEnablement.displayCard.dao;

import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TransactionDao {
    @Nullable
    Object insertAll(@NotNull EventEntity[] events, @NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object findEntries(@NotNull String key, int limit, @NotNull Continuation<? super List<EventEntity>> $completion);

    @Nullable
    Object deleteAll(long cardId, @NotNull Continuation<? super List<EventEntity>> $completion);

    @Nullable
    Object countAll(@NotNull Continuation<? super Integer> $completion);

    @Nullable
    Object findPage(long cardId, @NotNull String name, @NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object countByCardId(long fetchId, @NotNull Continuation<? super Integer> $completion);

    @Nullable
    Object countByCard(long cardId, @NotNull Continuation<? super Integer> $completion);

    @Nullable
    Object deleteEntries(@NotNull EventEntity[] events, @NotNull Continuation<? super Unit> $completion);
}
