package com.pelvinex.mobileFoundation.storage;

import android.graphics.Color;
import android.telephony.cdma.CdmaCellLocation;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState;
import com.pelvinex.mobileEnablement.displayCard.reflection.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Map;

public final class BuildConfig {
    public static byte[] nameTable = null;
    public static int nameTableSeed = 0;
    public static final boolean DEBUG = false;
    private static long cipherSeed;
    private static int decodeCounter;
    private static int decodeStep;
    private static int initCounter;
    private static int initStep;
    public static final String BUILD_TYPE;
    public static final String LIBRARY_PACKAGE_NAME;

    static {
        initTable();
        decodeCounter = 0;
        decodeStep = 1;
        initCounter = 0;
        initStep = 1;
        initSeed();
        int buildTypeKey = KeyEvent.getDeadChar(0, 0) + 1;
        Object[] buildTypeResult = new Object[1];
        decodeString("", buildTypeKey, buildTypeResult);
        BUILD_TYPE = ((String) buildTypeResult[0]).intern();
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int packageNameKey = -(packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        Object[] packageNameResult = new Object[1];
        decodeString("",
                packageNameKey, packageNameResult);
        LIBRARY_PACKAGE_NAME = ((String) packageNameResult[0]).intern();
        int step = initStep + 57;
        initCounter = step % 128;
        int parity = step % 2;
    }

    // Decodes an obfuscated string; each character goes through reflectively loaded cipher routines.
    private static void decodeString(String encoded, int key, Object[] result) {
        try {
            Object source;
            if (encoded != null) {
                int step = decodeCounter + 119;
                decodeStep = step % 128;
                int parity = step % 2;
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            char[] encodedChars = (char[]) source;
            CipherState state = new CipherState();
            char[] chars = CipherState.prepare(BuildConfig.cipherSeed ^ 0xebb2859162ed737fL, encodedChars, key);
            state.position = 4;
            while (true) {
                int position = state.position;
                if (position < chars.length) {
                    int step = decodeStep + 65;
                    decodeCounter = step % 128;
                    int parity = step % 2;
                    int offset = state.offset = position - 4;
                    long mixed = chars[position] ^ chars[position % 4];
                    long offsetValue = offset;
                    long seed = BuildConfig.cipherSeed;
                    Map<Integer, Object> cache;
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = seed;
                        args[1] = offsetValue;
                        args[0] = mixed;
                        cache = ReflectionCache.cache;
                        Object method = cache.get(-275670213);
                        if (method == null) {
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class decoderClass = (Class) ReflectionCache.loadClass(47
                                    - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                    (char) View.MeasureSpec.getMode(0),
                                    756 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                            byte lengthSeed = (byte) 0;
                            byte indexSeed = (byte) lengthSeed;
                            Object[] nameResult = new Object[1];
                            buildName(lengthSeed, indexSeed, (byte) (indexSeed + 1), nameResult);
                            String methodName = (String) nameResult[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = decoderClass.getMethod(methodName, parameterTypes);
                            cache.put(-275670213, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    chars[position] = charValue;
                    try {
                        Object[] args = {state, state};
                        Object method = cache.get(-462791564);
                        if (method == null) {
                            int classKey = (android.os.Process.myTid() >> 22) + 55;
                            char classChar = (char) (Color.argb(0, 0, 0, 0) + 57449);
                            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            Class stateClass = (Class) ReflectionCache.loadClass(classKey, classChar,
                                    (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)
                                    + 608);
                            byte lengthSeed = (byte) 0;
                            byte indexSeed = (byte) lengthSeed;
                            Object[] nameResult = new Object[1];
                            buildName(lengthSeed, indexSeed, (byte) indexSeed, nameResult);
                            method = stateClass.getMethod((String) nameResult[0], Object.class, Object.class);
                            cache.put(-462791564, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                }
                String decoded = new String(chars, 4, chars.length - 4);
                int step = decodeStep + 29;
                decodeCounter = step % 128;
                if (step % 2 != 0) {
                    throw null;
                }
                result[0] = decoded;
                return;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    static void initSeed() {
        cipherSeed = -2847546431169561606L;
    }

    // Builds a method name from the byte table.
    private static void buildName(byte lengthSeed, int indexSeed, int valueSeed, Object[] result) {
        int length = lengthSeed * 4 + 1;
        byte[] table = nameTable;
        int value = valueSeed * 3 + 117;
        int index = 3 - indexSeed * 2;
        byte[] bytes = new byte[length];
        int written;
        if (table == null) {
            value = length + index;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            index++;
            int next = written + 1;
            bytes[written] = (byte) value;
            if (next == length) {
                result[0] = new String(bytes, 0);
                return;
            }
            value += table[index];
            written = next;
        }
    }

    static void initTable() {
        nameTable = new byte[]{};
        nameTableSeed = 93;
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
