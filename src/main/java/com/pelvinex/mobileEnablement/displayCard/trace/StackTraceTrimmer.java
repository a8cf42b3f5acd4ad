/*
 * Caps a throwable's stack trace at maxDepth frames by keeping the first and last frames and
 * dropping the middle. The throwable is changed in place, and the same instance is returned.
 */
package com.pelvinex.mobileEnablement.displayCard.trace;

import com.pelvinex.mobileEnablement.displayCard.filter.ThrowableFilter;

import org.jetbrains.annotations.Nullable;

/**
 * 截断异常栈深度，保留首尾，丢弃中间部分
 */
public final class StackTraceTrimmer implements ThrowableFilter {

    private final int maxDepth;

    public StackTraceTrimmer(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    @Override
    @Nullable
    public Throwable trim(@Nullable Throwable throwable) {
        if (throwable == null) {
            return null; // 如果没有异常，直接返回
        }
        if (throwable.getStackTrace().length <= maxDepth) {
            return throwable; // 深度合格，不用裁剪
        }

        // 保留头尾各约一半，奇数时头部多保留一行
        int tail = maxDepth / 2;
        // Example: maxDepth 5 gives tail 2 and head 3, so a 10-frame trace keeps frames 0 to 2 and
        // frames 8 to 9.
        int head = maxDepth - tail;

        StackTraceElement[] trimmed = new StackTraceElement[maxDepth];
        // 拷贝头部
        System.arraycopy(throwable.getStackTrace(), 0, trimmed, 0, head);
        // 拷贝尾部 (从数组末尾倒数取)
        System.arraycopy(throwable.getStackTrace(), throwable.getStackTrace().length - tail, trimmed, head, tail);

        throwable.setStackTrace(trimmed);
        return throwable;
    }
}
