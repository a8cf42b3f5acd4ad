package com.pelvinex.mobileEnablement.displayCard.dao;

import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RecordDao {
    @Nullable
    Object insertRecords(@NotNull ClientEntity[] records, @NotNull Continuation<? super List<Long>> $completion);

    @Nullable
    Object findAll(@NotNull Continuation<? super List<ClientEntity>> $completion);

    @Nullable
    Object deleteById(long identifier, @NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object findById(long identifier, @NotNull Continuation<? super ClientEntity> $completion);

    @Nullable
    Object findByIndex(int index, @NotNull Continuation<? super ClientEntity> $completion);
}
