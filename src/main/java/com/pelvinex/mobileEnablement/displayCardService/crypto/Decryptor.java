/*
 * Produces one string at class load and hands it out through getLabel. The static block first
 * calls initialize to set the mode flags, key seed and character table. It then runs decode, which
 * maps the table and derives a shift through reflectively resolved methods, reads the source in
 * reverse and writes the string into a one-slot result array. The interned result is kept in
 * cryptoKeyHeader, and decode and getLabel also update the shared counter fields, whose parity
 * picks which branch runs.
 */
package com.pelvinex.mobileEnablement.displayCardService.crypto;

import android.graphics.PointF;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.stringdecoding.support.CharCursor;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import unnamed.MethodLookup;

/**
 * Holds a string constant that is decoded when the class is loaded.
 */
public final class Decryptor {
    /**
     * Step counters used only inside decode; each update takes a sum modulo 128, keeping them in
     * 0..127.
     */
    private static int decodeCounter;
    private static int decodeMixedCounter = 1;
    private static boolean useBytes;
    private static int keySeed;
    private static char[] alphabet;
    private static boolean useChars;
    /**
     * counter starts at 1 and is never reassigned in this class, so every parity check that reads
     * it takes the same branch.
     */
    private static int counter = 1;
    @NotNull
    private static final String cryptoKeyHeader;
    private static int mixedCounter;

    static {
        // Must run before decode, which reads keySeed, alphabet, useBytes and useChars; without it
        // they would still be 0, null, false and false.
        initialize();
        android.os.Process.getThreadPriority(0);
        TextUtils.getOffsetBefore("", 0);
        // Shifts each source value before it indexes the table.
        int offset = 126 - MotionEvent.axisFromString("");
        // decode returns nothing and writes its string into slot 0 of this array.
        Object[] result = new Object[1];
        decode(null, null, offset,
                "",
                result);
        // intern returns the JVM's canonical instance for this text, so equal strings elsewhere
        // can share it.
        cryptoKeyHeader = ((String) result[0]).intern();
        // With counter = 1, next = 64 and mixedCounter = 64; 64 is even, so the throw is skipped.
        int next = counter + 63;
        mixedCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    @NotNull
    public static final String getLabel() {
        // counter is 1, so next = 64, which is even, and the else branch supplies the label;
        // afterwards current = 26 and mixedCounter is left at 26.
        int current = counter;
        int next = current + 63;
        mixedCounter = next % 128;
        String label;
        if (next % 2 != 0) {
            label = cryptoKeyHeader;
            int trap = 31 / 0;
        } else {
            label = cryptoKeyHeader;
        }
        current += 25;
        mixedCounter = current % 128;
        int parity = current % 2;
        return label;
    }

    /**
     * Builds a string from one of three sources and stores it in result[0]: the byte source when
     * useBytes is set, the char source when only useChars is set, and the int array otherwise.
     * initialize sets both flags, so the class's one call takes the byte path. Any failure,
     * checked or not, leaves through rethrow.
     */
    private static void decode(String charSource, int[] intSource, int offset, String byteSource, Object[] result) {
        try {
            int next = decodeCounter + 75;
            decodeMixedCounter = next % 128;
            int parity = next % 2;
            // ISO-8859-1 turns each char into exactly one byte, so bytes.length equals the string
            // length; a null source stays null.
            byte[] bytes = (byte[]) (byteSource != null ? byteSource.getBytes("ISO-8859-1") : byteSource);
            Object charsObject;
            if (charSource != null) {
                charsObject = charSource.toCharArray();
                int step = decodeMixedCounter + 1;
                decodeCounter = step % 128;
                int stepParity = step % 2;
            } else {
                charsObject = charSource;
            }
            char[] chars = (char[]) charsObject;
            CharCursor cursor = new CharCursor();
            // Each table char is replaced by what a reflectively looked-up method returns for it;
            // the mapped copy is used below and the alphabet field keeps its contents.
            char[] table = alphabet;
            if (table != null) {
                int step = decodeMixedCounter + 67;
                decodeCounter = step % 128;
                int stepParity = step % 2;
                int length = table.length;
                char[] mapped = new char[length];
                for (int i = 0; i < length; i++) {
                    char original = table[i];
                    char charValue;
                    try {
                        Object[] args = {(int) original};
                        Map cache = MethodLookup.cache;
                        // Resolved methods are cached in MethodLookup.cache under a fixed int key,
                        // so class resolution and getMethod run only on a cache miss.
                        Object method = cache.get(-1690147318);
                        if (method == null) {
                            method = ((Class) MethodLookup.resolveClass(AndroidCharacter.getMirror('0') - 41,
                                    (char) (ViewConfiguration.getLongPressTimeout() >> 16),
                                    TextUtils.indexOf("", '0') + 1)).getMethod("", int.class);
                            cache.put(-1690147318, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        // Method.invoke wraps an exception thrown by the target in an
                        // InvocationTargetException; rethrowing its cause hands the caller the
                        // original, and an error with no cause is rethrown unchanged.
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    mapped[i] = charValue;
                }
                table = mapped;
            }
            // The shift applied to every table lookup is derived from keySeed by a second
            // reflective method, cached the same way.
            int seed = keySeed;
            int shift;
            try {
                Object[] args = {seed};
                Map cache = MethodLookup.cache;
                Object method = cache.get(-1690028154);
                if (method == null) {
                    int classId = 7 - View.MeasureSpec.getSize(0);
                    float distance = PointF.length(0.0F, 0.0F);
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    method = ((Class) MethodLookup.resolveClass(classId, (char) (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1),
                            (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1))
                            .getMethod("", int.class);
                    cache.put(-1690028154, method);
                }
                shift = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            if (useBytes) {
                char[] decoded = new char[cursor.length = bytes.length];
                cursor.position = 0;
                // The loop re-reads cursor.position on every pass and never advances it itself; it
                // ends only once the method invoked with the cursor moves position up to length.
                while (true) {
                    int position = cursor.position;
                    int end = cursor.length;
                    if (position < end) {
                        // After the table step decodeCounter is 14 (142 modulo 128), and nothing
                        // in this loop changes it, so step = 67, which is odd, and the branch
                        // below is skipped.
                        int step = decodeCounter + 53;
                        decodeMixedCounter = step % 128;
                        if (step % 2 == 0) {
                            decoded[position] = (char) (table[bytes[end % 0 << position] - offset] + shift);
                            try {
                                Object[] args = {cursor, cursor};
                                Map cache = MethodLookup.cache;
                                Object method = cache.get(-8191458);
                                if (method == null) {
                                    long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    method = ((Class) MethodLookup.resolveClass((actionKeyTimeout < 0L ? -1
                                            : actionKeyTimeout == 0L ? 0 : 1) + 6,
                                            (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                            MotionEvent.axisFromString("") + 1))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(-8191458, method);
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
                        // Decrementing end makes end - position a reverse index: for length 5,
                        // position 0 reads bytes[4] and position 4 reads bytes[0]. Here offset is
                        // added to the byte and shift subtracted from the table char.
                        end--;
                        decoded[position] = (char) (table[bytes[end - position] + offset] - shift);
                        try {
                            Object[] args = {cursor, cursor};
                            Map cache = MethodLookup.cache;
                            Object method = cache.get(-8191458);
                            if (method == null) {
                                method = ((Class) MethodLookup.resolveClass((ViewConfiguration.getTouchSlop() >> 8) + 7,
                                        (char) (android.os.Process.myTid() >> 22), TextUtils.indexOf("", "", 0, 0)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(-8191458, method);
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
                    // Reached once the cursor has covered the whole source; the return keeps the
                    // char and int paths from running.
                    result[0] = new String(decoded);
                    return;
                }
            }
            // Reached only when useBytes is false; offset is subtracted from each char here, and
            // the reverse read works as in the byte path.
            if (useChars) {
                char[] decoded = new char[cursor.length = chars.length];
                cursor.position = 0;
                while (true) {
                    int position = cursor.position;
                    int end = cursor.length;
                    if (position < end) {
                        int step = decodeMixedCounter + 83;
                        decodeCounter = step % 128;
                        int stepParity = step % 2;
                        end--;
                        decoded[position] = (char) (table[chars[end - position] - offset] - shift);
                        try {
                            Object[] args = {cursor, cursor};
                            Map cache = MethodLookup.cache;
                            Object method = cache.get(-8191458);
                            if (method == null) {
                                int classId = 6 - TextUtils.indexOf("", '0', 0, 0);
                                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                method = ((Class) MethodLookup.resolveClass(classId,
                                        (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                        Gravity.getAbsoluteGravity(0, 0))).getMethod("", Object.class, Object.class);
                                cache.put(-8191458, method);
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
                    result[0] = new String(decoded);
                    return;
                }
            }
            // Used when neither flag is set; unlike the other paths it advances the cursor itself,
            // one slot per pass, with the same reverse read, offset subtraction and shift.
            char[] decoded = new char[cursor.length = intSource.length];
            cursor.position = 0;
            while (true) {
                int position = cursor.position;
                int end = cursor.length;
                if (position >= end) {
                    break;
                }
                end--;
                decoded[position] = (char) (table[intSource[end - position] - offset] - shift);
                position++;
                cursor.position = position;
            }
            result[0] = new String(decoded);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static void initialize() {
        useBytes = true;
        useChars = true;
        keySeed = 272525777;
        alphabet = new char[]{};
    }

    /**
     * Erasure leaves the cast to T unchecked, so any Throwable, checked ones included, is thrown
     * without a throws clause; the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
