/*
 * Declares a suspend-style payment service and, in the nested StringDecoder, static helpers that
 * apply default arguments for submitCard and submitPin. Each default helper first checks its
 * trailing Object argument. When that argument is non-null, the helper builds a message with
 * decodeChars and throws UnsupportedOperationException. Otherwise it replaces the masked arguments
 * and forwards the call to the instance method. decodeChars turns characters into output in pairs
 * through a lookup table, resolving its helper functions by reflection and caching them in
 * ReflectionCache.methodCache. decodeBytes builds the names used to look those methods up.
 */
package com.pelvinex.mobileEnablement.displayCard.cache;

import android.media.AudioTrack;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2;
import com.pelvinex.mobileEnablement.displayCard.crypto2.Lease;
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PaymentService
{
    /**
     * Carries one boolean more than PaymentController.submitCard; callers that pass a bit mask go
     * through submitCardDefault, which can fill in this flag and the nullable fifth string.
     */
    @Nullable
    Object submitCard(@NotNull final String p0, @NotNull final String p1, @NotNull final String p2, @NotNull final String p3, @Nullable final String p4, final boolean p5, @NotNull final Continuation<? super Unit> p6);
    
    void setListener(@Nullable final Lease p0);
    
    @Nullable
    Object submitPin(@NotNull final String p0, @Nullable final String p1, @NotNull final Continuation<? super Unit> p2);
    
    /**
     * Completes its continuation with a Boolean, while the other suspending methods here complete
     * with Unit.
     */
    @Nullable
    Object isReady(@NotNull final Continuation<? super Boolean> p0);
    
    @Nullable
    Object reset(@NotNull final Continuation<? super Unit> p0);
    
    // Default-argument helpers plus the decoder for the obfuscated strings they use.
    public static final class StringDecoder
    {
        /**
         * indexA and indexB are modulo-128 counters that the two default helpers advance and test
         * for parity.
         */
        private static int indexA;
        private static int indexB;
        /**
         * Substitution table read by decodeChars; each entry is passed through a reflected char
         * mapping before use, and the mapped copy is indexed as row times width plus column.
         */
        private static char[] tableChars;
        /**
         * Mapped through the same reflected function as the table entries to give the width used
         * in every row and column computation.
         */
        private static char magicChar;
        /**
         * Read by decodeBytes, which steps through it starting at index b + 5.
         */
        public static byte[] keyBytes;
        public static int keyLength;
        /**
         * counterA and counterB play the same role inside decodeChars that indexA and indexB play
         * in the default helpers.
         */
        private static int counterA;
        private static int counterB;
        
        /**
         * Runs first in the static initializer, so the key is assigned before any decode can run.
         */
        static void initKeyBytes() {
            StringDecoder.keyBytes = new byte[] {};
            StringDecoder.keyLength = 179;
        }
        
        // Builds a string from the key bytes, used as a reflective method name.
        private static void decodeBytes(final short b, final byte b2, final byte b3, final Object[] array) {
            final byte[] keyBytes = StringDecoder.keyBytes;
            // n is the read position into keyBytes and n2 is the running byte value; both are
            // offsets from the arguments.
            int n = b + 4;
            int n2 = 116 - b2;
            // The result always holds 1 + 3 * b3 bytes; with b3 of 0 it holds one byte, and the
            // loop exits before reading keyBytes.
            final byte[] array2 = new byte[1 + 3 * b3];
            int i;
            if (keyBytes == null) {
                n2 = n + -(3 * b3);
                i = 0;
            }
            else {
                i = 0;
            }
            while (true) {
                ++n;
                array2[i] = (byte)n2;
                // Stops right after writing index 3 * b3, which keeps the loop inside the array
                // bounds.
                if (i++ == 3 * b3) {
                    break;
                }
                // Each following byte is the previous value minus the key byte at the advanced
                // position, truncated to a byte when stored.
                n2 += -keyBytes[n];
            }
            // The hibyte constructor sets the high eight bits of every char to zero, so each byte
            // becomes one char in the range 0 to 255.
            array[0] = new String(array2, 0);
        }
        
        // Decodes character pairs through a substitution table whose lookups are resolved by reflection.
        private static void decodeChars(final String s, final int n, final byte b, final Object[] array) {
            try {
                final int n2 = StringDecoder.counterA + 31;
                StringDecoder.counterB = n2 % 128;
                if (n2 % 2 == 0) {
                    throw null;
                }
                // Later reads of chars need s to be non-null and at least n characters long,
                // because the output length comes from n and not from s.
                final char[] chars = s != null ? s.toCharArray() : null;
                // Fresh state for each call: the pair loop keeps its position in currIndex, passes
                // this object to the reflected helpers, and reads its index fields after they
                // return.
                final CipherState2 cipherState2 = new CipherState2();
                char[] table = StringDecoder.tableChars;
                if (table != null) {
                    final int length = table.length;
                    // Mapping into a new array leaves the static table unchanged between calls.
                    final char[] decodedTable = new char[length];
                    for (int i = 0; i < length; i++) {
                        final char c = table[i];
                        char mapped;
                        try {
                            final Object[] args = { (int)c };
                            final Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                            // The resolved Method is cached under a fixed key, so the class lookup
                            // and name building happen once and later calls reuse the cached
                            // Method.
                            Object method = methodCache.get(-1023054478);
                            if (method == null) {
                                final Class clazz = (Class)ReflectionCache.resolveClass((ViewConfiguration.getWindowTouchSlop() >> 8) + 46, (char)((ViewConfiguration.getFadingEdgeLength() >> 16) + 12174), 1800 - (ViewConfiguration.getLongPressTimeout() >> 16));
                                final byte b2 = (byte)-1;
                                final byte b3 = (byte)(b2 & 5);
                                final Object[] name = new Object[1];
                                decodeBytes(b2, b3, (byte)(b3 - 5), name);
                                method = clazz.getMethod((String)name[0], int.class);
                                methodCache.put(-1023054478, method);
                            }
                            mapped = (Character)((Method)method).invoke(null, args);
                        }
                        catch (Throwable t) {
                            // Method.invoke wraps failures in InvocationTargetException;
                            // rethrowing the cause hands callers the helper's own exception, and a
                            // throwable with no cause is rethrown as it is.
                            final Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        decodedTable[i] = mapped;
                    }
                    table = decodedTable;
                }
                final char magicChar = StringDecoder.magicChar;
                char width;
                try {
                    final Object[] args = { (int)magicChar };
                    final Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                    // Uses the same cache key as the table mapping, so both lookups share one
                    // Method; whichever path resolves it first stores it.
                    Object method = methodCache.get(-1023054478);
                    if (method == null) {
                        final int n3 = 45 - TextUtils.lastIndexOf("", '0');
                        final long elapsedCpuTime = Process.getElapsedCpuTime();
                        final float maxVolume = AudioTrack.getMaxVolume();
                        final Class clazz = (Class)ReflectionCache.resolveClass(n3, (char)(12175 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)), (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1799);
                        final byte b2 = (byte)-1;
                        final byte b3 = (byte)(b2 & 5);
                        final Object[] name = new Object[1];
                        decodeBytes(b2, b3, (byte)(b3 - 5), name);
                        method = clazz.getMethod((String)name[0], int.class);
                        methodCache.put(-1023054478, method);
                    }
                    width = (Character)((Method)method).invoke(null, args);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // out has n characters regardless of the input length.
                final char[] out = new char[n];
                int evenLength;
                // With an odd n, the last character is decoded alone by subtracting b, which
                // leaves an even count for the pair loop; for n of 5, out[4] comes from chars[4]
                // and the pairs cover indices 0 to 3.
                if (n % 2 != 0) {
                    final int n3 = StringDecoder.counterB + 75;
                    StringDecoder.counterA = n3 % 128;
                    final int n4 = n3 % 2;
                    evenLength = n - 1;
                    out[evenLength] = (char)(chars[evenLength] - b);
                }
                else {
                    evenLength = n;
                }
                // Pairs are processed only when at least two characters remain.
                if (evenLength > 1) {
                    final int n3 = StringDecoder.counterB + 3;
                    StringDecoder.counterA = n3 % 128;
                    final int n4 = n3 % 2;
                    cipherState2.currIndex = 0;
                    while (true) {
                        int currIndex = cipherState2.currIndex;
                        if (currIndex >= evenLength) {
                            break;
                        }
                        final int n5 = StringDecoder.counterB + 119;
                        StringDecoder.counterA = n5 % 128;
                        // Loads the current character and a partner into the state; an odd n5
                        // takes the partner from currIndex >>> 1, and otherwise from currIndex +
                        // 1. When the two are equal, both are written shifted down by b.
                        if (n5 % 2 != 0 ? (cipherState2.currChar = chars[currIndex]) == (cipherState2.prevChar = chars[currIndex >>> 1])
                                : (cipherState2.currChar = chars[currIndex]) == (cipherState2.prevChar = chars[currIndex + 1])) {
                            out[currIndex] = (char)(cipherState2.currChar - b);
                            // Only the local index moves here; the shared currIndex still advances
                            // by two at the end of the loop.
                            currIndex++;
                            out[currIndex] = (char)(cipherState2.prevChar - b);
                        }
                        else {
                            Map<Integer, Object> methodCache;
                            int firstIndex;
                            try {
                                final Object[] args = { cipherState2, cipherState2, (int)width, cipherState2, cipherState2, (int)width, cipherState2, cipherState2, (int)width, cipherState2, cipherState2, (int)width, cipherState2 };
                                methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(1403117218);
                                if (method == null) {
                                    final long elapsedCpuTime = Process.getElapsedCpuTime();
                                    final int n6 = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 45;
                                    final char c = (char)(Process.getGidForName("") + 46913);
                                    final long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                                    final Class clazz = (Class)ReflectionCache.resolveClass(n6, c, 1091 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                                    final byte b2 = (byte)-1;
                                    final Object[] name = new Object[1];
                                    decodeBytes(b2, (byte)(b2 & 9), (byte)0, name);
                                    final String methodName = (String)name[0];
                                    final Class<Integer> intType = int.class;
                                    final Class[] types = { Object.class, Object.class, intType, Object.class, Object.class, intType, Object.class, Object.class, intType, Object.class, Object.class, intType, Object.class };
                                    method = clazz.getMethod(methodName, types);
                                    methodCache.put(1403117218, method);
                                }
                                // The first reflected helper returns an index that is compared
                                // with pairIndex to choose how the pair maps into the table.
                                firstIndex = (Integer)((Method)method).invoke(null, args);
                            }
                            catch (Throwable t) {
                                final Throwable cause = t.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw t;
                            }
                            final int pairIndex = cipherState2.pairIndex;
                            // When the index matches, a second reflected helper supplies the first
                            // output's table index, and the second output takes column pairIndex
                            // in row rowSize.
                            if (firstIndex == pairIndex) {
                                int secondIndex;
                                try {
                                    final Object[] args = { cipherState2, cipherState2, (int)width, (int)width, cipherState2, cipherState2, (int)width, (int)width, cipherState2, (int)width, cipherState2 };
                                    Object method = methodCache.get(1557327310);
                                    if (method == null) {
                                        final int n6 = View.getDefaultSize(0, 0) + 54;
                                        final long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                        final Class clazz = (Class)ReflectionCache.resolveClass(n6, (char)(6095 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)), TextUtils.getTrimmedLength("") + 335);
                                        final byte b2 = (byte)-1;
                                        final byte b3 = (byte)(b2 + 1);
                                        final Object[] name = new Object[1];
                                        decodeBytes(b2, b3, b3, name);
                                        final String methodName = (String)name[0];
                                        final Class<Integer> intType = int.class;
                                        final Class[] types = { Object.class, Object.class, intType, intType, Object.class, Object.class, intType, intType, Object.class, intType, Object.class };
                                        method = clazz.getMethod(methodName, types);
                                        methodCache.put(1557327310, method);
                                    }
                                    secondIndex = (Integer)((Method)method).invoke(null, args);
                                }
                                catch (Throwable t) {
                                    final Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                                final int n6 = cipherState2.rowSize * width + cipherState2.pairIndex;
                                final int currIndex2 = cipherState2.currIndex;
                                out[currIndex2] = table[secondIndex];
                                out[currIndex2 + 1] = table[n6];
                            }
                            else {
                                final int prevIndex = cipherState2.prevIndex;
                                final int rowSize = cipherState2.rowSize;
                                // When prevIndex equals rowSize, both columns step back by one
                                // with wraparound; with a width of 5, column 0 becomes 4 and
                                // column 3 becomes 2, and the decremented values are stored back
                                // into the state.
                                if (prevIndex == rowSize) {
                                    final int n6 = StringDecoder.counterB + 107;
                                    StringDecoder.counterA = n6 % 128;
                                    final int n7 = n6 % 2;
                                    final int gapIndex = cipherState2.gapIndex = (cipherState2.gapIndex + width - 1) % width;
                                    final int newPairIndex = cipherState2.pairIndex = (pairIndex + width - 1) % width;
                                    final int currIndex2 = cipherState2.currIndex;
                                    out[currIndex2] = table[prevIndex * width + gapIndex];
                                    out[currIndex2 + 1] = table[rowSize * width + newPairIndex];
                                }
                                else {
                                    // Otherwise the two outputs swap columns: the first reads row
                                    // prevIndex at column pairIndex, and the second reads row
                                    // rowSize at column gapIndex.
                                    final int n6 = rowSize * width + cipherState2.gapIndex;
                                    final int currIndex2 = cipherState2.currIndex;
                                    out[currIndex2] = table[prevIndex * width + pairIndex];
                                    out[currIndex2 + 1] = table[n6];
                                }
                            }
                        }
                        // Advances by a full pair whichever branch ran.
                        cipherState2.currIndex += 2;
                    }
                }
                int i = 0;
                while (i < n) {
                    // Every output character, including an odd trailing one, is finally XORed with
                    // the same constant.
                    out[i] ^= 0x359a;
                    i++;
                    final int n3 = StringDecoder.counterA + 17;
                    StringDecoder.counterB = n3 % 128;
                    final int n4 = n3 % 2;
                }
                array[0] = new String(out);
            }
            catch (Throwable t) {
                // Rethrows checked throwables unchanged instead of wrapping them.
                throw rethrowUnchecked(t);
            }
        }
        
        /**
         * The cast to T is erased at runtime, so the throwable leaves without a checked-exception
         * declaration; the RuntimeException return type only lets callers write throw, since the
         * method never returns normally.
         */
        private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
            throw (T)t;
        }
        
        // Bit 0x10 of the mask defaults the fifth argument to null, bit 0x20 the flag to true.
        public static Object submitCardDefault(final PaymentService paymentService, final String s, final String s2, final String s3, final String s4, String s5, boolean b, final Continuation continuation, final int n, final Object o) {
            int indexA = StringDecoder.indexA;
            final int n2 = indexA + 45;
            StringDecoder.indexB = n2 % 128;
            if (n2 % 2 == 0) {
                throw null;
            }
            // A non-null trailing object throws UnsupportedOperationException with a decoded,
            // interned message before the mask is read.
            if (o != null) {
                final int n3 = 98 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                final int mode = View.MeasureSpec.getMode(0);
                final byte b3 = (byte)(mode + 83);
                final Object[] array = { null };
                decodeChars("", n3, b3, array);
                throw new UnsupportedOperationException(((String)array[0]).intern());
            }
            if ((n & 0x10) != 0x0) {
                indexA += 31;
                StringDecoder.indexB = indexA % 128;
                if (indexA % 2 == 0) {
                    throw null;
                }
                s5 = null;
            }
            if ((n & 0x20) != 0x0) {
                final int n4 = StringDecoder.indexB + 5;
                StringDecoder.indexA = n4 % 128;
                final int n5 = n4 % 2;
                b = true;
            }
            // Forwards the arguments, some possibly replaced; arguments whose mask bits are clear
            // pass through unchanged.
            return paymentService.submitCard(s, s2, s3, s4, s5, b, continuation);
        }
        
        // Bit 0x2 of the mask defaults the second argument to null.
        public static Object submitPinDefault(final PaymentService paymentService, final String s, String s2, final Continuation continuation, final int n, final Object o) {
            final int n1 = StringDecoder.indexA + 81;
            StringDecoder.indexB = n1 % 128;
            if (n1 % 2 == 0) {
                throw null;
            }
            // Uses the same guard as submitCardDefault: a non-null trailing object throws before
            // the mask is read.
            if (o != null) {
                final int n2 = 89 - Gravity.getAbsoluteGravity(0, 0);
                final int trimmedLength = TextUtils.getTrimmedLength("");
                final byte b = (byte)(49 - trimmedLength);
                final Object[] array = { null };
                decodeChars("", n2, b, array);
                throw new UnsupportedOperationException(((String)array[0]).intern());
            }
            if ((n & 0x2) != 0x0) {
                s2 = null;
            }
            // The counter update after the call does not affect the returned value.
            final Object result = paymentService.submitPin(s, s2, continuation);
            final int n3 = StringDecoder.indexA + 69;
            StringDecoder.indexB = n3 % 128;
            final int n4 = n3 % 2;
            return result;
        }
        
        static {
            // initKeyBytes runs before the counters, table and width character are set, so all of
            // them are assigned before any static helper can reach decodeChars.
            StringDecoder.initKeyBytes();
            StringDecoder.indexA = 0;
            StringDecoder.indexB = 1;
            StringDecoder.counterA = 0;
            StringDecoder.counterB = 1;
            StringDecoder.tableChars = new char[] {};
            StringDecoder.magicChar = '\u5076';
        }
    }
}
