package com.pelvinex.mobileEnablement.tlcmFeature;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache;
import com.pelvinex.mobileEnablement.pushProvisioning.decode.CharArrayDecoder;

import java.lang.reflect.Method;
import java.util.Map;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    private static char[] sKeyChars;
    public static final String BUILD_TYPE;
    public static final String LIBRARY_PACKAGE_NAME;

    static void initKeyChars() {
        sKeyChars = new char[]{};
    }

    static {
        initKeyChars();
        int[] params = {};
        Object[] out = new Object[1];
        decode("", false, params, out);
        BUILD_TYPE = ((String) out[0]).intern();
        int[] params1 = {};
        Object[] out1 = new Object[1];
        decode("", false, params1, out1);
        LIBRARY_PACKAGE_NAME = ((String) out1[0]).intern();
    }

    private static void decode(String k, boolean reverse, int[] d, Object[] out) {
        try {
            byte[] s1 = (k != null ? k.getBytes("") : null);
            CharArrayDecoder cad = new CharArrayDecoder();
            int i = d[0];
            int n = d[1];
            int key = d[2];
            int pad = d[3];
            char[] keys = sKeyChars;
            if (keys != null) {
                int count = keys.length;
                char[] decodedKeys = new char[count];
                for (int temp = 0; temp < count; temp++) {
                    char ch = keys[temp];
                    char value;
                    try {
                        Object[] args = {(int) ch};
                        Map<Integer, Object> cache = ReflectionCache.methodCache;
                        Object meth = cache.get(-374440506);
                        if (meth == null) {
                            meth = ((Class<?>) ReflectionCache.resolveClass(Color.alpha(0),
                                    (char) (TextUtils.indexOf("", "", 0, 0) + 41506),
                                    50 - Color.alpha(0))).getMethod("", int.class);
                            cache.put(-374440506, meth);
                        }
                        value = (Character) ((Method) meth).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null)
                            throw cause;
                        else
                            throw th;
                    }
                    decodedKeys[temp] = value;
                }
                keys = decodedKeys;
            }
            char[] cBuf = new char[n];
            char p = '\0';
            System.arraycopy(keys, i, cBuf, 0, n);
            if (s1 != null) {
                char[] res0 = new char[n];
                cad.index = 0;
                while (cad.index < n) {
                    int idx = cad.index;
                    char value;
                    if (s1[idx] == 1) {
                        char ch = cBuf[idx];
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) p;
                            args[0] = (int) ch;
                            Map<Integer, Object> cache = ReflectionCache.methodCache;
                            Object meth = cache.get(101581605);
                            if (meth == null) {
                                Class<?> cls = (Class<?>) ReflectionCache.resolveClass(TextUtils.lastIndexOf("", '0', 0, 0) + 1,
                                        (char) (41506 - (android.os.Process.myTid() >> 22)),
                                        (ViewConfiguration.getEdgeSlop() >> 16) + 50);
                                meth = cls.getMethod("", int.class, int.class);
                                cache.put(101581605, meth);
                            }
                            value = (Character) ((Method) meth).invoke(null, args);
                        } catch (Throwable th) {
                            Throwable cause = th.getCause();
                            if (cause != null)
                               throw cause;
                            else
                               throw th;
                        }
                    }
                    else {
                        char ch = cBuf[idx];
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) p;
                            args[0] = (int) ch;
                            Map<Integer, Object> cache = ReflectionCache.methodCache;
                            Object meth = cache.get(-1673425757);
                            if (meth == null) {
                                int first = TextUtils.indexOf("", "", 0, 0);
                                char second = (char) (41506 - (ViewConfiguration.getPressedStateDuration() >> 16));
                                long uptime = SystemClock.uptimeMillis();
                                Class<?> cls = (Class<?>) ReflectionCache.resolveClass(first, second,
                                        (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 49);
                                meth = cls.getMethod("", int.class, int.class);
                                cache.put(-1673425757, meth);
                            }
                            value = (Character) ((Method) meth).invoke(null, args);
                        } catch (Throwable th) {
                            Throwable cause = th.getCause();
                            if (cause != null)
                                throw cause;
                            else
                                throw th;
                        }
                    }
                    res0[idx] = value;
                    p = res0[cad.index];
                    try {
                        Object[] args = {cad, cad};
                        Map<Integer, Object> cache = ReflectionCache.methodCache;
                        Object meth = cache.get(-2104187420);
                        if (meth == null) {
                            meth = ((Class<?>) ReflectionCache.resolveClass(Color.blue(0),
                                    (char) (41506 - (ViewConfiguration.getScrollBarSize() >> 8)),
                                    Color.blue(0) + 50)).getMethod("", Object.class, Object.class);
                            cache.put(-2104187420, meth);
                        }
                        ((Method) meth).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) throw cause;
                        else
                            throw th;
                    }
                }
                cBuf = res0;
            }
            if (pad > 0) {
                char[] cRes = new char[n];
                System.arraycopy(cBuf, 0, cRes, 0, n);
                System.arraycopy(cRes, 0, cBuf, n - pad, pad);
                System.arraycopy(cRes, pad, cBuf, 0, n - pad);
            }
            if (reverse) {
                char[] reversed = new char[n];
                for (cad.index = 0; cad.index < n; cad.index++) {
                    reversed[cad.index] = cBuf[n - cad.index - 1];
                }
                cBuf = reversed;
            }
            if (key > 0) {
                for (cad.index = 0; cad.index < n; cad.index++) {
                    cBuf[cad.index] -= d[2];
                }
            }
            out[0] = new String(cBuf);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
