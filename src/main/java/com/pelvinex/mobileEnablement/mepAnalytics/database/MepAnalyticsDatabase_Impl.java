/*
 * Opens and manages a Room database of two tables. createOpenHelper builds a RoomOpenHelper whose
 * anonymous delegate creates, drops and validates the tables and passes lifecycle events to the
 * registered RoomDatabase callbacks through static accessors on this class. Every SQL statement,
 * table name, column name and schema hash is built at run time by three string routines
 * (decodeSeeded, decodeGrid, decodeString), which take numeric seeds or lengths computed from
 * platform constants and resolve helper methods reflectively through the shared
 * ReflectionCache.methodCache. Static counter pairs are stepped modulo 128 on most calls, and the
 * parity of those sums decides, method by method, whether a call returns or throws.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.database;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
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

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor2;
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2;
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3;
import com.pelvinex.mobileEnablement.displayCard.dao.RecordDao;
import com.pelvinex.mobileEnablement.displayCard.dao.CardDaoImpl;
import com.pelvinex.mobileEnablement.displayCard.dao.TransactionDao;
import com.pelvinex.mobileEnablement.displayCard.dao.CardDaoImpl3;
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Room implementation of the MEP analytics database: creates and validates the tables and hands out the DAOs.
 */
public final class MepAnalyticsDatabase_Impl extends MepAnalyticsDatabase {
    /**
     * Byte table read by buildMethodName. initNameTable assigns it from the static initializer, so
     * it is set before decodeString first needs a method name.
     */
    public static byte[] nameBytes = null;
    /**
     * Only the low three bits (nameSeed & 7) are used. decodeString turns them into the start and
     * count arguments for buildMethodName when it resolves its round function.
     */
    public static int nameSeed;
    /**
     * Counter pair stepped only inside decodeString. Each write is reduced with % 128, so both
     * values stay in 0..127 and none of the other counters is affected.
     */
    private static int decodeTick;
    private static int decodeTock;
    // Branch counters driven by the obfuscated control flow.
    private static int tick;
    /**
     * The callbacksForOpen* accessors and createOpenHelper use tock as the base of their sums, and
     * most other accessors use tick. Each accessor writes the counter it did not read, so the
     * values chain from one call to the next and the order of calls changes later parities.
     */
    private static int tock;
    /**
     * mixKeyLeft and mixKeyRight are passed as the fourth argument of the round function in
     * decodeString. roundKeyLeft and roundKeyRight are XORed with a 64-bit constant and narrowed
     * to char before they are added to a shifted half, so changing any of the four changes every
     * string decodeString produces.
     */
    private static char mixKeyRight;
    private static char roundKeyLeft;
    private static char mixKeyLeft;
    private static char roundKeyRight;
    /**
     * Volatile because getSummaryDao reads it without a lock. The field is written once, inside
     * synchronized(this), and the volatile write guarantees a reader never sees a partly
     * constructed DAO.
     */
    private volatile RecordDao summaryDao;
    /**
     * Same lazy, double-checked pattern as summaryDao, used by getEventDao for the CardDaoImpl3
     * instance.
     */
    private volatile TransactionDao eventDao;

    static {
        nameSeed = 0;
        // initNameTable overwrites the zero just assigned, leaving nameSeed at 41. It also fills
        // nameBytes before the counters are set.
        initNameTable();
        decodeTick = 0;
        decodeTock = 1;
        // The counters start at tick 0 and tock 1. With these values the accessor traces below can
        // be followed by hand, for example in callbacksForCreateSize.
        tick = 0;
        tock = 1;
        // These four key characters are fixed when the class loads, and decodeString reads them on
        // every round.
        mixKeyRight = '\u22df';
        roundKeyLeft = '\uc7e6';
        mixKeyLeft = '\ue754';
        roundKeyRight = '\u40d7';
    }

    // Accessors used by the open-helper delegate; each also advances the branch counters.
    static List callbacksForCreateSize(MepAnalyticsDatabase_Impl impl) {
        // Returns the callback list held in RoomDatabase.mCallbacks for the delegate's onCreate
        // loop. With tock at 1, next is 48, tick becomes 48 and the parity is 0, so the division
        // below is skipped.
        int counter = MepAnalyticsDatabase_Impl.tock;
        int next = counter + 47;
        MepAnalyticsDatabase_Impl.tick = next % 128;
        int branch = next % 2;
        List callbacks = impl.mCallbacks;
        if (branch != 0) {
            // Runs only when the sum is odd. The integer division by zero then throws
            // ArithmeticException before the list is returned.
            int trap = 52 / 0;
        }
        // counter still holds the original tock, not next, so tick ends as (tock + 31) % 128. With
        // tock 1 that is 32, and the parity result is discarded.
        counter += 31;
        MepAnalyticsDatabase_Impl.tick = counter % 128;
        int parityAfter = counter % 2;
        return callbacks;
    }

    /**
     * Stores the connection from onOpen into RoomDatabase.mDatabase. With tick 0, next is 117,
     * tock becomes 117 and the sum is odd, so no throw happens, and tick ends at (117 + 123) % 128
     * = 112.
     */
    static SupportSQLiteDatabase setDatabase(MepAnalyticsDatabase_Impl impl, SupportSQLiteDatabase mDatabase) {
        int next = MepAnalyticsDatabase_Impl.tick + 117;
        tock = next % 128;
        int branch = next % 2;
        // The field is assigned before the parity test, so the connection is stored even on the
        // path that throws.
        impl.mDatabase = mDatabase;
        if (branch == 0) {
            throw null;
        }
        // Reads the tock written three lines above, so the second step depends on the first.
        int after = tock + 123;
        MepAnalyticsDatabase_Impl.tick = after % 128;
        int parityAfter = after % 2;
        return mDatabase;
    }

    /**
     * Used by onCreate to test whether any callbacks are registered. It reads tick and writes tock
     * twice. The parity of tick + 91 gates a division and the parity of tick + 79 gates a throw of
     * null.
     */
    static List callbacksForCreateCheck(MepAnalyticsDatabase_Impl impl) {
        int counter = MepAnalyticsDatabase_Impl.tick;
        int next = counter + 91;
        tock = next % 128;
        int branch = next % 2;
        List callbacks = impl.mCallbacks;
        if (branch == 0) {
            int trap = 62 / 0;
        }
        counter += 79;
        tock = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        return callbacks;
    }

    /**
     * Gives dropAllTables the list size. With tick 0, next is 77 (odd), so the throw is skipped,
     * tock is 77 and tick ends at (77 + 81) % 128 = 30.
     */
    static List callbacksForDropSize(MepAnalyticsDatabase_Impl impl) {
        int next = MepAnalyticsDatabase_Impl.tick + 77;
        int reduced = next % 128;
        tock = reduced;
        int branch = next % 2;
        List callbacks = impl.mCallbacks;
        if (branch == 0) {
            throw null;
        }
        reduced += 81;
        MepAnalyticsDatabase_Impl.tick = reduced % 128;
        int parityAfter = reduced % 2;
        return callbacks;
    }

    /**
     * Returns the list for indexed access inside the drop loop. An even tick makes tick + 29 odd,
     * which skips the division.
     */
    static List callbacksForDropItem(MepAnalyticsDatabase_Impl impl) {
        int next = MepAnalyticsDatabase_Impl.tick + 29;
        tock = next % 128;
        int branch = next % 2;
        List callbacks = impl.mCallbacks;
        if (branch == 0) {
            int trap = 25 / 0;
        }
        return callbacks;
    }

    /**
     * reduced is (tick + 63) % 128 and is also stored in tock. The throw depends on reduced + 5.
     * With tick 0, tock is 63, after is 68 and even, so the list is returned and tick becomes 68.
     */
    static List callbacksForDropCheck(MepAnalyticsDatabase_Impl impl) {
        int next = MepAnalyticsDatabase_Impl.tick + 63;
        int reduced = tock = next % 128;
        int branch = next % 2;
        List callbacks = impl.mCallbacks;
        int after = reduced + 5;
        MepAnalyticsDatabase_Impl.tick = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return callbacks;
    }

    /**
     * Calls RoomDatabase.internalInitInvalidationTracker on the freshly opened connection before
     * the parity test, so the tracker is set up even on the path that throws. With tick 0 the sum
     * is 7 (odd) and the call returns.
     */
    static void initInvalidationTracker(MepAnalyticsDatabase_Impl impl, SupportSQLiteDatabase database) {
        int next = MepAnalyticsDatabase_Impl.tick + 7;
        tock = next % 128;
        int branch = next % 2;
        impl.internalInitInvalidationTracker(database);
        if (branch == 0) {
            throw null;
        }
    }

    /**
     * Indexed access for the onCreate loop. With tick 0, next is 85 (odd), so the division is
     * skipped, tock is 85 and tick ends at (85 + 87) % 128 = 44.
     */
    static List callbacksForCreateItem(MepAnalyticsDatabase_Impl impl) {
        int next = MepAnalyticsDatabase_Impl.tick + 85;
        int reduced = next % 128;
        tock = reduced;
        int branch = next % 2;
        List callbacks = impl.mCallbacks;
        if (branch == 0) {
            int trap = 16 / 0;
        }
        reduced += 87;
        MepAnalyticsDatabase_Impl.tick = reduced % 128;
        int parityAfter = reduced % 2;
        return callbacks;
    }

    /**
     * Based on tock rather than tick. With tock 1, next is 92 and even, so null is not thrown, and
     * tick becomes 92.
     */
    static List callbacksForOpenCheck(MepAnalyticsDatabase_Impl impl) {
        int next = tock + 91;
        MepAnalyticsDatabase_Impl.tick = next % 128;
        int branch = next % 2;
        List callbacks = impl.mCallbacks;
        if (branch != 0) {
            throw null;
        }
        return callbacks;
    }

    /**
     * tick takes (tock + 109) % 128, and after adds 25 to that reduced value. With tock 1, tick
     * becomes 110 and after is 135 (odd), so the division is skipped and tock becomes 7.
     */
    static List callbacksForOpenSize(MepAnalyticsDatabase_Impl impl) {
        int next = tock + 109;
        int reduced = MepAnalyticsDatabase_Impl.tick = next % 128;
        int branch = next % 2;
        List callbacks = impl.mCallbacks;
        int after = reduced + 25;
        tock = after % 128;
        if (after % 2 == 0) {
            int trap = 95 / 0;
        }
        return callbacks;
    }

    /**
     * With tock 1, next is 96 (even), so the division is skipped. tick becomes 96 and tock ends at
     * (96 + 107) % 128 = 75.
     */
    static List callbacksForOpenItem(MepAnalyticsDatabase_Impl impl) {
        int next = tock + 95;
        int reduced = next % 128;
        MepAnalyticsDatabase_Impl.tick = reduced;
        int branch = next % 2;
        List callbacks = impl.mCallbacks;
        if (branch != 0) {
            int trap = 75 / 0;
        }
        reduced += 107;
        tock = reduced % 128;
        int parityAfter = reduced % 2;
        return callbacks;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Inside the anonymous delegate, this refers to the delegate. The outer instance is kept
        // here so the delegate can pass it to the static accessors that reach mCallbacks and
        // mDatabase.
        MepAnalyticsDatabase_Impl owner = this;
        // The 1 is the schema version. RoomOpenHelper compares it with the version stored in the
        // database file to choose between onCreate and a migration.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            // Byte table read by buildName. initNames sets it when the delegate class loads.
            public static byte[] nameTable = null;
            // Set to 170 by initNames. decodeSeeded masks it with 0x1c to get the start argument
            // for buildName.
            public static int nameOffset;
            // stepTick and stepTock are stepped only by the decode routines. flowTick and flowTock
            // are stepped only by the lifecycle methods, so the two groups never disturb each
            // other.
            private static int stepTick;
            private static int stepTock;
            private static int flowTick;
            private static int flowTock;
            // decodeSeeded XORs this with a second 64-bit constant. The combined mask is applied
            // to every value the reflective call returns.
            private static long xorKey;
            // Character table used by decodeGrid. Each entry is passed through a reflective mapper
            // on every call, and the mapped copy is indexed by row * gridWidth + column.
            private static char[] alphabet;
            // Passed through the same reflective mapper as the alphabet entries. The result is
            // used as gridWidth, the number of columns per row of the table.
            private static char gridKey;

            static {
                nameOffset = 0;
                // Runs before the counters are set, so nameTable is ready before any decode
                // routine runs.
                initNames();
                stepTick = 0;
                stepTock = 1;
                flowTick = 0;
                flowTock = 1;
                // Fixed at class load. Changing it changes every string decodeSeeded builds.
                xorKey = -8671168310232416557L;
                alphabet = new char[]{};
                gridKey = '\u5078';
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // RoomOpenHelper calls this on a new database file. It runs four statements in
                // order. The three seeded ones use 33247 (long-press timeout under 65536 ms, so
                // the shift adds 0), 14591 (a positive global-action timeout adds 1) and 48407
                // (Color.green(0) is 0). The grid one uses length 106 and shift 73.
                int next = flowTock + 49;
                flowTick = next % 128;
                int branch = next % 2;
                int firstSeed = 33247 - (ViewConfiguration.getLongPressTimeout() >> 16);
                Object[] firstOut = new Object[1];
                decodeSeeded("",
                        firstSeed, firstOut);
                // Each decoded string is cast, interned and passed straight to execSQL. A
                // malformed statement throws SQLException out of the delegate, and the later
                // statements do not run.
                database.execSQL(((String) firstOut[0]).intern());
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                int secondSeed = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 14590;
                Object[] secondOut = new Object[1];
                decodeSeeded("",
                        secondSeed, secondOut);
                database.execSQL(((String) secondOut[0]).intern());
                int thirdSeed = Color.green(0) + 48407;
                Object[] thirdOut = new Object[1];
                decodeSeeded("",
                        thirdSeed, thirdOut);
                database.execSQL(((String) thirdOut[0]).intern());
                // A scroll-bar size under 256 pixels shifts to 0, giving length 106.
                // complexToFraction(0, 0, 0) is 0, so its sign is 0 and the shift byte is 73.
                int fourthLength = (ViewConfiguration.getScrollBarSize() >> 8) + 106;
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                byte fourthShift = (byte) (73 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1));
                Object[] fourthOut = new Object[1];
                decodeGrid("",
                        fourthLength, fourthShift, fourthOut);
                database.execSQL(((String) fourthOut[0]).intern());
                // Uses flowTock again, because flowTick was the only counter written at the start
                // of this method.
                int after = flowTock + 101;
                flowTick = after % 128;
                if (after % 2 != 0) {
                    int trap = 80 / 0;
                }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Runs two statements and then notifies every callback through
                // onDestructiveMigration, the order RoomOpenHelper expects when it rebuilds a
                // database after a migration it cannot perform. The second seed is 4871, because
                // AudioTrack.getMinVolume() is 0.0 and its sign is 0.
                int next = flowTick + 81;
                flowTock = next % 128;
                int branch = next % 2;
                int firstSeed = TextUtils.indexOf("", "") + 49499;
                Object[] firstOut = new Object[1];
                decodeSeeded("",
                        firstSeed, firstOut);
                int index = 0;
                database.execSQL(((String) firstOut[0]).intern());
                float minVolume = AudioTrack.getMinVolume();
                int secondSeed = 4871 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                Object[] secondOut = new Object[1];
                decodeSeeded("",
                        secondSeed, secondOut);
                database.execSQL(((String) secondOut[0]).intern());
                // The null check, size and item lookups each go through a separate accessor, so
                // every access steps tick and tock, and one of them may throw depending on parity.
                if (MepAnalyticsDatabase_Impl.callbacksForDropCheck(owner) != null) {
                    int size = MepAnalyticsDatabase_Impl.callbacksForDropSize(owner).size();
                    while (index < size) {
                        // Only flowTick is written in this loop and flowTock is only read, so step
                        // has the same value on every pass and every iteration takes the same
                        // branch.
                        int step = flowTock + 49;
                        flowTick = step % 128;
                        if (step % 2 != 0) {
                            ((RoomDatabase.Callback) MepAnalyticsDatabase_Impl.callbacksForDropItem(owner).get(index))
                                    .onDestructiveMigration(database);
                            // On the odd branch the index jumps by 118 after one callback is
                            // notified. Any list of 118 or fewer callbacks then ends the loop
                            // after index 0.
                            index += 118;
                            continue;
                        }
                        ((RoomDatabase.Callback) MepAnalyticsDatabase_Impl.callbacksForDropItem(owner).get(index))
                                .onDestructiveMigration(database);
                        // Even branch: callbacks are notified one by one, in list order.
                        index++;
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase database) {
                // If flowTick + 27 is even, the check accessor runs and null is then thrown.
                // Otherwise registered callbacks receive onCreate in list order.
                int next = flowTick + 27;
                flowTock = next % 128;
                if (next % 2 == 0) {
                    MepAnalyticsDatabase_Impl.callbacksForCreateCheck(owner);
                    throw null;
                }
                if (MepAnalyticsDatabase_Impl.callbacksForCreateCheck(owner) != null) {
                    int size = MepAnalyticsDatabase_Impl.callbacksForCreateSize(owner).size();
                    // Stepped once before the loop. The loop itself touches only the item
                    // accessor.
                    int step = flowTock + 121;
                    flowTick = step % 128;
                    int stepParity = step % 2;
                    for (int index = 0; index < size; index++) {
                        ((RoomDatabase.Callback) MepAnalyticsDatabase_Impl.callbacksForCreateItem(owner).get(index)).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // Order matters: the connection is stored in mDatabase first, then the
                // invalidation tracker is started on it, and only then do callbacks receive
                // onOpen, so callbacks see a fully opened database.
                int next = flowTick + 101;
                flowTock = next % 128;
                if (next % 2 == 0) {
                    MepAnalyticsDatabase_Impl.setDatabase(owner, database);
                    MepAnalyticsDatabase_Impl.initInvalidationTracker(owner, database);
                    MepAnalyticsDatabase_Impl.callbacksForOpenCheck(owner);
                    throw null;
                }
                MepAnalyticsDatabase_Impl.setDatabase(owner, database);
                MepAnalyticsDatabase_Impl.initInvalidationTracker(owner, database);
                if (MepAnalyticsDatabase_Impl.callbacksForOpenCheck(owner) != null) {
                    int size = MepAnalyticsDatabase_Impl.callbacksForOpenSize(owner).size();
                    int index = 0;
                    while (index < size) {
                        // flowTick is not written inside this loop, so step is fixed for all
                        // passes, as in dropAllTables.
                        int step = flowTick + 45;
                        flowTock = step % 128;
                        if (step % 2 == 0) {
                            ((RoomDatabase.Callback) MepAnalyticsDatabase_Impl.callbacksForOpenItem(owner).get(index)).onOpen(database);
                            // On the even branch the index jumps by 28 after one callback. A list
                            // of 28 or fewer then stops after index 0.
                            index += 28;
                            continue;
                        }
                        ((RoomDatabase.Callback) MepAnalyticsDatabase_Impl.callbacksForOpenItem(owner).get(index)).onOpen(database);
                        index++;
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase database) {
                // RoomOpenHelper calls this before running migrations. DBUtil.dropFtsSyncTriggers
                // removes Room's FTS content-sync triggers so a migration can change tables
                // without them firing.
                int next = flowTick + 55;
                flowTock = next % 128;
                int branch = next % 2;
                DBUtil.dropFtsSyncTriggers(database);
                if (branch == 0) {
                    throw null;
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase database) {
                // Called after migrations. It only steps the counter and does no schema work.
                int next = flowTick + 19;
                flowTock = next % 128;
                int branch = next % 2;
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // Builds the expected shape of both tables and compares each with what
                // TableInfo.read finds in the file. Thread priority ranges from -20 to 19, so
                // priority + 20 is 0..39 and >> 6 gives 0, making the length 7. A maximum key code
                // under 65536 gives shift 51.
                int typeLength = 7 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                byte typeShift = (byte) (51 - (KeyEvent.getMaxKeyCode() >> 16));
                Object[] typeOut = new Object[1];
                decodeGrid("", typeLength, typeShift, typeOut);
                // This type string is reused for columns 1, 4, 5 and 6 of the first table and
                // columns 7, 9 and 10 of the second. Changing it changes all of them.
                String _sharedType = ((String) typeOut[0]).intern();
                // Capacity 6 matches the six puts below. TableInfo.equals compares these maps by
                // key, and read() keys its map by column name, so each key must equal its column
                // name.
                final HashMap<String, TableInfo.Column> _columnsFirst = new HashMap<String, TableInfo.Column>(6);
                int keySeed1 = TextUtils.indexOf("", '0', 0) + 12144;
                Object[] keyOut1 = new Object[1];
                decodeSeeded("", keySeed1, keyOut1);
                String columnKey1 = ((String) keyOut1[0]).intern();
                float minVolume = AudioTrack.getMinVolume();
                // getMinVolume() is 0.0, so its sign is 0 and the seed is 12143.
                int nameSeed1 = 12143 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                Object[] nameOut1 = new Object[1];
                decodeSeeded("", nameSeed1, nameOut1);
                String columnName1 = ((String) nameOut1[0]).intern();
                // notNull is true and primary-key position 1 makes this column the only primary
                // key. The default is null, and CREATED_FROM_ENTITY marks it as declared by the
                // entity.
                _columnsFirst.put(columnKey1, new TableInfo.Column(columnName1, _sharedType, true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // View.resolveSize(0, 0) returns 0, so the key length is 4. For the name, a
                // positive elapsed CPU time gives 1 + 3 = 4 and a positive uptime gives shift 1 +
                // 125 = 126.
                int keyLength2 = 4 - View.resolveSize(0, 0);
                byte keyShift2 = (byte) (126 - TextUtils.indexOf("", "", 0));
                Object[] keyOut2 = new Object[1];
                decodeGrid("", keyLength2, keyShift2, keyOut2);
                String columnKey2 = ((String) keyOut2[0]).intern();
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                int nameLength2 = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 3;
                long uptimeMillis = SystemClock.uptimeMillis();
                byte nameShift2 = (byte) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 125);
                Object[] nameOut2 = new Object[1];
                decodeGrid("", nameLength2, nameShift2, nameOut2);
                String columnName2 = ((String) nameOut2[0]).intern();
                int typeSeed2 = 33997 - KeyEvent.getDeadChar(0, 0);
                Object[] typeOut2 = new Object[1];
                decodeSeeded("", typeSeed2, typeOut2);
                String columnType2 = ((String) typeOut2[0]).intern();
                // Unlike most columns, this one gets its own type string, built from seed 33997
                // adjusted by getDeadChar.
                _columnsFirst.put(columnKey2, new TableInfo.Column(columnName2, columnType2, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Color.red(0) is 0, and a thread id below 2^22 shifts to 0, so the key uses
                // length 6 and shift 2. The name uses the same 6 and 2, for touch slop under 256
                // and because resolveOpacity(0, 0) is 0, so key and name are built from identical
                // arguments.
                int keyLength3 = 6 - Color.red(0);
                byte keyShift3 = (byte) (2 - (android.os.Process.myTid() >> 22));
                Object[] keyOut3 = new Object[1];
                decodeGrid("", keyLength3, keyShift3, keyOut3);
                String columnKey3 = ((String) keyOut3[0]).intern();
                int nameLength3 = 6 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                byte nameShift3 = (byte) (2 - Drawable.resolveOpacity(0, 0));
                Object[] nameOut3 = new Object[1];
                decodeGrid("", nameLength3, nameShift3, nameOut3);
                String columnName3 = ((String) nameOut3[0]).intern();
                // AndroidCharacter.getMirror('0') returns '0' (48), because the digit has no
                // mirror, so the seed is 34045 - 48 = 33997. That is the base also used for the
                // types of columns 2 and 8.
                int typeSeed3 = 34045 - AndroidCharacter.getMirror('0');
                Object[] typeOut3 = new Object[1];
                decodeSeeded("", typeSeed3, typeOut3);
                String columnType3 = ((String) typeOut3[0]).intern();
                _columnsFirst.put(columnKey3, new TableInfo.Column(columnName3, columnType3, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                // A positive zoom-controls timeout gives 1 + 11 = 12 for the key length.
                // Scroll-bar fade duration and pressed-state duration under 65536 ms shift to 0,
                // so both shifts are 63.
                int keyLength4 = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 11;
                byte keyShift4 = (byte) (63 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
                Object[] keyOut4 = new Object[1];
                decodeGrid("", keyLength4, keyShift4, keyOut4);
                String columnKey4 = ((String) keyOut4[0]).intern();
                int nameLength4 = TextUtils.lastIndexOf("", '0') + 13;
                byte nameShift4 = (byte) (63 - (ViewConfiguration.getPressedStateDuration() >> 16));
                Object[] nameOut4 = new Object[1];
                decodeGrid("", nameLength4, nameShift4, nameOut4);
                String columnName4 = ((String) nameOut4[0]).intern();
                _columnsFirst.put(columnKey4, new TableInfo.Column(columnName4, _sharedType, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // A positive global-action timeout gives key shift 77. getPackedPositionChild(0L)
                // is -1 for a group position, so the name length is 4, and the name shift base is
                // 77, matching the key.
                int keyLength5 = TextUtils.indexOf("", '0') + 5;
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                byte keyShift5 = (byte) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 76);
                Object[] keyOut5 = new Object[1];
                decodeGrid("", keyLength5, keyShift5, keyOut5);
                String columnKey5 = ((String) keyOut5[0]).intern();
                int nameLength5 = ExpandableListView.getPackedPositionChild(0L) + 5;
                byte nameShift5 = (byte) (77 - TextUtils.indexOf("", "", 0));
                Object[] nameOut5 = new Object[1];
                decodeGrid("", nameLength5, nameShift5, nameOut5);
                String columnName5 = ((String) nameOut5[0]).intern();
                _columnsFirst.put(columnKey5, new TableInfo.Column(columnName5, _sharedType, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 = -16777216, so the seed is
                // -16735035 + 16777216 = 42181. The name seed is also 42181 when the window touch
                // slop is under 256.
                int keySeed6 = -16735035 - Color.rgb(0, 0, 0);
                Object[] keyOut6 = new Object[1];
                decodeSeeded("",
                        keySeed6, keyOut6);
                String columnKey6 = ((String) keyOut6[0]).intern();
                int nameSeed6 = (ViewConfiguration.getWindowTouchSlop() >> 8) + 42181;
                Object[] nameOut6 = new Object[1];
                decodeSeeded("",
                        nameSeed6, nameOut6);
                String columnName6 = ((String) nameOut6[0]).intern();
                _columnsFirst.put(columnKey6, new TableInfo.Column(columnName6, _sharedType, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Both sets are empty: the expected schema declares no foreign keys and no
                // indices.
                final HashSet<TableInfo.ForeignKey> _foreignKeysFirst = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFirst = new HashSet<TableInfo.Index>(0);
                float maxVolume = AudioTrack.getMaxVolume();
                // getMaxVolume() is 1.0, giving seed 25931. readSeed1 below is also 25931 for a
                // long-press timeout under 65536 ms, so the table that is read is the one just
                // described.
                int tableSeed1 = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 25930;
                Object[] tableOut1 = new Object[1];
                decodeSeeded("", tableSeed1, tableOut1);
                String tableName1 = ((String) tableOut1[0]).intern();
                final TableInfo _infoFirst = new TableInfo(tableName1, _columnsFirst, _foreignKeysFirst, _indicesFirst);
                int readSeed1 = (ViewConfiguration.getLongPressTimeout() >> 16) + 25931;
                Object[] readOut1 = new Object[1];
                decodeSeeded("", readSeed1, readOut1);
                // TableInfo.read queries SQLite's table metadata for the named table on the open
                // connection and returns the same structure, so equals compares name, columns,
                // foreign keys and indices.
                final TableInfo _existingFirst = TableInfo.read(database, ((String) readOut1[0]).intern());
                // On a mismatch, RoomOpenHelper receives an invalid result and raises
                // IllegalStateException carrying this message, so the second table is never
                // checked.
                if (!_infoFirst.equals(_existingFirst)) {
                    // Same rgb trick as above: -16717523 + 16777216 gives seed 59693 for the
                    // message header.
                    int headerSeed = -16717523 - Color.rgb(0, 0, 0);
                    Object[] headerOut = new Object[1];
                    decodeSeeded("",
                            headerSeed, headerOut);
                    String header = ((String) headerOut[0]).intern();
                    String expected = String.valueOf(_infoFirst);
                    double quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    // convertQuartSecToDecDegrees(0) is 0.0, so the length is 9, and
                    // Color.green(0) is 0, so the shift is 59. These produce the label placed
                    // between the expected and found schemas.
                    int foundLength = (quartSec > 0.0 ? 1 : quartSec == 0.0 ? 0 : -1) + 9;
                    byte foundShift = (byte) (59 - Color.green(0));
                    Object[] foundOut = new Object[1];
                    decodeGrid("", foundLength, foundShift, foundOut);
                    String message = header + expected + ((String) foundOut[0]).intern() + _existingFirst;
                    RoomOpenHelper.ValidationResult result = new RoomOpenHelper.ValidationResult(false, message);
                    // The counter step runs after the result is built and has no effect on what is
                    // returned.
                    int step = flowTock + 91;
                    flowTick = step % 128;
                    int stepParity = step % 2;
                    return result;
                }
                // Capacity 4 matches the four columns of the second table.
                final HashMap<String, TableInfo.Column> _columnsSecond = new HashMap<String, TableInfo.Column>(4);
                // getPackedPositionChild(0L) is -1, so the key seed is 12143, and Color.blue(0) is
                // 0, so the name seed is also 12143. This is the same seed as column 1, so both
                // tables use the same primary-key column name.
                int keySeed7 = ExpandableListView.getPackedPositionChild(0L) + 12144;
                Object[] keyOut7 = new Object[1];
                decodeSeeded("", keySeed7, keyOut7);
                String columnKey7 = ((String) keyOut7[0]).intern();
                int nameSeed7 = Color.blue(0) + 12143;
                Object[] nameOut7 = new Object[1];
                decodeSeeded("", nameSeed7, nameOut7);
                String columnName7 = ((String) nameOut7[0]).intern();
                _columnsSecond.put(columnKey7, new TableInfo.Column(columnName7, _sharedType, true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // MeasureSpec.getSize(0) is 0, giving key length 4, and a positive zoom timeout
                // gives shift 126. getPackedPositionType(0L) is 0 and combineMeasuredStates(0, 0)
                // is 0, giving name length 4 and shift 126, the same arguments as column 2's name.
                int keyLength8 = 4 - View.MeasureSpec.getSize(0);
                long zoomControlsTimeout2 = ViewConfiguration.getZoomControlsTimeout();
                byte keyShift8 = (byte) ((zoomControlsTimeout2 < 0L ? -1 : zoomControlsTimeout2 == 0L ? 0 : 1) + 125);
                Object[] keyOut8 = new Object[1];
                decodeGrid("", keyLength8, keyShift8, keyOut8);
                String columnKey8 = ((String) keyOut8[0]).intern();
                int nameLength8 = 4 - ExpandableListView.getPackedPositionType(0L);
                byte nameShift8 = (byte) (View.combineMeasuredStates(0, 0) + 126);
                Object[] nameOut8 = new Object[1];
                decodeGrid("", nameLength8, nameShift8, nameOut8);
                String columnName8 = ((String) nameOut8[0]).intern();
                int typeSeed8 = TextUtils.getTrimmedLength("") + 33997;
                Object[] typeOut8 = new Object[1];
                decodeSeeded("", typeSeed8, typeOut8);
                String columnType8 = ((String) typeOut8[0]).intern();
                _columnsSecond.put(columnKey8, new TableInfo.Column(columnName8, columnType8, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // For a maximum drawing-cache size below 2^24 bytes the shift adds 0, giving key
                // length 13. A positive elapsedRealtime gives name length 13, and both shifts are
                // 101 for a pressed-state duration under 65536 ms.
                int keyLength9 = 13 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                byte keyShift9 = (byte) (101 - (ViewConfiguration.getPressedStateDuration() >> 16));
                Object[] keyOut9 = new Object[1];
                decodeGrid("", keyLength9, keyShift9, keyOut9);
                String columnKey9 = ((String) keyOut9[0]).intern();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                int nameLength9 = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 12;
                float minVolume2 = AudioTrack.getMinVolume();
                byte nameShift9 = (byte) (101 - (minVolume2 > 0.0F ? 1 : minVolume2 == 0.0F ? 0 : -1));
                Object[] nameOut9 = new Object[1];
                decodeGrid("", nameLength9, nameShift9, nameOut9);
                String columnName9 = ((String) nameOut9[0]).intern();
                _columnsSecond.put(columnKey9, new TableInfo.Column(columnName9, _sharedType, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Key length 4 and shift 78 - 1 = 77. The name uses length 4 (touch slop under
                // 256) and 77 (thread id under 2^22), the same pair as column 5's name.
                int keyLength10 = View.resolveSize(0, 0) + 4;
                float maxVolume2 = AudioTrack.getMaxVolume();
                byte keyShift10 = (byte) (78 - (maxVolume2 > 0.0F ? 1 : maxVolume2 == 0.0F ? 0 : -1));
                Object[] keyOut10 = new Object[1];
                decodeGrid("", keyLength10, keyShift10, keyOut10);
                String columnKey10 = ((String) keyOut10[0]).intern();
                int nameLength10 = 4 - (ViewConfiguration.getTouchSlop() >> 8);
                byte nameShift10 = (byte) ((android.os.Process.myTid() >> 22) + 77);
                Object[] nameOut10 = new Object[1];
                decodeGrid("", nameLength10, nameShift10, nameOut10);
                String columnName10 = ((String) nameOut10[0]).intern();
                _columnsSecond.put(columnKey10, new TableInfo.Column(columnName10, _sharedType, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSecond = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSecond = new HashSet<TableInfo.Index>(0);
                // MeasureSpec.getMode(0) is 0, giving 19373. readSeed2 subtracts the sign of 0.0,
                // also 19373, so the expected and read table names agree.
                int tableSeed2 = View.MeasureSpec.getMode(0) + 19373;
                Object[] tableOut2 = new Object[1];
                decodeSeeded("", tableSeed2, tableOut2);
                String tableName2 = ((String) tableOut2[0]).intern();
                final TableInfo _infoSecond = new TableInfo(tableName2, _columnsSecond, _foreignKeysSecond, _indicesSecond);
                double quartSecRead = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                int readSeed2 = 19373 - (quartSecRead > 0.0 ? 1 : quartSecRead == 0.0 ? 0 : -1);
                Object[] readOut2 = new Object[1];
                decodeSeeded("", readSeed2, readOut2);
                final TableInfo _existingSecond = TableInfo.read(database, ((String) readOut2[0]).intern());
                if (!_infoSecond.equals(_existingSecond)) {
                    // Unlike the first table, this header comes from decodeGrid rather than
                    // decodeSeeded.
                    int headerLength = TextUtils.indexOf("", '0', 0, 0) + 89;
                    byte headerShift = (byte) (103 - TextUtils.indexOf("", "", 0, 0));
                    Object[] headerOut = new Object[1];
                    decodeGrid("",
                            headerLength, headerShift, headerOut);
                    String header = ((String) headerOut[0]).intern();
                    String expected = String.valueOf(_infoSecond);
                    float maxVolume3 = AudioTrack.getMaxVolume();
                    // getMaxVolume() of 1.0 gives length 9, and a positive scroll friction gives
                    // shift 59. These are the same arguments as the first table's found label.
                    int foundLength = (maxVolume3 > 0.0F ? 1 : maxVolume3 == 0.0F ? 0 : -1) + 8;
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    byte foundShift = (byte) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 58);
                    Object[] foundOut = new Object[1];
                    decodeGrid("", foundLength, foundShift, foundOut);
                    String message = header + expected + ((String) foundOut[0]).intern() + _existingSecond;
                    return new RoomOpenHelper.ValidationResult(false, message);
                }
                // Reached only when both tables match. The null message is never shown.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // Decodes an obfuscated string with a numeric seed and stores the result in out[0].
            private static void decodeSeeded(String encoded, int seed, Object[] out) {
                try {
                    // Works in two passes over the input characters. Pass one sends each character
                    // and the shared state to a reflectively loaded method that returns a long,
                    // then masks it. Pass two narrows each masked long to a char. In both passes,
                    // another reflective method receives the state twice and is the only thing
                    // that advances state.index.
                    int next = stepTick + 109;
                    int reduced = next % 128;
                    stepTock = reduced;
                    int parity = next % 2;
                    Object source;
                    // A null input leaves chars null, so chars.length throws NullPointerException.
                    // The outer catch passes it on through sneakyThrow unchanged.
                    if (encoded != null) {
                        reduced += 79;
                        stepTick = reduced % 128;
                        int parityIn = reduced % 2;
                        source = encoded.toCharArray();
                        int after = stepTick + 105;
                        stepTock = after % 128;
                        int parityAfter = after % 2;
                    } else {
                        source = encoded;
                    }
                    char[] chars = (char[]) source;
                    CipherState2 state = new CipherState2();
                    // The seed travels inside the state object that is handed to the reflective
                    // call, so it is the only per-call input besides the characters.
                    state.seed = seed;
                    int length = chars.length;
                    long[] mixed = new long[length];
                    state.index = 0;
                    while (true) {
                        int index = state.index;
                        if (index < chars.length) {
                            char current = chars[index];
                            Map<Integer, Object> cache;
                            long value;
                            try {
                                Object[] args = new Object[3];
                                args[2] = state;
                                args[1] = state;
                                args[0] = (int) current;
                                cache = ReflectionCache.methodCache;
                                // The method is looked up once and stored in the shared cache
                                // under a fixed int key. Later characters, and later calls of any
                                // routine using the same key, skip ReflectionCache.loadClass and
                                // getMethod.
                                Object method = cache.get(1447744431);
                                if (method == null) {
                                    int loadLength = 47 - View.getDefaultSize(0, 0);
                                    float minVolume = AudioTrack.getMinVolume();
                                    Class target = (Class) ReflectionCache.loadClass(loadLength,
                                            (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                            1427 - KeyEvent.keyCodeFromString(""));
                                    byte nameStart = (byte) 5;
                                    byte nameCount = (byte) (nameStart - 5);
                                    Object[] nameOut = new Object[1];
                                    // buildName builds the method name from the delegate's
                                    // nameTable. The resolved method must be public, static and
                                    // take (int, Object, Object), because it is invoked with a
                                    // null receiver.
                                    buildName(nameStart, nameCount, (byte) nameCount, nameOut);
                                    method = target.getMethod((String) nameOut[0], int.class, Object.class, Object.class);
                                    cache.put(1447744431, method);
                                }
                                value = (Long) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            // The two constants fold into one 64-bit mask. Only the low 16 bits
                            // survive the char cast in pass two.
                            mixed[index] = value ^ (xorKey ^ 0xb000bea0ece844e6L);
                            try {
                                Object[] args = {state, state};
                                Object method = cache.get(-764595836);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.loadClass(MotionEvent.axisFromString("")
                                            + 48, (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                            755 - TextUtils.indexOf("", '0', 0));
                                    byte nameStart = (byte) (nameOffset & 0x1c);
                                    byte nameCount = (byte) 0;
                                    Object[] nameOut = new Object[1];
                                    buildName(nameStart, nameCount, (byte) nameCount, nameOut);
                                    method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                                    cache.put(-764595836, method);
                                }
                                ((Method) method).invoke(null, args);
                                // continue re-reads state.index. Nothing in this loop moves it, so
                                // progress depends entirely on the invoked method.
                                continue;
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                        }
                        char[] decoded = new char[length];
                        // The index is reset so pass two walks the same positions through the same
                        // advancing call.
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if (position < chars.length) {
                                int step = stepTick + 43;
                                stepTock = step % 128;
                                int stepParity = step % 2;
                                // The narrowing cast keeps only the low 16 bits of the masked
                                // value.
                                decoded[position] = (char) (int) mixed[position];
                                try {
                                    Object[] args = {state, state};
                                    Map<Integer, Object> cache = ReflectionCache.methodCache;
                                    Object method = cache.get(-764595836);
                                    if (method == null) {
                                        int loadLength = 47 - Color.argb(0, 0, 0, 0);
                                        char loadKey = (char) Color.alpha(0);
                                        double quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                        Class target = (Class) ReflectionCache.loadClass(loadLength, loadKey,
                                                (quartSec > 0.0 ? 1
                                                : quartSec == 0.0 ? 0 : -1) + 756);
                                        byte nameStart = (byte) (nameOffset & 0x1c);
                                        byte nameCount = (byte) 0;
                                        Object[] nameOut = new Object[1];
                                        buildName(nameStart, nameCount, (byte) nameCount, nameOut);
                                        method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                                        cache.put(-764595836, method);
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
                            // The output has the same length as the input. It reaches the caller
                            // through out[0] because the method returns void.
                            out[0] = new String(decoded);
                            return;
                        }
                    }
                } catch (Throwable thrown) {
                    // Any checked exception from reflection reaches the caller undeclared. The
                    // throw keyword satisfies the compiler even though sneakyThrow never returns.
                    throw MepAnalyticsDatabase_Impl.sneakyThrow(thrown);
                }
            }

            // Decodes an obfuscated string pairwise over a character grid and stores the result in out[0].
            private static void decodeGrid(String encoded, int length, byte shift, Object[] out) {
                // Decodes characters two at a time against a grid built from alphabet, whose row
                // width comes from gridKey. Each pair takes one of four paths: an equal pair, a
                // pair matched by the reflective cell lookup, a pair in the same row, or a general
                // pair. Finally every output character is XORed with 0x359a.
                try {
                    Object source;
                    if (encoded != null) {
                        int step = stepTick + 63;
                        stepTock = step % 128;
                        int parity = step % 2;
                        source = encoded.toCharArray();
                    } else {
                        source = encoded;
                    }
                    char[] chars = (char[]) source;
                    DecodeState3 state = new DecodeState3();
                    // The static alphabet is never replaced. Each call maps its entries into a
                    // fresh array, so the mapping is repeated on every decodeGrid call.
                    char[] table = alphabet;
                    if (table != null) {
                        int tableLength = table.length;
                        char[] resolved = new char[tableLength];
                        for (int index = 0; index < tableLength; index++) {
                            char entry = table[index];
                            char mapped;
                            try {
                                Object[] args = {(int) entry};
                                Map<Integer, Object> cache = ReflectionCache.methodCache;
                                Object method = cache.get(-1023054478);
                                if (method == null) {
                                    int loadLength = (android.os.Process.myPid() >> 22) + 46;
                                    char loadKey = (char) (12174 - View.MeasureSpec.makeMeasureSpec(0, 0));
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class target = (Class) ReflectionCache.loadClass(loadLength, loadKey,
                                            (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1799);
                                    // The start is nameTable's length narrowed to a byte, and the
                                    // count is four less. Both feed buildName.
                                    byte nameStart = (byte) nameTable.length;
                                    byte nameCount = (byte) (nameStart - 4);
                                    Object[] nameOut = new Object[1];
                                    buildName(nameStart, nameCount, (byte) nameCount, nameOut);
                                    method = target.getMethod((String) nameOut[0], int.class);
                                    cache.put(-1023054478, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            resolved[index] = mapped;
                        }
                        table = resolved;
                    }
                    char keyChar = gridKey;
                    char gridWidth;
                    try {
                        Object[] args = {(int) keyChar};
                        Map<Integer, Object> cache = ReflectionCache.methodCache;
                        Object method = cache.get(-1023054478);
                        if (method == null) {
                            int loadLength = 46 - (ViewConfiguration.getLongPressTimeout() >> 16);
                            char loadKey = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 12174);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class target = (Class) ReflectionCache.loadClass(loadLength, loadKey,
                                    (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 1799);
                            byte nameStart = (byte) nameTable.length;
                            byte nameCount = (byte) (nameStart - 4);
                            Object[] nameOut = new Object[1];
                            buildName(nameStart, nameCount, (byte) nameCount, nameOut);
                            method = target.getMethod((String) nameOut[0], int.class);
                            cache.put(-1023054478, method);
                        }
                        // gridWidth is the column count: cell (row, column) is stored at row *
                        // gridWidth + column in table.
                        gridWidth = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    char[] decoded = new char[length];
                    int pairEnd;
                    // With an odd length the last character is handled alone by subtracting shift.
                    // For length 9, pairEnd is 8, decoded[8] = chars[8] - shift, and the pairs
                    // cover indices 0 to 7.
                    if (length % 2 != 0) {
                        pairEnd = length - 1;
                        decoded[pairEnd] = (char) (chars[pairEnd] - shift);
                    } else {
                        pairEnd = length;
                    }
                    // Lengths 0 and 1 have no pair, so only the XOR step below applies.
                    if (pairEnd > 1) {
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if (position >= pairEnd) {
                                break;
                            }
                            int loopStep = stepTock + 89;
                            stepTick = loopStep % 128;
                            int loopParity = loopStep % 2;
                            char first = chars[position];
                            state.first = first;
                            char second = chars[position + 1];
                            state.second = second;
                            // Equal characters bypass the grid and are both reduced by shift. The
                            // local position++ only selects the second slot, and state.index still
                            // advances by two below.
                            if (first == second) {
                                decoded[position] = (char) (first - shift);
                                position++;
                                decoded[position] = (char) (second - shift);
                            } else {
                                Map<Integer, Object> cache;
                                int cellIndex;
                                try {
                                    // After this call the code reads firstRow, secondRow,
                                    // firstColumn and secondColumn from state, and this is the
                                    // only place in the method where they can be filled. Its int
                                    // result selects the first branch below when it equals
                                    // firstColumn.
                                    Object[] args = new Object[13];
                                    args[12] = state;
                                    args[11] = (int) gridWidth;
                                    args[10] = state;
                                    args[9] = state;
                                    args[8] = (int) gridWidth;
                                    args[7] = state;
                                    args[6] = state;
                                    args[5] = (int) gridWidth;
                                    args[4] = state;
                                    args[3] = state;
                                    args[2] = (int) gridWidth;
                                    args[1] = state;
                                    args[0] = state;
                                    cache = ReflectionCache.methodCache;
                                    Object method = cache.get(1403117218);
                                    if (method == null) {
                                        Class target = (Class) ReflectionCache.loadClass(46 - Color.blue(0),
                                                (char) (TextUtils.indexOf("", '0') + 46913),
                                                1091 - Gravity.getAbsoluteGravity(0, 0));
                                        byte nameStart = (byte) 0;
                                        byte nameCount = (byte) nameStart;
                                        Object[] nameOut = new Object[1];
                                        buildName(nameStart, nameCount, (byte) nameCount, nameOut);
                                        String methodName = (String) nameOut[0];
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
                                        cache.put(1403117218, method);
                                    }
                                    cellIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    Throwable cause = thrown.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw thrown;
                                }
                                int firstColumn = state.firstColumn;
                                // Matched case: a second reflective call gives the first output
                                // cell, and the second output is taken at (secondRow,
                                // firstColumn).
                                if (cellIndex == firstColumn) {
                                    int secondCell;
                                    try {
                                        Object[] args = new Object[11];
                                        args[10] = state;
                                        args[9] = (int) gridWidth;
                                        args[8] = state;
                                        args[7] = (int) gridWidth;
                                        args[6] = (int) gridWidth;
                                        args[5] = state;
                                        args[4] = state;
                                        args[3] = (int) gridWidth;
                                        args[2] = (int) gridWidth;
                                        args[1] = state;
                                        args[0] = state;
                                        Object method = cache.get(1557327310);
                                        if (method == null) {
                                            Class target = (Class) ReflectionCache.loadClass((ViewConfiguration.getPressedStateDuration()
                                                    >> 16) + 54,
                                                    (char) (6094 - (ViewConfiguration.getPressedStateDuration() >> 16)),
                                                    334 - ExpandableListView.getPackedPositionChild(0L));
                                            byte nameCount = (byte) 0;
                                            Object[] nameOut = new Object[1];
                                            buildName((byte) 9, nameCount, (byte) nameCount, nameOut);
                                            String methodName = (String) nameOut[0];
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
                                            cache.put(1557327310, method);
                                        }
                                        secondCell = (Integer) ((Method) method).invoke(null, args);
                                    } catch (Throwable thrown) {
                                        Throwable cause = thrown.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw thrown;
                                    }
                                    int otherCell = state.secondRow * gridWidth + state.firstColumn;
                                    int slot = state.index;
                                    decoded[slot] = table[secondCell];
                                    decoded[slot + 1] = table[otherCell];
                                } else {
                                    int firstRow = state.firstRow;
                                    int secondRow = state.secondRow;
                                    if (firstRow == secondRow) {
                                        // Same row: both columns move one step left with
                                        // wrap-around, and the outputs swap columns. With width 5,
                                        // column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3
                                        // becomes 2. The shifted values are also written back into
                                        // state.
                                        int secondColumn = state.secondColumn = (state.secondColumn + gridWidth - 1) % gridWidth;
                                        int shiftedFirstColumn = state.firstColumn = (firstColumn + gridWidth - 1) % gridWidth;
                                        int slot = state.index;
                                        decoded[slot] = table[firstRow * gridWidth + secondColumn];
                                        decoded[slot + 1] = table[secondRow * gridWidth + shiftedFirstColumn];
                                    } else {
                                        // Different rows, not matched: each output is the cell at
                                        // that character's own row and column.
                                        int secondCell = secondRow * gridWidth + state.secondColumn;
                                        int slot = state.index;
                                        decoded[slot] = table[firstRow * gridWidth + firstColumn];
                                        decoded[slot + 1] = table[secondCell];
                                    }
                                }
                            }
                            // Advances past the pair. The tail character of an odd length was
                            // already written before the loop.
                            state.index += 2;
                            int after = stepTick + 51;
                            stepTock = after % 128;
                            int afterParity = after % 2;
                        }
                    }
                    for (int index = 0; index < length; index++) {
                        // Applied to every output position, including the odd tail and equal
                        // pairs, so no character escapes the XOR.
                        decoded[index] ^= 0x359a;
                    }
                    out[0] = new String(decoded);
                } catch (Throwable thrown) {
                    throw MepAnalyticsDatabase_Impl.sneakyThrow(thrown);
                }
            }

            // Builds a reflective method name from the name table.
            private static void buildName(short start, short count, byte length, Object[] out) {
                // Builds a name of length * 4 + 1 bytes. The first byte is start + 107, each later
                // byte adds the next table byte to the running value with byte wraparound, and
                // reads start at index 4 - count * 3. With length 0 a single byte is written and
                // the table is never read. A null table raises the first value by size but throws
                // NullPointerException once a second byte is needed.
                byte[] table = nameTable;
                int size = length * 4 + 1;
                int position = 3 - count * 3;
                int value = start + 107;
                byte[] bytes = new byte[size];
                int written;
                if (table == null) {
                    value += size;
                    written = 0;
                } else {
                    written = 0;
                }
                while (true) {
                    int nextWritten = written + 1;
                    bytes[written] = (byte) value;
                    if (nextWritten == size) {
                        // This deprecated String constructor with high byte 0 maps each byte to
                        // the char (b & 0xff).
                        out[0] = new String(bytes, 0);
                        return;
                    }
                    position++;
                    value = table[position] + value;
                    written = nextWritten;
                }
            }

            // Called once from the delegate's static initializer. nameOffset 170 masked with 0x1c
            // is the start argument used in decodeSeeded.
            static void initNames() {
                nameTable = new byte[]{};
                nameOffset = 170;
            }
        };
        // RoomOpenHelper stores the identity hash in the database file and compares it on every
        // open. The legacy hash is accepted as an alternative for older files. complexToFraction
        // of zero has sign 0, so the legacy length is 32.
        int identityLength = TextUtils.indexOf("", '0') + 33;
        Object[] identityOut = new Object[1];
        decodeString("",
                identityLength, identityOut);
        String identityHash = ((String) identityOut[0]).intern();
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int legacyLength = 32 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
        Object[] legacyOut = new Object[1];
        decodeString("",
                legacyLength, legacyOut);
        String legacyHash = ((String) legacyOut[0]).intern();
        // The RoomOpenHelper is the SQLite open callback. It decides between create, migrate and
        // validate, then calls the delegate methods above.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, delegate, identityHash, legacyHash);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        // The factory from the Room configuration builds the platform helper that owns the
        // connection and later passes the open database back through RoomOpenHelper.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        // Stepped after the helper exists. The parity decides whether the division below runs
        // before the helper is returned.
        int step = tock + 111;
        MepAnalyticsDatabase_Impl.tick = step % 128;
        if (step % 2 != 0) {
            int trap = 96 / 0;
        }
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow (FTS) tables and no views, so both maps are empty and only the two named
        // tables are observed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Gravity.getAbsoluteGravity(0, 0) is 0, giving length 5. A maximum fling velocity under
        // 65536 gives length 6. The names must match the tables validated above for change
        // notifications to reach observers.
        int firstLength = 5 - Gravity.getAbsoluteGravity(0, 0);
        String[] tableNames = new String[2];
        Object[] firstOut = new Object[1];
        decodeString("", firstLength, firstOut);
        tableNames[0] = ((String) firstOut[0]).intern();
        int secondLength = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 6;
        Object[] secondOut = new Object[1];
        decodeString("", secondLength, secondOut);
        tableNames[1] = ((String) secondOut[0]).intern();
        // The tracker is bound to this database and reacts only to writes on the two tables
        // listed.
        InvalidationTracker tracker = new InvalidationTracker(this, _shadowTablesMap, _viewTables, tableNames);
        int step = tock + 113;
        MepAnalyticsDatabase_Impl.tick = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return tracker;
    }

    @Override
    public void clearAllTables() {
        // assertNotMainThread throws IllegalStateException on the main thread unless the builder
        // allowed it. The statements run on the writable connection inside a transaction, and
        // endTransaction is reached on both the success and failure paths.
        int next = MepAnalyticsDatabase_Impl.tick + 63;
        tock = next % 128;
        int branch = next % 2;
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // resolveOpacity(0, 0) returns 0, giving length 19. currentThreadTimeMillis is
            // non-negative, so its comparison with -1 yields 1 and the second length is 20.
            int firstLength = Drawable.resolveOpacity(0, 0) + 19;
            Object[] firstOut = new Object[1];
            decodeString("",
                    firstLength, firstOut);
            _db.execSQL(((String) firstOut[0]).intern());
            long threadTime = SystemClock.currentThreadTimeMillis();
            int secondLength = 21 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
            Object[] secondOut = new Object[1];
            decodeString("",
                    secondLength, secondOut);
            _db.execSQL(((String) secondOut[0]).intern());
            // Without setTransactionSuccessful, the later endTransaction would roll back both
            // statements.
            super.setTransactionSuccessful();
        } catch (Throwable failure) {
            super.endTransaction();
            int queryLength = 27 - (ViewConfiguration.getEdgeSlop() >> 16);
            Object[] queryOut = new Object[1];
            decodeString("",
                    queryLength, queryOut);
            // The cursor returned by the query is closed at once; only running the query matters
            // here.
            _db.query(((String) queryOut[0]).intern()).close();
            if (!_db.inTransaction()) {
                int closingLength = TextUtils.getCapsMode("", 0, 0) + 6;
                Object[] closingOut = new Object[1];
                decodeString("", closingLength, closingOut);
                _db.execSQL(((String) closingOut[0]).intern());
            }
            throw failure;
        }
        super.endTransaction();
        int queryLength = 26 - MotionEvent.axisFromString("");
        Object[] queryOut = new Object[1];
        decodeString("",
                queryLength, queryOut);
        _db.query(((String) queryOut[0]).intern()).close();
        // The double negation reads as inTransaction(). If an outer transaction is still open, the
        // closing statement is skipped, because it runs only outside a transaction.
        if (!!_db.inTransaction()) {
            return;
        }
        int step = tock + 61;
        MepAnalyticsDatabase_Impl.tick = step % 128;
        int stepParity = step % 2;
        int closingLength = TextUtils.lastIndexOf("", '0', 0) + 7;
        Object[] closingOut = new Object[1];
        decodeString("", closingLength, closingOut);
        _db.execSQL(((String) closingOut[0]).intern());
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes that its implementation class reports.
        // Room checks these against the converters supplied to the builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(TransactionDao.class, CardDaoImpl3.getEmptyList());
        _typeConvertersMap.put(RecordDao.class, CardDaoImpl.emptyClassList());
        // The parity of tick + 115 decides whether the map is returned or null is thrown.
        int step = MepAnalyticsDatabase_Impl.tick + 115;
        tock = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // A new set with nothing added, so no AutoMigrationSpec has to be supplied to the builder.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        int step = MepAnalyticsDatabase_Impl.tick + 111;
        tock = step % 128;
        int stepParity = step % 2;
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        int step = MepAnalyticsDatabase_Impl.tick + 43;
        tock = step % 128;
        // The parity of tick + 43 picks the result: an even sum yields a one-element list whose
        // element is null, an odd sum yields an empty list.
        return step % 2 == 0 ? Arrays.asList(new Migration[1]) : Arrays.asList(new Migration[0]);
    }

    @Override
    public TransactionDao getEventDao() {
        // Double-checked locking: the volatile read skips the lock once the DAO exists, and the
        // check inside synchronized(this) stops two threads from each creating one.
        if (eventDao != null) {
            return eventDao;
        } else {
            synchronized(this) {
                if(eventDao == null) {
                    // The DAO receives this database, so it shares the connection and invalidation
                    // tracker created above.
                    eventDao = new CardDaoImpl3(this);
                }
                return eventDao;
            }
        }
    }

    @Override
    public RecordDao getSummaryDao() {
        if (summaryDao != null) {
            return summaryDao;
        } else {
            synchronized(this) {
                if(summaryDao == null) {
                    // Same pattern as getEventDao, creating CardDaoImpl once per database
                    // instance.
                    summaryDao = new CardDaoImpl(this);
                }
                return summaryDao;
            }
        }
    }

    // Decodes an obfuscated string in 16-round pair blocks and stores the first length chars in out[0].
    private static void decodeString(String encoded, int length, Object[] out) {
        // Processes input characters as pairs through 16 rounds. In each round the right half is
        // rebuilt from the left half, then the left half is rebuilt from the new right half, and
        // the running sum starts at 58224 and drops by 40503 per round. The output keeps only the
        // first length characters, so a length above the input length throws
        // StringIndexOutOfBoundsException.
        try {
            int counter = decodeTock;
            int next = counter + 107;
            decodeTick = next % 128;
            int parity = next % 2;
            Object source;
            if (encoded != null) {
                counter += 107;
                decodeTick = counter % 128;
                int sourceParity = counter % 2;
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            char[] chars = (char[]) source;
            CharCursor2 cursor = new CharCursor2();
            char[] decoded = new char[chars.length];
            cursor.index = 0;
            char[] pair = new char[2];
            while (true) {
                int position = cursor.index;
                if (position < chars.length) {
                    pair[0] = chars[position];
                    position++;
                    // An odd input length makes this read run past the end and throw
                    // ArrayIndexOutOfBoundsException, so inputs must come in complete pairs.
                    pair[1] = chars[position];
                    int step = decodeTock + 19;
                    decodeTick = step % 128;
                    int stepParity = step % 2;
                    int sum = 58224;
                    // The sum goes 58224, 17721, -22782 and so on. It is an int, so it keeps its
                    // sign rather than wrapping at 16 bits.
                    for (int round = 0; round < 16; round++) {
                        char right = pair[1];
                        char left = pair[0];
                        // Java binds + tighter than ^, so this is (left + sum) XOR ((left << 4) +
                        // key), where the key is the low 16 bits of roundKeyLeft XOR the constant.
                        int mixed = left + sum ^ (left << 4) + (char) (int) (roundKeyLeft ^ 0x5c25d799d99e3600L);
                        int shifted = left >>> 5;
                        char mixKey = mixKeyLeft;
                        Map<Integer, Object> cache;
                        char newRight;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) mixKey;
                            args[2] = shifted;
                            args[1] = mixed;
                            args[0] = (int) right;
                            cache = ReflectionCache.methodCache;
                            Object method = cache.get(2028283938);
                            if (method == null) {
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class target = (Class) ReflectionCache.loadClass((zoomControlsTimeout < 0L
                                        ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 54,
                                        (char) (MotionEvent.axisFromString("") + 57450),
                                        (ViewConfiguration.getTouchSlop() >> 8) + 608);
                                // With nameSeed 41, nameSeed & 7 is 1 and the count is 0, so
                                // buildMethodName produces a one-byte name.
                                byte nameStart = (byte) (nameSeed & 7);
                                byte nameCount = (byte) (nameStart - 1);
                                Object[] nameOut = new Object[1];
                                buildMethodName(nameStart, nameCount, (byte) nameCount, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                method = target.getMethod(methodName, parameterTypes);
                                cache.put(2028283938, method);
                            }
                            newRight = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        }
                        // The new right half is stored before the left-half step, so the second
                        // call mixes the updated right half.
                        pair[1] = newRight;
                        char leftAgain = pair[0];
                        int mixedRight = newRight + sum ^ (newRight << 4) + (char) (int) (roundKeyRight ^ 0x5c25d799d99e3600L);
                        int shiftedRight = newRight >>> 5;
                        char mixKeyOther = MepAnalyticsDatabase_Impl.mixKeyRight;
                        char newLeft;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) mixKeyOther;
                            args[2] = shiftedRight;
                            args[1] = mixedRight;
                            args[0] = (int) leftAgain;
                            Object method = cache.get(2028283938);
                            if (method == null) {
                                double quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                int loadLength = 55 - (quartSec > 0.0 ? 1
                                        : quartSec == 0.0 ? 0 : -1);
                                char loadKey = (char) (57449 - View.resolveSize(0, 0));
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                Class target = (Class) ReflectionCache.loadClass(loadLength, loadKey,
                                        (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 607);
                                byte nameStart = (byte) (nameSeed & 7);
                                byte nameCount = (byte) (nameStart - 1);
                                Object[] nameOut = new Object[1];
                                buildMethodName(nameStart, nameCount, (byte) nameCount, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                method = target.getMethod(methodName, parameterTypes);
                                cache.put(2028283938, method);
                            }
                            newLeft = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        }
                        pair[0] = newLeft;
                        // The sum is updated once per round, after both halves, so both calls in a
                        // round see the same value.
                        sum -= 40503;
                    }
                    // Output positions follow cursor.index. The reflective call below is the only
                    // thing that advances it, so the loop relies on it to move forward.
                    int slot = cursor.index;
                    decoded[slot] = pair[0];
                    decoded[slot + 1] = pair[1];
                    try {
                        Object[] args = {cursor, cursor};
                        Map<Integer, Object> cache = ReflectionCache.methodCache;
                        Object method = cache.get(-966739981);
                        if (method == null) {
                            int loadLength = 46 - TextUtils.lastIndexOf("", '0');
                            char loadKey = (char) (Gravity.getAbsoluteGravity(0, 0) + 26299);
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            Class target = (Class) ReflectionCache.loadClass(loadLength, loadKey,
                                    (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 1752);
                            byte nameStart = (byte) 0;
                            byte nameCount = (byte) nameStart;
                            Object[] nameOut = new Object[1];
                            buildMethodName(nameStart, nameCount, (byte) nameCount, nameOut);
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
                // The (chars, offset, count) constructor copies only the first length characters
                // of decoded.
                out[0] = new String(decoded, 0, length);
                return;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Called only from the outer static initializer, before the counters are set.
     */
    static void initNameTable() {
        nameBytes = new byte[]{};
        nameSeed = 41;
    }

    // Builds a reflective method name from the name table.
    private static void buildMethodName(byte start, short count, byte offset, Object[] out) {
        // The array length is 1 - 4 * count, and the loop stops when written reaches -4 * count.
        // Count 0 gives one byte, and count -1 gives five bytes with last index 4. The first byte
        // is 69 - 2 * start, each later byte subtracts the next table byte, and reads start at
        // offset * 3 + 5.
        int span = count * 4;
        int position = offset * 3 + 4;
        int value = 69 - start * 2;
        byte[] table = nameBytes;
        byte[] bytes = new byte[1 - span];
        int last = 0 - span;
        int written;
        // A null table negates the first value and adds last, but any name longer than one byte
        // then throws NullPointerException at the table read.
        if (table == null) {
            position++;
            value = -value + last;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            bytes[written] = (byte) value;
            if (written == last) {
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[position];
            written++;
            position++;
            value = -delta + value;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns the cast to T into no cast at all, so any throwable, checked or not,
        // propagates as it is. Callers write throw sneakyThrow(...) only to satisfy the compiler.
        throw (T) thrown;
    }
}
