/*
 * Computes one string at class load and returns it from getCorrelationId2. The static block calls
 * initialize to set the key field, decodes a prefix, interns it and appends the correlation id
 * read from the in-app SDK config at that moment, so the stored value does not follow later
 * changes to that id. decode unpacks the source through StringDecodeState, rewrites each char
 * after the first four through a reflectively resolved method and writes the result into a
 * one-slot array.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.displayCardFeature.util;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.stringdecoding.support.StringDecodeState;
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import unnamed.MethodLookup;

/**
 * Builds the correlation id string from a decoded prefix and the SDK's correlation id.
 */
public final class CorrelationIdUtil {
    private static int decodeCounter;
    private static int decodeMixedCounter = 1;
    private static long dummy;
    private static int mixedCounter;
    @NotNull
    private static final String correlationPrefix;
    private static int counter;

    static {
        counter = 1;
        // Sets dummy, which decode uses in the key given to StringDecodeState.prepare and as an
        // argument for every char, so it must run first.
        initialize();
        int offsetBefore = TextUtils.getOffsetBefore("", 0);
        Object[] result = new Object[1];
        decode("",
                offsetBefore, result);
        correlationPrefix = ((String) result[0]).intern()
                + VisaInAppCoreInterfaceFactory.INSTANCE.getVisaInAppSdkConfigInterface().getCorrelationId();
        // mixedCounter is still 0, so next = 123 and counter becomes 123; 123 is odd, so the throw
        // is skipped.
        int next = mixedCounter + 123;
        counter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    @NotNull
    public static final String getCorrelationId2() {
        // counter is 123 after class load: next = 240 is even, so there is no throw and
        // mixedCounter = 112; then current = 180, also even, so the prefix is returned.
        int current = counter;
        int next = current + 117;
        mixedCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        String prefix = correlationPrefix;
        current += 57;
        mixedCounter = current % 128;
        if (current % 2 != 0) {
            throw null;
        }
        return prefix;
    }

    /**
     * The first four chars of the prepared array act as a key block: they are read but never
     * rewritten, and they are left out of the output.
     */
    private static void decode(String source, int offset, Object[] result) {
        try {
            Object charsObject = source;
            if (source != null) {
                // decodeMixedCounter starts at 1, so step = 72, which is even, and the else branch
                // converts the source.
                int step = decodeMixedCounter + 71;
                decodeCounter = step % 128;
                if (step % 2 != 0) {
                    charsObject = source.toCharArray();
                    int trap = 49 / 0;
                } else {
                    charsObject = source.toCharArray();
                }
            }
            char[] chars = (char[]) charsObject;
            StringDecodeState state = new StringDecodeState();
            char[] decoded = StringDecodeState.prepare(CorrelationIdUtil.dummy ^ 0x83380f9e4024c50dL, chars, offset);
            state.position = 4;
            // The loop never advances state.position itself; it ends only once the method invoked
            // with the state moves position to the array's end.
            while (true) {
                int position = state.position;
                if (position < decoded.length) {
                    int step = decodeCounter + 81;
                    decodeMixedCounter = step % 128;
                    int parity = step % 2;
                    int relative = state.relativePosition = position - 4;
                    // Each char is XORed with key char position % 4; for position 9 that is
                    // decoded[1], with relative position 5. Only indexes 4 and up are written, so
                    // the key block stays intact through the loop.
                    long mixed = decoded[position] ^ decoded[position % 4];
                    long relativeValue = relative;
                    long key = CorrelationIdUtil.dummy;
                    Map cache;
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = relativeValue;
                        args[0] = mixed;
                        cache = MethodLookup.cache;
                        Object method = cache.get(1712325043);
                        if (method == null) {
                            Class targetClass = (Class) MethodLookup.resolveClass(View.resolveSizeAndState(0, 0, 0) + 7,
                                    (char) (android.os.Process.myPid() >> 22),
                                    ViewConfiguration.getFadingEdgeLength() >> 16);
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = targetClass.getMethod("", parameterTypes);
                            cache.put(1712325043, method);
                        }
                        // The resolved method takes the mixed value, the relative position and
                        // dummy as three longs and returns the char that is stored back in place.
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    decoded[position] = charValue;
                    try {
                        Object[] args = {state, state};
                        // Reuses the cache map fetched in the block above.
                        Object method = cache.get(-2126425068);
                        if (method == null) {
                            method = ((Class) MethodLookup.resolveClass(7 - Color.red(0), (char) (ViewConfiguration.getEdgeSlop() >> 16),
                                    View.MeasureSpec.getMode(0))).getMethod("", Object.class, Object.class);
                            cache.put(-2126425068, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                }
                // Drops the four key chars, so the string has length decoded.length - 4.
                result[0] = new String(decoded, 4, decoded.length - 4);
                return;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static void initialize() {
        dummy = -3099695630937010409L;
    }

    /**
     * Throws any Throwable unchecked through erasure, so checked exceptions from the reflective
     * calls need no throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
