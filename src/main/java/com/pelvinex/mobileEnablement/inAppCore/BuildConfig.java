package com.pelvinex.mobileEnablement.inAppCore;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState2;
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Map;

public final class BuildConfig {
    public static final String BUILD_TYPE;
    public static final String CHANNEL;
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME;
    public static final String LIBRARY_VERSION_NAME;
    public static final int LIBRARY_VERSION_CODE = 3;
    private static int lengthKey;
    private static int offsetKey;
    private static int transformKey;
    private static byte[] byteData;
    private static short[] shortData;
    public static byte[] stringData = null;
    public static int stringSeed;
    private static int decodeCounter;
    private static int decodeCounterNext;
    private static int initCounter;
    private static int initCounterNext;

    static {
        stringSeed = 0;
        initStrings();
        decodeCounter = 0;
        decodeCounterNext = 1;
        initCounter = 0;
        initCounterNext = 1;
        initKeys();
        float minVolume = AudioTrack.getMinVolume();
        Object[] versionOut = new Object[1];
        decodeString(603311518 - TextUtils.getTrimmedLength(""), (short) Color.blue(0), -45 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), -594589332 + (ViewConfiguration.getFadingEdgeLength() >> 16), (byte) (48 - AndroidCharacter.getMirror('0')), versionOut);
        LIBRARY_VERSION_NAME = ((String) versionOut[0]).intern();
        Object[] channelOut = new Object[1];
        decodeString((ViewConfiguration.getPressedStateDuration() >> 16) + 603311523, (short) (ViewConfiguration.getScrollDefaultDelay() >> 16), -45 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), -594589319 - View.combineMeasuredStates(0, 0), (byte) View.MeasureSpec.makeMeasureSpec(0, 0), channelOut);
        CHANNEL = ((String) channelOut[0]).intern();
        float buildTypeVolume = AudioTrack.getMinVolume();
        Object[] buildTypeOut = new Object[1];
        decodeString(TextUtils.lastIndexOf("", '0', 0) + 603311535, (short) TextUtils.getOffsetAfter("", 0), (buildTypeVolume > 0.0F ? 1 : buildTypeVolume == 0.0F ? 0 : -1) - 45, (ViewConfiguration.getJumpTapTimeout() >> 16) - 594589270, (byte) (android.os.Process.myTid() >> 22), buildTypeOut);
        BUILD_TYPE = ((String) buildTypeOut[0]).intern();
        float maxVolume = AudioTrack.getMaxVolume();
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        Object[] packageOut = new Object[1];
        decodeString(603311540 - TextUtils.indexOf("", '0', 0, 0), (short) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)), (ViewConfiguration.getMinimumFlingVelocity() >> 16) - 45, -594589285 - TextUtils.indexOf("", "", 0, 0), (byte) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), packageOut);
        LIBRARY_PACKAGE_NAME = ((String) packageOut[0]).intern();
        int round = initCounter + 53;
        initCounterNext = round % 128;
        int parity = round % 2;
    }

    // Decodes an obfuscated string from the cipher tables and stores it in out[0].
    private static void decodeString(int offset, short initial, int myseed, int scrambler, byte xor, Object[] out) {
        try {
            DecodeState2 s = new DecodeState2();
            StringBuilder sb = new StringBuilder();
            int lengthKey = BuildConfig.lengthKey;
            int length;
            try {
                Object[] args = new Object[2];
                args[1] = lengthKey;
                args[0] = myseed;
                Map<Integer, Object> cache = ReflectionCache.methodCache;
                Object method = cache.get(-841568476);
                if (method == null) {
                    int classIndex = 46 - View.MeasureSpec.getSize(0);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    Class owner = (Class) ReflectionCache.resolveClass(classIndex,
                            (char) (57933 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                            (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 2225);
                    Class[] parameterTypes = new Class[2];
                    parameterTypes[1] = parameterTypes[0] = int.class;
                    method = owner.getMethod("", parameterTypes);
                    cache.put(-841568476, method);
                }
                length = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int lengthFromTable;
            if (length == -1) {
                lengthFromTable = 1;
            } else {
                lengthFromTable = 0;
            }
            if ((lengthFromTable ^ 1) == 0) {
                byte[] data = BuildConfig.byteData;
                if (data != null) {
                    int round = decodeCounter + 101;
                    decodeCounterNext = round % 128;
                    int parity = round % 2;
                    int dataLength = data.length;
                    byte[] decoded = new byte[dataLength];
                    for (int i = 0; i < dataLength; i++) {
                        byte value = data[i];
                        byte decodedValue;
                        try {
                            Object[] args = {(int) value};
                            Map<Integer, Object> cache = ReflectionCache.methodCache;
                            Object method = cache.get(-2010715862);
                            if (method == null) {
                                int classIndex = (ViewConfiguration.getJumpTapTimeout() >> 16) + 47;
                                char classKey = (char) (20770 - (android.os.Process.myPid() >> 22));
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                Class owner = (Class) ReflectionCache.resolveClass(classIndex, classKey,
                                        (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1379);
                                byte zero = (byte) 0;
                                byte zeroCopy = zero;
                                Object[] name = new Object[1];
                                decodeName(zero, zeroCopy, zeroCopy, name);
                                method = owner.getMethod((String) name[0], int.class);
                                cache.put(-2010715862, method);
                            }
                            decodedValue = (Byte) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        decoded[i] = decodedValue;
                    }
                    data = decoded;
                }
                if (data != null) {
                    int round = decodeCounterNext + 9;
                    decodeCounter = round % 128;
                    int parity = round % 2;
                    byte[] table = BuildConfig.byteData;
                    int offsetKey = BuildConfig.offsetKey;
                    int tableIndex;
                    try {
                        Object[] args = new Object[2];
                        args[1] = offsetKey;
                        args[0] = offset;
                        Map<Integer, Object> cache = ReflectionCache.methodCache;
                        Object method = cache.get(-841568476);
                        if (method == null) {
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            Class owner = (Class) ReflectionCache.resolveClass((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 45,
                                    (char) (android.os.Process.getGidForName("") + 57933),
                                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 2226);
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = owner.getMethod("", parameterTypes);
                            cache.put(-841568476, method);
                        }
                        tableIndex = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    length = (byte) ((byte) (int) (table[tableIndex] ^ 0x4eed8ec0523c8c29L)
                            + (int) (BuildConfig.lengthKey ^ 0x4eed8ec0523c8c29L));
                } else {
                    length = (short) ((short) (int) (BuildConfig.shortData[offset + (int) (BuildConfig.offsetKey ^ 0x4eed8ec0523c8c29L)]
                            ^ 0x4eed8ec0523c8c29L) + (int) (BuildConfig.lengthKey ^ 0x4eed8ec0523c8c29L));
                }
            }
            if (length > 0) {
                int start = offset + length - 2 + (int) (BuildConfig.offsetKey ^ 0x4eed8ec0523c8c29L);
                int adjust;
                if (lengthFromTable != 0) {
                    adjust = 1;
                } else {
                    int round = decodeCounterNext + 41;
                    decodeCounter = round % 128;
                    int parity = round % 2;
                    adjust = 0;
                }
                s.index = start + adjust;
                int key = BuildConfig.transformKey;
                Object transformed;
                try {
                    Object[] args = new Object[4];
                    args[3] = sb;
                    args[2] = key;
                    args[1] = scrambler;
                    args[0] = s;
                    Map<Integer, Object> cache = ReflectionCache.methodCache;
                    Object method = cache.get(-1310012902);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.resolveClass(46 - (KeyEvent.getMaxKeyCode() >> 16),
                                (char) ((ViewConfiguration.getTouchSlop() >> 8) + 12174),
                                1800 - ExpandableListView.getPackedPositionGroup(0L));
                        byte nameSeed = (byte) (stringSeed & 3);
                        byte nameOffset = (byte) (nameSeed - 1);
                        Object[] name = new Object[1];
                        decodeName(nameSeed, nameOffset, nameOffset, name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[4];
                        parameterTypes[0] = Object.class;
                        parameterTypes[2] = parameterTypes[1] = int.class;
                        parameterTypes[3] = Object.class;
                        method = owner.getMethod(methodName, parameterTypes);
                        cache.put(-1310012902, method);
                    }
                    transformed = ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((StringBuilder) transformed).append(s.current);
                s.previous = s.current;
                byte[] data = BuildConfig.byteData;
                if (data != null) {
                    int dataLength = data.length;
                    byte[] decoded = new byte[dataLength];
                    for (int i = 0; i < dataLength; i++) {
                        int round = decodeCounterNext + 95;
                        decodeCounter = round % 128;
                        int parity = round % 2;
                        decoded[i] = (byte) (int) (data[i] ^ 0x4eed8ec0523c8c29L);
                    }
                    data = decoded;
                }
                int hasByteData = data != null ? 1 : 0;
                s.count = 1;
                while (s.count < length) {
                    if (hasByteData != 1) {
                        short value = (short) (int) (BuildConfig.shortData[s.index--] ^ 0x4eed8ec0523c8c29L);
                        s.current = (char) (s.previous + ((short) (value + initial) ^ xor));
                    } else {
                        int round = decodeCounter + 81;
                        decodeCounterNext = round % 128;
                        if (round % 2 == 0) {
                            byte value = (byte) (int) (BuildConfig.byteData[s.index = s.index] | 0x4eed8ec0523c8c29L);
                            s.current = (char) (s.previous * ((byte) (value / initial) ^ xor));
                        } else {
                            byte value = (byte) (int) (BuildConfig.byteData[s.index--] ^ 0x4eed8ec0523c8c29L);
                            s.current = (char) (s.previous + ((byte) (value + initial) ^ xor));
                        }
                    }
                    sb.append(s.current);
                    s.previous = s.current;
                    s.count++;
                }
            }
            out[0] = sb.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Builds a reflective method name from the byte deltas in stringData.
    private static void decodeName(int valueSeed, byte offsetSeed, int lengthSeed, Object[] out) {
        int current = valueSeed * 4 + 114;
        int position = offsetSeed * 3 + 4;
        byte[] data = stringData;
        int scaledLength = lengthSeed * 4;
        byte[] decoded = new byte[1 - scaledLength];
        int last = 0 - scaledLength;
        int index;
        if (data == null) {
            int previous = position;
            index = 0;
            position++;
            current = last + -previous;
        } else {
            index = 0;
        }
        while (true) {
            decoded[index] = (byte) current;
            if (index == last) {
                out[0] = new String(decoded, 0);
                return;
            }
            index++;
            byte delta = data[position];
            position++;
            current += -delta;
        }
    }

    static void initStrings() {
        stringData = new byte[]{};
        stringSeed = 141;
    }

    static void initKeys() {
        lengthKey = 1379699717;
        offsetKey = -1909014965;
        transformKey = 1900821217;
        byteData = new byte[]{};
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
