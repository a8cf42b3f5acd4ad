package com.pelvinex.mobileEnablement.displayCard.filter;

import org.jetbrains.annotations.Nullable;

/**
 * 栈帧消毒器接口
 */
public interface ThrowableFilter {
    /**
     * 处理异常
     * @param original 原始异常
     * @return 处理后的异常
     */
    @Nullable
    Throwable trim(@Nullable Throwable original);
}
