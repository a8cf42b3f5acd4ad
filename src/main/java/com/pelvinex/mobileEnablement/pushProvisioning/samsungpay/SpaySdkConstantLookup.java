/*
 * Maps int constant values from five Samsung Pay SDK classes back to their field names. A lazily
 * created singleton scans each class's declared fields once, in its constructor. It keeps
 * primitive int fields whose names start with a prefix decoded at runtime and stores value-to-name
 * pairs in a SparseArray that getName reads. decodeString builds that prefix and the failure log
 * text from a character table and a seed, using methods resolved by reflection and cached in
 * ReflectionCache.methodCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.WatchManager;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;
import com.samsung.android.sdk.samsungpay.v2.payment.MstManager;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache;
import com.pelvinex.mobileEnablement.pushProvisioning.decode.DecodeState;
import com.pelvinex.mobileFoundation.dataProvider.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Samsung Pay SDK 상수 조회 유틸리티
 * ----------------------------------------------
 * Samsung Pay SDK 클래스의 int 상수 값을 상수 이름으로 변환
 *
 * - SpaySdk, PaymentManager, CardManager 등 관련 클래스 지원
 */
public final class SpaySdkConstantLookup {
    
    /**
     * Single shared instance, created on the first getInstance call and never replaced.
     */
    private static SpaySdkConstantLookup sInstance;
    /**
     * Character table read by decodeString; a call with a given offset and length reads entries
     * offset through offset + length - 1.
     */
    private static char[] sCipherChars = {};
    /**
     * Seed passed unchanged to the second per-character transform for every decoded character.
     */
    private static long sCipherSeed = 27849841942569458L;
    /**
     * Constant value to field name, filled only during construction and then read by getName.
     */
    private SparseArray<String> mConstantNames = new SparseArray<>();
    
    /**
     * Order matters for duplicate values: SparseArray.put overwrites, so a value found in a later
     * class replaces the name from an earlier one.
     */
    private SpaySdkConstantLookup() {
        // SpaySdk 상수 등록
        registerConstants(SpaySdk.class);
        
        // PaymentManager 상수 등록
        registerConstants(PaymentManager.class);
        
        // CardManager 상수 등록
        registerConstants(CardManager.class);
        
        // MstManager 상수 등록
        registerConstants(MstManager.class);
        
        // WatchManager 상수 등록
        registerConstants(WatchManager.class);
    }
    
    /**
     * Synchronized so concurrent first calls cannot build two instances and scan the SDK classes
     * twice.
     */
    public static synchronized SpaySdkConstantLookup getInstance() {
        if (sInstance == null) {
            sInstance = new SpaySdkConstantLookup();
        }
        return sInstance;
    }
    
    private void registerConstants(Class<? extends SpaySdk> clazz) {
        // Only fields declared directly on clazz are scanned, not inherited ones;
        // getDeclaredFields has no guaranteed order, so which of two equal-valued fields in one
        // class wins is unspecified.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            String spPrefixValue;
            {
                // 상수 이름 접두사 복호화
                char prefixKey = (char) (37737 - TextUtils.indexOf("", '0', 0, 0));
                int prefixLength = ExpandableListView.getPackedPositionGroup(0L) + 6;
                int prefixOffset = KeyEvent.getDeadChar(0, 0);
                Object[] parts = new Object[1];
                // Decoded again for every field with the same inputs, so each pass yields the same
                // prefix; intern makes the copies share one String instance.
                decodeString(prefixKey, prefixLength, prefixOffset, parts);
                spPrefixValue = ((String) parts[0]).intern();
            }
            // Both the prefix and the primitive int type must match, so Integer or long fields
            // with the prefix are skipped.
            if (fieldName.startsWith(spPrefixValue) && field.getType() == int.class) {
                try {
                    // getInt(null) reads a static value; a non-static or inaccessible field
                    // throws, and the catch below logs it and moves on to the next field.
                    int value = field.getInt(null);
                    mConstantNames.put(value, field.getName());
                } catch (Exception e) {
                    Logger logger = Logger.INSTANCE;
                    float friction = ViewConfiguration.getScrollFriction();
                    char msgKey = (char) (1 - (friction > 0.0f ? 1 : friction == 0.0f ? 0 : -1));
                    int msgLength = 10 - View.resolveSize(0, 0);
                    int msgOffset = 6 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                    Object[] msgParts = new Object[1];
                    decodeString(msgKey, msgLength, msgOffset, msgParts);
                    String msg = ((String) msgParts[0]).intern();
                    // The log line is the decoded text followed by the exception's localized
                    // message.
                    logger.log(msg + e.getLocalizedMessage());
                }
            }
        }
    }
    
    /**
     * Returns null for any value that no scanned field declared.
     */
    public String getName(int value) {
        return mConstantNames.get(value);
    }

    /**
     * Decodes length characters into out[0] in two passes: the first turns each table character
     * into a long through two cached reflective calls, the second narrows each long to a char. The
     * result goes back through out because the method is void.
     */
    private static void decodeString(char key, int length, int offset, Object[] out) {
        try {
            DecodeState state = new DecodeState();
            long[] buf = new long[length];
            state.index = 0;
            // Nothing in this loop body changes state.index except the third reflective call, so
            // the loop relies on that call to advance it.
            while (state.index < length) {
                int i = state.index;
                char cip = sCipherChars[offset + i];
                Map<Integer, Object> cache;
                long v1;
                try {
                    Object[] args = {(int) cip};
                    cache = ReflectionCache.methodCache;
                    // Each reflected method is resolved once per cache key and reused by this and
                    // later decodes.
                    Object m = cache.get(-373993641);
                    if (m == null) {
                        m = ((Class<?>) ReflectionCache.resolveClass(ViewConfiguration.getScrollBarFadeDuration() >> 16,
                                (char) (TextUtils.indexOf("", "", 0) + 41506),
                                50 - (KeyEvent.getMaxKeyCode() >> 16))).getMethod("", int.class);
                        cache.put(-373993641, m);
                    }
                    v1 = (Long) ((Method) m).invoke(null, args);
                } catch (Throwable t) {
                    // invoke wraps the callee's exception, so rethrowing the cause surfaces the
                    // original; failures with no cause, such as a missing method, are rethrown as
                    // they are.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                long pos = state.index;
                long seed = sCipherSeed;
                long v2;
                try {
                    // The first-pass value, the position, the seed and the key all feed this call,
                    // so one table character can give different output at different positions or
                    // keys.
                    Object[] args = new Object[4];
                    args[3] = (int) key;
                    args[2] = seed;
                    args[1] = pos;
                    args[0] = v1;
                    Object m = cache.get(-1491767186);
                    if (m == null) {
                        int metaState = KeyEvent.normalizeMetaState(0);
                        long nanos = SystemClock.elapsedRealtimeNanos();
                        Class<?> cls = (Class<?>) ReflectionCache.resolveClass(metaState,
                                (char) (41507 - (nanos < 0L ? -1 : nanos == 0L ? 0 : 1)),
                                50 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                        m = cls.getMethod("", long.class, long.class, long.class, int.class);
                        cache.put(-1491767186, m);
                    }
                    v2 = (Long) ((Method) m).invoke(null, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                buf[i] = v2;
                try {
                    Object[] args = {state, state};
                    Object m = cache.get(437692912);
                    if (m == null) {
                        m = ((Class<?>) ReflectionCache.resolveClass(-16777216 - Color.rgb(0, 0, 0),
                                (char) (TextUtils.getOffsetAfter("", 0) + 41506),
                                (KeyEvent.getMaxKeyCode() >> 16) + 50)).getMethod("", Object.class, Object.class);
                        cache.put(437692912, m);
                    }
                    ((Method) m).invoke(null, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            char[] sb = new char[length];
            state.index = 0;
            while (state.index < length) {
                int i = state.index;
                // The cast to char keeps only the low 16 bits of each long.
                sb[i] = (char) buf[i];
                try {
                    Object[] args = {state, state};
                    Map<Integer, Object> cache = ReflectionCache.methodCache;
                    // This shares key 437692912 with the first pass, so after that pass the method
                    // is already cached here.
                    Object m = cache.get(437692912);
                    if (m == null) {
                        int first = ViewConfiguration.getDoubleTapTimeout() >> 16;
                        char second = (char) (41506 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                        long packed = ExpandableListView.getPackedPositionForChild(0, 0);
                        m = ((Class<?>) ReflectionCache.resolveClass(first, second,
                                (packed < 0L ? -1 : packed == 0L ? 0 : 1) + 51))
                                .getMethod("", Object.class, Object.class);
                        cache.put(437692912, m);
                    }
                    ((Method) m).invoke(null, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            out[0] = new String(sb);
        } catch (Throwable t) {
            // Any failure, checked or not, escapes unwrapped through rethrow.
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is erased at runtime, so t is thrown as it is while the compiler treats it as
     * unchecked; the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
