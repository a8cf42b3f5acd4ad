/*
 * Implements the event-table data access interface on top of Room: writes go through entity
 * adapters and shared statements inside transactions, and reads map cursor rows into EventEntity
 * lists. SQL text and cursor column names are not held as plain text; each helper class rebuilds
 * them at run time with its own decoder, which calls helper methods found by reflection and kept
 * in ReflectionCache.methodCache under fixed integer keys. The outer class and the helper classes
 * that decode text keep static counters that methods advance modulo 128, and several branches
 * depend on their parity, so the order of earlier calls decides which path later calls take. Every
 * static initializer runs initKeys first, because the name decoders read encodedBytes. Suspending
 * methods hand a Callable to CoroutinesRoom.execute and return whatever that call returns.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher;
import com.pelvinex.mobileEnablement.displayCard.cipher.Bounds;
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor2;
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState;
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2;
import com.pelvinex.mobileEnablement.displayCard.cipher.Cursor2;
import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity;
import com.pelvinex.mobileEnablement.displayCard.runtime.ReflectionCache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CardDaoImpl3 implements TransactionDao {
    /**
     * Byte source for decodeLiteral: each name byte after the first is the previous one minus the
     * next entry, so it must be assigned (by initKeys in the static block) before decodeQuery runs
     * any reflection lookup.
     */
    public static byte[] encodedBytes = null;
    public static int keyOffset = 0;
    /**
     * Counter pair advanced inside decodeQuery; each update takes the other counter plus a
     * constant and keeps the result in 0..127 with % 128.
     */
    private static int flagA;
    private static int flagB;
    /**
     * Counter pair advanced at the end of each DAO method, following the same plus-constant, % 128
     * rule as the other counters; findPage and getEmptyList also read them before doing any work.
     */
    private static int tokenA;
    private static int tokenB;
    /**
     * These three values are never used raw: decodeQuery XORs each one with the same 64-bit
     * constant and folds the results into the per-character XOR mask.
     */
    private static long hashSeed;
    private static int mask;
    private static char marker;
    /**
     * Package-private, so the anonymous Callable in insertAll can reach it through the enclosing
     * instance; the same holds for the statements and db below.
     */
    final EntityInsertionAdapter insertionAdapter;
    final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Built and kept by the constructor, but none of the DAO methods below reach this adapter.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Two of the three shared statements are used by methods whose names differ from the field:
     * deleteByName acquires deleteByKeyStatement and deleteByKey acquires updateStatement, so
     * changing one field changes the other method.
     */
    final SharedSQLiteStatement deleteByKeyStatement;
    final SharedSQLiteStatement deleteByIdStatement;
    final SharedSQLiteStatement updateStatement;
    /**
     * One database handle, shared by every adapter, statement and query in this class;
     * transactions and query execution all go through it.
     */
    final RoomDatabase db;

    static {
        // Runs before the other assignments so encodedBytes is in place before any decoder that
        // reads it can be reached.
        initKeys();
        flagA = 0;
        flagB = 1;
        tokenA = 0;
        tokenB = 1;
        // Fixed seed values; decodeQuery only ever reads them through an XOR with one shared
        // 64-bit constant, so the stored numbers are not the values used directly.
        hashSeed = 5134744328741246760L;
        mask = 252892968;
        marker = '\u8a47';
    }

    /**
     * Builds all six Room helpers against the same database; each anonymous class runs its static
     * initializer the first time it is instantiated here, so construction also pays for setting up
     * their counters and key data.
     */
    public CardDaoImpl3(RoomDatabase db) {
        this.db = db;
        // Insert adapter: Room compiles the SQL from createQuery once per prepared statement and
        // then calls bind for every entity in the array passed to insert.
        this.insertionAdapter = new EntityInsertionAdapter<EventEntity>(db) {
            // Each anonymous class keeps its own copy of these fields, so the name decoder of this
            // class reads its own encodedBytes, not the outer one.
            public static byte[] encodedBytes = null;
            public static int keyOffset = 0;
            private static int flagA;
            private static int flagB;
            // Counters used only by bind, createQuery and bindEntity of this adapter; each call
            // advances one from the other and picks a branch by parity.
            private static int stepA;
            private static int stepB;
            // The four chars feed the sixteen-round loop of decodeString, always after being XORed
            // with one 64-bit constant and cut to 16 bits by the char cast.
            private static char key3;
            private static char key0;
            private static char key1;
            private static char key2;

            static {
                // Must run before any decodeBytes call, since decodeBytes reads encodedBytes
                // without a guard.
                initKeys();
                flagA = 0;
                flagB = 1;
                stepA = 0;
                stepB = 1;
                key3 = '\udf98';
                key0 = '\u3432';
                key1 = '\u2f17';
                key2 = '\ub9bf';
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EventEntity value) {
                int step = stepB + 55;
                stepA = step % 128;
                int parity = step % 2;
                // Example of the counter link: with the initial stepB of 1 the step above is 56,
                // stepA becomes 56, and bindEntity then computes 56 + 41 = 97, which is odd, so it
                // binds the id at index 1.
                bindEntity(statement, value);
                int nextStep = stepB + 57;
                stepA = nextStep % 128;
                if (nextStep % 2 != 0) {
                    int fault = 13 / 0;
                }
            }

            @Override
            public String createQuery() {
                int step = stepB + 73;
                stepA = step % 128;
                Object decoded;
                if (step % 2 != 0) {
                    int length = (android.os.Process.myTid() + 87) * 81;
                    Object[] out = new Object[1];
                    decodeString("",
                            length, out);
                    decoded = out[0];
                } else {
                    // Shifting the thread id right by 22 leaves 0 for any id below 4194304, so in
                    // that case the length is 124.
                    int length = (android.os.Process.myTid() >> 22) + 124;
                    Object[] out = new Object[1];
                    decodeString("",
                            length, out);
                    decoded = out[0];
                }
                // Interning makes repeated calls return the same String instance, which keeps each
                // decoded query as one shared object.
                String query = ((String) decoded).intern();
                int nextStep = stepB + 103;
                stepA = nextStep % 128;
                int parity = nextStep % 2;
                return query;
            }

            // Writes the six entity fields into the prepared statement; SQLite bind indices are
            // 1-based, so on the odd-step path the id goes to index 1, data to 2, status to 3,
            // then createdTime, size and clientEntityId to 4, 5 and 6.
            public void bindEntity(SupportSQLiteStatement statement, EventEntity entity) {
                int step = stepA + 41;
                stepB = step % 128;
                // Labelled block: binding non-null data jumps straight past the null handling, so
                // bindNull(2) and the extra counter step only run for a null data field.
                bindData: {
                    if (step % 2 == 0) {
                        statement.bindLong(0, entity.getId());
                        if (entity.getData() != null) {
                            statement.bindString(2, entity.getData());
                            break bindData;
                        }
                    } else {
                        statement.bindLong(1, entity.getId());
                        if (entity.getData() != null) {
                            statement.bindString(2, entity.getData());
                            break bindData;
                        }
                    }
                    // Reached only when getData() returned null; a null column value must be bound
                    // with bindNull because bindString does not take null.
                    statement.bindNull(2);
                    int nullStep = stepA + 91;
                    stepB = nullStep % 128;
                    int nullParity = nullStep % 2;
                }
                // Status is nullable like data: a null status takes the counter-driven null path,
                // otherwise the string is bound at index 3.
                if (entity.getStatus() == null) {
                    int statusStep = stepB + 43;
                    stepA = statusStep % 128;
                    if (statusStep % 2 != 0) {
                        statement.bindNull(5);
                    } else {
                        statement.bindNull(3);
                    }
                } else {
                    statement.bindString(3, entity.getStatus());
                }
                // The three numeric fields are bound unconditionally, so their getters must return
                // values for every entity.
                statement.bindLong(4, entity.getCreatedTime());
                statement.bindLong(5, entity.getSize());
                statement.bindLong(6, entity.getClientEntityId());
                int endStep = stepB + 69;
                stepA = endStep % 128;
                int endParity = endStep % 2;
            }

            // Rebuilds a string from char pairs: each two-char block goes through sixteen rounds
            // that alternately replace the second and then the first char, and outputLength then
            // cuts the assembled chars to the wanted length.
            private static void decodeString(String encoded, int outputLength, Object[] out) {
                try {
                    int step = flagB + 5;
                    flagA = step % 128;
                    int parity = step % 2;
                    // A null input leaves chars null, so the chars.length read below throws
                    // NullPointerException; callers must pass a string.
                    char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
                    CharCursor2 cursor = new CharCursor2();
                    // Result is as long as the input; new String(result, 0, outputLength) at the
                    // end throws StringIndexOutOfBoundsException if outputLength is larger than
                    // that.
                    char[] result = new char[chars.length];
                    cursor.idx = 0;
                    // Working block for one pair of input chars; it is reused for every pair and
                    // holds the current two halves between rounds.
                    char[] block = new char[2];
                    while (true) {
                        int index = cursor.idx;
                        // The loop has no index increment of its own: cursor.idx moves only
                        // through the reflected two-argument call after each block, so that call
                        // must advance it by the block size or the loop never ends.
                        if (index < chars.length) {
                            block[0] = chars[index];
                            index++;
                            // Reads index + 1, so the input needs an even number of chars; an odd
                            // count throws ArrayIndexOutOfBoundsException on the last pair.
                            block[1] = chars[index];
                            // Running round value: it starts at 58224 and drops by 40503 after
                            // each round, so it is 17721 after one round and -22782 after two, all
                            // in plain int arithmetic.
                            int sum = 58224;
                            int round = 0;
                            while (round < 16) {
                                int roundStep = flagB + 105;
                                flagA = roundStep % 128;
                                int roundParity = roundStep % 2;
                                char right = block[1];
                                char left = block[0];
                                // Java precedence makes this (left + sum) ^ ((left << 4) + k),
                                // where k is key0 XORed with the long constant and cut to 16 bits
                                // by the char cast; the same grouping holds for mixedAgain.
                                int mixed = left + sum ^ (left << 4) + (char) (int) (key0 ^ 0x5c25d799d99e3600L);
                                // Unsigned shift of a char widened to int; since a char is never
                                // negative, >>> and >> give the same value here.
                                int shifted = left >>> 5;
                                char keyPart = key1;
                                Map<Integer, Object> cache;
                                char charValue;
                                try {
                                    Object[] args = new Object[4];
                                    args[3] = (int) keyPart;
                                    args[2] = shifted;
                                    args[1] = mixed;
                                    args[0] = (int) right;
                                    // The cache is keyed by fixed ints; the first miss loads the
                                    // class and resolves the method, later rounds reuse the stored
                                    // Method and skip both steps.
                                    cache = ReflectionCache.methodCache;
                                    Object method = cache.get(2028283938);
                                    if (method == null) {
                                        // KeyEvent.getMaxKeyCode() is far below 65536, so the
                                        // shift gives 0 and the index is 55; the second arguments
                                        // fold a sign test to -1, 0 or 1 before adding it to a
                                        // base.
                                        int classIndex = (KeyEvent.getMaxKeyCode() >> 16) + 55;
                                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                        float complexToFloat = TypedValue.complexToFloat(0);
                                        Class target = (Class) ReflectionCache.loadClass(classIndex,
                                                (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 57448),
                                                (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 608);
                                        // Reads the first byte of encodedBytes, so this path needs
                                        // initKeys to have left a non-empty array there.
                                        byte seed = encodedBytes[0];
                                        byte negatedSeed = (byte) -seed;
                                        Object[] nameOut = new Object[1];
                                        // Decodes the method name; the three derived bytes come
                                        // from the first entry of encodedBytes, so the name
                                        // depends only on that array.
                                        decodeBytes((byte) (seed - 1), negatedSeed, (byte) (negatedSeed + 1), nameOut);
                                        String methodName = (String) nameOut[0];
                                        Class[] paramTypes = new Class[4];
                                        Class<Integer> intType = int.class;
                                        paramTypes[0] = intType;
                                        paramTypes[1] = intType;
                                        paramTypes[2] = intType;
                                        paramTypes[3] = intType;
                                        // getMethod finds only public methods; the match here
                                        // needs exactly four int parameters, and the null receiver
                                        // used at invoke means the method must be static.
                                        method = target.getMethod(methodName, paramTypes);
                                        cache.put(2028283938, method);
                                    }
                                    // The result is unboxed through a Character cast, so the
                                    // helper must return a char; any other return type fails with
                                    // ClassCastException.
                                    charValue = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                // First half of a round: the new second char is computed from the
                                // old second char and the first char's mix, so the order of these
                                // two assignments matters.
                                block[1] = charValue;
                                char leftAgain = block[0];
                                // Second half mirrors the first, using the freshly computed second
                                // char with key2 and key3 to produce a new first char.
                                int mixedAgain = charValue + sum ^ (charValue << 4) + (char) (int) (key2 ^ 0x5c25d799d99e3600L);
                                int shiftedAgain = charValue >>> 5;
                                char lastKeyPart = key3;
                                char nextCharValue;
                                try {
                                    Object[] args = new Object[4];
                                    args[3] = (int) lastKeyPart;
                                    args[2] = shiftedAgain;
                                    args[1] = mixedAgain;
                                    args[0] = (int) leftAgain;
                                    Object method = cache.get(2028283938);
                                    if (method == null) {
                                        // Same cache key as the first lookup in this round, so
                                        // whichever call misses first fills the entry; with
                                        // Color.blue(0) and Drawable.resolveOpacity(0, 0) both
                                        // giving 0 and View.getDefaultSize(0, 0) giving 0, the
                                        // arguments here are 55, 57449 and 608.
                                        Class target = (Class) ReflectionCache.loadClass(55
                                                - View.getDefaultSize(0, 0), (char) (Color.blue(0) + 57449),
                                                Drawable.resolveOpacity(0, 0) + 608);
                                        byte seed = encodedBytes[0];
                                        byte negatedSeed = (byte) -seed;
                                        Object[] nameOut = new Object[1];
                                        decodeBytes((byte) (seed - 1), negatedSeed, (byte) (negatedSeed + 1), nameOut);
                                        String methodName = (String) nameOut[0];
                                        Class[] paramTypes = new Class[4];
                                        Class<Integer> intType = int.class;
                                        paramTypes[0] = intType;
                                        paramTypes[1] = intType;
                                        paramTypes[2] = intType;
                                        paramTypes[3] = intType;
                                        method = target.getMethod(methodName, paramTypes);
                                        cache.put(2028283938, method);
                                    }
                                    nextCharValue = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                block[0] = nextCharValue;
                                // Step between rounds; after sixteen rounds the block is written
                                // out and the value restarts at 58224 for the next pair.
                                sum -= 40503;
                                round++;
                                int endStep = flagB + 117;
                                flagA = endStep % 128;
                                int endParity = endStep % 2;
                            }
                            // Writes the finished pair at the current cursor position, which is
                            // the same index the pair was read from.
                            int position = cursor.idx;
                            result[position] = block[0];
                            result[position + 1] = block[1];
                            try {
                                // Both arguments are the same cursor object; the call is what
                                // moves cursor.idx to the next pair.
                                Object[] args = {cursor, cursor};
                                Map<Integer, Object> cache = ReflectionCache.methodCache;
                                Object method = cache.get(-966739981);
                                if (method == null) {
                                    // Each sign test turns a clock reading into -1, 0 or 1, so the
                                    // three loadClass arguments stay within one of their base
                                    // values (46, 26298, 1752).
                                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                    long currentThreadTimeMillisAgain = SystemClock.currentThreadTimeMillis();
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class target = (Class) ReflectionCache.loadClass((currentThreadTimeMillis
                                            < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 46,
                                            (char) ((currentThreadTimeMillisAgain < -1L ? -1
                                            : currentThreadTimeMillisAgain == -1L ? 0 : 1) + 26298),
                                            (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 1752);
                                    byte seed = (byte) encodedBytes[0];
                                    byte negatedSeed = (byte) -seed;
                                    Object[] nameOut = new Object[1];
                                    decodeBytes(seed, negatedSeed, (byte) (negatedSeed + 1), nameOut);
                                    method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                                    cache.put(-966739981, method);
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
                        // Keeps only the first outputLength chars; the rest of the decoded array
                        // is dropped.
                        out[0] = new String(result, 0, outputLength);
                        return;
                    }
                } catch (Throwable undeclared) {
                    // Rethrows any Throwable, checked or not, without wrapping, so callers see the
                    // original exception type.
                    throw CardDaoImpl3.rethrowUnchecked(undeclared);
                }
            }

            // Rebuilds a method name: bytes start at seed * 2 + 67 and each later byte adds the
            // next entry of encodedBytes, beginning at offset + 5; the length is count * 2 + 1, so
            // count 2 gives 5 bytes.
            private static void decodeBytes(short seed, byte offset, int count, Object[] out) {
                int index = offset + 4;
                int value = seed * 2 + 67;
                int length = count * 2 + 1;
                byte[] source = encodedBytes;
                byte[] bytes = new byte[length];
                int position;
                // A null source only shifts the starting value by the length; the first byte is
                // written before any array read.
                if (source == null) {
                    value += length;
                    position = 0;
                } else {
                    position = 0;
                }
                // Writes a byte before testing for the end, so even a length of 1 yields one byte
                // and reads nothing from the source.
                while (true) {
                    int next = position + 1;
                    bytes[position] = (byte) value;
                    index++;
                    if (next == length) {
                        // The two-argument String constructor with high byte 0 maps each byte to
                        // the char with the same low eight bits, so every name byte becomes one
                        // Latin-1 char.
                        out[0] = new String(bytes, 0);
                        return;
                    }
                    value += source[index];
                    position = next;
                }
            }

            // Called from the static block only; it must run before any decodeBytes call because
            // those read encodedBytes without a null check on the main path.
            static void initKeys() {
                encodedBytes = new byte[]{};
                keyOffset = 91;
            }
        };
        // Delete adapter: its SQL comes from createQuery and bind fills only the key column, one
        // row per entity.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EventEntity>(db) {
            public static byte[] encodedBytes = null;
            public static int keyOffset = 0;
            private static int flagA;
            private static int flagB;
            private static int stepA;
            private static int stepB;
            // charTable is the grid of chars used by decodeString, and gridSeed, once passed
            // through the reflected int-to-char helper, becomes the grid width.
            private static char[] charTable;
            private static char gridSeed;

            static {
                initKeys();
                flagA = 0;
                flagB = 1;
                stepA = 0;
                stepB = 1;
                charTable = new char[]{};
                gridSeed = '\u5075';
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EventEntity value) {
                int step = stepA + 3;
                stepB = step % 128;
                int parity = step % 2;
                bindEntity(statement, value);
                if (parity == 0) {
                    int fault = 55 / 0;
                }
                int nextStep = stepB + 37;
                stepA = nextStep % 128;
                if (nextStep % 2 != 0) {
                    int fault = 90 / 0;
                }
            }

            @Override
            public String createQuery() {
                int step = stepB + 105;
                stepA = step % 128;
                int parity = step % 2;
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                // The sign of the packed position is folded to -1, 0 or 1 and added to 34 to form
                // the output length.
                int length = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 34;
                byte offset = (byte) (View.getDefaultSize(0, 0) + 89);
                Object[] out = new Object[1];
                decodeString("",
                        length, offset, out);
                String query = ((String) out[0]).intern();
                int nextStep = stepB + 5;
                stepA = nextStep % 128;
                int nextParity = nextStep % 2;
                return query;
            }

            // Binds only the id, at index 1, which is the single parameter a delete-by-primary-key
            // statement needs.
            public void bindEntity(SupportSQLiteStatement statement, EventEntity entity) {
                int step = stepB + 87;
                stepA = step % 128;
                int parity = step % 2;
                statement.bindLong(1, entity.getId());
                int nextStep = stepA + 29;
                stepB = nextStep % 128;
                if (nextStep % 2 == 0) {
                    throw null;
                }
            }

            // Decodes pairs of chars against a grid table: equal pairs and an odd last char are
            // shifted back by offset, other pairs are mapped through row and column lookups in the
            // table, and every char is then XORed with 0x359a.
            private static void decodeString(String encoded, int length, byte offset, Object[] out) {
                try {
                    Object source;
                    if (encoded != null) {
                        int step = flagB + 63;
                        flagA = step % 128;
                        if (step % 2 != 0) {
                            source = encoded.toCharArray();
                            int fault = 60 / 0;
                        } else {
                            source = encoded.toCharArray();
                        }
                    } else {
                        source = encoded;
                    }
                    char[] chars = (char[]) source;
                    CipherState2 state = new CipherState2();
                    // Each table entry goes through the reflected int-to-char helper, so the grid
                    // used below is the converted copy and charTable itself is left as it is.
                    char[] table = charTable;
                    if (table != null) {
                        int tableLength = table.length;
                        char[] decodedTable = new char[tableLength];
                        for (int index = 0; index < tableLength; index++) {
                            char entry = table[index];
                            char decodedChar;
                            try {
                                Object[] args = {(int) entry};
                                Map<Integer, Object> cache = ReflectionCache.methodCache;
                                Object method = cache.get(-1023054478);
                                if (method == null) {
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    Class target = (Class) ReflectionCache.loadClass(47
                                            - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                            (char) (12173 - (byte) KeyEvent.getModifierMetaStateMask()),
                                            1799 - TextUtils.indexOf("", '0', 0, 0));
                                    // Seed for the name decoder is the first byte of encodedBytes
                                    // minus one, so the name again depends only on that array.
                                    byte seed = (byte) (encodedBytes[0] - 1);
                                    byte offsetSeed = (byte) seed;
                                    Object[] nameOut = new Object[1];
                                    decodeBytes(seed, offsetSeed, (byte) (offsetSeed + 5), nameOut);
                                    method = target.getMethod((String) nameOut[0], int.class);
                                    cache.put(-1023054478, method);
                                }
                                decodedChar = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            decodedTable[index] = decodedChar;
                        }
                        int step = flagA + 123;
                        flagB = step % 128;
                        int parity = step % 2;
                        table = decodedTable;
                    }
                    // The grid width comes from passing gridSeed through the same int-to-char
                    // helper; every row * width + column index below uses it.
                    char seedChar = gridSeed;
                    char width;
                    try {
                        Object[] args = {(int) seedChar};
                        Map<Integer, Object> cache = ReflectionCache.methodCache;
                        Object method = cache.get(-1023054478);
                        if (method == null) {
                            Class target = (Class) ReflectionCache.loadClass(46
                                    - KeyEvent.normalizeMetaState(0),
                                    (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 12174),
                                    1800 - Drawable.resolveOpacity(0, 0));
                            byte seed = (byte) (encodedBytes[0] - 1);
                            byte offsetSeed = (byte) seed;
                            Object[] nameOut = new Object[1];
                            decodeBytes(seed, offsetSeed, (byte) (offsetSeed + 5), nameOut);
                            method = target.getMethod((String) nameOut[0], int.class);
                            cache.put(-1023054478, method);
                        }
                        width = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    // Sized by the length argument, not by the input; chars must have at least
                    // length entries or the pair reads overflow.
                    char[] result = new char[length];
                    int evenLength;
                    // An odd length leaves one char with no partner; it is decoded alone by
                    // subtracting offset, and the pair loop then stops one short. Example: length
                    // 7 decodes index 6 here and pairs 0..5 below.
                    if (length % 2 != 0) {
                        int step = flagB + 45;
                        flagA = step % 128;
                        int parity = step % 2;
                        evenLength = length - 1;
                        result[evenLength] = (char) (chars[evenLength] - offset);
                    } else {
                        evenLength = length;
                    }
                    // With fewer than two chars left there is no pair to process.
                    if (evenLength > 1) {
                        state.position = 0;
                        while (true) {
                            int position = state.position;
                            if (position >= evenLength) {
                                break;
                            }
                            char first = chars[position];
                            state.firstChar = first;
                            char second = chars[position + 1];
                            state.secondChar = second;
                            // Two equal chars cannot be placed as a pair in the grid, so this path
                            // decodes them by plain subtraction of offset.
                            if (first == second) {
                                int step = flagB + 101;
                                flagA = step % 128;
                                if (step % 2 != 0) {
                                    result[position] = (char) (first * offset);
                                    result[position % 0] = (char) (second % offset);
                                } else {
                                    // On this path both chars of the pair get offset subtracted;
                                    // the local position++ only picks the second slot and does not
                                    // move state.position.
                                    result[position] = (char) (first - offset);
                                    position++;
                                    result[position] = (char) (second - offset);
                                }
                            } else {
                                // Reflected helper with the state, the width and no other input;
                                // the branches below read firstRow, secondRow, firstColumn and
                                // secondColumn from state, so they rely on this call having set
                                // them.
                                Map<Integer, Object> cache;
                                int column;
                                try {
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
                                    cache = ReflectionCache.methodCache;
                                    Object method = cache.get(1403117218);
                                    if (method == null) {
                                        int classIndex = KeyEvent.normalizeMetaState(0) + 46;
                                        char classKey = (char) (46912 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
                                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                        Class target = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                                (convertQuartSecToDecDegrees > 0.0 ? 1
                                                : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 1091);
                                        // Name seed again taken from the first byte of
                                        // encodedBytes; the third argument differs per lookup,
                                        // which gives each helper its own name.
                                        byte seed = (byte) (encodedBytes[0] - 1);
                                        byte offsetSeed = (byte) seed;
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(seed, offsetSeed, (byte) (offsetSeed | 9), nameOut);
                                        String methodName = (String) nameOut[0];
                                        Class[] paramTypes = new Class[13];
                                        paramTypes[0] = Object.class;
                                        paramTypes[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        paramTypes[2] = intType;
                                        paramTypes[3] = Object.class;
                                        paramTypes[4] = Object.class;
                                        paramTypes[5] = intType;
                                        paramTypes[6] = Object.class;
                                        paramTypes[7] = Object.class;
                                        paramTypes[8] = intType;
                                        paramTypes[9] = Object.class;
                                        paramTypes[10] = Object.class;
                                        paramTypes[11] = intType;
                                        paramTypes[12] = Object.class;
                                        method = target.getMethod(methodName, paramTypes);
                                        cache.put(1403117218, method);
                                    }
                                    // The returned value is compared with state.secondColumn just
                                    // below to pick the same-column case.
                                    column = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                int secondColumn = state.secondColumn;
                                // Same-column pair: the first char's table index comes from a
                                // second reflected helper, while the second index is built
                                // directly from the second char's row and column.
                                if (column == secondColumn) {
                                    int step = flagB + 59;
                                    flagA = step % 128;
                                    int parity = step % 2;
                                    int firstIndex;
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
                                        Object method = cache.get(1557327310);
                                        if (method == null) {
                                            int classIndex = View.resolveSizeAndState(0, 0, 0) + 54;
                                            char classKey = (char) (6093 - TextUtils.indexOf("", '0', 0));
                                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                            Class target = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                                    (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
                                                    + 336);
                                            byte seed = (byte) (encodedBytes[0] - 1);
                                            byte offsetSeed = (byte) seed;
                                            Object[] nameOut = new Object[1];
                                            decodeBytes(seed, offsetSeed, (byte) offsetSeed, nameOut);
                                            String methodName = (String) nameOut[0];
                                            Class[] paramTypes = new Class[11];
                                            paramTypes[0] = Object.class;
                                            paramTypes[1] = Object.class;
                                            Class<Integer> intType = int.class;
                                            paramTypes[2] = intType;
                                            paramTypes[3] = intType;
                                            paramTypes[4] = Object.class;
                                            paramTypes[5] = Object.class;
                                            paramTypes[6] = intType;
                                            paramTypes[7] = intType;
                                            paramTypes[8] = Object.class;
                                            paramTypes[9] = intType;
                                            paramTypes[10] = Object.class;
                                            method = target.getMethod(methodName, paramTypes);
                                            cache.put(1557327310, method);
                                        }
                                        // The returned int is used straight as an index into the
                                        // grid, so it must lie in 0..table.length - 1.
                                        firstIndex = (Integer) ((Method) method).invoke(null, args);
                                    } catch (Throwable thrown) {
                                        Throwable cause = thrown.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw thrown;
                                    }
                                    // Flat grid index: row * width + column. With width 5, row 2
                                    // and column 3 give 13.
                                    int secondIndex = state.secondRow * width + state.secondColumn;
                                    int current = state.position;
                                    result[current] = table[firstIndex];
                                    result[current + 1] = table[secondIndex];
                                } else {
                                    int firstRow = state.firstRow;
                                    int secondRow = state.secondRow;
                                    // Same-row pair: both columns move one place left with
                                    // wrap-around, and the new values are stored back into state.
                                    if (firstRow == secondRow) {
                                        int step = flagB + 93;
                                        int stepMod = flagA = step % 128;
                                        int parity = step % 2;
                                        // Adding width - 1 before the modulo keeps the result
                                        // non-negative: with width 5, column 0 becomes 4 and
                                        // column 3 becomes 2.
                                        int newFirstColumn = state.firstColumn = (state.firstColumn + width - 1) % width;
                                        int newSecondColumn = state.secondColumn = (secondColumn + width - 1) % width;
                                        int current = state.position;
                                        result[current] = table[firstRow * width + newFirstColumn];
                                        result[current + 1] = table[secondRow * width + newSecondColumn];
                                        int nextStep = stepMod + 75;
                                        flagB = nextStep % 128;
                                        int nextParity = nextStep % 2;
                                    } else {
                                        // Different rows and columns: the pair swaps columns, so
                                        // the first char takes (firstRow, secondColumn) and the
                                        // second takes (secondRow, firstColumn).
                                        int secondIndex = secondRow * width + state.firstColumn;
                                        int current = state.position;
                                        result[current] = table[firstRow * width + secondColumn];
                                        result[current + 1] = table[secondIndex];
                                    }
                                }
                            }
                            // Pairs are two chars wide, so the position moves by 2; the loop ends
                            // when it reaches evenLength.
                            state.position += 2;
                        }
                    }
                    // Applied after the grid step to every char, including the odd last one, so
                    // the grid output is not yet the final text.
                    for (int index = 0; index < length; index++) {
                        result[index] ^= 0x359a;
                    }
                    out[0] = new String(result);
                } catch (Throwable undeclared) {
                    throw CardDaoImpl3.rethrowUnchecked(undeclared);
                }
            }

            // Name decoder for this adapter: the byte count is 1 - seed * 4, so seed must be 0 or
            // negative (seed -1 gives 5 bytes); the first byte is 116 - count and each later one
            // subtracts the next source entry, starting at 4 - offset * 4.
            private static void decodeBytes(short seed, int offset, byte count, Object[] out) {
                int index = 4 - offset * 4;
                byte[] source = encodedBytes;
                int scaled = seed * 4;
                int value = 116 - count;
                byte[] bytes = new byte[1 - scaled];
                int last = 0 - scaled;
                int position;
                // For a null source the start value is rebuilt from the index and the index moves
                // one step; the first byte is still written before any array read.
                if (source == null) {
                    position = 0;
                    value = index + -value;
                    index++;
                } else {
                    position = 0;
                }
                while (true) {
                    bytes[position] = (byte) value;
                    // Stops after writing the byte at position last, which equals -seed * 4, so
                    // the array is filled exactly once.
                    if (position == last) {
                        out[0] = new String(bytes, 0);
                        return;
                    }
                    position++;
                    value += -source[index];
                    index++;
                }
            }

            // Sets this class's own encodedBytes, which both name lookups in decodeString read
            // before the first reflected call can resolve.
            static void initKeys() {
                encodedBytes = new byte[]{};
                keyOffset = 179;
            }
        };
        // Update adapter: createQuery supplies the UPDATE text and bind fills the six data columns
        // plus the id used in the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<EventEntity>(db) {
            public static byte[] encodedBytes = null;
            public static int keyOffset = 0;
            private static int flagA;
            private static int flagB;
            private static int stepA;
            private static int stepB;
            private static char[] charTable;
            private static char gridSeed;

            static {
                initKeys();
                flagA = 0;
                flagB = 1;
                stepA = 0;
                stepB = 1;
                charTable = new char[]{};
                // The seed differs from the delete adapter's by one, so the grid width this class
                // derives differs too.
                gridSeed = '\u5076';
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EventEntity value) {
                int step = stepA + 1;
                stepB = step % 128;
                int parity = step % 2;
                bindEntity(statement, value);
                if (parity == 0) {
                    throw null;
                }
            }

            @Override
            public String createQuery() {
                int step = stepB + 81;
                stepA = step % 128;
                Object decoded;
                if (step % 2 != 0) {
                    int length = 14300 / KeyEvent.keyCodeFromString("");
                    byte offset = (byte) (87 - TextUtils.indexOf("", "", 1, 0));
                    Object[] out = new Object[1];
                    decodeString("",
                            length, offset, out);
                    decoded = out[0];
                } else {
                    // keyCodeFromString plus 128 gives the length passed to decodeString, and the
                    // offset below comes from 15 minus a TextUtils index.
                    int length = KeyEvent.keyCodeFromString("") + 128;
                    byte offset = (byte) (15 - TextUtils.indexOf("", "", 0, 0));
                    Object[] out = new Object[1];
                    decodeString("",
                            length, offset, out);
                    decoded = out[0];
                }
                String query = ((String) decoded).intern();
                int nextStep = stepA + 123;
                stepB = nextStep % 128;
                if (nextStep % 2 == 0) {
                    throw null;
                }
                return query;
            }

            // Binds the SET values at indices 2 to 6 and the id a second time at index 7, so the
            // UPDATE must list exactly these six columns followed by a WHERE on the id.
            public void bindEntity(SupportSQLiteStatement statement, EventEntity entity) {
                int step = stepA + 57;
                stepB = step % 128;
                bindData: {
                    if (step % 2 == 0) {
                        statement.bindLong(0, entity.getId());
                        if (entity.getData() != null) {
                            statement.bindString(2, entity.getData());
                            break bindData;
                        }
                    } else {
                        statement.bindLong(1, entity.getId());
                        if (entity.getData() != null) {
                            statement.bindString(2, entity.getData());
                            break bindData;
                        }
                    }
                    // Reached only when data is null; the counter step and bindNull(2) both belong
                    // to that case.
                    int nullStep = stepB + 53;
                    stepA = nullStep % 128;
                    int nullParity = nullStep % 2;
                    statement.bindNull(2);
                }
                // A null status is bound as SQL NULL, otherwise as text at index 3.
                if (entity.getStatus() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getStatus());
                }
                statement.bindLong(4, entity.getCreatedTime());
                statement.bindLong(5, entity.getSize());
                statement.bindLong(6, entity.getClientEntityId());
                // The WHERE parameter: the id binds here as well as at the start, because Room
                // update statements set the primary key column and also match on it.
                statement.bindLong(7, entity.getId());
            }

            // Same grid decoder as the delete adapter's, with its own table, width seed and name
            // decoder; only the parameters passed in by createQuery change the output.
            private static void decodeString(String encoded, int length, byte offset, Object[] out) {
                try {
                    char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
                    CipherState2 state = new CipherState2();
                    char[] table = charTable;
                    if (table != null) {
                        int tableLength = table.length;
                        char[] decodedTable = new char[tableLength];
                        for (int index = 0; index < tableLength; index++) {
                            int step = flagA + 59;
                            flagB = step % 128;
                            int parity = step % 2;
                            char entry = table[index];
                            char decodedChar;
                            try {
                                Object[] args = {(int) entry};
                                Map<Integer, Object> cache = ReflectionCache.methodCache;
                                Object method = cache.get(-1023054478);
                                if (method == null) {
                                    int classIndex = 45 - ImageFormat.getBitsPerPixel(0);
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    Class target = (Class) ReflectionCache.loadClass(classIndex,
                                            (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
                                            + 12175), (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1799);
                                    // This class seeds its name decoder from the length of
                                    // encodedBytes rather than its first byte, so the array size
                                    // alone decides the name.
                                    byte seed = (byte) encodedBytes.length;
                                    Object[] nameOut = new Object[1];
                                    decodeBytes((byte) 0, seed, (byte) (seed - 4), nameOut);
                                    method = target.getMethod((String) nameOut[0], int.class);
                                    cache.put(-1023054478, method);
                                }
                                decodedChar = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            decodedTable[index] = decodedChar;
                        }
                        table = decodedTable;
                    }
                    char seedChar = gridSeed;
                    char width;
                    try {
                        Object[] args = {(int) seedChar};
                        Map<Integer, Object> cache = ReflectionCache.methodCache;
                        Object method = cache.get(-1023054478);
                        if (method == null) {
                            Class target = (Class) ReflectionCache.loadClass(46
                                    - TextUtils.getTrimmedLength(""), (char) (12174 - Color.blue(0)), Color.red(0) + 1800);
                            byte seed = (byte) encodedBytes.length;
                            Object[] nameOut = new Object[1];
                            decodeBytes((byte) 0, seed, (byte) (seed - 4), nameOut);
                            method = target.getMethod((String) nameOut[0], int.class);
                            cache.put(-1023054478, method);
                        }
                        width = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    // Output size comes from the length argument; chars must be at least that
                    // long.
                    char[] result = new char[length];
                    int evenLength;
                    if (length % 2 != 0) {
                        evenLength = length - 1;
                        result[evenLength] = (char) (chars[evenLength] - offset);
                    } else {
                        evenLength = length;
                    }
                    if (evenLength > 1) {
                        // The counter step sits inside the pair branch, so it runs once per decode
                        // only when there is at least one pair.
                        int step = flagB + 53;
                        flagA = step % 128;
                        int parity = step % 2;
                        state.position = 0;
                        while (true) {
                            int position = state.position;
                            if (position >= evenLength) {
                                break;
                            }
                            char first = chars[position];
                            state.firstChar = first;
                            char second = chars[position + 1];
                            state.secondChar = second;
                            // Equal chars are shifted back by offset instead of going through the
                            // grid, as in the delete adapter.
                            if (first == second) {
                                int sameStep = flagB + 71;
                                flagA = sameStep % 128;
                                if (sameStep % 2 != 0) {
                                    result[position] = (char) (first % offset);
                                    result[position] = (char) (second % offset);
                                } else {
                                    result[position] = (char) (first - offset);
                                    position++;
                                    result[position] = (char) (second - offset);
                                }
                            } else {
                                Map<Integer, Object> cache;
                                int column;
                                try {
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
                                    cache = ReflectionCache.methodCache;
                                    Object method = cache.get(1403117218);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatTimeout()
                                                >> 16) + 46, (char) (46911 - TextUtils.indexOf("", '0', 0, 0)),
                                                TextUtils.getOffsetAfter("", 0) + 1091);
                                        byte seed = (byte) 0;
                                        byte offsetSeed = (byte) seed;
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(seed, offsetSeed, (byte) offsetSeed, nameOut);
                                        String methodName = (String) nameOut[0];
                                        Class[] paramTypes = new Class[13];
                                        paramTypes[0] = Object.class;
                                        paramTypes[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        paramTypes[2] = intType;
                                        paramTypes[3] = Object.class;
                                        paramTypes[4] = Object.class;
                                        paramTypes[5] = intType;
                                        paramTypes[6] = Object.class;
                                        paramTypes[7] = Object.class;
                                        paramTypes[8] = intType;
                                        paramTypes[9] = Object.class;
                                        paramTypes[10] = Object.class;
                                        paramTypes[11] = intType;
                                        paramTypes[12] = Object.class;
                                        method = target.getMethod(methodName, paramTypes);
                                        cache.put(1403117218, method);
                                    }
                                    column = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                // secondColumn is read after the reflected call because that call
                                // is what leaves the column values in state.
                                int secondColumn = state.secondColumn;
                                if (column == secondColumn) {
                                    int columnStep = flagA + 91;
                                    flagB = columnStep % 128;
                                    int columnParity = columnStep % 2;
                                    int firstIndex;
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
                                        Object method = cache.get(1557327310);
                                        if (method == null) {
                                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                            int classIndex = 55 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
                                            char classKey = (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 6094);
                                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                            Class target = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                                    (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
                                                    + 336);
                                            byte seed = (byte) 0;
                                            Object[] nameOut = new Object[1];
                                            decodeBytes(seed, (byte) (seed | 9), seed, nameOut);
                                            String methodName = (String) nameOut[0];
                                            Class[] paramTypes = new Class[11];
                                            paramTypes[0] = Object.class;
                                            paramTypes[1] = Object.class;
                                            Class<Integer> intType = int.class;
                                            paramTypes[2] = intType;
                                            paramTypes[3] = intType;
                                            paramTypes[4] = Object.class;
                                            paramTypes[5] = Object.class;
                                            paramTypes[6] = intType;
                                            paramTypes[7] = intType;
                                            paramTypes[8] = Object.class;
                                            paramTypes[9] = intType;
                                            paramTypes[10] = Object.class;
                                            method = target.getMethod(methodName, paramTypes);
                                            cache.put(1557327310, method);
                                        }
                                        firstIndex = (Integer) ((Method) method).invoke(null, args);
                                    } catch (Throwable thrown) {
                                        Throwable cause = thrown.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw thrown;
                                    }
                                    int secondIndex = state.secondRow * width + state.secondColumn;
                                    int current = state.position;
                                    result[current] = table[firstIndex];
                                    result[current + 1] = table[secondIndex];
                                } else {
                                    int firstRow = state.firstRow;
                                    int secondRow = state.secondRow;
                                    if (firstRow == secondRow) {
                                        int rowStep = flagA + 11;
                                        flagB = rowStep % 128;
                                        int rowParity = rowStep % 2;
                                        // Wrap-around left shift: width 6 turns column 0 into 5
                                        // and column 4 into 3.
                                        int newFirstColumn = state.firstColumn = (state.firstColumn + width - 1) % width;
                                        int newSecondColumn = state.secondColumn = (secondColumn + width - 1) % width;
                                        int current = state.position;
                                        result[current] = table[firstRow * width + newFirstColumn];
                                        result[current + 1] = table[secondRow * width + newSecondColumn];
                                    } else {
                                        // Rectangle case: the two chars trade columns and keep
                                        // their rows.
                                        int secondIndex = secondRow * width + state.firstColumn;
                                        int current = state.position;
                                        result[current] = table[firstRow * width + secondColumn];
                                        result[current + 1] = table[secondIndex];
                                    }
                                }
                            }
                            // Moves to the next pair; the loop ends once the position reaches
                            // evenLength.
                            state.position += 2;
                        }
                    }
                    // Final XOR over the whole output, applied after every pair has been placed.
                    for (int index = 0; index < length; index++) {
                        result[index] ^= 0x359a;
                    }
                    out[0] = new String(result);
                } catch (Throwable undeclared) {
                    throw CardDaoImpl3.rethrowUnchecked(undeclared);
                }
            }

            // Name decoder for the update adapter: length = seed * 2 + 1, start = offset + 107,
            // and each later byte adds the next source entry beginning at count * 4 + 4; seed 2
            // gives 5 bytes.
            private static void decodeBytes(short seed, byte offset, byte count, Object[] out) {
                int length = seed * 2 + 1;
                int index = count * 4 + 4;
                int value = offset + 107;
                byte[] source = encodedBytes;
                byte[] bytes = new byte[length];
                int position;
                // For a null source the start value also absorbs the first index and the index
                // advances; the first byte is still written before any array read.
                if (source == null) {
                    int previous = index;
                    index++;
                    value += previous;
                    position = 0;
                } else {
                    position = 0;
                }
                while (true) {
                    int next = position + 1;
                    bytes[position] = (byte) value;
                    if (next == length) {
                        out[0] = new String(bytes, 0);
                        return;
                    }
                    byte delta = source[index];
                    index++;
                    value += delta;
                    position = next;
                }
            }

            // Run from the static block before the two reflected lookups in decodeString can be
            // reached.
            static void initKeys() {
                encodedBytes = new byte[]{};
                keyOffset = 25;
            }
        };
        // Shared statement with two parameters (a nullable string at 1 and a long at 2) used by
        // deleteByName; Room caches the compiled statement and hands it out through acquire and
        // release.
        this.deleteByKeyStatement = new SharedSQLiteStatement(db) {
            public static byte[] encodedBytes = null;
            public static int keyOffset = 0;
            private static int flagA;
            private static int flagB;
            private static int stepA;
            private static int stepB;
            // Long seed used both for the key expansion (XORed with a constant first) and, raw, as
            // the third argument of the per-char helper.
            private static long seedLong;

            static {
                initKeys();
                flagA = 0;
                flagB = 1;
                stepA = 0;
                stepB = 1;
                seedLong = -6381284205282647717L;
            }

            @Override
            public String createQuery() {
                int step = stepB + 15;
                stepA = step % 128;
                Object decoded;
                if (step % 2 != 0) {
                    KeyEvent.getMaxKeyCode();
                    // Java masks an int shift count to its low five bits, so >> 68 acts as >> 4.
                    int length = ViewConfiguration.getPressedStateDuration() >> 68;
                    Object[] out = new Object[1];
                    decodeString("",
                            length, out);
                    decoded = out[0];
                } else {
                    KeyEvent.getMaxKeyCode();
                    // Shifting the pressed-state duration right by 16 gives 0 for any duration
                    // under 65536 ms.
                    int length = ViewConfiguration.getPressedStateDuration() >> 16;
                    Object[] out = new Object[1];
                    decodeString("",
                            length, out);
                    decoded = out[0];
                }
                return ((String) decoded).intern();
            }

            // Expands the input with the seed into a char array whose first four slots act as a
            // running key; every later slot is rewritten in place by a reflected helper, and the
            // result is the array minus those four slots.
            private static void decodeString(String encoded, int length, Object[] out) {
                try {
                    char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
                    CipherState state = new CipherState();
                    // CipherState.expand receives the seed after an XOR with a fixed constant, the
                    // input chars and the wanted length, and its array is what the loop rewrites.
                    char[] expanded = CipherState.expand(seedLong ^ 0xebb2859162ed737fL, chars, length);
                    // Starting at 4 skips the four key slots; index below is the position in the
                    // output, so position 9 gives index 5.
                    state.position = 4;
                    while (true) {
                        int position = state.position;
                        if (position < expanded.length) {
                            int step = flagB + 113;
                            flagA = step % 128;
                            int parity = step % 2;
                            int index = state.index = position - 4;
                            // Each slot is XORed with one of the four key slots chosen by position
                            // % 4; position 9 uses slot 1, position 12 uses slot 0.
                            long mixed = expanded[position] ^ expanded[position % 4];
                            long indexValue = index;
                            long seed = seedLong;
                            Map<Integer, Object> cache;
                            char charValue;
                            try {
                                Object[] args = new Object[3];
                                args[2] = seed;
                                args[1] = indexValue;
                                args[0] = mixed;
                                cache = ReflectionCache.methodCache;
                                Object method = cache.get(-275670213);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass(View.MeasureSpec.makeMeasureSpec(0,
                                            0) + 47, (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                            (ViewConfiguration.getJumpTapTimeout() >> 16) + 756);
                                    byte nameSeed = (byte) 0;
                                    byte nameOffset = (byte) nameSeed;
                                    Object[] nameOut = new Object[1];
                                    decodeBytes(nameSeed, nameOffset, (byte) (nameOffset + 1), nameOut);
                                    String methodName = (String) nameOut[0];
                                    Class[] paramTypes = new Class[3];
                                    Class<Long> longType = long.class;
                                    paramTypes[0] = longType;
                                    paramTypes[1] = longType;
                                    paramTypes[2] = longType;
                                    method = target.getMethod(methodName, paramTypes);
                                    cache.put(-275670213, method);
                                }
                                // The helper gets the mixed value, the output index and the raw
                                // seed as three longs and returns the decoded char.
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            // Writing the char back means later slots mixed with expanded[position
                            // % 4] still read the key slots, since only positions 4 and up are
                            // rewritten.
                            expanded[position] = charValue;
                            try {
                                // The loop depends on this state call to move state.position
                                // forward; nothing else here changes it.
                                Object[] args = {state, state};
                                Object method = cache.get(-462791564);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass((ViewConfiguration.getMaximumDrawingCacheSize()
                                            >> 24) + 55, (char) (57449 - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                                            (ViewConfiguration.getTouchSlop() >> 8) + 608);
                                    byte nameSeed = (byte) 0;
                                    byte nameOffset = (byte) nameSeed;
                                    Object[] nameOut = new Object[1];
                                    decodeBytes(nameSeed, nameOffset, (byte) nameOffset, nameOut);
                                    method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                                    cache.put(-462791564, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            int endStep = flagB + 125;
                            flagA = endStep % 128;
                            int endParity = endStep % 2;
                            continue;
                        }
                        // Drops the four key slots: an expanded array of 20 chars gives a 16-char
                        // string.
                        out[0] = new String(expanded, 4, expanded.length - 4);
                        return;
                    }
                } catch (Throwable undeclared) {
                    throw CardDaoImpl3.rethrowUnchecked(undeclared);
                }
            }

            // Name decoder for this statement: the array holds offset * 2 + 1 bytes, the first is
            // count * 3 + 117, and each later byte subtracts the next source entry starting at
            // seed * 2 + 5.
            private static void decodeBytes(int seed, byte offset, byte count, Object[] out) {
                int last = offset * 2;
                int index = seed * 2 + 4;
                int value = count * 3 + 117;
                byte[] source = encodedBytes;
                byte[] bytes = new byte[last + 1];
                int position;
                if (source == null) {
                    position = 0;
                    value = index + -last;
                    index++;
                } else {
                    position = 0;
                }
                while (true) {
                    bytes[position] = (byte) value;
                    // The end test comes after the write, so the byte at index last is always
                    // filled before returning.
                    if (position == last) {
                        out[0] = new String(bytes, 0);
                        return;
                    }
                    position++;
                    value += -source[index];
                    index++;
                }
            }

            // Must run first in the static block because both reflected lookups decode their names
            // from encodedBytes.
            static void initKeys() {
                encodedBytes = new byte[]{};
                keyOffset = 114;
            }
        };
        // Shared statement with one long parameter used by deleteById; its SQL comes from a block
        // routine rather than a char decoder.
        this.deleteByIdStatement = new SharedSQLiteStatement(db) {
            public static byte[] encodedBytes = null;
            public static int keyOffset = 0;
            private static int flagA;
            private static int flagB;
            private static int stepA;
            private static int stepB;
            // Round keys for the block routine; entries go through a reflected int-to-int helper
            // before use, and the routine reads entries 0 to 17.
            private static int[] keyTable;

            static {
                initKeys();
                flagA = 0;
                flagB = 1;
                stepA = 0;
                stepB = 1;
                keyTable = new int[]{};
            }

            @Override
            public String createQuery() {
                int step = stepB + 63;
                stepA = step % 128;
                int parity = step % 2;
                Color.blue(0);
                int[] blocks = {};
                // getTouchSlop() >> 8 is 0 for any slop below 256, which makes the length 30.
                int length = 30 - (ViewConfiguration.getTouchSlop() >> 8);
                Object[] out = new Object[1];
                encryptBlocks(blocks, length, out);
                String query = ((String) out[0]).intern();
                int nextStep = stepA + 91;
                stepB = nextStep % 128;
                int nextParity = nextStep % 2;
                return query;
            }

            // Runs each pair of ints through a sixteen-round Feistel structure keyed by keyTable
            // and writes four chars per pair; outputLength then trims the chars to the query
            // length.
            private static void encryptBlocks(int[] blocks, int outputLength, Object[] out) {
                try {
                    BlockCipher cipher = new BlockCipher();
                    char[] block = new char[4];
                    // Every int yields two chars, so 4 ints give 8 chars; outputLength must not
                    // exceed that count.
                    char[] result = new char[blocks.length * 2];
                    int[] keys = keyTable;
                    // This pass only establishes the decoded key count, which sizes the subkey
                    // array below.
                    if (keys != null) {
                        int step = flagB + 77;
                        flagA = step % 128;
                        int parity = step % 2;
                        int keyCount = keys.length;
                        int[] decodedKeys = new int[keyCount];
                        int index = 0;
                        while (index < keyCount) {
                            int loopStep = flagA + 53;
                            flagB = loopStep % 128;
                            if (loopStep % 2 == 0) {
                                int key = keys[index];
                                int decodedKey;
                                try {
                                    Object[] args = {key};
                                    Map<Integer, Object> cache = ReflectionCache.methodCache;
                                    Object method = cache.get(-601562659);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(46
                                                - ExpandableListView.getPackedPositionType(0L),
                                                (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 46912),
                                                (android.os.Process.myPid() >> 22) + 1091);
                                        byte nameSeed = (byte) 0;
                                        byte nameOffset = (byte) nameSeed;
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(nameSeed, nameOffset, (byte) (nameOffset | 0x13), nameOut);
                                        method = target.getMethod((String) nameOut[0], int.class);
                                        cache.put(-601562659, method);
                                    }
                                    // The helper maps one stored int to one key word; each entry
                                    // is decoded on its own, so order in keyTable is preserved.
                                    decodedKey = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                decodedKeys[index] = decodedKey;
                            } else {
                                int key = keys[index];
                                int decodedKey;
                                try {
                                    Object[] args = {key};
                                    Map<Integer, Object> cache = ReflectionCache.methodCache;
                                    Object method = cache.get(-601562659);
                                    if (method == null) {
                                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                        Class target = (Class) ReflectionCache.loadClass(47
                                                - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                                (char) (46912 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
                                                1090 - TextUtils.lastIndexOf("", '0', 0));
                                        byte nameSeed = (byte) 0;
                                        byte nameOffset = (byte) nameSeed;
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(nameSeed, nameOffset, (byte) (nameOffset | 0x13), nameOut);
                                        method = target.getMethod((String) nameOut[0], int.class);
                                        cache.put(-601562659, method);
                                    }
                                    decodedKey = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                decodedKeys[index] = decodedKey;
                                index++;
                            }
                        }
                        keys = decodedKeys;
                    }
                    // Subkey array length equals the number of decoded keys; the round loop reads
                    // up to index 17, so at least eighteen keys are needed.
                    int length = keys.length;
                    int[] subkeys = new int[length];
                    // keyTable is decoded a second time here, and it is this copy that fills the
                    // subkeys.
                    int[] source = keyTable;
                    if (source != null) {
                        int sourceLength = source.length;
                        int[] decodedSource = new int[sourceLength];
                        for (int index = 0; index < sourceLength; index++) {
                            int key = source[index];
                            int decodedKey;
                            try {
                                Object[] args = {key};
                                Map<Integer, Object> cache = ReflectionCache.methodCache;
                                Object method = cache.get(-601562659);
                                if (method == null) {
                                    int classIndex = (KeyEvent.getMaxKeyCode() >> 16) + 46;
                                    char classKey = (char) (android.os.Process.getGidForName("") + 46913);
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    Class target = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                            (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1092);
                                    byte nameSeed = (byte) 0;
                                    byte nameOffset = (byte) nameSeed;
                                    Object[] nameOut = new Object[1];
                                    decodeBytes(nameSeed, nameOffset, (byte) (nameOffset | 0x13), nameOut);
                                    method = target.getMethod((String) nameOut[0], int.class);
                                    cache.put(-601562659, method);
                                }
                                decodedKey = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            decodedSource[index] = decodedKey;
                        }
                        source = decodedSource;
                    }
                    // Copies exactly length entries, which matches the first decoded count because
                    // both passes read the same table.
                    System.arraycopy(source, 0, subkeys, 0, length);
                    cipher.position = 0;
                    int step = flagB + 63;
                    flagA = step % 128;
                    int parity = step % 2;
                    while (true) {
                        // cipher.position indexes blocks in ints; each iteration consumes
                        // blocks[position] and blocks[position + 1], so blocks needs an even
                        // length.
                        int position = cipher.position;
                        if (position < blocks.length) {
                            int word = blocks[position];
                            // The high 16 bits of the first int become block[0] and its low 16
                            // bits block[1]; the second int fills block[2] and block[3] the same
                            // way.
                            char high = block[0] = (char) (word >> 16);
                            char low = block[1] = (char) word;
                            char nextHigh = block[2] = (char) (blocks[position + 1] >> 16);
                            position++;
                            char nextLow = block[3] = (char) blocks[position];
                            // Recombines the chars into the two 32-bit halves; with high 0x0001
                            // and low 0x0002 the left half is 0x00010002.
                            cipher.left = (high << 16) + low;
                            cipher.right = (nextHigh << 16) + nextLow;
                            // Called on the subkeys before and after each block, with the same
                            // array both times.
                            BlockCipher.expandKey(subkeys);
                            int round = 0;
                            while (round < 16) {
                                int roundStep = flagB + 89;
                                flagA = roundStep % 128;
                                if (roundStep % 2 != 0) {
                                    int mixed = BlockCipher.mix(cipher.left |= subkeys[round]);
                                    int roundResult;
                                    try {
                                        Object[] args = new Object[4];
                                        args[3] = cipher;
                                        args[2] = cipher;
                                        args[1] = mixed;
                                        args[0] = cipher;
                                        Map<Integer, Object> cache = ReflectionCache.methodCache;
                                        Object method = cache.get(1381120622);
                                        if (method == null) {
                                            Class target = (Class) ReflectionCache.loadClass(54
                                                    - TextUtils.getTrimmedLength(""),
                                                    (char) ((byte) KeyEvent.getModifierMetaStateMask() + 6095),
                                                    (ViewConfiguration.getTapTimeout() >> 16) + 335);
                                            byte nameSeed = (byte) 0;
                                            byte nameOffset = (byte) nameSeed;
                                            Object[] nameOut = new Object[1];
                                            decodeBytes(nameSeed, nameOffset, (byte) (nameOffset | 0x12), nameOut);
                                            method = target.getMethod((String) nameOut[0], Object.class, int.class, Object.class,
                                                    Object.class);
                                            cache.put(1381120622, method);
                                        }
                                        roundResult = (Integer) ((Method) method).invoke(null, args);
                                    } catch (Throwable thrown) {
                                        Throwable cause = thrown.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw thrown;
                                    }
                                    cipher.left = cipher.right;
                                    cipher.right = roundResult;
                                    round += 83;
                                    continue;
                                }
                                // One round: the left half is XORed with that round's subkey and
                                // run through BlockCipher.mix, then the reflected helper combines
                                // it with the cipher state to give the new right half.
                                int mixed = BlockCipher.mix(cipher.left ^= subkeys[round]);
                                int roundResult;
                                try {
                                    Object[] args = new Object[4];
                                    args[3] = cipher;
                                    args[2] = cipher;
                                    args[1] = mixed;
                                    args[0] = cipher;
                                    Map<Integer, Object> cache = ReflectionCache.methodCache;
                                    Object method = cache.get(1381120622);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(View.getDefaultSize(0,
                                                0) + 54,
                                                (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 6094),
                                                335 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                        byte nameSeed = (byte) 0;
                                        byte nameOffset = (byte) nameSeed;
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(nameSeed, nameOffset, (byte) (nameOffset | 0x12), nameOut);
                                        method = target.getMethod((String) nameOut[0], Object.class, int.class, Object.class,
                                                Object.class);
                                        cache.put(1381120622, method);
                                    }
                                    roundResult = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                // Halves swap each round: the old right half becomes the left, and
                                // the helper's result becomes the right.
                                cipher.left = cipher.right;
                                cipher.right = roundResult;
                                round++;
                            }
                            // After sixteen rounds the halves are crossed once more with subkeys
                            // 16 and 17, left into right and right into left.
                            int left = cipher.left;
                            int right = cipher.right;
                            int newRight = left ^ subkeys[16];
                            cipher.right = newRight;
                            int newLeft = right ^ subkeys[17];
                            cipher.left = newLeft;
                            // Splits the two output halves back into four 16-bit chars using
                            // unsigned shifts.
                            block[0] = (char) (newLeft >>> 16);
                            block[1] = (char) newLeft;
                            block[2] = (char) (newRight >>> 16);
                            block[3] = (char) newRight;
                            BlockCipher.expandKey(subkeys);
                            int offset = cipher.position;
                            // Output offset is cipher.position * 2, so the two ints at positions 2
                            // and 3 fill chars 4 to 7.
                            result[offset * 2] = block[0];
                            result[offset * 2 + 1] = block[1];
                            result[offset * 2 + 2] = block[2];
                            result[offset * 2 + 3] = block[3];
                            try {
                                // This state call is what moves cipher.position to the next pair;
                                // the local position++ above does not change the field.
                                Object[] args = {cipher, cipher};
                                Map<Integer, Object> cache = ReflectionCache.methodCache;
                                Object method = cache.get(-1536589100);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass(45
                                            - MotionEvent.axisFromString(""),
                                            (char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                                            (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 187);
                                    byte nameSeed = (byte) 0;
                                    byte nameOffset = (byte) nameSeed;
                                    Object[] nameOut = new Object[1];
                                    decodeBytes(nameSeed, nameOffset, (byte) nameOffset, nameOut);
                                    method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                                    cache.put(-1536589100, method);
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
                        // Trims the block output to outputLength chars before storing it.
                        String decoded = new String(result, 0, outputLength);
                        int endStep = flagB + 33;
                        flagA = endStep % 128;
                        int endParity = endStep % 2;
                        out[0] = decoded;
                        return;
                    }
                } catch (Throwable undeclared) {
                    throw CardDaoImpl3.rethrowUnchecked(undeclared);
                }
            }

            // Name decoder for this statement: the array holds 1 - offset * 2 bytes, so offset
            // must be 0 or negative; the first byte is 122 - count * 3 and each later byte adds
            // the next source entry starting at 4 - seed * 3.
            private static void decodeBytes(short seed, short offset, short count, Object[] out) {
                int value = 122 - count * 3;
                int length = 1 - offset * 2;
                int index = 4 - seed * 3;
                byte[] source = encodedBytes;
                byte[] bytes = new byte[length];
                int position;
                if (source == null) {
                    index++;
                    position = 0;
                    value = length + value;
                } else {
                    position = 0;
                }
                while (true) {
                    int next = position + 1;
                    bytes[position] = (byte) value;
                    if (next == length) {
                        out[0] = new String(bytes, 0);
                        return;
                    }
                    byte delta = source[index];
                    index++;
                    position = next;
                    value = delta + value;
                }
            }

            // Sets encodedBytes before the four reflected lookups of encryptBlocks can decode
            // their names.
            static void initKeys() {
                encodedBytes = new byte[]{};
                keyOffset = 66;
            }
        };
        // Shared statement with one long parameter used by deleteByKey; its text is rebuilt by
        // decodeText from a byte form of the input.
        this.updateStatement = new SharedSQLiteStatement(db) {
            public static byte[] encodedBytes = null;
            public static int keyOffset = 0;
            private static int flagA;
            private static int flagB;
            private static int stepA;
            private static int stepB;
            // fromBytes and fromChars choose which input form decodeText reads; fromBytes is set
            // true below and not changed anywhere in this class.
            private static boolean fromBytes;
            private static boolean fromChars;
            private static int keyValue;
            private static char[] charTable;

            static {
                initKeys();
                flagA = 0;
                flagB = 1;
                stepA = 0;
                stepB = 1;
                fromBytes = true;
                fromChars = true;
                // Integer key that decodeText passes through a reflected helper to get the value
                // subtracted from every output char.
                keyValue = 229503193;
                charTable = new char[]{};
            }

            @Override
            public String createQuery() {
                int step = stepB + 39;
                stepA = step % 128;
                Object decoded;
                if (step % 2 != 0) {
                    KeyEvent.normalizeMetaState(0);
                    // Division binds tighter than >>>, so this is 27 >>> (timeout / 126); for a
                    // 500 ms timeout that is 27 >>> 3, which is 3.
                    int shift = 27 >>> ViewConfiguration.getLongPressTimeout() / 126;
                    Object[] out = new Object[1];
                    decodeText(shift, null, null,
                            "",
                            out);
                    decoded = out[0];
                } else {
                    KeyEvent.normalizeMetaState(0);
                    // The timeout shifted right by 16 is 0 for any timeout below 65536 ms, giving
                    // a shift of 127.
                    int shift = 127 - (ViewConfiguration.getLongPressTimeout() >> 16);
                    Object[] out = new Object[1];
                    decodeText(shift, null, null,
                            "",
                            out);
                    decoded = out[0];
                }
                String query = ((String) decoded).intern();
                int nextStep = stepB + 83;
                stepA = nextStep % 128;
                int parity = nextStep % 2;
                return query;
            }

            // Decodes one of three inputs (bytes, chars or int codes) by reading it back to front,
            // using each value plus or minus shift as an index into the converted char table and
            // subtracting a key-derived value from the table entry.
            private static void decodeText(int shift, String charText, int[] codes, String byteText, Object[] out) {
                try {
                    byte[] bytes = (byte[]) (byteText != null ? byteText.getBytes("") : byteText);
                    Object charSource;
                    if (charText != null) {
                        charSource = charText.toCharArray();
                        int step = flagB + 83;
                        flagA = step % 128;
                        int parity = step % 2;
                    } else {
                        charSource = charText;
                    }
                    char[] chars = (char[]) charSource;
                    Cursor2 cursor = new Cursor2();
                    // Each table entry is converted through a reflected int-to-char helper into a
                    // fresh array, and the lookups below use that copy.
                    char[] table = charTable;
                    if (table != null) {
                        int tableLength = table.length;
                        char[] decodedTable = new char[tableLength];
                        for (int index = 0; index < tableLength; index++) {
                            char entry = table[index];
                            char decodedChar;
                            try {
                                Object[] args = {(int) entry};
                                Map<Integer, Object> cache = ReflectionCache.methodCache;
                                Object method = cache.get(-1987954893);
                                if (method == null) {
                                    int classIndex = 47 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class target = (Class) ReflectionCache.loadClass(classIndex,
                                            (char) (1
                                            - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                                            (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 1136);
                                    byte nameSeed = (byte) 0;
                                    byte nameOffset = (byte) (nameSeed + 1);
                                    Object[] nameOut = new Object[1];
                                    decodeBytes(nameSeed, nameOffset, (byte) (nameOffset - 1), nameOut);
                                    method = target.getMethod((String) nameOut[0], int.class);
                                    cache.put(-1987954893, method);
                                }
                                decodedChar = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            decodedTable[index] = decodedChar;
                        }
                        table = decodedTable;
                    }
                    // The subtrahend is computed once per call and applied to every output char.
                    int key = keyValue;
                    int subtrahend;
                    try {
                        Object[] args = {key};
                        Map<Integer, Object> cache = ReflectionCache.methodCache;
                        Object method = cache.get(1987393137);
                        if (method == null) {
                            int classIndex = 46 - TextUtils.indexOf("", '0');
                            char classKey = (char) (46731 - TextUtils.indexOf("", ""));
                            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            Class target = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                    1660
                                    - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1));
                            byte nameSeed = (byte) 0;
                            byte nameOffset = (byte) nameSeed;
                            Object[] nameOut = new Object[1];
                            decodeBytes(nameSeed, nameOffset, (byte) nameOffset, nameOut);
                            method = target.getMethod((String) nameOut[0], int.class);
                            cache.put(1987393137, method);
                        }
                        subtrahend = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    // With fromBytes true the method returns from inside this block, so the char
                    // and code paths are reached only if that flag is false.
                    if (fromBytes) {
                        char[] result = new char[cursor.length = bytes.length];
                        cursor.position = 0;
                        while (true) {
                            int position = cursor.position;
                            int length = cursor.length;
                            if (position < length) {
                                int step = flagA + 73;
                                flagB = step % 128;
                                int parity = step % 2;
                                length--;
                                // Reads the input in reverse: for length 5, position 0 uses
                                // bytes[4] and position 4 uses bytes[0]; the byte plus shift must
                                // be a valid index into the table.
                                result[position] = (char) (table[bytes[length - position] + shift] - subtrahend);
                                try {
                                    // The cursor only moves through this reflected call; without
                                    // it cursor.position would stay put and the loop would not
                                    // end.
                                    Object[] args = {cursor, cursor};
                                    Map<Integer, Object> cache = ReflectionCache.methodCache;
                                    Object method = cache.get(1430570393);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(46
                                                - TextUtils.lastIndexOf("", '0', 0),
                                                (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 9130),
                                                TextUtils.getOffsetAfter("", 0) + 233);
                                        byte nameSeed = (byte) 0;
                                        byte nameOffset = (byte) (nameSeed + 2);
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(nameSeed, nameOffset, (byte) (nameOffset - 2), nameOut);
                                        method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                                        cache.put(1430570393, method);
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
                            out[0] = new String(result);
                            return;
                        }
                    }
                    if (fromChars) {
                        int step = flagB + 125;
                        flagA = step % 128;
                        int parity = step % 2;
                        // Same reverse lookup as the byte path, but the shift is subtracted from
                        // each char instead of added.
                        char[] result = new char[cursor.length = chars.length];
                        cursor.position = 0;
                        while (true) {
                            int position = cursor.position;
                            int length = cursor.length;
                            if (position < length) {
                                length--;
                                result[position] = (char) (table[chars[length - position] - shift] - subtrahend);
                                try {
                                    Object[] args = {cursor, cursor};
                                    Map<Integer, Object> cache = ReflectionCache.methodCache;
                                    Object method = cache.get(1430570393);
                                    if (method == null) {
                                        int classIndex = 47 - View.MeasureSpec.getMode(0);
                                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                        Class target = (Class) ReflectionCache.loadClass(classIndex,
                                                (char) (9131
                                                - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                                                233 - KeyEvent.keyCodeFromString(""));
                                        byte nameSeed = (byte) 0;
                                        byte nameOffset = (byte) (nameSeed + 2);
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(nameSeed, nameOffset, (byte) (nameOffset - 2), nameOut);
                                        method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                                        cache.put(1430570393, method);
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
                            out[0] = new String(result);
                            return;
                        }
                    }
                    // The int-code path steps the position locally and needs no reflected call; it
                    // reads codes back to front with the shift subtracted.
                    int position = 0;
                    char[] result = new char[cursor.length = codes.length];
                    while (true) {
                        cursor.position = position;
                        position = cursor.position;
                        int length = cursor.length;
                        if (position >= length) {
                            break;
                        }
                        length--;
                        result[position] = (char) (table[codes[length - position] - shift] - subtrahend);
                        position++;
                    }
                    out[0] = new String(result);
                } catch (Throwable undeclared) {
                    throw CardDaoImpl3.rethrowUnchecked(undeclared);
                }
            }

            // Name decoder for this statement: the array holds count * 2 + 1 bytes, the first is
            // 110 - offset, and each later byte subtracts the next source entry, with the index
            // starting at 4 - seed * 2.
            private static void decodeBytes(int seed, byte offset, short count, Object[] out) {
                int value = 110 - offset;
                int index = 3 - seed * 2;
                byte[] source = encodedBytes;
                int last = count * 2;
                byte[] bytes = new byte[last + 1];
                int position;
                if (source == null) {
                    value = -value + last;
                    position = 0;
                } else {
                    position = 0;
                }
                while (true) {
                    bytes[position] = (byte) value;
                    index++;
                    int next = position + 1;
                    if (position == last) {
                        out[0] = new String(bytes, 0);
                        return;
                    }
                    value = -source[index] + value;
                    position = next;
                }
            }

            // Must precede the first decodeText call, since all of its reflected lookups read
            // encodedBytes for their names.
            static void initKeys() {
                encodedBytes = new byte[]{};
                keyOffset = 214;
            }
        };
    }

    @Override
    public Object insertAll(EventEntity[] entities, Continuation<? super Unit> continuation) {
        // The second argument true asks Room to run the Callable on its transaction executor.
        Object result = CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                db.beginTransaction();

                try {
                    // EntityInsertionAdapter.insert binds and executes the compiled INSERT once
                    // per array element, all inside the transaction opened above.
                    insertionAdapter.insert(entities);
                    // Without this mark endTransaction rolls back, so an exception from insert
                    // reaches finally unmarked and discards every row in the batch.
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }

            }
        }, continuation);
        // Counter update after the suspend call is set up; the result value itself is not changed
        // by it.
        int step = tokenA + 25;
        tokenB = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return result;
    }

    @Override
    public Object updateAll(EventEntity[] entities, Continuation<? super Unit> continuation) {
        Object result = CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                db.beginTransaction();

                try {
                    // handleMultiple runs the UPDATE once per element, binding through bindEntity
                    // of the update adapter.
                    updateAdapter.handleMultiple(entities);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }

            }
        }, continuation);
        int step = tokenA + 89;
        tokenB = step % 128;
        int parity = step % 2;
        return result;
    }

    @Override
    public Object deleteByName(final long key, final String name, Continuation<? super Unit> continuation) {
        Object result = CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // acquire hands out Room's cached statement if it is free; the release in finally
                // returns it even when execution throws.
                SupportSQLiteStatement updateStmt = deleteByKeyStatement.acquire();
                // A null name must be bound as SQL NULL because bindString does not take null.
                if (name == null) {
                    updateStmt.bindNull(1);
                } else {
                    updateStmt.bindString(1, name);
                }

                updateStmt.bindLong(2, key);
                db.beginTransaction();

                try {
                    // The count of affected rows is ignored here; the method only reports
                    // completion.
                    updateStmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    // Release comes after endTransaction so the statement is returned only once
                    // the transaction is closed.
                    deleteByKeyStatement.release(updateStmt);
                }

            }
        }, continuation);
        int step = tokenA + 117;
        tokenB = step % 128;
        int parity = step % 2;
        return result;
    }

    @Override
    public Object deleteById(final long id, Continuation<? super Integer> continuation) {
        Object result = CoroutinesRoom.execute(this.db, true, new Callable<Integer>() {
            @Override
            public Integer call() {
                SupportSQLiteStatement updateStmt = deleteByIdStatement.acquire();
                updateStmt.bindLong(1, id);
                db.beginTransaction();

                Integer updated;
                try {
                    // executeUpdateDelete returns the number of rows changed, which is boxed into
                    // the Integer result; 0 means no row matched.
                    updated = updateStmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    deleteByIdStatement.release(updateStmt);
                }

                return updated;
            }
        }, continuation);
        int step = tokenA + 83;
        tokenB = step % 128;
        int parity = step % 2;
        return result;
    }

    @Override
    public Object deleteByKey(final long key, Continuation<? super Integer> continuation) {
        Object result = CoroutinesRoom.execute(this.db, true, new Callable<Integer>() {
            @Override
            public Integer call() {
                SupportSQLiteStatement updateStmt = updateStatement.acquire();
                updateStmt.bindLong(1, key);
                db.beginTransaction();

                Integer updated;
                try {
                    updated = updateStmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    updateStatement.release(updateStmt);
                }

                return updated;
            }
        }, continuation);
        int step = tokenA + 13;
        tokenB = step % 128;
        int parity = step % 2;
        return result;
    }

    @Override
    public Object findPage(String name, int limit, Continuation<? super List<EventEntity>> continuation) {
        int step = tokenB + 5;
        tokenA = step % 128;
        RoomSQLiteQuery query;
        bindName: {
            checkNull: {
                if (step % 2 != 0) {
                    ViewConfiguration.getScrollBarSize();
                    TextUtils.getOffsetBefore("", 0);
                    // The key char and shift for decodeQuery come from the edge slop; shifting by
                    // 16 gives 0 for any slop under 65536, so the second branch uses key 50249 and
                    // shift 0.
                    char queryKey = (char) (ViewConfiguration.getEdgeSlop() + 50281);
                    int shift = ViewConfiguration.getEdgeSlop() * 45;
                    Object[] out = new Object[1];
                    decodeQuery("",
                            queryKey, "", "", shift, out);
                    query = RoomSQLiteQuery.acquire(((String) out[0]).intern(), 3);
                    if (name != null) {
                        break checkNull;
                    }
                } else {
                    ViewConfiguration.getScrollBarSize();
                    TextUtils.getOffsetBefore("", 0);
                    char queryKey = (char) (50249 - (ViewConfiguration.getEdgeSlop() >> 16));
                    int shift = ViewConfiguration.getEdgeSlop() >> 16;
                    Object[] out = new Object[1];
                    decodeQuery("",
                            queryKey, "", "", shift, out);
                    // RoomSQLiteQuery.acquire takes a pooled query object sized for two arguments;
                    // it must be released once the cursor is done.
                    query = RoomSQLiteQuery.acquire(((String) out[0]).intern(), 2);
                    if (name != null) {
                        break checkNull;
                    }
                }
                int nullStep = tokenA + 115;
                tokenB = nullStep % 128;
                int nullParity = nullStep % 2;
                // A null name is bound as SQL NULL at index 1.
                query.bindNull(1);
                break bindName;
            }
            query.bindString(1, name);
            int nameStep = tokenB + 57;
            tokenA = nameStep % 128;
            int nameParity = nameStep % 2;
        }
        // The limit is bound as a long at index 2 after the name, on both paths.
        query.bindLong(2, limit);
        // The signal lets Room cancel the running query when the calling coroutine is cancelled.
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // Copied to a final local so the anonymous Callable can capture it.
        final RoomSQLiteQuery statement = query;
        // false means the read runs outside a transaction on Room's query executor, and the
        // continuation receives the list.
        return CoroutinesRoom.execute(this.db, false, signal, new Callable<List<EventEntity>>() {
            public static byte[] encodedBytes = null;
            public static int keyOffset = 0;
            private static int flagA;
            private static int flagB;
            private static int stepA;
            private static int stepB;
            private static char key3;
            private static char key0;
            private static char key1;
            private static char key2;

            static {
                initKeys();
                flagA = 0;
                flagB = 1;
                stepA = 0;
                stepB = 1;
                key3 = '\u0f88';
                key0 = '\u5fd4';
                key1 = '\u0277';
                key2 = '\ub104';
            }

            @Override
            public List<EventEntity> call() {
                int step = stepB + 109;
                stepA = step % 128;
                List<EventEntity> list;
                if (step % 2 != 0) {
                    list = queryList();
                    int fault = 74 / 0;
                } else {
                    list = queryList();
                }
                int nextStep = stepB + 61;
                stepA = nextStep % 128;
                if (nextStep % 2 != 0) {
                    throw null;
                }
                return list;
            }

            // Maps every cursor row to an EventEntity; the cursor is closed and the pooled query
            // released on the normal return and on every failure path.
            public List<EventEntity> queryList() {
                try {
                    // No copy of the cursor is made and no signal is passed at this point.
                    Cursor cursor = DBUtil.query(db, statement, false, null);
                    int idColumn;
                    int dataColumn;
                    int statusColumn;
                    int createdTimeColumn;
                    int sizeColumn;
                    int clientEntityIdColumn;
                    List<EventEntity> list;
                    Throwable failure;
                    try {
                        // Each column name is decoded separately with its own length and then
                        // looked up in the cursor.
                        int idNameLength = 2 - TextUtils.indexOf("", "", 0);
                        Object[] idName = new Object[1];
                        decodeString("", idNameLength, idName);
                        // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                        // missing; the catch below then closes the cursor and releases the query
                        // before rethrowing.
                        idColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) idName[0]).intern());
                        int dataNameLength = 4 - View.resolveSizeAndState(0, 0, 0);
                        Object[] dataName = new Object[1];
                        decodeString("", dataNameLength, dataName);
                        dataColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) dataName[0]).intern());
                        float minVolume = AudioTrack.getMinVolume();
                        int statusNameLength = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 6;
                        Object[] statusName = new Object[1];
                        decodeString("", statusNameLength, statusName);
                        statusColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) statusName[0]).intern());
                        int createdTimeNameLength = android.os.Process.getGidForName("") + 13;
                        Object[] createdTimeName = new Object[1];
                        decodeString("", createdTimeNameLength, createdTimeName);
                        createdTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) createdTimeName[0]).intern());
                        int sizeNameLength = Color.alpha(0) + 4;
                        Object[] sizeName = new Object[1];
                        decodeString("", sizeNameLength, sizeName);
                        sizeColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) sizeName[0]).intern());
                        int clientEntityIdNameLength = 16 - (ViewConfiguration.getTapTimeout() >> 16);
                        Object[] clientEntityIdName = new Object[1];
                        decodeString("",
                                clientEntityIdNameLength, clientEntityIdName);
                        clientEntityIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) clientEntityIdName[0]).intern());
                        // Presizes the list to the row count so appending rows does not regrow it.
                        list = new ArrayList<>(cursor.getCount());
                    } catch (Throwable thrown) {
                        failure = thrown;
                        cursor.close();
                        statement.release();
                        throw failure;
                    }
                    // Any exception while reading a row is stored in failure and breaks out of the
                    // loop to the shared cleanup at the end.
                    while (true) {
                        boolean moveToNext;
                        try {
                            moveToNext = cursor.moveToNext();
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                        // The normal exit: once moveToNext reports no more rows, the cursor is
                        // closed, the query released and the list returned.
                        if (!moveToNext) {
                            cursor.close();
                            statement.release();
                            return list;
                        }
                        int step = stepB + 21;
                        stepA = step % 128;
                        int parity = step % 2;
                        long id;
                        String data;
                        String status;
                        readStatus: {
                            try {
                                if (parity != 0) {
                                    cursor.getLong(idColumn);
                                    cursor.isNull(dataColumn);
                                    throw null;
                                }
                                // Data and status are nullable columns, so each is checked with
                                // isNull first; a null column gives a null field instead of
                                // throwing.
                                id = cursor.getLong(idColumn);
                                data = cursor.isNull(dataColumn) ? null : cursor.getString(dataColumn);
                                if (!cursor.isNull(statusColumn)) {
                                    status = cursor.getString(statusColumn);
                                    break readStatus;
                                }
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                            int nullStep = stepA + 101;
                            stepB = nullStep % 128;
                            int nullParity = nullStep % 2;
                            try {
                                status = null;
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                        }
                        try {
                            long createdTime = cursor.getLong(createdTimeColumn);
                            int size = cursor.getInt(sizeColumn);
                            long clientEntityId = cursor.getLong(clientEntityIdColumn);
                            // Fields go to the constructor in column order: id, data, status,
                            // createdTime, size, clientEntityId.
                            list.add(new EventEntity(id, data, status, createdTime, size, clientEntityId));
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                    }
                    // Failure path: the same cleanup as the normal exit, then the stored exception
                    // is rethrown.
                    cursor.close();
                    statement.release();
                    throw failure;
                } catch (Throwable undeclared) {
                    // Lets the stored Throwable through without wrapping, even though call()
                    // declares no checked exceptions.
                    throw rethrowUnchecked(undeclared);
                }
            }

            // Same sixteen-round pair decoder as the insert adapter's, with this class's own four
            // key chars and its own cache lookups.
            private static void decodeString(String encoded, int outputLength, Object[] out) {
                try {
                    Object source;
                    if (encoded != null) {
                        int step = flagB + 85;
                        flagA = step % 128;
                        int parity = step % 2;
                        source = encoded.toCharArray();
                        int nextStep = flagB + 117;
                        flagA = nextStep % 128;
                        int nextParity = nextStep % 2;
                    } else {
                        source = encoded;
                    }
                    char[] chars = (char[]) source;
                    CharCursor2 cursor = new CharCursor2();
                    char[] result = new char[chars.length];
                    cursor.idx = 0;
                    char[] block = new char[2];
                    while (true) {
                        int index = cursor.idx;
                        if (index < chars.length) {
                            block[0] = chars[index];
                            index++;
                            block[1] = chars[index];
                            int step = flagA + 21;
                            flagB = step % 128;
                            int parity = step % 2;
                            // The round value again starts at 58224 and falls by 40503 per round.
                            int sum = 58224;
                            for (int round = 0; round < 16; round++) {
                                char right = block[1];
                                char left = block[0];
                                int mixed = left + sum ^ (left << 4) + (char) (int) (key0 ^ 0x5c25d799d99e3600L);
                                int shifted = left >>> 5;
                                char keyPart = key1;
                                Map<Integer, Object> cache;
                                char charValue;
                                try {
                                    Object[] args = new Object[4];
                                    args[3] = (int) keyPart;
                                    args[2] = shifted;
                                    args[1] = mixed;
                                    args[0] = (int) right;
                                    cache = ReflectionCache.methodCache;
                                    Object method = cache.get(2028283938);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(55
                                                - View.resolveSize(0, 0),
                                                (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 57449),
                                                608 - TextUtils.indexOf("", "", 0));
                                        byte nameSeed = (byte) 0;
                                        byte nameOffset = (byte) nameSeed;
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(nameSeed, nameOffset, (byte) (nameOffset + 1), nameOut);
                                        String methodName = (String) nameOut[0];
                                        Class[] paramTypes = new Class[4];
                                        Class<Integer> intType = int.class;
                                        paramTypes[0] = intType;
                                        paramTypes[1] = intType;
                                        paramTypes[2] = intType;
                                        paramTypes[3] = intType;
                                        method = target.getMethod(methodName, paramTypes);
                                        cache.put(2028283938, method);
                                    }
                                    charValue = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                block[1] = charValue;
                                char leftAgain = block[0];
                                int mixedAgain = charValue + sum ^ (charValue << 4) + (char) (int) (key2 ^ 0x5c25d799d99e3600L);
                                int shiftedAgain = charValue >>> 5;
                                char lastKeyPart = key3;
                                char nextCharValue;
                                try {
                                    Object[] args = new Object[4];
                                    args[3] = (int) lastKeyPart;
                                    args[2] = shiftedAgain;
                                    args[1] = mixedAgain;
                                    args[0] = (int) leftAgain;
                                    Object method = cache.get(2028283938);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(55
                                                - (ViewConfiguration.getTapTimeout() >> 16),
                                                (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 57449),
                                                AndroidCharacter.getMirror('0') + 560);
                                        byte nameSeed = (byte) 0;
                                        byte nameOffset = (byte) nameSeed;
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(nameSeed, nameOffset, (byte) (nameOffset + 1), nameOut);
                                        String methodName = (String) nameOut[0];
                                        Class[] paramTypes = new Class[4];
                                        Class<Integer> intType = int.class;
                                        paramTypes[0] = intType;
                                        paramTypes[1] = intType;
                                        paramTypes[2] = intType;
                                        paramTypes[3] = intType;
                                        method = target.getMethod(methodName, paramTypes);
                                        cache.put(2028283938, method);
                                    }
                                    nextCharValue = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                block[0] = nextCharValue;
                                sum -= 40503;
                            }
                            // Each finished pair is stored at the index it was read from; the
                            // cursor is then moved by the reflected call below.
                            int position = cursor.idx;
                            result[position] = block[0];
                            result[position + 1] = block[1];
                            try {
                                Object[] args = {cursor, cursor};
                                Map<Integer, Object> cache = ReflectionCache.methodCache;
                                Object method = cache.get(-966739981);
                                if (method == null) {
                                    int classIndex = ExpandableListView.getPackedPositionGroup(0L) + 47;
                                    char classKey = (char) (TextUtils.indexOf("", '0') + 26300);
                                    float pointLength = PointF.length(0.0F, 0.0F);
                                    Class target = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                            1753 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1));
                                    byte nameSeed = (byte) 0;
                                    byte nameOffset = (byte) nameSeed;
                                    Object[] nameOut = new Object[1];
                                    decodeBytes(nameSeed, nameOffset, (byte) nameOffset, nameOut);
                                    method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                                    cache.put(-966739981, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            int endStep = flagB + 95;
                            flagA = endStep % 128;
                            int endParity = endStep % 2;
                            continue;
                        }
                        out[0] = new String(result, 0, outputLength);
                        return;
                    }
                } catch (Throwable undeclared) {
                    throw CardDaoImpl3.rethrowUnchecked(undeclared);
                }
            }

            // Name decoder for this class: the array holds seed * 4 + 1 bytes, the first is 69 -
            // count * 2, and each later byte subtracts the next source entry starting at 4 -
            // offset * 4.
            private static void decodeBytes(int seed, byte offset, int count, Object[] out) {
                byte[] source = encodedBytes;
                int index = 4 - offset * 4;
                int length = seed * 4 + 1;
                int value = 69 - count * 2;
                byte[] bytes = new byte[length];
                int position;
                if (source == null) {
                    value = length + -index;
                    index++;
                    position = 0;
                } else {
                    position = 0;
                }
                while (true) {
                    int next = position + 1;
                    bytes[position] = (byte) value;
                    if (next == length) {
                        out[0] = new String(bytes, 0);
                        return;
                    }
                    value += -source[index];
                    index++;
                    position = next;
                }
            }

            static void initKeys() {
                encodedBytes = new byte[]{};
                keyOffset = 49;
            }

            // Generic rethrow: the cast to T is unchecked and erased, so any Throwable passes
            // through unchanged; the RuntimeException return type lets callers write throw
            // rethrowUnchecked(x).
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, continuation);
    }

    @Override
    public Object countAll(Continuation<? super Integer> continuation) {
        ExpandableListView.getPackedPositionForGroup(0);
        TextUtils.lastIndexOf("", '0');
        char queryKey = (char) (TextUtils.getCapsMode("", 0, 0) + 31127);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        // The elapsed CPU time sign is -1, 0 or 1, so the shift is 2, 1 or 0; a positive time
        // gives 0.
        int shift = 1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
        Object[] out = new Object[1];
        decodeQuery("",
                queryKey, "", "", shift, out);
        // Zero bind arguments, so the decoded text must contain no placeholders.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(((String) out[0]).intern(), 0);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        Object result = CoroutinesRoom.execute(this.db, false, signal, new Callable<Integer>() {
            @Override
            public Integer call() {
                RoomDatabase database = db;
                RoomSQLiteQuery query = statement;
                Integer count = null;
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // Returns null when the cursor has no rows or the first column is SQL NULL;
                    // for example an empty result gives moveToFirst() false and therefore null.
                    return cursor.moveToFirst() && !cursor.isNull(0) ? Integer.valueOf(cursor.getInt(0)) : count;
                } finally {
                    // Closes the cursor and releases the pooled query in finally, so both happen
                    // whether the read succeeds or throws.
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
        int step = tokenB + 123;
        tokenA = step % 128;
        int parity = step % 2;
        return result;
    }

    @Override
    public Object findByKey(final long key, Continuation<? super List<EventEntity>> continuation) {
        ViewConfiguration.getScrollBarSize();
        Color.rgb(0, 0, 0);
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        char queryKey = (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
        // getWindowTouchSlop() >> 8 is 0 for any slop below 256, so the shift is 0 in that case.
        int shift = ViewConfiguration.getWindowTouchSlop() >> 8;
        Object[] out = new Object[1];
        decodeQuery("",
                queryKey, "", "", shift, out);
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(((String) out[0]).intern(), 1);
        // The key is bound before the Callable runs, since the query object is shared with it.
        statement.bindLong(1, key);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        Object result = CoroutinesRoom.execute(this.db, false, signal, new Callable<List<EventEntity>>() {
            public static byte[] encodedBytes = null;
            public static int keyOffset = 0;
            private static int flagA;
            private static int flagB;
            private static int stepA;
            private static int stepB;
            private static char key3;
            private static char key0;
            private static char key1;
            private static char key2;

            static {
                initKeys();
                flagA = 0;
                flagB = 1;
                stepA = 0;
                stepB = 1;
                key3 = '\u4b96';
                key0 = '\u3b9b';
                key1 = '\u6eab';
                key2 = '\u4223';
            }

            @Override
            public List<EventEntity> call() {
                int step = stepA + 41;
                stepB = step % 128;
                int parity = step % 2;
                List<EventEntity> list = queryList();
                int nextStep = stepB + 5;
                stepA = nextStep % 128;
                if (nextStep % 2 != 0) {
                    int fault = 53 / 0;
                }
                return list;
            }

            // Same cursor mapping as findPage's reader, with separate null checks for data and
            // status and the same cleanup on every exit.
            public List<EventEntity> queryList() {
                try {
                    Cursor cursor = DBUtil.query(db, statement, false, null);
                    int idColumn;
                    int dataColumn;
                    int statusColumn;
                    int createdTimeColumn;
                    int sizeColumn;
                    int clientEntityIdColumn;
                    List<EventEntity> list;
                    Throwable failure;
                    try {
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        // A positive global action timeout makes the sign 1 and the length 2; the
                        // other column name lengths are built the same way from calls with fixed
                        // results.
                        int idNameLength = 3 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                        Object[] idName = new Object[1];
                        decodeString("", idNameLength, idName);
                        idColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) idName[0]).intern());
                        int dataNameLength = Drawable.resolveOpacity(0, 0) + 4;
                        Object[] dataName = new Object[1];
                        decodeString("", dataNameLength, dataName);
                        dataColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) dataName[0]).intern());
                        int statusNameLength = 5 - TextUtils.indexOf("", '0', 0, 0);
                        Object[] statusName = new Object[1];
                        decodeString("", statusNameLength, statusName);
                        statusColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) statusName[0]).intern());
                        int createdTimeNameLength = 12 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                        Object[] createdTimeName = new Object[1];
                        decodeString("", createdTimeNameLength, createdTimeName);
                        createdTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) createdTimeName[0]).intern());
                        int sizeNameLength = 3 - ExpandableListView.getPackedPositionChild(0L);
                        Object[] sizeName = new Object[1];
                        decodeString("", sizeNameLength, sizeName);
                        sizeColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) sizeName[0]).intern());
                        int clientEntityIdNameLength = TextUtils.indexOf("", "", 0) + 16;
                        Object[] clientEntityIdName = new Object[1];
                        decodeString("",
                                clientEntityIdNameLength, clientEntityIdName);
                        clientEntityIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, ((String) clientEntityIdName[0]).intern());
                        list = new ArrayList<>(cursor.getCount());
                    } catch (Throwable thrown) {
                        failure = thrown;
                        cursor.close();
                        statement.release();
                        throw failure;
                    }
                    while (true) {
                        boolean moveToNext;
                        try {
                            moveToNext = cursor.moveToNext();
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                        if (!moveToNext) {
                            cursor.close();
                            statement.release();
                            return list;
                        }
                        int step = stepA + 81;
                        stepB = step % 128;
                        int parity = step % 2;
                        long id;
                        String data;
                        // Reads the id, then takes the data string only when the column is not SQL
                        // NULL; otherwise data becomes null after the counter step.
                        readData: {
                            try {
                                id = cursor.getLong(idColumn);
                                if (!cursor.isNull(dataColumn)) {
                                    data = cursor.getString(dataColumn);
                                    break readData;
                                }
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                            int nullStep = stepB + 35;
                            stepA = nullStep % 128;
                            int nullParity = nullStep % 2;
                            try {
                                data = null;
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                        }
                        String status;
                        // Status follows the same null rule as data: SQL NULL gives a null field.
                        readStatus: {
                            try {
                                if (!cursor.isNull(statusColumn)) {
                                    status = cursor.getString(statusColumn);
                                    break readStatus;
                                }
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                            int nullStep = stepA + 49;
                            stepB = nullStep % 128;
                            int nullParity = nullStep % 2;
                            try {
                                status = null;
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                        }
                        try {
                            long createdTime = cursor.getLong(createdTimeColumn);
                            int size = cursor.getInt(sizeColumn);
                            long clientEntityId = cursor.getLong(clientEntityIdColumn);
                            // Builds the entity with the same field order as the other reader and
                            // adds it to the list.
                            list.add(new EventEntity(id, data, status, createdTime, size, clientEntityId));
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                    }
                    cursor.close();
                    statement.release();
                    throw failure;
                } catch (Throwable undeclared) {
                    throw rethrowUnchecked(undeclared);
                }
            }

            // Same pair decoder as in findPage's reader, with this class's own key chars and name
            // decoder.
            private static void decodeString(String encoded, int outputLength, Object[] out) {
                try {
                    int step = flagB + 7;
                    int stepMod = step % 128;
                    flagA = stepMod;
                    int parity = step % 2;
                    Object source;
                    if (encoded != null) {
                        stepMod += 49;
                        flagB = stepMod % 128;
                        if (stepMod % 2 == 0) {
                            encoded.toCharArray();
                            throw null;
                        }
                        source = encoded.toCharArray();
                    } else {
                        source = encoded;
                    }
                    char[] chars = (char[]) source;
                    CharCursor2 cursor = new CharCursor2();
                    char[] result = new char[chars.length];
                    cursor.idx = 0;
                    char[] block = new char[2];
                    while (true) {
                        int index = cursor.idx;
                        if (index < chars.length) {
                            int loopStep = flagB + 93;
                            flagA = loopStep % 128;
                            int loopParity = loopStep % 2;
                            block[0] = chars[index];
                            index++;
                            block[1] = chars[index];
                            int sum = 58224;
                            // Sixteen rounds per pair, with the round value starting at 58224 and
                            // falling by 40503 each time.
                            for (int round = 0; round < 16; round++) {
                                int roundStep = flagA + 111;
                                flagB = roundStep % 128;
                                int roundParity = roundStep % 2;
                                char right = block[1];
                                char left = block[0];
                                int mixed = left + sum ^ (left << 4) + (char) (int) (key0 ^ 0x5c25d799d99e3600L);
                                int shifted = left >>> 5;
                                char keyPart = key1;
                                Map<Integer, Object> cache;
                                char charValue;
                                try {
                                    Object[] args = new Object[4];
                                    args[3] = (int) keyPart;
                                    args[2] = shifted;
                                    args[1] = mixed;
                                    args[0] = (int) right;
                                    cache = ReflectionCache.methodCache;
                                    Object method = cache.get(2028283938);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(55
                                                - TextUtils.indexOf("", ""),
                                                (char) (57449 - (android.os.Process.myPid() >> 22)),
                                                608 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                                        byte nameSeed = (byte) 1;
                                        byte nameOffset = (byte) (nameSeed - 1);
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(nameSeed, nameOffset, (byte) nameOffset, nameOut);
                                        String methodName = (String) nameOut[0];
                                        Class[] paramTypes = new Class[4];
                                        Class<Integer> intType = int.class;
                                        paramTypes[0] = intType;
                                        paramTypes[1] = intType;
                                        paramTypes[2] = intType;
                                        paramTypes[3] = intType;
                                        method = target.getMethod(methodName, paramTypes);
                                        cache.put(2028283938, method);
                                    }
                                    charValue = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                block[1] = charValue;
                                char leftAgain = block[0];
                                int mixedAgain = charValue + sum ^ (charValue << 4) + (char) (int) (key2 ^ 0x5c25d799d99e3600L);
                                int shiftedAgain = charValue >>> 5;
                                char lastKeyPart = key3;
                                char nextCharValue;
                                try {
                                    Object[] args = new Object[4];
                                    args[3] = (int) lastKeyPart;
                                    args[2] = shiftedAgain;
                                    args[1] = mixedAgain;
                                    args[0] = (int) leftAgain;
                                    Object method = cache.get(2028283938);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(View.MeasureSpec.getSize(0)
                                                + 55, (char) ((KeyEvent.getMaxKeyCode() >> 16) + 57449),
                                                608 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                                        byte nameSeed = (byte) 1;
                                        byte nameOffset = (byte) (nameSeed - 1);
                                        Object[] nameOut = new Object[1];
                                        decodeBytes(nameSeed, nameOffset, (byte) nameOffset, nameOut);
                                        String methodName = (String) nameOut[0];
                                        Class[] paramTypes = new Class[4];
                                        Class<Integer> intType = int.class;
                                        paramTypes[0] = intType;
                                        paramTypes[1] = intType;
                                        paramTypes[2] = intType;
                                        paramTypes[3] = intType;
                                        method = target.getMethod(methodName, paramTypes);
                                        cache.put(2028283938, method);
                                    }
                                    nextCharValue = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                block[0] = nextCharValue;
                                sum -= 40503;
                            }
                            int position = cursor.idx;
                            result[position] = block[0];
                            result[position + 1] = block[1];
                            try {
                                Object[] args = {cursor, cursor};
                                Map<Integer, Object> cache = ReflectionCache.methodCache;
                                Object method = cache.get(-966739981);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass(TextUtils.lastIndexOf("",
                                            '0', 0, 0) + 48, (char) (26299 - TextUtils.getOffsetBefore("", 0)),
                                            1753 - (android.os.Process.myPid() >> 22));
                                    byte nameSeed = (byte) 0;
                                    byte nameOffset = (byte) nameSeed;
                                    Object[] nameOut = new Object[1];
                                    decodeBytes(nameSeed, nameOffset, (byte) nameOffset, nameOut);
                                    method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                                    cache.put(-966739981, method);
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
                        // outputLength trims the decoded chars to the wanted column name length.
                        out[0] = new String(result, 0, outputLength);
                        return;
                    }
                } catch (Throwable undeclared) {
                    throw CardDaoImpl3.rethrowUnchecked(undeclared);
                }
            }

            // Name decoder for this class: the array holds 1 - offset * 3 bytes, so offset must be
            // 0 or negative; the first byte is 69 - seed * 2, and each later byte subtracts the
            // next source entry, with the index starting at 4 - count * 3.
            private static void decodeBytes(byte seed, byte offset, byte count, Object[] out) {
                int value = 69 - seed * 2;
                int scaled = offset * 3;
                byte[] source = encodedBytes;
                int index = 3 - count * 3;
                byte[] bytes = new byte[1 - scaled];
                int last = 0 - scaled;
                // Starts at -1 because the loop increments before writing, so the first byte lands
                // at index 0.
                int position = -1;
                if (source == null) {
                    value = last + -index;
                    position = -1;
                }
                while (true) {
                    position++;
                    index++;
                    bytes[position] = (byte) value;
                    if (position == last) {
                        out[0] = new String(bytes, 0);
                        return;
                    }
                    value += -source[index];
                }
            }

            static void initKeys() {
                encodedBytes = new byte[]{};
                keyOffset = 104;
            }

            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, continuation);
        int step = tokenA + 69;
        tokenB = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return result;
    }

    /**
     * Returns the shared immutable empty list from Collections.emptyList(); adding to it throws
     * UnsupportedOperationException.
     */
    public static List<Class<?>> getEmptyList() {
        int step = tokenB + 109;
        tokenA = step % 128;
        if (step % 2 != 0) {
            Collections.emptyList();
            throw null;
        }
        List<Class<?>> list = Collections.emptyList();
        int nextStep = tokenB + 35;
        tokenA = nextStep % 128;
        int parity = nextStep % 2;
        return list;
    }

    /**
     * Decodes query text one char at a time: working copies of the key and table chars are altered
     * by key and shift, each step takes two indexes from reflected helpers, updates both copies,
     * and XORs the current key char with the input char and a fixed mask.
     */
    private static void decodeQuery(String encoded, char key, String keyText, String tableText, int shift, Object[] out) {
        try {
            Object tableSource;
            if (tableText != null) {
                tableSource = tableText.toCharArray();
                int step = flagB + 55;
                flagA = step % 128;
                int parity = step % 2;
            } else {
                tableSource = tableText;
            }
            char[] table = (char[]) tableSource;
            Object keySource;
            if (keyText != null) {
                int step = flagA + 15;
                flagB = step % 128;
                int parity = step % 2;
                keySource = keyText.toCharArray();
            } else {
                keySource = keyText;
            }
            char[] keyChars = (char[]) keySource;
            char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            Bounds bounds = new Bounds();
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            // Both copies must be long enough for the fixed writes below: the key copy needs at
            // least four chars (it is read at start % 4) and the table copy at least three.
            int tableLength = table.length;
            char[] tableCopy = new char[tableLength];
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(table, 0, tableCopy, 0, tableLength);
            // Working on copies means the key and shift change only this decode, while the char
            // arrays from toCharArray stay as they were.
            keyCopy[0] ^= key;
            tableCopy[2] += (char) shift;
            int length = chars.length;
            char[] result = new char[length];
            bounds.start = 0;
            // bounds.start is the output position; it moves by one at the end of each step, so the
            // loop runs once per input char.
            while (bounds.start < length) {
                int step = flagB + 1;
                flagA = step % 128;
                int parity = step % 2;
                Map<Integer, Object> cache;
                int tableIndex;
                try {
                    Object[] args = {bounds};
                    cache = ReflectionCache.methodCache;
                    Object method = cache.get(-1473382485);
                    if (method == null) {
                        Class target = (Class) ReflectionCache.loadClass(55
                                - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                (char) (Drawable.resolveOpacity(0, 0) + 21486), TextUtils.indexOf("", "", 0, 0) + 389);
                        byte nameSeed = (byte) 0;
                        byte nameOffset = (byte) nameSeed;
                        Object[] nameOut = new Object[1];
                        decodeLiteral(nameSeed, nameOffset, (byte) nameOffset, nameOut);
                        method = target.getMethod((String) nameOut[0], Object.class);
                        cache.put(-1473382485, method);
                    }
                    // The first helper derives a table index from bounds alone; it must lie inside
                    // the table copy.
                    tableIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                int keyIndex;
                try {
                    Object[] args = {bounds};
                    Object method = cache.get(1393177060);
                    if (method == null) {
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Class target = (Class) ReflectionCache.loadClass((convertQuartSecToDecDegrees
                                > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 46,
                                (char) (53968 - View.getDefaultSize(0, 0)), 1474 - Color.blue(0));
                        byte nameSeed = (byte) 0;
                        byte firstByte = (byte) encodedBytes[0];
                        Object[] nameOut = new Object[1];
                        decodeLiteral(nameSeed, (byte) nameSeed, firstByte, nameOut);
                        method = target.getMethod((String) nameOut[0], Object.class);
                        cache.put(1393177060, method);
                    }
                    // The second helper derives the key index, which selects both the key char and
                    // the table slot rewritten at the end of the step.
                    keyIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                // Key char times 32718 is passed to the next helper as an int; with a key char of
                // 2 the product is 65436.
                int keyProduct = keyCopy[bounds.start % 4] * 32718;
                char tableChar = tableCopy[tableIndex];
                // This three-argument call returns nothing, and bounds.value is read right after
                // the next call, so this step relies on it storing the new key char there.
                try {
                    Object[] args = new Object[3];
                    args[2] = (int) tableChar;
                    args[1] = keyProduct;
                    args[0] = bounds;
                    Object method = cache.get(1562233641);
                    if (method == null) {
                        int classIndex = 46 - (android.os.Process.myPid() >> 22);
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        Class target = (Class) ReflectionCache.loadClass(classIndex,
                                (char) (3737
                                - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                                (ViewConfiguration.getDoubleTapTimeout() >> 16) + 998);
                        byte nameSeed = (byte) 0;
                        byte nameOffset = (byte) nameSeed;
                        Object[] nameOut = new Object[1];
                        decodeLiteral(nameSeed, nameOffset, (byte) (nameOffset + 1), nameOut);
                        String methodName = (String) nameOut[0];
                        Class[] paramTypes = new Class[3];
                        paramTypes[0] = Object.class;
                        paramTypes[2] = paramTypes[1] = int.class;
                        method = target.getMethod(methodName, paramTypes);
                        cache.put(1562233641, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                // The second product uses the key char at keyIndex instead of start % 4, so the
                // two calls see different key positions unless the indexes coincide.
                int keyProductAgain = keyCopy[keyIndex] * 32718;
                char tableCharAgain = tableCopy[tableIndex];
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = (int) tableCharAgain;
                    args[0] = keyProductAgain;
                    Object method = cache.get(-114504661);
                    if (method == null) {
                        int classIndex = 47 - TextUtils.getCapsMode("", 0, 0);
                        char classKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                        long uptimeMillis = SystemClock.uptimeMillis();
                        Class target = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 1136);
                        byte nameSeed = (byte) 0;
                        byte nameOffset = (byte) nameSeed;
                        Object[] nameOut = new Object[1];
                        decodeLiteral(nameSeed, nameOffset, (byte) (nameOffset + 3), nameOut);
                        String methodName = (String) nameOut[0];
                        Class[] paramTypes = new Class[2];
                        paramTypes[1] = paramTypes[0] = int.class;
                        method = target.getMethod(methodName, paramTypes);
                        cache.put(-114504661, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                // The table slot at keyIndex is replaced, so later steps see the updated table and
                // every output char depends on all earlier steps.
                tableCopy[keyIndex] = charValue;
                // The key char at keyIndex becomes bounds.value, which is also the value XORed
                // into this output char.
                char current = keyCopy[keyIndex] = bounds.value;
                int position = bounds.start;
                // Each output char is the key char XOR the input char XOR three fixed values
                // derived from hashSeed, mask and marker; the cast to char keeps the low 16 bits.
                result[position] = (char) (int) (current ^ chars[position] ^ (hashSeed ^ 0x474246c30f12d728L) ^ (int) (mask ^ 0x474246c30f12d728L)
                        ^ (char) (int) (marker ^ 0x474246c30f12d728L));
                // Advances by one char; the loop ends when start reaches the input length.
                bounds.start = position + 1;
            }
            out[0] = new String(result);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Called first by the static block so that decodeLiteral, which reads encodedBytes, sees the
     * array before any query is built.
     */
    static void initKeys() {
        encodedBytes = new byte[]{};
        keyOffset = 242;
    }

    /**
     * Name decoder for decodeQuery: the array holds seed * 3 + 1 bytes, the first is 73 - count,
     * and each later byte subtracts the next source entry, with the index advanced before each
     * read from 3 - offset * 2; seed 2 gives 7 bytes.
     */
    private static void decodeLiteral(short seed, byte offset, int count, Object[] out) {
        int length = seed * 3 + 1;
        byte[] source = encodedBytes;
        int index = 3 - offset * 2;
        int value = 73 - count;
        byte[] bytes = new byte[length];
        int position;
        // For a null source only the start value changes; the first byte is written before any
        // array read.
        if (source == null) {
            position = 0;
            value = -length + index;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            bytes[position] = (byte) value;
            if (next == length) {
                out[0] = new String(bytes, 0);
                return;
            }
            index++;
            byte delta = source[index];
            position = next;
            value = -delta + value;
        }
    }

    /**
     * Lets checked exceptions escape methods that do not declare them: T is erased, so the cast
     * does nothing at run time and the original Throwable is thrown, while the RuntimeException
     * return type lets callers write throw rethrowUnchecked(x) where the compiler expects a
     * result.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
