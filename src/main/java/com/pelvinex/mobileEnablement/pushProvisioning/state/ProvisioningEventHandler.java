/*
 * Declares the callbacks a provisioning screen flow reports to (spinner resume and failure, VCEH
 * card provisioning success or failure, activity results), plus two static Dispatch helpers that
 * call one callback each with arguments masked by a bit field. Each helper checks its marker
 * argument first: null leads to the handler call, and non-null builds a message through
 * obf_assemble and throws UnsupportedOperationException. obf_assemble turns its input two chars at
 * a time into output chars by invoking static methods found by reflection and cached in
 * ReflectionCache.methodCache. The static counters in Dispatch are shared by every helper call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.state;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.pelvinex.mobileEnablement.pushProvisioning.VPError;
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType;
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache;
import com.pelvinex.mobileEnablement.pushProvisioning.codec.CharBuffer2;
import com.pelvinex.mobileEnablement.pushProvisioning.wallet2.FetchWalletListener;
import com.pelvinex.mobileFoundation.dataProvider.NetworkError;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementers receive screen and provisioning events; the nested Dispatch class can be used to
 * call two of them with masked arguments.
 */
public interface ProvisioningEventHandler {

    /**
     * Helpers that apply default arguments when calling {@link ProvisioningEventHandler}.
     */
    final class Dispatch {
        /**
         * obf_step and obf_counter are written only by obf_assemble, and each write is kept in
         * 0..127 by the modulo.
         */
        private static int obf_step;
        private static int obf_counter = 1;
        /**
         * The four key chars feed every round of obf_assemble, so changing any of them changes
         * every string it produces.
         */
        private static char obf_firstRightKey = '\u8f63';
        private static int obf_phase;
        private static char obf_secondLeftKey = '\uf4a8';
        private static char obf_firstLeftKey = '\u828d';
        private static char obf_secondRightKey = '\uc019';
        /**
         * obf_offset and obf_phase are advanced by both notify helpers; obf_offset starts odd and
         * stays odd, because every write to obf_phase adds an odd step to an odd value (giving
         * even) and obf_offset is then set to obf_phase plus 29.
         */
        private static int obf_offset = 1;

        /**
         * Calls {@link ProvisioningEventHandler#onSpinnerScreenFailure}; bit 2 of the mask
         * replaces the network error with null. A non-null marker is not supported.
         */
        public static void notifyScreenFailure(ProvisioningEventHandler handler, VPErrorType errorType,
                NetworkError networkError, int mask, Object superMarker) {
            // The marker is checked before the mask, so a non-null marker throws even when the
            // mask is zero.
            if (superMarker == null) {
                // For example, a mask of 2 or 3 passes null as the network error, while 0 or 1
                // passes networkError through unchanged.
                if ((mask & 2) != 0) {
                    int next = obf_offset + 113;
                    obf_phase = next % 128;
                    int parity = next % 2;
                    networkError = null;
                }
                handler.onSpinnerScreenFailure(errorType, networkError);
                // With obf_offset at 1, the masked path sets obf_phase to 114, and this step then
                // sets obf_offset to 143 mod 128, which is 15.
                int next = obf_phase + 29;
                obf_offset = next % 128;
                int parity = next % 2;
                return;
            }
            // resolveOpacity returns its first argument when both arguments are equal, so length
            // is 97, the number of chars kept from the assembled message.
            int length = 97 - Drawable.resolveOpacity(0, 0);
            Object[] result = new Object[1];
            obf_assemble("",
                    length, result);
            String message = ((String) result[0]).intern();
            // The marker path always ends here, and the handler is never called on it.
            throw new UnsupportedOperationException(message);
        }

        /**
         * Calls {@link ProvisioningEventHandler#onVCEHCardProvisionSuccess}; bit 1 of the mask
         * replaces the flag with false. A non-null marker is not supported.
         */
        public static void notifyVcehSuccess(ProvisioningEventHandler handler, boolean success, int mask,
                Object superMarker) {
            // Since obf_offset is odd, next is even; a null marker then reaches the mask check,
            // and a non-null marker breaks out of the labeled block to the throw below.
            int offset = obf_offset;
            int next = offset + 49;
            obf_phase = next % 128;
            // Breaking out of this label skips the handler call and lands on the message-building
            // code after the block.
            unsupported: {
                if (next % 2 != 0) {
                    int unused = 50 / 0;
                    if (superMarker != null) {
                        break unsupported;
                    }
                } else if (superMarker != null) {
                    break unsupported;
                }
                // For example, a mask of 1 or 3 reports false, while 0 or 2 reports the caller's
                // value.
                if ((mask & 1) != 0) {
                    int step = offset + 9;
                    obf_phase = step % 128;
                    int stepParity = step % 2;
                    // offset is a local copy, so obf_offset is unchanged here; with obf_offset at
                    // 1, obf_phase becomes 10 and then 102.
                    offset += 101;
                    obf_phase = offset % 128;
                    int offsetParity = offset % 2;
                    success = false;
                }
                handler.onVCEHCardProvisionSuccess(success);
                int after = obf_offset + 73;
                obf_phase = after % 128;
                int afterParity = after % 2;
                return;
            }
            // The byte cast keeps only the low 8 bits of the modifier mask before it is subtracted
            // from 100.
            int length = 100 - (byte) KeyEvent.getModifierMetaStateMask();
            Object[] result = new Object[1];
            obf_assemble("",
                    length, result);
            String message = ((String) result[0]).intern();
            throw new UnsupportedOperationException(message);
        }

        /**
         * Decodes an obfuscated string and stores it in {@code out[0]}.
         */
        private static void obf_assemble(String encoded, int length, Object[] out) {
            // Every failure inside, including causes unwrapped from reflective calls, leaves
            // through sneakyThrow, so callers see it without a checks clause.
            try {
                Object source;
                if (encoded != null) {
                    int next = obf_counter + 19;
                    obf_step = next % 128;
                    // obf_counter starts at 1 and each call adds 94 modulo 128 (19 here, 75
                    // below), so it stays odd and next is even; for example, 1 gives 20 here and
                    // 95 afterwards, which sends control to the normal conversion of encoded to
                    // chars.
                    if (next % 2 != 0) {
                        encoded.toCharArray();
                        throw null;
                    }
                    source = encoded.toCharArray();
                } else {
                    source = encoded;
                }
                char[] input = (char[]) source;
                CharBuffer2 buffer = new CharBuffer2();
                // A null encoded value reaches this line as a null input, and reading its length
                // throws NullPointerException.
                char[] output = new char[input.length];
                // buffer.position serves as both the read and the write index, so each output pair
                // lands at the same offset as its input pair.
                buffer.position = 0;
                char[] pair = new char[2];
                int next = obf_step + 75;
                obf_counter = next % 128;
                int parity = next % 2;
                while (true) {
                    int position = buffer.position;
                    // Input is consumed in pairs, so an odd length makes the read of pair[1] run
                    // past the end and throw ArrayIndexOutOfBoundsException.
                    if (position < input.length) {
                        pair[0] = input[position];
                        position++;
                        pair[1] = input[position];
                        // Each pair goes through 16 rounds; each round updates the second char
                        // from the first, then the first from the new second, and lowers sum by
                        // 40503 at its end.
                        int sum = 58224;
                        for (int round = 0; round < 16; round++) {
                            char second = pair[1];
                            char first = pair[0];
                            // Because + binds tighter than ^, this is (first + sum) XOR ((first <<
                            // 4) + key), and the casts keep only the low 16 bits of the key XOR.
                            int mixed = first + sum ^ (first << 4) + (char) (int) (obf_firstLeftKey ^ 0x2d6c61a32c3b4490L);
                            int shifted = first >>> 5;
                            char rightKey = obf_firstRightKey;
                            Map<Integer, Object> cache;
                            char decodedSecond;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) rightKey;
                                args[2] = shifted;
                                args[1] = mixed;
                                args[0] = (int) second;
                                // The method is looked up once under this integer key and reused;
                                // the second lookup in the round uses the same key, so it normally
                                // finds the entry stored here.
                                cache = ReflectionCache.methodCache;
                                Object method = cache.get(-1332471874);
                                if (method == null) {
                                    int tid = android.os.Process.myTid() >> 22;
                                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    // findClass receives values computed from platform calls; the
                                    // method found must be static, take four ints and return a
                                    // Character, because it is invoked with a null receiver and
                                    // its result is cast.
                                    Class type = (Class) ReflectionCache.findClass(tid,
                                            (char) (41507 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                                            (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 49);
                                    Class[] parameterTypes = new Class[4];
                                    Class<Integer> intType = int.class;
                                    parameterTypes[0] = intType;
                                    parameterTypes[1] = intType;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = intType;
                                    method = type.getMethod("", parameterTypes);
                                    cache.put(-1332471874, method);
                                }
                                decodedSecond = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable error) {
                                // Method.invoke wraps anything the target throws in
                                // InvocationTargetException, so rethrowing the cause surfaces the
                                // original error.
                                Throwable cause = error.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw error;
                            }
                            pair[1] = decodedSecond;
                            char firstAgain = pair[0];
                            int mixedSecond = decodedSecond + sum ^ (decodedSecond << 4) + (char) (int) (obf_secondLeftKey ^ 0x2d6c61a32c3b4490L);
                            int shiftedSecond = decodedSecond >>> 5;
                            char secondRightKey = obf_secondRightKey;
                            char decodedFirst;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) secondRightKey;
                                args[2] = shiftedSecond;
                                args[1] = mixedSecond;
                                args[0] = (int) firstAgain;
                                Object method = cache.get(-1332471874);
                                if (method == null) {
                                    int start = TextUtils.indexOf("", "", 0);
                                    float distance = PointF.length(0.0F, 0.0F);
                                    Class type = (Class) ReflectionCache.findClass(start,
                                            (char) ((distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1) + 41506),
                                            50 - TextUtils.indexOf("", "", 0, 0));
                                    Class[] parameterTypes = new Class[4];
                                    Class<Integer> intType = int.class;
                                    parameterTypes[0] = intType;
                                    parameterTypes[1] = intType;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = intType;
                                    method = type.getMethod("", parameterTypes);
                                    cache.put(-1332471874, method);
                                }
                                decodedFirst = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable error) {
                                Throwable cause = error.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw error;
                            }
                            pair[0] = decodedFirst;
                            sum -= 40503;
                        }
                        int index = buffer.position;
                        // The two transformed chars are written back at the index the pair was
                        // read from.
                        output[index] = pair[0];
                        output[index + 1] = pair[1];
                        // Nothing else in this loop advances buffer.position; the loop relies on
                        // this reflective call, which receives the buffer twice, to move to the
                        // next pair and eventually end.
                        try {
                            Object[] args = {buffer, buffer};
                            Map<Integer, Object> cache = ReflectionCache.methodCache;
                            Object method = cache.get(-592173855);
                            if (method == null) {
                                method = ((Class) ReflectionCache.findClass(ExpandableListView.getPackedPositionType(0L),
                                        (char) (View.combineMeasuredStates(0, 0) + 41506),
                                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 50))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(-592173855, method);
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
                    // output has the same length as input, so length must not exceed it or the
                    // String constructor throws, and any chars past length are dropped.
                    out[0] = new String(output, 0, length);
                    return;
                }
            } catch (Throwable thrown) {
                // T is inferred as RuntimeException here, so checked throwables propagate, and the
                // return type lets the call sit in a throw statement the compiler accepts as
                // ending the method.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Rethrows any throwable without declaring it.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original throwable is rethrown as-is with
            // its type and stack trace.
            throw (T) thrown;
        }
    }

    /**
     * Called when the spinner screen resumes.
     */
    void onSpinnerResumeCalled(@NotNull FetchWalletListener resumeCallback);

    /**
     * Called when VCEH card provisioning succeeds.
     */
    void onVCEHCardProvisionSuccess(boolean success);

    /**
     * Called when VCEH card provisioning fails.
     * @param networkError network error, if any
     */
    void onVCEHCardProvisionFailure(@NotNull VPErrorType failure, @Nullable NetworkError networkError);

    /**
     * Called when the spinner screen fails.
     * @param networkError network error, if any
     */
    void onSpinnerScreenFailure(@NotNull VPErrorType failure, @Nullable NetworkError networkError);

    /**
     * Delivers an activity result to the UI.
     * @param vpError the error, or null
     */
    void onActivityResultUI(@Nullable VPError vpError);

    /**
     * Delivers an activity result.
     */
    void onActivityResult(int requestCode, @Nullable Intent data, boolean isCanceled, boolean isReview);

}
