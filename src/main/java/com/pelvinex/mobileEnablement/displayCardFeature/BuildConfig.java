package com.pelvinex.mobileEnablement.displayCardFeature;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.decoder.runtime.Cursor;

import java.lang.reflect.Method;
import java.util.Map;

import unnamed.MethodLookup;

/**
 * 构建信息常量类。
 * <p>
 * 字符串常量在类加载时解码得到。
 * </p>
 */
public final class BuildConfig {
    private static int guardCounter;
    private static int guardSeed = 1;
    private static int initSeed = 1;
    private static int mApiKey;
    private static int initCounter;


    static {
        BuildConfig.init0();
        long uptimeMillis = SystemClock.uptimeMillis();
        int length = 6 - (uptimeMillis > 0 ? 1 : (uptimeMillis == 0 ? 0 : -1));
        int rotation = 4 - View.combineMeasuredStates(0, 0);
        int delta = 108 - TextUtils.indexOf("", '0', 0);
        Object[] objArray = new Object[1];
        BuildConfig.init1(length, rotation, false, delta, "", objArray);
        LIBRARY_VERSION_NAME = ((String) objArray[0]).intern();
        length = 6 - TextUtils.lastIndexOf("", '0');
        rotation = 4 - ExpandableListView.getPackedPositionType(0);
        delta = 167 + (byte) KeyEvent.getModifierMetaStateMask();
        objArray = new Object[1];
        BuildConfig.init1(length, rotation, true, delta, "", objArray);
        BUILD_TYPE = ((String) objArray[0]).intern();
        length = 44 + View.MeasureSpec.getMode(0);
        rotation = 21 - (ViewConfiguration.getScrollBarSize() >> 8);
        delta = 160 + (Process.getThreadPriority(0) + 20 >> 6);
        objArray = new Object[1];
        BuildConfig.init1(length, rotation, false, delta, "", objArray);
        LIBRARY_PACKAGE_NAME = ((String) objArray[0]).intern();
        int seedStep = initSeed + 97;
        initCounter = seedStep % 128;
        int seedParity = seedStep % 2;
    }

    /**
     * 是否为调试模式。
     */
    public static final boolean DEBUG = false;

    /**
     * 库版本名称。
     */
    public static final String LIBRARY_VERSION_NAME;


    /**
     * 构建类型（如 <code>debug</code>、<code>release</code>）。
     */
    public static final String BUILD_TYPE;


    /**
     * 库包名。
     */
    public static final String LIBRARY_PACKAGE_NAME;


    /**
     * 库版本代码。
     */
    public static final int LIBRARY_VERSION_CODE = 3;


    static void init0() {
        mApiKey = 1389725116;
    }

    /**
     * 解码字符串：逐字符加偏移后经反射处理，再按需循环移位、反转，结果写入 objectRef[0]。
     */
    private static void init1(int offset, int rotation, boolean reverse, int delta, String string, Object[] objectRef) {
        try {
            int seed = guardSeed;
            int step = seed + 55;
            guardCounter = step % 128;
            int parity = step % 2;
            Object source;
            if (string != null) {
                seed += 77;
                guardCounter = seed % 128;
                if (seed % 2 != 0) {
                    source = string.toCharArray();
                    int trap = 6 / 0;
                } else {
                    source = string.toCharArray();
                }
            } else {
                source = string;
            }
            char[] chars = (char[]) source;
            Cursor cursor = new Cursor();
            char[] result = new char[offset];
            cursor.index = 0;
            // 每轮末尾的反射调用推进 cursor.index
            for (int index = cursor.index; index < offset; index = cursor.index) {
                int loopStep = guardSeed + 99;
                guardCounter = loopStep % 128;
                int loopParity = loopStep % 2;
                char current = result[index] = (char) (delta + (cursor.value = chars[index]));
                int key = mApiKey;
                Map cache;
                char decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) current;
                    cache = MethodLookup.methodCache;
                    Object method = cache.get(68787854);
                    if (method == null) {
                        int classId = 7 - Color.alpha(0);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class owner = (Class) MethodLookup.findClass(classId,
                                (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                                View.MeasureSpec.getMode(0));
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = owner.getMethod("", parameterTypes);
                        cache.put(68787854, method);
                    }
                    decoded = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                result[index] = decoded;
                try {
                    Object[] args = {cursor, cursor};
                    Object method = cache.get(-1461704947);
                    if (method == null) {
                        method = ((Class) MethodLookup.findClass(Color.argb(0, 0, 0, 0) + 7,
                                (char) ExpandableListView.getPackedPositionType(0L),
                                ImageFormat.getBitsPerPixel(0) + 1)).getMethod("", Object.class, Object.class);
                        cache.put(-1461704947, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            if (rotation > 0) {
                int shiftStep = guardCounter + 111;
                guardSeed = shiftStep % 128;
                int shiftParity = shiftStep % 2;
                cursor.shift = rotation;
                char[] copy = new char[offset];
                System.arraycopy(result, 0, copy, 0, offset);
                int shift = cursor.shift;
                System.arraycopy(copy, 0, result, offset - shift, shift);
                int tailShift = cursor.shift;
                System.arraycopy(copy, tailShift, result, 0, offset - tailShift);
            }
            if (reverse) {
                int reverseStep = guardCounter + 7;
                int currentSeed = guardSeed = reverseStep % 128;
                int reverseParity = reverseStep % 2;
                char[] reversed = new char[offset];
                cursor.index = 0;
                int resetStep = currentSeed + 23;
                guardCounter = resetStep % 128;
                int resetParity = resetStep % 2;
                for (int index = cursor.index; index < offset; index = cursor.index) {
                    reversed[index] = result[offset - index - 1];
                    try {
                        Object[] args = {cursor, cursor};
                        Map cache = MethodLookup.methodCache;
                        Object method = cache.get(-1461704947);
                        if (method == null) {
                            method = ((Class) MethodLookup.findClass(7 - View.MeasureSpec.getSize(0),
                                    (char) (-1 - ExpandableListView.getPackedPositionChild(0L)),
                                    -16777216 - Color.rgb(0, 0, 0))).getMethod("", Object.class, Object.class);
                            cache.put(-1461704947, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                }
                result = reversed;
            }
            objectRef[0] = new String(result);
        }
        catch (Throwable th) {
            throw BuildConfig.removeSideEffects(th);
        }
    }

    private static <T extends Throwable> RuntimeException removeSideEffects(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
