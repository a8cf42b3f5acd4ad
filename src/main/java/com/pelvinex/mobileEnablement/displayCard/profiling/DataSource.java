package com.pelvinex.mobileEnablement.displayCard.profiling;

import com.pelvinex.mobileEnablement.displayCard.profiling2.ProfilingRequest;
import com.pelvinex.mobileEnablement.displayCard.profiling2.ProfilingResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataSource
{
    @Nullable
    Object fetch(@NotNull final Continuation<? super ProfilingResult> p0);
    
    void setListener(@NotNull final ProfilingRequest p0);
}
