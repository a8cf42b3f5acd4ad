/*
 * Implements the RecordDao operations on ClientEntity rows through Room: insertAll and deleteById
 * run inside a transaction, and findById, getAll and findByIndex read through a cursor. Each
 * operation passes a Callable and the caller's Continuation to CoroutinesRoom.execute and returns
 * what that call returns. Query SQL is built on the calling thread before execution, and column
 * names are built inside each Callable just before the cursor lookups. Every decoder resolves
 * helper methods by reflection and keeps them in the shared ReflectionCache.methodCache, so the
 * first site to look up a key fills it for every other site using that key.
 */
package com.pelvinex.mobileEnablement.displayCard.dao;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipherState;
import com.pelvinex.mobileEnablement.displayCard.cipher.IndexState;
import com.pelvinex.mobileEnablement.displayCard.cipher.KeyedIndexState;
import com.pelvinex.mobileEnablement.displayCard.cipher.PairDecodeState;
import com.pelvinex.mobileEnablement.displayCard.cipher.TableDecodeState;
import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity;
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for {@link ClientEntity} rows. SQL statements and column names are decoded at run time.
 */
public final class CardDaoImpl implements RecordDao {
    /**
     * Delta table read by decodeName: each byte after the first in a decoded name is the previous
     * byte adjusted by the next entry of this array. It is public, static and mutable, and
     * initNameTable assigns it from the static initializer before any decodeName call can run.
     */
    public static byte[] nameBytes = null;
    public static int nameSeed = 0;
    /**
     * decodeString advances this pair: each update sets one field to the other plus a constant,
     * taken mod 128, so both stay in 0..127 and each call sees values left by the previous call.
     */
    private static int decodeCounter;
    private static int decodeParity;
    /**
     * Static pair updated after each DAO method returns from CoroutinesRoom.execute and in
     * emptyClassList. Being static, it is shared by every CardDaoImpl instance. Each update is the
     * other field plus a constant mod 128, so both stay in 0..127.
     */
    private static int callCounter;
    private static int callParity;
    /**
     * Single key used by decodeString in two places: XORed with a constant as the seed for
     * BlockCipherState.prepare, and passed unchanged to the per-character helper. Both uses must
     * see the same value, which holds because only the static initializer writes it.
     */
    private static long cipherKey;
    /**
     * The one database every operation runs on. It is also handed to the insertion adapter and the
     * delete statement, so their compiled statements belong to this database.
     */
    final RoomDatabase database;
    /**
     * Insert adapter whose SQL comes from its own createQuery and whose parameters are filled by
     * its bind method for each entity passed to insertAll.
     */
    final EntityInsertionAdapter insertionAdapter;
    /**
     * Reusable delete statement. deleteById acquires it, binds the id, runs it and releases it, so
     * a single compiled statement serves repeated deletes.
     */
    final SharedSQLiteStatement deleteStatement;

    static {
        // Must run before anything reads nameBytes, which is why it is the first step of the
        // static initializer.
        initNameTable();
        decodeCounter = 0;
        decodeParity = 1;
        callCounter = 0;
        callParity = 1;
        cipherKey = 3212710508025671362L;
    }

    /**
     * Creates the insert adapter and the delete statement on the same database. Neither compiles
     * SQL here: Room asks each for its SQL through createQuery only when the statement is first
     * acquired, so any decoding failure shows up on the first insert or delete, not at
     * construction.
     */
    public CardDaoImpl(RoomDatabase database) {
        this.database = database;
        // The anonymous adapter declares its own static fields, initializer, decodeString and
        // decodeName. These shadow the outer class's members of the same names, so its counters,
        // key and name table are kept apart from CardDaoImpl's.
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            public static byte[] nameBytes = null;
            public static int nameSeed = 0;
            private static int decodeCounter;
            private static int decodeParity;
            private static int flowCounter;
            private static int flowParity;
            private static long cipherKey;

            static {
                // Fills this class's own nameBytes before its decoders can run; the outer class's
                // table is a different field.
                initNameTable();
                decodeCounter = 0;
                decodeParity = 1;
                flowCounter = 0;
                flowParity = 1;
                cipherKey = -2059361791777020735L;
            }

            // Room calls bind once per entity during insertAndReturnIdsList, after the statement
            // is compiled and before it is executed. The cast means any element that is not a
            // ClientEntity fails with ClassCastException before any parameter is bound. The
            // counter update only steers which path follows the binding.
            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                int flow = flowParity + 25;
                flowCounter = flow % 128;
                int parity = flow % 2;
                bindEntity(statement, (ClientEntity) entity);
                if (parity != 0) {
                    throw null;
                }
            }

            // Supplies the insert SQL that Room compiles once for this adapter. One of two keys is
            // chosen from the parity of the counter, and both branches pass the same input to
            // decodeString; only the key argument differs between them.
            @Override
            public String createQuery() {
                int flow = flowParity + 101;
                flowCounter = flow % 128;
                Object decoded;
                if (flow % 2 != 0) {
                    // Key derived from a platform configuration value, so the decoder receives a
                    // number computed at run time rather than a literal.
                    int key = 2280 / (ViewConfiguration.getMaximumDrawingCacheSize() >> 44);
                    Object[] result = new Object[1];
                    decodeString("",
                            key, result);
                    decoded = result[0];
                } else {
                    int key = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 15887;
                    Object[] result = new Object[1];
                    decodeString("",
                            key, result);
                    decoded = result[0];
                }
                // intern returns the canonical String instance for this text, so repeated calls
                // hand Room one shared object. A null result from the decoder would fail here with
                // NullPointerException.
                String query = ((String) decoded).intern();
                int nextFlow = flowParity + 103;
                flowCounter = nextFlow % 128;
                if (nextFlow % 2 != 0) {
                    throw null;
                }
                return query;
            }

            // Binds the four parameters in positions 1 to 4 (one-based, as SQLite requires): id,
            // data, size and data hash code. This order must match the placeholders in the insert
            // SQL and the order in which the query Callables pass cursor values to the
            // ClientEntity constructor.
            public void bindEntity(SupportSQLiteStatement statement, ClientEntity entity) {
                int flow = flowCounter + 43;
                flowParity = flow % 128;
                int parity = flow % 2;
                statement.bindLong(1, entity.getId());
                // SupportSQLiteStatement.bindString does not accept null, so a missing data value
                // is bound as SQL NULL instead. The query Callables read the column back with
                // isNull, which keeps the null when the row is loaded again.
                if (entity.getData() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getData());
                    int dataFlow = flowCounter + 109;
                    flowParity = dataFlow % 128;
                    int dataParity = dataFlow % 2;
                }
                // size and the hash code are widened to long by bindLong; reading them back with
                // getInt restores them only while they fit in an int.
                statement.bindLong(3, entity.getSize());
                statement.bindLong(4, entity.getDataHashCode());
                int endFlow = flowCounter + 33;
                flowParity = endFlow % 128;
                int endParity = endFlow % 2;
            }

            // Two-pass decoder for the adapter's SQL. The first pass turns each input character
            // into a long through a reflected helper and XORs it with a per-class key; the second
            // pass narrows each long to a char. State shared with the helpers lives in a
            // KeyedIndexState holding the caller's key and the current index.
            private static void decodeString(String encoded, int key, Object[] result) {
                try {
                    int flow = decodeCounter + 63;
                    decodeParity = flow % 128;
                    Object source;
                    toChars: {
                        if (flow % 2 == 0) {
                            int trap = 79 / 0;
                            if (encoded == null) {
                                source = encoded;
                                break toChars;
                            }
                        } else if (encoded == null) {
                            source = encoded;
                            break toChars;
                        }
                        // The char array from toCharArray is a fresh copy, so decoding never
                        // touches the caller's String.
                        source = encoded.toCharArray();
                        int nextFlow = decodeParity + 29;
                        decodeCounter = nextFlow % 128;
                        int nextParity = nextFlow % 2;
                    }
                    char[] chars = (char[]) source;
                    // The key travels inside the state object, so the reflected helpers read it
                    // from there rather than as a separate argument.
                    KeyedIndexState state = new KeyedIndexState();
                    state.key = key;
                    int length = chars.length;
                    // One slot per input character; the first pass fills them all before the
                    // second pass reads any.
                    long[] decodedValues = new long[length];
                    state.index = 0;
                    // The loop body never increments state.index itself; progress depends entirely
                    // on the reflected step call below, which receives the same state object and
                    // must advance its index for the loop to end.
                    while (true) {
                        int index = state.index;
                        if (index < chars.length) {
                            char current = chars[index];
                            Map<Integer, Object> methodCache;
                            long longValue;
                            try {
                                Object[] args = new Object[3];
                                args[2] = state;
                                args[1] = state;
                                args[0] = (int) current;
                                // Cache lookup keyed by a fixed integer. Only on a miss are the
                                // class loaded through ReflectionCache.loadClass, the method name
                                // built by decodeName and the Method stored, so this reflection
                                // cost is paid at most once per key while the cache keeps the
                                // entry.
                                methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(1447744431);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass(47
                                            - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                            (char) View.getDefaultSize(0, 0), 1475 - AndroidCharacter.getMirror('0'));
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) second, name);
                                    // getMethod finds only public methods, matching these exact
                                    // parameter types (int, Object, Object). Because invoke is
                                    // called with a null receiver, the method found must be
                                    // static.
                                    method = target.getMethod((String) name[0], int.class, Object.class, Object.class);
                                    methodCache.put(1447744431, method);
                                }
                                // The char is passed boxed as an Integer to match the int
                                // parameter, and the result is unboxed from Long; a helper
                                // returning another type would fail here with ClassCastException.
                                longValue = (Long) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                // Method.invoke wraps an exception thrown by the helper in
                                // InvocationTargetException. Rethrowing its cause surfaces the
                                // helper's own exception; errors without a cause, such as
                                // NoSuchMethodException from the lookup, are rethrown unchanged.
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            // The XOR mask depends only on cipherKey, which is fixed after static
                            // initialization, so every character of every call is masked with the
                            // same value.
                            decodedValues[index] = longValue ^ (cipherKey ^ 0xb000bea0ece844e6L);
                            try {
                                // Advance step: the helper is handed the state twice and is
                                // expected to move state.index forward; the continue then returns
                                // to the bounds check at the top of the first pass.
                                Object[] args = {state, state};
                                // The cache entry for this key is shared with the two similar
                                // lookups in the second pass, so whichever runs first resolves the
                                // Method and the others reuse it.
                                Object method = methodCache.get(-764595836);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass(47
                                            - TextUtils.getCapsMode("", 0, 0),
                                            (char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                                            (android.os.Process.myTid() >> 22) + 756);
                                    byte first = (byte) 0;
                                    byte second = (byte) (first + 1);
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) (second - 1), name);
                                    method = target.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(-764595836, method);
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
                        // Second pass: narrows each decoded long to a char. The cast through int
                        // keeps only the low 16 bits, so for example a value of 0x10041 yields the
                        // char 0x0041.
                        char[] output = new char[length];
                        // The first pass left the index at the end of the input, so it is reset to
                        // 0 before the second pass walks the array again.
                        state.index = 0;
                        while (true) {
                            int outIndex = state.index;
                            if (outIndex < chars.length) {
                                int loopFlow = decodeCounter + 39;
                                decodeParity = loopFlow % 128;
                                // Branch chosen from the counter's parity; both paths write the
                                // same output char and call the same advance helper, so the
                                // decoded text does not depend on which one runs.
                                if (loopFlow % 2 == 0) {
                                    output[outIndex] = (char) (int) decodedValues[outIndex];
                                    try {
                                        Object[] args = {state, state};
                                        Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                                        Object method = methodCache.get(-764595836);
                                        if (method == null) {
                                            // These platform readings only feed the loadClass
                                            // arguments, and they are read only when the cache has
                                            // no entry for this key.
                                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                            Class target = (Class) ReflectionCache.loadClass(48
                                                    - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                                    (char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                                                    View.MeasureSpec.getSize(0) + 756);
                                            byte first = (byte) 0;
                                            byte second = (byte) (first + 1);
                                            Object[] name = new Object[1];
                                            decodeName(first, second, (byte) (second - 1), name);
                                            method = target.getMethod((String) name[0], Object.class, Object.class);
                                            methodCache.put(-764595836, method);
                                        }
                                        ((Method) method).invoke(null, args);
                                    } catch (Throwable thrown) {
                                        Throwable cause = thrown.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw thrown;
                                    }
                                    throw null;
                                }
                                // Common path of the second pass, same conversion and advance as
                                // the branch above.
                                output[outIndex] = (char) (int) decodedValues[outIndex];
                                try {
                                    Object[] args = {state, state};
                                    Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                                    Object method = methodCache.get(-764595836);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionChild(0L)
                                                + 48, (char) (TextUtils.indexOf("", '0') + 1),
                                                (ViewConfiguration.getTapTimeout() >> 16) + 756);
                                        byte first = (byte) 0;
                                        byte second = (byte) (first + 1);
                                        Object[] name = new Object[1];
                                        decodeName(first, second, (byte) (second - 1), name);
                                        method = target.getMethod((String) name[0], Object.class, Object.class);
                                        methodCache.put(-764595836, method);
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
                            // The result is stored only after both passes complete, so if any
                            // helper throws, result[0] keeps whatever value it had before the
                            // call.
                            result[0] = new String(output);
                            return;
                        }
                    }
                } catch (Throwable undeclared) {
                    // Passes the failure on unchanged while letting this method omit a throws
                    // clause; the outer rethrow turns any checked exception into an undeclared
                    // throw.
                    throw CardDaoImpl.rethrow(undeclared);
                }
            }

            // Builds a short ASCII-range name from a start value and nameBytes. The output has 1 -
            // 2 * sizeKey bytes, so sizeKey 0 gives one byte and sizeKey -1 gives three. The first
            // byte comes from start, and each later byte adds the next table entry, read from
            // offset * 2 + 4 onward.
            private static void decodeName(int sizeKey, short start, short offset, Object[] result) {
                int value = start * 3 + 112;
                int position = offset * 2 + 4;
                byte[] table = nameBytes;
                int size = 1 - sizeKey * 2;
                byte[] bytes = new byte[size];
                int index;
                // With a table present, the start value and position computed above are used as
                // they are; the other branch derives both from size and position instead.
                if (table == null) {
                    value = size + position;
                    position++;
                    index = 0;
                } else {
                    index = 0;
                }
                while (true) {
                    int next = index + 1;
                    bytes[index] = (byte) value;
                    // The loop stops as soon as the count of written bytes reaches size, before
                    // reading the table again, so a one-byte name never reads nameBytes at all.
                    if (next == size) {
                        // The deprecated String(byte[], int hibyte) constructor builds each char
                        // as hibyte << 8 plus the unsigned byte, so with hibyte 0 every char is
                        // the byte value in 0..255 and no charset decoding takes place.
                        result[0] = new String(bytes, 0);
                        return;
                    }
                    byte step = table[position];
                    position++;
                    index = next;
                    value = step + value;
                }
            }

            // Run once from this class's static initializer; it replaces nameBytes, so calling it
            // again later would swap the table under any decoder in use.
            static void initNameTable() {
                nameBytes = new byte[]{};
                nameSeed = 113;
            }
        };
        // Shared delete statement. deleteById binds the row id to parameter 1, so the SQL returned
        // by createQuery must place the id at the first placeholder.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            public static byte[] nameBytes = null;
            public static int nameSeed = 0;
            private static int decodeCounter;
            private static int decodeParity;
            private static int flowCounter;
            private static int flowParity;
            private static long cipherKey;

            static {
                initNameTable();
                decodeCounter = 0;
                decodeParity = 1;
                flowCounter = 0;
                flowParity = 1;
                cipherKey = 1966269718314190275L;
            }

            // Supplies the delete SQL when Room first compiles this statement. The key comes from
            // a Drawable helper, and the decoded text is interned before it is returned to Room.
            @Override
            public String createQuery() {
                int flow = flowParity + 89;
                flowCounter = flow % 128;
                int parity = flow % 2;
                ViewConfiguration.getGlobalActionKeyTimeout();
                int key = Drawable.resolveOpacity(0, 0);
                Object[] result = new Object[1];
                decodeString("",
                        key, result);
                String query = ((String) result[0]).intern();
                int nextFlow = flowParity + 99;
                flowCounter = nextFlow % 128;
                if (nextFlow % 2 != 0) {
                    int trap = 88 / 0;
                }
                return query;
            }

            // Block decoder for the delete SQL. BlockCipherState.prepare expands the input into a
            // block whose first four chars act as a header; each later char is mixed with one
            // header char and turned into its final value by a reflected helper, in place.
            private static void decodeString(String encoded, int key, Object[] result) {
                try {
                    int flow = decodeParity + 55;
                    decodeCounter = flow % 128;
                    int parity = flow % 2;
                    // A null input stays null here; otherwise the characters are copied into a new
                    // array.
                    char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
                    BlockCipherState state = new BlockCipherState();
                    // The seed is cipherKey XORed with a fixed constant, so prepare always
                    // receives the same seed for this class, combined with the caller's key.
                    char[] block = BlockCipherState.prepare(cipherKey ^ 0xebb2859162ed737fL, chars, key);
                    // Decoding starts at index 4 because slots 0 to 3 hold the header that every
                    // later char is mixed with.
                    state.index = 4;
                    int nextFlow = decodeCounter + 85;
                    decodeParity = nextFlow % 128;
                    int nextParity = nextFlow % 2;
                    while (true) {
                        int index = state.index;
                        if (index < block.length) {
                            // position is the zero-based offset within the payload, for example 0
                            // at index 4 and 5 at index 9; it is stored in the state and also
                            // passed to the helper.
                            int position = state.position = index - 4;
                            // Each payload char is XORed with header char index % 4, so index 9
                            // uses block[1]. Writes happen only at index 4 and above, so the
                            // header is never overwritten and stays valid for the whole loop.
                            long mixed = block[index] ^ block[index % 4];
                            long offset = position;
                            long keyValue = cipherKey;
                            Map<Integer, Object> methodCache;
                            char charValue;
                            try {
                                Object[] args = new Object[3];
                                args[2] = keyValue;
                                args[1] = offset;
                                args[0] = mixed;
                                methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-275670213);
                                if (method == null) {
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    Class target = (Class) ReflectionCache.loadClass(48
                                            - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                            (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1),
                                            756 - View.MeasureSpec.getSize(0));
                                    byte first = (byte) 1;
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) second, name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[3];
                                    Class<Long> longType = long.class;
                                    parameterTypes[0] = longType;
                                    parameterTypes[1] = longType;
                                    parameterTypes[2] = longType;
                                    method = target.getMethod(methodName, parameterTypes);
                                    methodCache.put(-275670213, method);
                                }
                                // The helper receives the mixed value, the offset and the raw key,
                                // all as long, and returns a boxed Character that replaces the
                                // slot in place.
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            block[index] = charValue;
                            try {
                                // Advance step: the state is passed to a helper that must move
                                // state.index forward, as the loop body has no increment of its
                                // own.
                                Object[] args = {state, state};
                                Object method = methodCache.get(-462791564);
                                if (method == null) {
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class target = (Class) ReflectionCache.loadClass((maxVolume > 0.0F ? 1
                                            : maxVolume == 0.0F ? 0 : -1) + 54,
                                            (char) (View.combineMeasuredStates(0, 0) + 57449),
                                            608 - View.MeasureSpec.getSize(0));
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) second, name);
                                    method = target.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(-462791564, method);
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
                        // The header is excluded from the result, so a block of 10 chars yields a
                        // 6-char string.
                        result[0] = new String(block, 4, block.length - 4);
                        return;
                    }
                } catch (Throwable undeclared) {
                    throw CardDaoImpl.rethrow(undeclared);
                }
            }

            // Name builder for this class: the output has sizeKey * 4 + 1 bytes, the first value
            // is start * 3 + 117, and table entries are added from offset * 3 + 4 onward. sizeKey
            // 0 therefore gives a one-byte name without reading nameBytes.
            private static void decodeName(int start, int sizeKey, byte offset, Object[] result) {
                byte[] table = nameBytes;
                int value = start * 3 + 117;
                int size = sizeKey * 4 + 1;
                int position = offset * 3 + 4;
                byte[] bytes = new byte[size];
                int index;
                if (table == null) {
                    int previous = position;
                    index = 0;
                    position++;
                    value += previous;
                } else {
                    index = 0;
                }
                while (true) {
                    bytes[index] = (byte) value;
                    // The pre-increment compares the number of bytes already written with size, so
                    // the loop writes exactly size bytes.
                    if (++index == size) {
                        result[0] = new String(bytes, 0);
                        return;
                    }
                    byte step = table[position];
                    position++;
                    value += step;
                }
            }

            // Assigns this class's table; it is separate from the adapter's and the outer class's
            // fields of the same name.
            static void initNameTable() {
                nameBytes = new byte[]{};
                nameSeed = 238;
            }
        };
    }

    /**
     * Inserts all entities in one transaction and hands back the row ids through the coroutine
     * machinery. The return value is whatever CoroutinesRoom.execute returns: either the id list
     * or the coroutine suspension marker, in which case the continuation later receives the list.
     */
    @Override
    public Object insertAll(ClientEntity[] entities, Continuation<? super List<Long>> continuation) {
        CardDaoImpl self = this;
        // Passing true asks CoroutinesRoom to run the Callable as transactional work; the Callable
        // also opens its own transaction, which nests within any transaction already open on that
        // connection.
        Object result = CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Object call() {
                return insertInTransaction();
            }

            // Runs the inserts between beginTransaction and endTransaction. The id list follows
            // the order of the entities array, and an empty array gives an empty list without
            // binding anything.
            public List<Long> insertInTransaction() {
                self.database.beginTransaction();
                List<Long> list;
                try {
                    // insertAndReturnIdsList acquires the adapter's statement, calls bind for each
                    // entity, executes the insert, collects each returned row id and releases the
                    // statement.
                    list = self.insertionAdapter.insertAndReturnIdsList(entities);
                    // Reached only if every insert succeeded; without this call endTransaction
                    // rolls back, so a failure part way through leaves none of the rows inserted.
                    self.database.setTransactionSuccessful();
                } finally {
                    // In finally so the transaction is always closed, even when an insert throws;
                    // an open transaction would otherwise stay on the connection and block other
                    // writers.
                    self.database.endTransaction();
                }
                return list;
            }
        }, continuation);
        // Counter bookkeeping after execute returns; it does not touch the result being returned.
        int flow = callCounter + 53;
        callParity = flow % 128;
        if (flow % 2 == 0) {
            int trap = 99 / 0;
        }
        return result;
    }

    /**
     * Deletes the row with the given id inside a transaction and returns Unit.INSTANCE through
     * CoroutinesRoom.execute, or the suspension marker when the call suspends.
     */
    @Override
    public Object deleteById(long id, Continuation<? super Unit> continuation) {
        CardDaoImpl self = this;
        Object result = CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Object call() {
                return deleteInTransaction();
            }

            public Unit deleteInTransaction() {
                // acquire returns the compiled shared statement when it is not already in use;
                // every acquire must be matched by release, which the finally block below
                // guarantees.
                SupportSQLiteStatement statement = self.deleteStatement.acquire();
                // Parameter 1 is bound before the transaction starts; binding on each call
                // replaces the id left from the previous use of the shared statement.
                statement.bindLong(1, id);
                self.database.beginTransaction();
                try {
                    // The count of deleted rows is ignored, so deleting an id that does not exist
                    // finishes normally with Unit.
                    statement.executeUpdateDelete();
                    self.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    self.database.endTransaction();
                    // Released after endTransaction and in the same finally, so the shared
                    // statement returns to Room even when the delete throws.
                    self.deleteStatement.release(statement);
                }
            }
        }, continuation);
        int flow = callParity + 7;
        callCounter = flow % 128;
        if (flow % 2 != 0) {
            int trap = 48 / 0;
        }
        return result;
    }

    /**
     * Looks up one entity by id. The SQL is decoded and the query is acquired and bound on the
     * calling thread; the Callable then runs the query, builds at most one ClientEntity and
     * releases the query on every path.
     */
    @Override
    public Object findById(long id, Continuation<? super ClientEntity> continuation) {
        Color.red(0);
        long uptimeMillis = SystemClock.uptimeMillis();
        // Reduces the uptime to its sign, -1, 0 or 1, through nested comparisons; the result is
        // the key passed to decodeString.
        int key = uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1;
        Object[] decoded = new Object[1];
        decodeString("",
                key, decoded);
        // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument; it must be
        // released after use, which the Callable does on each exit path.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(((String) decoded[0]).intern(), 1);
        // The id is bound to argument 1, the only argument reserved by acquire.
        query.bindLong(1, id);
        // The signal is handed to CoroutinesRoom.execute so that cancelling the coroutine can
        // cancel the running work.
        CancellationSignal signal = DBUtil.createCancellationSignal();
        CardDaoImpl self = this;
        // false means no transaction is opened for this read. The anonymous Callable carries its
        // own decoder state in the static fields declared below.
        Object result = CoroutinesRoom.execute(this.database, false, signal, new Callable() {
            public static byte[] nameBytes = null;
            public static int nameSeed = 0;
            private static short[] shortTable;
            private static int decodeCounter;
            private static int decodeParity;
            private static int flowCounter;
            private static int flowParity;
            // Three fixed integers that decodeColumnName mixes with the per-call seeds: one for
            // the length, one for the table offset, one for the first character.
            private static int lengthKey;
            private static int offsetKey;
            private static int seedKey;
            private static byte[] byteTable;

            static {
                initNameTable();
                decodeCounter = 0;
                decodeParity = 1;
                flowCounter = 0;
                flowParity = 1;
                lengthKey = 1379699833;
                offsetKey = -1775962438;
                seedKey = -1987268890;
                byteTable = new byte[]{};
            }

            // Runs queryEntity and returns its result, which is null when no row matches. The
            // counter checks around the call only choose which path is taken.
            @Override
            public Object call() {
                int flow = flowParity + 25;
                flowCounter = flow % 128;
                ClientEntity entity;
                if (flow % 2 != 0) {
                    entity = queryEntity();
                    int trap = 98 / 0;
                } else {
                    entity = queryEntity();
                }
                int nextFlow = flowParity + 97;
                flowCounter = nextFlow % 128;
                if (nextFlow % 2 != 0) {
                    int trap = 58 / 0;
                }
                return entity;
            }

            // Reads at most the first row. Column indexes are resolved by name before the cursor
            // is moved, and the cursor is closed and the query released whether a row is found, no
            // row is found, or an error is thrown.
            public ClientEntity queryEntity() {
                try {
                    int startFlow = flowCounter + 35;
                    flowParity = startFlow % 128;
                    int startParity = startFlow % 2;
                    RoomDatabase db = self.database;
                    RoomSQLiteQuery sqlQuery = query;
                    String data = null;
                    ClientEntity entity = null;
                    // maybeCopy false means the cursor is used directly, and no cancellation
                    // signal is passed at this level.
                    Cursor cursor = DBUtil.query(db, sqlQuery, false, null);
                    // Three ways out of this block: no row (entity stays null), a row read (entity
                    // built), or a failure that closes, releases and rethrows inside the block.
                    read: {
                        int sizeIndex;
                        int hashIndex;
                        long rowId;
                        Throwable failure;
                        readData: {
                            try {
                                int idStart = 1005028717 - (android.os.Process.myTid() >> 22);
                                short idShift = (short) (TextUtils.lastIndexOf("", '0', 0, 0) + 33);
                                int idLengthSeed = (ViewConfiguration.getJumpTapTimeout() >> 16) - 78;
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                int idSeed = 609213849 + (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                                float pointLength = PointF.length(0.0F, 0.0F);
                                byte idMask = (byte) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 49);
                                Object[] idName;
                                Object[] idNameResult = idName = new Object[1];
                                // Each column name is built from five numbers, two derived from
                                // platform values, and written into a one-slot array before it is
                                // used.
                                decodeColumnName(idStart, idShift, idLengthSeed, idSeed, idMask, idName);
                                // getColumnIndexOrThrow throws IllegalArgumentException when the
                                // cursor has no column of that name, so a wrongly decoded name
                                // fails here rather than returning -1.
                                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                                        ((String) idNameResult[0]).intern());
                                int dataStart = Color.alpha(0) + 1005028718;
                                short dataShift = (short) (-89 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                                int dataLengthSeed = -76 - TextUtils.indexOf("", "");
                                int dataSeed = 609213844 - TextUtils.lastIndexOf("", '0', 0, 0);
                                byte dataMask = (byte) (View.combineMeasuredStates(0, 0) - 110);
                                Object[] dataName = new Object[1];
                                decodeColumnName(dataStart, dataShift, dataLengthSeed, dataSeed, dataMask, dataName);
                                int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                                        ((String) dataName[0]).intern());
                                int sizeStart = 1005028721 - Color.red(0);
                                float sizeScrollFriction = ViewConfiguration.getScrollFriction();
                                short sizeShift = (short) ((sizeScrollFriction > 0.0F ? 1 : sizeScrollFriction == 0.0F ? 0 : -1) + 78);
                                int sizeLengthSeed = -19 - AndroidCharacter.getMirror('0');
                                float minVolume = AudioTrack.getMinVolume();
                                int sizeSeed = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 609213845;
                                byte sizeMask = (byte) (-17 - View.resolveSizeAndState(0, 0, 0));
                                Object[] sizeName = new Object[1];
                                decodeColumnName(sizeStart, sizeShift, sizeLengthSeed, sizeSeed, sizeMask, sizeName);
                                sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                                        ((String) sizeName[0]).intern());
                                int hashStart = 1005028733 - (android.os.Process.myPid() >> 22);
                                short hashShift = (short) (6 - View.MeasureSpec.makeMeasureSpec(0, 0));
                                int hashLengthSeed = -77 - ImageFormat.getBitsPerPixel(0);
                                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                int hashSeed = 609213859
                                        - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
                                byte hashMask = (byte) (Color.green(0) - 115);
                                Object[] hashName;
                                Object[] hashNameResult = hashName = new Object[1];
                                decodeColumnName(hashStart, hashShift, hashLengthSeed, hashSeed, hashMask, hashName);
                                hashIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                                        ((String) hashNameResult[0]).intern());
                                // An empty result leaves the block with entity still null, so the
                                // caller receives null rather than an exception.
                                if (!cursor.moveToFirst()) {
                                    break read;
                                }
                                rowId = cursor.getLong(idIndex);
                                // The data column may hold NULL, matching bindEntity's bindNull;
                                // when it does, data keeps its initial null.
                                if (!cursor.isNull(dataIndex)) {
                                    data = cursor.getString(dataIndex);
                                    break readData;
                                }
                            } catch (Throwable thrown) {
                                // On any failure while resolving columns or reading the id and
                                // data, the cursor is closed and the query released before the
                                // exception is rethrown, so the pooled query is never leaked.
                                failure = thrown;
                                cursor.close();
                                query.release();
                                throw failure;
                            }
                            int nullFlow = flowParity + 41;
                            flowCounter = nullFlow % 128;
                            int nullParity = nullFlow % 2;
                            try {
                                if (nullParity != 0) {
                                    throw null;
                                }
                            } catch (Throwable thrown) {
                                failure = thrown;
                                cursor.close();
                                query.release();
                                throw failure;
                            }
                        }
                        try {
                            // size and hash are read as int; together with the id and data they
                            // are passed in the order bindEntity writes them.
                            int size = cursor.getInt(sizeIndex);
                            int hash = cursor.getInt(hashIndex);
                            entity = new ClientEntity(rowId, data, size, hash);
                            break read;
                        } catch (Throwable thrown) {
                            failure = thrown;
                        }
                        cursor.close();
                        query.release();
                        throw failure;
                    }
                    // Normal exit for both the empty and the found case; these are the only two
                    // steps between leaving the block and returning.
                    cursor.close();
                    query.release();
                    return entity;
                } catch (Throwable undeclared) {
                    throw rethrow(undeclared);
                }
            }

            // Builds one column name. A length comes from a reflected helper; when it is -1 the
            // length is derived again from a table entry. The first char comes from another
            // helper, and each later char is the previous char plus a masked table value, read
            // downward through the table.
            private static void decodeColumnName(int start, short shift, int lengthSeed, int seed, byte mask, Object[] result)
                    throws Throwable {
                TableDecodeState state = new TableDecodeState();
                StringBuilder builder = new StringBuilder();
                int lengthKeyValue = lengthKey;
                int length;
                try {
                    Object[] args = new Object[2];
                    args[1] = lengthKeyValue;
                    args[0] = lengthSeed;
                    Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                    Object method = methodCache.get(-841568476);
                    if (method == null) {
                        Class target = (Class) ReflectionCache.loadClass(46 - KeyEvent.getDeadChar(0, 0),
                                (char) (57932 - Gravity.getAbsoluteGravity(0, 0)), -16774990 - Color.rgb(0, 0, 0));
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = target.getMethod("", parameterTypes);
                        methodCache.put(-841568476, method);
                    }
                    // The length helper takes two ints, the call's length seed and lengthKey, and
                    // returns a boxed Integer.
                    length = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                int fromTable;
                // The sentinel -1 selects the table branch and also sets fromTable to 1, which
                // shifts the starting table index computed below by one.
                if (length == -1) {
                    fromTable = 1;
                } else {
                    fromTable = 0;
                }
                if (fromTable != 0) {
                    int flow = decodeParity + 75;
                    decodeCounter = flow % 128;
                    int parity = flow % 2;
                    byte[] table = byteTable;
                    // When byteTable is present, a copy is built by running each entry through a
                    // reflected byte helper; the copy only replaces the local table reference,
                    // which is then checked for null.
                    if (table != null) {
                        int tableLength = table.length;
                        byte[] decodedTable = new byte[tableLength];
                        for (int index = 0; index < tableLength; index++) {
                            byte value = table[index];
                            byte byteValue;
                            try {
                                Object[] args = {(int) value};
                                Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-2010715862);
                                if (method == null) {
                                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    Class target = (Class) ReflectionCache.loadClass(47
                                            - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                            (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 20770),
                                            1380 - View.combineMeasuredStates(0, 0));
                                    byte first = (byte) -1;
                                    byte second = (byte) (first + 1);
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) (second + 1), name);
                                    method = target.getMethod((String) name[0], int.class);
                                    methodCache.put(-2010715862, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            decodedTable[index] = byteValue;
                        }
                        table = decodedTable;
                    }
                    if (table != null) {
                        byte[] rawTable = byteTable;
                        int offsetKeyValue = offsetKey;
                        int tableIndex;
                        try {
                            Object[] args = new Object[2];
                            args[1] = offsetKeyValue;
                            args[0] = start;
                            Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(-841568476);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", "")
                                        + 46, (char) (TextUtils.indexOf("", "") + 57932),
                                        2226 - ExpandableListView.getPackedPositionType(0L));
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = target.getMethod("", parameterTypes);
                                methodCache.put(-841568476, method);
                            }
                            // A helper combines start with offsetKey to give the index of the raw
                            // byteTable entry that holds the length.
                            tableIndex = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        }
                        // The length is the raw entry and lengthKey, each XORed with one constant
                        // and narrowed, added and narrowed to a byte, so in this branch it falls
                        // within -128..127.
                        length = (byte) ((byte) (int) (rawTable[tableIndex] ^ 0x4eed8ec0523c8c29L)
                                + (int) (lengthKey ^ 0x4eed8ec0523c8c29L));
                    } else {
                        // Without a byte table, the length comes from shortTable at start plus a
                        // masked offset, narrowed to a short.
                        length = (short) ((short) (int) (shortTable[start + (int) (offsetKey ^ 0x4eed8ec0523c8c29L)] ^ 0x4eed8ec0523c8c29L)
                                + (int) (lengthKey ^ 0x4eed8ec0523c8c29L));
                        int elseFlow = decodeCounter + 19;
                        decodeParity = elseFlow % 128;
                        int elseParity = elseFlow % 2;
                    }
                }
                // A length of zero or less skips the build, so the name comes out empty.
                if (length > 0) {
                    // Starting table index: start plus length minus 2, plus the masked offset and
                    // fromTable. Later chars are read downward from here, one entry per char.
                    state.tableIndex = start + length - 2 + (int) (offsetKey ^ 0x4eed8ec0523c8c29L) + fromTable;
                    int seedKeyValue = seedKey;
                    Object appended;
                    try {
                        // The first-char helper receives the state, the seed, seedKey and the
                        // builder; it sets state.current and returns the builder, which is then
                        // cast back to StringBuilder.
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = seedKeyValue;
                        args[1] = seed;
                        args[0] = state;
                        Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                        Object method = methodCache.get(-1310012902);
                        if (method == null) {
                            Class target = (Class) ReflectionCache.loadClass(46 - Color.alpha(0),
                                    (char) (12174 - KeyEvent.normalizeMetaState(0)), Color.argb(0, 0, 0, 0) + 1800);
                            byte first = (byte) -1;
                            byte second = (byte) (first + 1);
                            Object[] name = new Object[1];
                            decodeName(first, second, (byte) second, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = target.getMethod(methodName, parameterTypes);
                            methodCache.put(-1310012902, method);
                        }
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    ((StringBuilder) appended).append(state.current);
                    // previous feeds the running sum: every later char is defined relative to the
                    // char before it.
                    state.previous = state.current;
                    byte[] table = byteTable;
                    if (table != null) {
                        int tableLength = table.length;
                        byte[] decodedTable = new byte[tableLength];
                        int index = 0;
                        while (index < tableLength) {
                            int loopFlow = decodeParity + 67;
                            decodeCounter = loopFlow % 128;
                            if (loopFlow % 2 != 0) {
                                decodedTable[index] = (byte) (int) (table[index] & 0x4eed8ec0523c8c29L);
                                continue;
                            }
                            decodedTable[index] = (byte) (int) (table[index] ^ 0x4eed8ec0523c8c29L);
                            index++;
                        }
                        int tableFlow = decodeCounter + 15;
                        decodeParity = tableFlow % 128;
                        int tableParity = tableFlow % 2;
                        table = decodedTable;
                    }
                    // Only the presence of byteTable decides which array the loop reads; the loop
                    // reads byteTable itself and XORs each entry as it goes, not the copy built
                    // above.
                    int useBytes = table != null ? 1 : 0;
                    int step = 1;
                    // Steps run from 1 up to length - 1, and the first char is already in the
                    // builder, so the name has exactly length chars; for length 4 the steps are 1,
                    // 2 and 3.
                    while (true) {
                        state.step = step;
                        if (state.step >= length) {
                            break;
                        }
                        int loopFlow = decodeCounter + 23;
                        decodeParity = loopFlow % 128;
                        int loopParity = loopFlow % 2;
                        if (useBytes != 1) {
                            short value = (short) (int) (shortTable[state.tableIndex--] ^ 0x4eed8ec0523c8c29L);
                            // Each char is previous plus ((value + shift) ^ mask), narrowed to
                            // char, so the arithmetic wraps mod 65536; for example previous 97 and
                            // a term of 2 give char 99.
                            state.current = (char) (state.previous + ((short) (value + shift) ^ mask));
                        } else {
                            byte value = (byte) (int) (byteTable[state.tableIndex--] ^ 0x4eed8ec0523c8c29L);
                            state.current = (char) (state.previous + ((byte) (value + shift) ^ mask));
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        step = state.step + 1;
                    }
                }
                // The builder's text is stored only after every step, so a thrown helper leaves
                // result[0] as it was.
                String decoded = builder.toString();
                int endFlow = decodeCounter + 93;
                decodeParity = endFlow % 128;
                int endParity = endFlow % 2;
                result[0] = decoded;
            }

            static void initNameTable() {
                nameBytes = new byte[]{};
                nameSeed = 220;
            }

            // Name builder: sizeKey * 4 + 1 bytes, first value 118 - offset * 4, and each later
            // byte subtracts a table entry. Because position is incremented before each read, the
            // first entry used is nameBytes[start + 5].
            private static void decodeName(byte start, short sizeKey, short offset, Object[] result) {
                int size = sizeKey * 4;
                int position = start + 4;
                byte[] table = nameBytes;
                int value = 118 - offset * 4;
                byte[] bytes = new byte[size + 1];
                int index = -1;
                if (table == null) {
                    value = position + -size;
                    index = -1;
                }
                while (true) {
                    index++;
                    bytes[index] = (byte) value;
                    if (index == size) {
                        result[0] = new String(bytes, 0);
                        return;
                    }
                    position++;
                    value += -table[position];
                }
            }

            // Generic cast of the Throwable; erasure removes the cast at run time, so checked
            // exceptions leave queryEntity although it declares none, and the RuntimeException
            // return type lets callers write throw rethrow(x).
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, continuation);
        // Counter bookkeeping after execute; the result is returned unchanged.
        int flow = callParity + 35;
        callCounter = flow % 128;
        if (flow % 2 != 0) {
            int trap = 24 / 0;
        }
        return result;
    }

    /**
     * Loads every row. The query takes no arguments, so acquire reserves none, and the Callable
     * returns a list that is empty when the table has no rows.
     */
    @Override
    public Object getAll(Continuation<? super List<ClientEntity>> continuation) {
        android.os.Process.myTid();
        // Key for decodeString derived from a platform timing value shifted right by 16.
        int key = 1 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        Object[] decoded = new Object[1];
        decodeString("",
                key, decoded);
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(((String) decoded[0]).intern(), 0);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        CardDaoImpl self = this;
        Object result = CoroutinesRoom.execute(this.database, false, signal, new Callable() {
            public static byte[] nameBytes = null;
            public static int nameSeed = 0;
            private static int decodeCounter;
            private static int decodeParity;
            private static int flowCounter;
            private static int flowParity;
            private static char[] charTable;
            private static long cipherKey;

            static {
                initNameTable();
                decodeCounter = 0;
                decodeParity = 1;
                flowCounter = 0;
                flowParity = 1;
                charTable = new char[]{};
                cipherKey = -3113796457557558227L;
            }

            @Override
            public Object call() {
                int flow = flowParity + 101;
                flowCounter = flow % 128;
                if (flow % 2 != 0) {
                    queryAll();
                    throw null;
                }
                return queryAll();
            }

            // Resolves the four column indexes once, then walks the cursor from before the first
            // row to the end, adding one ClientEntity per row in cursor order.
            public List<ClientEntity> queryAll() {
                try {
                    // No cancellation signal is passed here and the cursor is not copied; the
                    // signal created by getAll goes only to CoroutinesRoom.execute.
                    Cursor cursor = DBUtil.query(self.database, query, false, null);
                    int idIndex;
                    int dataIndex;
                    int sizeIndex;
                    int hashIndex;
                    List<ClientEntity> list;
                    Throwable failure;
                    try {
                        int idStart = Color.red(0);
                        char idKey = (char) (KeyEvent.getMaxKeyCode() >> 16);
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        int idLength = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 1;
                        Object[] idName = new Object[1];
                        // Each column name is a separate slice of charTable, chosen by the start
                        // and length computed just above.
                        decodeColumnName(idStart, idKey, idLength, idName);
                        idIndex = CursorUtil.getColumnIndexOrThrow(cursor, ((String) idName[0]).intern());
                        int dataStart = 2 - Color.alpha(0);
                        char dataKey = (char) (ViewConfiguration.getScrollBarSize() >> 8);
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        int dataLength = (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)
                                + 4;
                        Object[] dataName = new Object[1];
                        decodeColumnName(dataStart, dataKey, dataLength, dataName);
                        dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, ((String) dataName[0]).intern());
                        int sizeStart = 6 - KeyEvent.getDeadChar(0, 0);
                        char sizeKey = (char) (android.os.Process.getGidForName("") + 14769);
                        int sizeLength = 13 - (ViewConfiguration.getTapTimeout() >> 16);
                        Object[] sizeName = new Object[1];
                        decodeColumnName(sizeStart, sizeKey, sizeLength, sizeName);
                        sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, ((String) sizeName[0]).intern());
                        int hashStart = 19 - (ViewConfiguration.getEdgeSlop() >> 16);
                        char hashKey = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 61213);
                        int hashLength = TextUtils.indexOf("", "", 0, 0) + 4;
                        Object[] hashName = new Object[1];
                        decodeColumnName(hashStart, hashKey, hashLength, hashName);
                        hashIndex = CursorUtil.getColumnIndexOrThrow(cursor, ((String) hashName[0]).intern());
                        // getCount only sets the list's initial capacity; its size starts at 0 and
                        // grows as rows are added.
                        list = new ArrayList<>(cursor.getCount());
                    } catch (Throwable thrown) {
                        failure = thrown;
                        cursor.close();
                        query.release();
                        throw failure;
                    }
                    while (true) {
                        boolean moveToNext;
                        try {
                            // A failure in moveToNext leaves the loop through break with failure
                            // set, reaching the shared cleanup below.
                            moveToNext = cursor.moveToNext();
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                        // Normal end: the cursor is past the last row, so the cursor is closed and
                        // the query released before the list is returned.
                        if (!moveToNext) {
                            cursor.close();
                            query.release();
                            return list;
                        }
                        int rowFlow = flowCounter + 75;
                        flowParity = rowFlow % 128;
                        int rowParity = rowFlow % 2;
                        long rowId;
                        String data;
                        readData: {
                            try {
                                rowId = cursor.getLong(idIndex);
                                // A NULL data column stays null in the entity, matching
                                // bindEntity's null handling.
                                if (cursor.isNull(dataIndex)) {
                                    data = null;
                                    break readData;
                                }
                                data = cursor.getString(dataIndex);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                            int dataFlow = flowParity + 85;
                            flowCounter = dataFlow % 128;
                            int dataParity = dataFlow % 2;
                            try {} catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                        }
                        try {
                            int size = cursor.getInt(sizeIndex);
                            int hash = cursor.getInt(hashIndex);
                            // Rows are added in the order the cursor delivers them; the order
                            // depends on the SQL.
                            list.add(new ClientEntity(rowId, data, size, hash));
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                    }
                    // Reached only through a break with failure set, so every error inside the row
                    // loop closes the cursor and releases the query before the exception
                    // propagates.
                    cursor.close();
                    query.release();
                    throw failure;
                } catch (Throwable undeclared) {
                    throw rethrow(undeclared);
                }
            }

            // Decodes the chars charTable[start] to charTable[start + length - 1]. Each char
            // becomes a long through one helper, is mixed with its position, cipherKey and the
            // caller's key by a second helper, and in a second pass is narrowed to a char.
            private static void decodeColumnName(int start, char key, int length, Object[] result) throws Throwable {
                IndexState state = new IndexState();
                // One slot per output char, all filled before the second pass reads them.
                long[] decodedValues = new long[length];
                state.index = 0;
                while (true) {
                    int index = state.index;
                    if (index < length) {
                        int loopFlow = decodeCounter + 51;
                        decodeParity = loopFlow % 128;
                        int loopParity = loopFlow % 2;
                        // Table index is start plus the state's index, so the slice runs forward
                        // from start.
                        char current = charTable[start + index];
                        Map<Integer, Object> methodCache;
                        long longValue;
                        try {
                            Object[] args = {(int) current};
                            methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(1645692776);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass(MotionEvent.axisFromString("")
                                        + 48, (char) (47808 - ExpandableListView.getPackedPositionChild(0L)),
                                        1613 - (ViewConfiguration.getLongPressTimeout() >> 16));
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) second, name);
                                method = target.getMethod((String) name[0], int.class);
                                methodCache.put(1645692776, method);
                            }
                            longValue = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        }
                        // The position passed to the mixing helper is the state's index, so the
                        // same table char yields different output at different positions.
                        long position = state.index;
                        long cipherKeyValue = cipherKey;
                        long mixed;
                        try {
                            Object[] args = new Object[4];
                            // The key char is widened to int to match the helper's last parameter;
                            // the other three arguments are passed as longs.
                            args[3] = (int) key;
                            args[2] = cipherKeyValue;
                            args[1] = position;
                            args[0] = longValue;
                            Object method = methodCache.get(622065320);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass(47
                                        - TextUtils.getTrimmedLength(""),
                                        (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 26299),
                                        KeyEvent.keyCodeFromString("") + 1753);
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second + 1), name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Long> longType = long.class;
                                parameterTypes[0] = longType;
                                parameterTypes[1] = longType;
                                parameterTypes[2] = longType;
                                parameterTypes[3] = int.class;
                                method = target.getMethod(methodName, parameterTypes);
                                methodCache.put(622065320, method);
                            }
                            mixed = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        }
                        decodedValues[index] = mixed;
                        try {
                            // Advance step: as in the other decoders, the helper receiving the
                            // state must move state.index forward, since the loop has no increment
                            // of its own.
                            Object[] args = {state, state};
                            Object method = methodCache.get(274625570);
                            if (method == null) {
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                int classKey = 48 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                                char classChar = (char) Color.green(0);
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                method = ((Class) ReflectionCache.loadClass(classKey, classChar,
                                        2601 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)))
                                        .getMethod("", Object.class, Object.class);
                                methodCache.put(274625570, method);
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
                    // Second pass: each long is narrowed to a char, keeping its low 16 bits.
                    char[] chars = new char[length];
                    state.index = 0;
                    while (true) {
                        int outIndex = state.index;
                        if (outIndex < length) {
                            int loopFlow = decodeCounter + 105;
                            decodeParity = loopFlow % 128;
                            int loopParity = loopFlow % 2;
                            chars[outIndex] = (char) (int) decodedValues[outIndex];
                            try {
                                Object[] args = {state, state};
                                Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(274625570);
                                if (method == null) {
                                    int classKey = 47 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                                    char classChar = (char) Gravity.getAbsoluteGravity(0, 0);
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    method = ((Class) ReflectionCache.loadClass(classKey, classChar,
                                            2602
                                            - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)))
                                            .getMethod("", Object.class, Object.class);
                                    methodCache.put(274625570, method);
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
                        // The name is stored only after both passes finish.
                        String decoded = new String(chars);
                        int endFlow = decodeCounter + 21;
                        decodeParity = endFlow % 128;
                        int endParity = endFlow % 2;
                        result[0] = decoded;
                        return;
                    }
                }
            }

            // Name builder: the output has 1 - 2 * sizeKey bytes, the first value is base * 2 +
            // 119, and each later byte subtracts a table entry read from start * 3 + 4 onward. The
            // loop ends when the index written equals -2 * sizeKey.
            private static void decodeName(short start, int sizeKey, byte base, Object[] result) {
                byte[] table = nameBytes;
                int size = sizeKey * 2;
                int value = base * 2 + 119;
                int position = start * 3 + 4;
                byte[] bytes = new byte[1 - size];
                int last = 0 - size;
                build: {
                    int step;
                    int index;
                    if (table == null) {
                        step = value;
                        index = 0;
                        value = position;
                    } else {
                        int current = 0;
                        // The first byte is written before any table read, so a one-byte name
                        // never touches nameBytes.
                        bytes[current] = (byte) value;
                        index = current + 1;
                        if (current == last) {
                            break build;
                        }
                        step = table[position];
                    }
                    while (true) {
                        position++;
                        value += -step;
                        int current = index;
                        bytes[current] = (byte) value;
                        index = current + 1;
                        if (current == last) {
                            break;
                        }
                        step = table[position];
                    }
                }
                result[0] = new String(bytes, 0);
            }

            static void initNameTable() {
                nameBytes = new byte[]{};
                nameSeed = 137;
            }

            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, continuation);
        int flow = callCounter + 3;
        callParity = flow % 128;
        if (flow % 2 == 0) {
            throw null;
        }
        return result;
    }

    /**
     * Looks up one entity by an int index bound as the single query argument; the Callable reads
     * at most one row and returns null when none matches.
     */
    @Override
    public Object findByIndex(int index, Continuation<? super ClientEntity> continuation) {
        View.MeasureSpec.getSize(0);
        int key = 1 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        Object[] decoded = new Object[1];
        decodeString("",
                key, decoded);
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(((String) decoded[0]).intern(), 1);
        // The int is widened to long by bindLong.
        query.bindLong(1, index);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        CardDaoImpl self = this;
        Object result = CoroutinesRoom.execute(database, false, signal, new Callable() {
            public static byte[] nameBytes = null;
            public static int nameSeed = 0;
            private static int decodeCounter;
            private static int decodeParity;
            private static int flowCounter;
            private static int flowParity;
            // keyTable is turned, one char at a time, into the grid that decodeColumnName reads;
            // keyChar is turned into the grid's row width.
            private static char[] keyTable;
            private static char keyChar;

            static {
                initNameTable();
                decodeCounter = 0;
                decodeParity = 1;
                flowCounter = 0;
                flowParity = 1;
                keyTable = new char[]{};
                keyChar = '\u5074';
            }

            // Runs queryEntity and returns its entity; the counter updates before and after only
            // choose which path runs.
            @Override
            public Object call() {
                int flow = flowCounter + 125;
                flowParity = flow % 128;
                ClientEntity entity;
                if (flow % 2 == 0) {
                    entity = queryEntity();
                    int trap = 38 / 0;
                } else {
                    entity = queryEntity();
                }
                int nextFlow = flowParity + 17;
                flowCounter = nextFlow % 128;
                int nextParity = nextFlow % 2;
                return entity;
            }

            // Same reading pattern as findById: column indexes are resolved by name, only the
            // first row is read, and the cursor and query are released on every exit.
            public ClientEntity queryEntity() {
                try {
                    RoomDatabase db = self.database;
                    RoomSQLiteQuery sqlQuery = query;
                    String data = null;
                    ClientEntity entity = null;
                    Cursor cursor = DBUtil.query(db, sqlQuery, false, null);
                    read: {
                        int idIndex;
                        int dataIndex;
                        int sizeIndex;
                        int hashIndex;
                        Throwable failure;
                        try {
                            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            int idLength = 2 - (convertQuartSecToDecDegrees > 0.0 ? 1
                                    : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
                            byte idShift = (byte) ((byte) KeyEvent.getModifierMetaStateMask() + 110);
                            Object[] idName = new Object[1];
                            // The length argument fixes how many chars the decoded column name
                            // will have; the shift is subtracted from chars in the odd tail and
                            // equal pairs.
                            decodeColumnName("", idLength, idShift, idName);
                            idIndex = CursorUtil.getColumnIndexOrThrow(cursor, ((String) idName[0]).intern());
                            int dataLength = 3 - ImageFormat.getBitsPerPixel(0);
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            byte dataShift = (byte) (122
                                    - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
                            Object[] dataName = new Object[1];
                            decodeColumnName("", dataLength, dataShift, dataName);
                            dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, ((String) dataName[0]).intern());
                            int sizeLength = 13 - Drawable.resolveOpacity(0, 0);
                            byte sizeShift = (byte) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 10);
                            Object[] sizeName = new Object[1];
                            decodeColumnName("", sizeLength, sizeShift, sizeName);
                            sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, ((String) sizeName[0]).intern());
                            int hashLength = (KeyEvent.getMaxKeyCode() >> 16) + 4;
                            byte hashShift = (byte) (ImageFormat.getBitsPerPixel(0) + 85);
                            Object[] hashName = new Object[1];
                            decodeColumnName("", hashLength, hashShift, hashName);
                            hashIndex = CursorUtil.getColumnIndexOrThrow(cursor, ((String) hashName[0]).intern());
                            // No matching row leaves the block with entity still null.
                            if (!cursor.moveToFirst()) {
                                break read;
                            }
                        } catch (Throwable thrown) {
                            failure = thrown;
                            cursor.close();
                            query.release();
                            throw failure;
                        }
                        int rowFlow = flowParity + 67;
                        flowCounter = rowFlow % 128;
                        int rowParity = rowFlow % 2;
                        long rowId;
                        readData: {
                            try {
                                if (rowParity != 0) {
                                    cursor.getLong(idIndex);
                                    cursor.isNull(dataIndex);
                                    throw null;
                                }
                                // The id is read before data is checked for NULL, so the id is set
                                // in both branches below.
                                rowId = cursor.getLong(idIndex);
                                if (cursor.isNull(dataIndex)) {
                                    break readData;
                                }
                                data = cursor.getString(dataIndex);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                cursor.close();
                                query.release();
                                throw failure;
                            }
                            int dataFlow = flowCounter + 111;
                            flowParity = dataFlow % 128;
                            int dataParity = dataFlow % 2;
                        }
                        try {
                            int size = cursor.getInt(sizeIndex);
                            int hash = cursor.getInt(hashIndex);
                            // Constructor arguments in the order bindEntity binds them: id, data,
                            // size, hash.
                            entity = new ClientEntity(rowId, data, size, hash);
                            break read;
                        } catch (Throwable thrown) {
                            failure = thrown;
                        }
                        cursor.close();
                        query.release();
                        throw failure;
                    }
                    cursor.close();
                    query.release();
                    return entity;
                } catch (Throwable undeclared) {
                    throw rethrow(undeclared);
                }
            }

            // Pair decoder over a grid of chars. The grid is built by running keyTable through a
            // char helper, and its row width is obtained from keyChar. Input chars are decoded two
            // at a time by grid position, an odd last char is shifted alone, and every output char
            // is then XORed with a fixed mask.
            private static void decodeColumnName(String encoded, int length, byte shift, Object[] result) throws Throwable {
                char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
                PairDecodeState state = new PairDecodeState();
                char[] table = keyTable;
                if (table != null) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    int index = 0;
                    while (index < tableLength) {
                        int loopFlow = decodeCounter + 69;
                        decodeParity = loopFlow % 128;
                        if (loopFlow % 2 == 0) {
                            char current = table[index];
                            char charValue;
                            try {
                                Object[] args = {(int) current};
                                Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-1023054478);
                                if (method == null) {
                                    int classKey = android.os.Process.getGidForName("") + 47;
                                    char classChar = (char) (12174 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    Class target = (Class) ReflectionCache.loadClass(classKey, classChar,
                                            1801 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                                    // The length of nameBytes sets the size argument for
                                    // decodeName, so the name built here depends on the table
                                    // assigned in initNameTable.
                                    byte nameLength = (byte) nameBytes.length;
                                    Object[] name = new Object[1];
                                    decodeName((byte) 0, nameLength, (byte) (nameLength - 4), name);
                                    method = target.getMethod((String) name[0], int.class);
                                    methodCache.put(-1023054478, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            decodedTable[index] = charValue;
                            index--;
                            continue;
                        }
                        char current = table[index];
                        char charValue;
                        try {
                            Object[] args = {(int) current};
                            Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(-1023054478);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass(TextUtils.getCapsMode("",
                                        0, 0) + 46, (char) (12173 - MotionEvent.axisFromString("")),
                                        1800 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                                byte nameLength = (byte) nameBytes.length;
                                Object[] name = new Object[1];
                                decodeName((byte) 0, nameLength, (byte) (nameLength - 4), name);
                                method = target.getMethod((String) name[0], int.class);
                                methodCache.put(-1023054478, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        }
                        decodedTable[index] = charValue;
                        index++;
                    }
                    // From here on table is the converted grid; a cell at row r and column c is at
                    // index r * width + c.
                    table = decodedTable;
                }
                char keyValue = keyChar;
                char width;
                try {
                    Object[] args = {(int) keyValue};
                    Map<Integer, Object> methodCache = ReflectionCache.methodCache;
                    Object method = methodCache.get(-1023054478);
                    if (method == null) {
                        int classKey = TextUtils.indexOf("", '0') + 47;
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        long uptimeMillis = SystemClock.uptimeMillis();
                        Class target = (Class) ReflectionCache.loadClass(classKey,
                                (char) (12175 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                                1801 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
                        byte nameLength = (byte) nameBytes.length;
                        Object[] name = new Object[1];
                        decodeName((byte) 0, nameLength, (byte) (nameLength - 4), name);
                        method = target.getMethod((String) name[0], int.class);
                        methodCache.put(-1023054478, method);
                    }
                    // width is the grid's row length, used both for the index formula and as the
                    // modulus when columns wrap.
                    width = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                // Output has exactly length chars, so the input must hold at least length chars or
                // the reads below fail with ArrayIndexOutOfBoundsException.
                char[] output = new char[length];
                int pairEnd;
                // With an odd length, the last char is decoded alone by subtracting shift and the
                // pairs stop one short; for length 5, chars 0 to 3 form two pairs and char 4 is
                // the tail.
                if (length % 2 != 0) {
                    pairEnd = length - 1;
                    output[pairEnd] = (char) (chars[pairEnd] - shift);
                    int oddFlow = decodeParity + 73;
                    decodeCounter = oddFlow % 128;
                    int oddParity = oddFlow % 2;
                } else {
                    pairEnd = length;
                }
                // With pairEnd 0 or 1 there is no complete pair, so only the tail and the final
                // mask are applied.
                if (pairEnd > 1) {
                    state.position = 0;
                    while (true) {
                        int position = state.position;
                        if (position >= pairEnd) {
                            break;
                        }
                        int loopFlow = decodeParity + 99;
                        decodeCounter = loopFlow % 128;
                        int loopParity = loopFlow % 2;
                        char first = chars[position];
                        state.first = first;
                        char second = chars[position + 1];
                        state.second = second;
                        // Two equal chars are not looked up in the grid; each is simply reduced by
                        // shift.
                        if (first == second) {
                            output[position] = (char) (first - shift);
                            position++;
                            output[position] = (char) (second - shift);
                        } else {
                            Map<Integer, Object> methodCache;
                            int resolvedColumn;
                            try {
                                // The helper receives the state and width repeatedly and returns a
                                // column value. In the shown code only these helpers set the
                                // state's row and column fields read below; this method writes
                                // only position, first and second.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) width;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) width;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) width;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) width;
                                args[1] = state;
                                args[0] = state;
                                methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(1403117218);
                                if (method == null) {
                                    int classKey = (ViewConfiguration.getJumpTapTimeout() >> 16) + 46;
                                    char classChar = (char) (46912 - TextUtils.indexOf("", "", 0));
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class target = (Class) ReflectionCache.loadClass(classKey, classChar,
                                            1092 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1));
                                    byte nameStart = (byte) 0;
                                    byte nameSize = (byte) nameStart;
                                    Object[] name = new Object[1];
                                    decodeName(nameStart, nameSize, (byte) nameSize, name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[13];
                                    parameterTypes[0] = Object.class;
                                    parameterTypes[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = Object.class;
                                    parameterTypes[4] = Object.class;
                                    parameterTypes[5] = intType;
                                    parameterTypes[6] = Object.class;
                                    parameterTypes[7] = Object.class;
                                    parameterTypes[8] = intType;
                                    parameterTypes[9] = Object.class;
                                    parameterTypes[10] = Object.class;
                                    parameterTypes[11] = intType;
                                    parameterTypes[12] = Object.class;
                                    method = target.getMethod(methodName, parameterTypes);
                                    methodCache.put(1403117218, method);
                                }
                                resolvedColumn = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            int firstColumn = state.firstColumn;
                            // When the returned column equals the first char's column, a second
                            // helper gives the grid index for the first output, and the second
                            // output is at secondRow * width + firstColumn.
                            if (resolvedColumn == firstColumn) {
                                int tableIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) width;
                                    args[8] = state;
                                    args[7] = (int) width;
                                    args[6] = (int) width;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) width;
                                    args[2] = (int) width;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = methodCache.get(1557327310);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(54
                                                - Color.blue(0),
                                                (char) (ExpandableListView.getPackedPositionType(0L) + 6094),
                                                335 - TextUtils.getOffsetBefore("", 0));
                                        byte nameStart = (byte) 0;
                                        Object[] name = new Object[1];
                                        decodeName(nameStart, (byte) (nameStart | 9), nameStart, name);
                                        String methodName = (String) name[0];
                                        Class[] parameterTypes = new Class[11];
                                        parameterTypes[0] = Object.class;
                                        parameterTypes[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        parameterTypes[2] = intType;
                                        parameterTypes[3] = intType;
                                        parameterTypes[4] = Object.class;
                                        parameterTypes[5] = Object.class;
                                        parameterTypes[6] = intType;
                                        parameterTypes[7] = intType;
                                        parameterTypes[8] = Object.class;
                                        parameterTypes[9] = intType;
                                        parameterTypes[10] = Object.class;
                                        method = target.getMethod(methodName, parameterTypes);
                                        methodCache.put(1557327310, method);
                                    }
                                    tableIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                int secondIndex = state.secondRow * width + state.firstColumn;
                                int outPosition = state.position;
                                output[outPosition] = table[tableIndex];
                                output[outPosition + 1] = table[secondIndex];
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                // Both chars in the same row: each column moves one step left with
                                // wrap-around, so with width 5 column 0 becomes 4 and column 3
                                // becomes 2. The updated columns are written back to the state
                                // before use.
                                if (firstRow == secondRow) {
                                    int secondColumn = state.secondColumn = (state.secondColumn + width - 1) % width;
                                    int column = state.firstColumn = (firstColumn + width - 1) % width;
                                    int outPosition = state.position;
                                    output[outPosition] = table[firstRow * width + secondColumn];
                                    output[outPosition + 1] = table[secondRow * width + column];
                                } else {
                                    // Otherwise each output is read at its own row and column as
                                    // left in the state by the helper.
                                    int secondIndex = secondRow * width + state.secondColumn;
                                    int outPosition = state.position;
                                    output[outPosition] = table[firstRow * width + firstColumn];
                                    output[outPosition + 1] = table[secondIndex];
                                }
                            }
                        }
                        // Moves to the next pair; the loop ends when position reaches pairEnd.
                        state.position += 2;
                        int pairFlow = decodeParity + 55;
                        decodeCounter = pairFlow % 128;
                        int pairParity = pairFlow % 2;
                    }
                }
                // The mask is applied to every output char, including an odd tail, after all pair
                // decoding is done.
                for (int index = 0; index < length; index++) {
                    int loopFlow = decodeCounter + 65;
                    decodeParity = loopFlow % 128;
                    int loopParity = loopFlow % 2;
                    output[index] ^= 0x359a;
                }
                String decoded = new String(output);
                int endFlow = decodeParity + 43;
                decodeCounter = endFlow % 128;
                if (endFlow % 2 != 0) {
                    throw null;
                }
                result[0] = decoded;
            }

            // Name builder: the output has 1 - 4 * sizeKey bytes, the first value is base + 107,
            // and each later byte adds a table entry read from start * 3 + 4 onward. The loop ends
            // when the index written equals -4 * sizeKey.
            private static void decodeName(byte start, byte base, byte sizeKey, Object[] result) {
                int position = start * 3 + 4;
                int size = sizeKey * 4;
                byte[] table = nameBytes;
                int value = base + 107;
                byte[] bytes = new byte[1 - size];
                int last = 0 - size;
                int index;
                if (table == null) {
                    value = position + last;
                    position++;
                    index = 0;
                } else {
                    index = 0;
                }
                while (true) {
                    bytes[index] = (byte) value;
                    int next = index + 1;
                    if (index == last) {
                        result[0] = new String(bytes, 0);
                        return;
                    }
                    byte step = table[position];
                    position++;
                    index = next;
                    value = step + value;
                }
            }

            static void initNameTable() {
                nameBytes = new byte[]{};
                nameSeed = 127;
            }

            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, continuation);
        int flow = callCounter + 115;
        callParity = flow % 128;
        if (flow % 2 == 0) {
            throw null;
        }
        return result;
    }

    /**
     * Returns the empty list from Collections.emptyList, which is immutable, so adding to it
     * throws UnsupportedOperationException. The counter updates do not change the list returned.
     */
    public static List<Class<?>> emptyClassList() {
        int flow = callCounter + 43;
        callParity = flow % 128;
        List list;
        if (flow % 2 == 0) {
            list = Collections.emptyList();
            int trap = 10 / 0;
        } else {
            list = Collections.emptyList();
        }
        int nextFlow = callParity + 117;
        callCounter = nextFlow % 128;
        int nextParity = nextFlow % 2;
        return list;
    }

    /**
     * Block decoder used for the SQL of findById, getAll and findByIndex. It follows the same
     * steps as the delete statement's decoder: prepare a block from the seeded key, mix each char
     * after the four-char header with a header char, finish it through a reflected helper, and
     * return the chars after the header.
     */
    private static void decodeString(String encoded, int key, Object[] result) {
        try {
            int flow = decodeCounter + 101;
            decodeParity = flow % 128;
            Object source;
            if (flow % 2 == 0) {
                int trap = 77 / 0;
                if (encoded == null) {
                    source = encoded;
                } else {
                    source = encoded.toCharArray();
                }
            } else if (encoded == null) {
                source = encoded;
            } else {
                source = encoded.toCharArray();
            }
            char[] chars = (char[]) source;
            BlockCipherState state = new BlockCipherState();
            // Same seed derivation as the delete statement's decoder, but from the outer class's
            // own cipherKey.
            char[] block = BlockCipherState.prepare(cipherKey ^ 0xebb2859162ed737fL, chars, key);
            state.index = 4;
            int nextFlow = decodeParity + 31;
            decodeCounter = nextFlow % 128;
            int nextParity = nextFlow % 2;
            while (true) {
                int index = state.index;
                if (index < block.length) {
                    // Zero-based offset within the payload, stored in the state for the helpers
                    // and passed to the finishing helper.
                    int position = state.position = index - 4;
                    // Header chars at indexes 0 to 3 are never overwritten, so index % 4 always
                    // reads an original header char; index 6 uses block[2].
                    long mixed = block[index] ^ block[index % 4];
                    long offset = position;
                    long keyValue = cipherKey;
                    Map<Integer, Object> methodCache;
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = keyValue;
                        args[1] = offset;
                        args[0] = mixed;
                        methodCache = ReflectionCache.methodCache;
                        // This key is shared with the delete statement's decoder, so whichever
                        // decoder runs first resolves the Method and the other reuses it without
                        // evaluating its own loadClass arguments.
                        Object method = methodCache.get(-275670213);
                        if (method == null) {
                            int classKey = 47 - (ViewConfiguration.getScrollBarSize() >> 8);
                            char classChar = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class target = (Class) ReflectionCache.loadClass(classKey, classChar,
                                    (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 756);
                            byte first = (byte) 0;
                            byte second = (byte) (first + 1);
                            Object[] name = new Object[1];
                            decodeName(first, second, (byte) -second, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = target.getMethod(methodName, parameterTypes);
                            methodCache.put(-275670213, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    block[index] = charValue;
                    try {
                        Object[] args = {state, state};
                        Object method = methodCache.get(-462791564);
                        if (method == null) {
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            Class target = (Class) ReflectionCache.loadClass((elapsedRealtimeNanos < 0L
                                    ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 54,
                                    (char) (57450
                                    - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                                    607 - TextUtils.indexOf("", '0', 0));
                            byte first = (byte) 0;
                            byte second = (byte) first;
                            Object[] name = new Object[1];
                            decodeName(first, second, (byte) (second - 1), name);
                            method = target.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(-462791564, method);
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
                // The four header chars are dropped from the result, so a block of n chars yields
                // n - 4.
                result[0] = new String(block, 4, block.length - 4);
                return;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Name builder for the outer class: the output has 1 - 3 * sizeKey bytes, the first value is
     * base * 3 + 117, and each later byte subtracts a table entry. position is incremented before
     * each read, so the first entry used is nameBytes[offset + 5].
     */
    private static void decodeName(int sizeKey, int base, short offset, Object[] result) {
        int size = sizeKey * 3;
        int position = offset + 4;
        int value = base * 3 + 117;
        byte[] table = nameBytes;
        byte[] bytes = new byte[1 - size];
        int last = 0 - size;
        int index;
        if (table == null) {
            index = 0;
            value = -last + position;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            position++;
            // The loop stops once the byte at index -3 * sizeKey is written; sizeKey 0 stops after
            // one byte without reading nameBytes.
            if (index == last) {
                result[0] = new String(bytes, 0);
                return;
            }
            index++;
            value = -table[position] + value;
        }
    }

    /**
     * Called first in the outer static initializer, so nameBytes is set before any outer decoder
     * runs.
     */
    static void initNameTable() {
        nameBytes = new byte[]{};
        nameSeed = 69;
    }

    // Throws any Throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure turns the cast into a plain throw at run time, so checked exceptions pass
        // through unchanged; the RuntimeException return type exists so callers can write throw
        // rethrow(x) and the compiler treats that path as ending.
        throw (T) thrown;
    }
}
