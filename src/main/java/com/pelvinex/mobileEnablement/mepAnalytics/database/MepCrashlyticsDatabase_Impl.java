/*
 * Supplies the Room database implementation behind MepCrashlyticsDatabase: an open helper whose
 * delegate creates, drops and validates two tables, an invalidation tracker over two table names,
 * a transactional clearAllTables, converter and migration metadata, and two lazily built DAOs.
 * Every SQL statement, table name, column name and schema hash is produced at run time by one of
 * three decoders, decode, decodeWithSeed and decodeBlocks. Each decoder resolves its per-character
 * transforms through reflection and keeps the resolved Method objects in the shared
 * ReflectionCache.methods map under fixed integer keys. The delegate reaches the inherited
 * callback list and connection only through static accessors on the outer class, passing the
 * captured self reference. Small static counters in both classes are rewritten as (other counter +
 * constant) % 128 by most methods, and their parity selects between branches in several of them.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.database;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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

import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher;
import com.pelvinex.mobileEnablement.displayCard.cipher.IndexHolder;
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3;
import com.pelvinex.mobileEnablement.displayCard.dao.TransactionDao;
import com.pelvinex.mobileEnablement.displayCard.dao.CardDaoImpl3;
import com.pelvinex.mobileEnablement.displayCard.dao.CardDaoImpl;
import com.pelvinex.mobileEnablement.displayCard.dao.RecordDao;
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends MepCrashlyticsDatabase with the hooks RoomDatabase calls while building and opening the
 * database, plus the two DAO getters; the only instance state is the two cached DAO references,
 * and everything else here is static.
 */
public final class MepCrashlyticsDatabase_Impl extends MepCrashlyticsDatabase {
  /**
   * Byte table for buildMethodName, assigned by initKeys. decode also uses its length, cast to
   * byte, as the base of one method name, so it must be non-null before decode resolves that
   * method.
   */
  public static byte[] keyBytes = null;
  public static int keySeed = 0;
  /**
   * stateA and stateB are written only inside decode, each write being (the other + a constant) %
   * 128, so both stay within 0..127.
   */
  private static int stateA;
  private static int stateB;
  /**
   * stateIndex and stateCounter are written by the accessors, createOpenHelper and the overridden
   * RoomDatabase hooks, and every write reduces modulo 128.
   */
  private static int stateIndex;
  private static int stateCounter;
  /**
   * Character table that decode converts element by element and then slices with the offset and
   * length from each header; it is read on every decode call.
   */
  private static char[] encodedChars;
  /**
   * Volatile so the unlocked first read in getSessionDao sees a fully constructed DAO once another
   * thread has published it inside the synchronized block.
   */
  private volatile RecordDao sessionDao;

  /**
   * Same double-checked pattern as sessionDao, used by getEventDao.
   */
  private volatile TransactionDao eventDao;

  static {
    // Assigns keyBytes first; the whole static block finishes before any static method of this
    // class can be called from outside, so the decoders find keyBytes set.
    initKeys();
    // Counters start at 0 and 1; later code uses only their values mod 128 and their parity.
    stateA = 0;
    stateB = 1;
    stateIndex = 0;
    stateCounter = 1;
    encodedChars = new char[]{};
  }

  // Callback and database accessors used by the open helper delegate; each also advances the state counters.
  static List callbacksForCreateCheck(MepCrashlyticsDatabase_Impl impl) {
    // Returns the inherited mCallbacks list unchanged; callers compare it with null before sizing
    // it.
    int index = stateIndex;
    int next = index + 31;
    // Worked example: with stateIndex 10 this sets stateCounter to 41, and the later line replaces
    // it with (10 + 119) % 128 = 1, because index still holds the value read on entry.
    stateCounter = next % 128;
    int parity = next % 2;
    List callbacks = impl.mCallbacks;
    if (parity == 0) {
      throw null;
    }
    index += 119;
    stateCounter = index % 128;
    int parityAfter = index % 2;
    return callbacks;
  }

  /**
   * Stores the connection handed to onOpen in the inherited mDatabase field and returns it
   * unchanged; onOpen calls this before starting invalidation tracking.
   */
  static SupportSQLiteDatabase storeDatabase(MepCrashlyticsDatabase_Impl impl, SupportSQLiteDatabase database) {
    int next = stateCounter + 85;
    stateIndex = next % 128;
    int parity = next % 2;
    impl.mDatabase = database;
    // Reads stateCounter again rather than the value just derived, so both writes to stateIndex
    // start from the same base; for example stateCounter 7 gives 92, then 52.
    int after = stateCounter + 45;
    stateIndex = after % 128;
    int parityAfter = after % 2;
    return database;
  }

  /**
   * Supplies the list whose size onCreate reads once before its loop. Example: stateIndex 4 gives
   * stateCounter 97 first and then (4 + 51) % 128 = 55.
   */
  static List callbacksForCreateSize(MepCrashlyticsDatabase_Impl impl) {
    int index = stateIndex;
    int next = index + 93;
    stateCounter = next % 128;
    int parity = next % 2;
    List callbacks = impl.mCallbacks;
    if (parity == 0) {
      throw null;
    }
    index += 51;
    stateCounter = index % 128;
    int parityAfter = index % 2;
    return callbacks;
  }

  /**
   * Supplies the list from which dropAllTables fetches each callback by index; both writes go to
   * stateIndex, starting from the stateCounter read on entry, so stateCounter 1 gives 6 and then
   * 112.
   */
  static List callbacksForDestructiveGet(MepCrashlyticsDatabase_Impl impl) {
    int counter = stateCounter;
    int next = counter + 5;
    stateIndex = next % 128;
    int parity = next % 2;
    List callbacks = impl.mCallbacks;
    if (parity != 0) {
      int fault = 25 / 0;
    }
    counter += 111;
    stateIndex = counter % 128;
    int parityAfter = counter % 2;
    return callbacks;
  }

  /**
   * Gives dropAllTables the size it iterates up to; for example stateIndex 0 yields stateCounter
   * 63 and then 57.
   */
  static List callbacksForDestructiveSize(MepCrashlyticsDatabase_Impl impl) {
    int index = stateIndex;
    int next = index + 63;
    stateCounter = next % 128;
    int parity = next % 2;
    List callbacks = impl.mCallbacks;
    if (parity == 0) {
      throw null;
    }
    index += 57;
    stateCounter = index % 128;
    int parityAfter = index % 2;
    return callbacks;
  }

  /**
   * Null check for dropAllTables. Unlike most accessors, the second step adds 77 to the already
   * reduced value: stateCounter 101 gives next 150, stateIndex 22, then stateCounter (22 + 77) %
   * 128 = 99.
   */
  static List callbacksForDestructiveCheck(MepCrashlyticsDatabase_Impl impl) {
    int next = stateCounter + 49;
    int index = next % 128;
    stateIndex = index;
    int parity = next % 2;
    List callbacks = impl.mCallbacks;
    if (parity != 0) {
      throw null;
    }
    index += 77;
    stateCounter = index % 128;
    int parityAfter = index % 2;
    return callbacks;
  }

  /**
   * Passes the freshly opened database to the inherited internalInitInvalidationTracker, which
   * prepares the tracker from createInvalidationTracker for that connection; onOpen runs it right
   * after storeDatabase.
   */
  static void startInvalidationTracking(MepCrashlyticsDatabase_Impl impl, SupportSQLiteDatabase database) {
    int next = stateCounter + 51;
    stateIndex = next % 128;
    int parity = next % 2;
    impl.internalInitInvalidationTracker(database);
    int after = stateCounter + 21;
    stateIndex = after % 128;
    int parityAfter = after % 2;
  }

  /**
   * Per-index getter for onCreate's loop; it is called once per element, so each iteration also
   * moves stateIndex.
   */
  static List callbacksForCreateGet(MepCrashlyticsDatabase_Impl impl) {
    int counter = stateCounter;
    int next = counter + 37;
    stateIndex = next % 128;
    int parity = next % 2;
    List callbacks = impl.mCallbacks;
    int after = counter + 91;
    stateIndex = after % 128;
    if (after % 2 != 0) {
      throw null;
    }
    return callbacks;
  }

  /**
   * Has no branch: both writes go to stateCounter from the stateIndex read on entry, for example 0
   * gives 1 and then 23.
   */
  static List callbacksForOpenCheck(MepCrashlyticsDatabase_Impl impl) {
    int index = stateIndex;
    int next = index + 1;
    stateCounter = next % 128;
    int parity = next % 2;
    List callbacks = impl.mCallbacks;
    int after = index + 23;
    stateCounter = after % 128;
    int parityAfter = after % 2;
    return callbacks;
  }

  /**
   * Called once per callback inside onOpen's loop to fetch the element at the current index.
   */
  static List callbacksForOpenGet(MepCrashlyticsDatabase_Impl impl) {
    int next = stateIndex + 113;
    stateCounter = next % 128;
    int parity = next % 2;
    List callbacks = impl.mCallbacks;
    if (parity == 0) {
      throw null;
    }
    return callbacks;
  }

  /**
   * Size source for onOpen; with stateCounter 1, stateIndex becomes 62 and then 48.
   */
  static List callbacksForOpenSize(MepCrashlyticsDatabase_Impl impl) {
    int counter = stateCounter;
    int next = counter + 61;
    stateIndex = next % 128;
    int parity = next % 2;
    List callbacks = impl.mCallbacks;
    if (parity != 0) {
      int fault = 65 / 0;
    }
    counter += 47;
    stateIndex = counter % 128;
    int parityAfter = counter % 2;
    return callbacks;
  }

  /**
   * Builds the RoomOpenHelper chain: the anonymous delegate carries the schema logic, two decoded
   * hashes are attached, and the platform SupportSQLiteOpenHelper is created from the
   * configuration's factory with the RoomOpenHelper as its callback.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Captured so the delegate's methods can pass this database to the outer class's static
    // accessors for mCallbacks and mDatabase.
    MepCrashlyticsDatabase_Impl self = this;
    // Schema version 1, which RoomOpenHelper passes on as the version of its
    // SupportSQLiteOpenHelper.Callback.
    final RoomOpenHelper.Delegate _openCallback = new RoomOpenHelper.Delegate(1) {
      // Byte table read by readMethodName; assigned by initNames in the static block below.
      public static byte[] nameBytes = null;
      public static int nameSeed = 0;
      // blockStateA and blockStateB are written only by the three decoders below, each write being
      // (other + constant) % 128.
      private static int blockStateA;
      private static int blockStateB;
      // callbackIndex and callbackCounter are written by the lifecycle methods and
      // onValidateSchema, never by the decoders.
      private static int callbackIndex;
      private static int callbackCounter;
      // Fixed mask that decodeWithSeed combines with a second constant and XORs into every value
      // returned by its per-character transform.
      private static long seedMask;
      // Packed round keys for decodeBlocks; each entry goes through a reflected int method before
      // use, and at least 18 converted keys are needed because the final swap reads indexes 16 and
      // 17.
      private static int[] subkeys;

      static {
        // Assigns nameBytes first so readMethodName finds it on the first decode.
        initNames();
        blockStateA = 0;
        blockStateB = 1;
        callbackIndex = 0;
        callbackCounter = 1;
        seedMask = 6951646716994581669L;
        subkeys = new int[]{};
      }

      // Creates the schema by executing four decoded statements in order; each is decoded just
      // before its execSQL, so an exception while decoding a later one leaves the earlier
      // statements already run on this connection.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        int next = callbackIndex + 91;
        callbackCounter = next % 128;
        int parity = next % 2;
        // Gravity.getAbsoluteGravity(0, 0) returns 0 because no relative direction bits are set,
        // so the seed is 31219.
        int firstSeed = 31219 - Gravity.getAbsoluteGravity(0, 0);
        Object[] firstOut = new Object[1];
        decodeWithSeed("", firstSeed, firstOut);
        // intern() returns the pooled copy of the decoded text; execSQL receives the same
        // characters either way.
        _db.execSQL(((String) firstOut[0]).intern());
        int[] secondBlocks = {};
        float pointLength = PointF.length(0.0F, 0.0F);
        // PointF.length(0, 0) is 0.0, so the comparison chain yields 0 and decodeBlocks is asked
        // for 166 characters.
        int secondLength = 166 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
        Object[] secondOut = new Object[1];
        decodeBlocks(secondBlocks, secondLength, secondOut);
        _db.execSQL(((String) secondOut[0]).intern());
        int[] thirdBlocks = {};
        // The drawing-cache size shifted right by 24 is 0 for any size under 2^24, giving a length
        // of 88; a larger size would shorten the decoded text.
        int thirdLength = 88 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        Object[] thirdOut = new Object[1];
        decodeBlocks(thirdBlocks, thirdLength, thirdOut);
        _db.execSQL(((String) thirdOut[0]).intern());
        int[] fourthBlocks = {};
        // Same shift as above, here added, so the length is 106 under the same condition.
        int fourthLength = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 106;
        Object[] fourthOut = new Object[1];
        decodeBlocks(fourthBlocks, fourthLength, fourthOut);
        _db.execSQL(((String) fourthOut[0]).intern());
        int done = callbackCounter + 11;
        callbackIndex = done % 128;
        int doneParity = done % 2;
      }

      // Runs two decoded statements and then notifies the registered callbacks through
      // onDestructiveMigration; RoomOpenHelper calls this when it rebuilds the schema instead of
      // migrating it.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        int next = callbackIndex + 121;
        callbackCounter = next % 128;
        int parity = next % 2;
        int[] firstBlocks = {};
        // Declared here rather than in the loop header because the callback loop below starts from
        // this zero.
        int index = 0;
        // Drawable.resolveOpacity returns its first argument when both are equal, so this is 0 +
        // 28 = 28.
        int firstLength = Drawable.resolveOpacity(0, 0) + 28;
        Object[] firstOut = new Object[1];
        decodeBlocks(firstBlocks, firstLength, firstOut);
        _db.execSQL(((String) firstOut[0]).intern());
        int[] secondBlocks = {};
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        // CdmaCellLocation.convertQuartSecToDecDegrees(0) is 0.0, so the chain yields 0 and the
        // length is 29.
        int secondLength = 29 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
        Object[] secondOut = new Object[1];
        decodeBlocks(secondBlocks, secondLength, secondOut);
        _db.execSQL(((String) secondOut[0]).intern());
        // The null check, the size and each element come from three separate accessors, all
        // returning the same mCallbacks reference.
        if (MepCrashlyticsDatabase_Impl.callbacksForDestructiveCheck(self) != null) {
          int loopNext = callbackIndex + 101;
          callbackCounter = loopNext % 128;
          int loopParity = loopNext % 2;
          // Size is fixed before the loop starts, so the bound does not follow later changes to
          // the list.
          int size = MepCrashlyticsDatabase_Impl.callbacksForDestructiveSize(self).size();
          for (; index < size; index++) {
            int step = callbackIndex + 111;
            callbackCounter = step % 128;
            // Next, each callback's onDestructiveMigration receives the same connection the drop
            // statements just ran on, in list order.
            int stepParity = step % 2;
            ((RoomDatabase.Callback) MepCrashlyticsDatabase_Impl.callbacksForDestructiveGet(self).get(index))
                .onDestructiveMigration(_db);
          }
        }
        int done = callbackCounter + 125;
        callbackIndex = done % 128;
        if (done % 2 != 0) {
          throw null;
        }
      }

      // Forwards creation to each registered callback's onCreate in list order, using the same
      // three-accessor pattern as dropAllTables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        int next = callbackCounter + 65;
        callbackIndex = next % 128;
        if (next % 2 != 0) {
          MepCrashlyticsDatabase_Impl.callbacksForCreateCheck(self);
          throw null;
        }
        // With a null list nothing is notified and the loop is skipped.
        if (MepCrashlyticsDatabase_Impl.callbacksForCreateCheck(self) != null) {
          int size = MepCrashlyticsDatabase_Impl.callbacksForCreateSize(self).size();
          for (int index = 0; index < size; index++) {
            ((RoomDatabase.Callback) MepCrashlyticsDatabase_Impl.callbacksForCreateGet(self).get(index)).onCreate(_db);
          }
        }
        int done = callbackIndex + 85;
        callbackCounter = done % 128;
        if (done % 2 == 0) {
          throw null;
        }
      }

      // Stores the connection and starts invalidation tracking before any open callback runs, so
      // code in a callback that goes through this database finds mDatabase set and the tracker
      // prepared.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        MepCrashlyticsDatabase_Impl.storeDatabase(self, _db);
        MepCrashlyticsDatabase_Impl.startInvalidationTracking(self, _db);
        // Notification is skipped when the callback list is null.
        if (MepCrashlyticsDatabase_Impl.callbacksForOpenCheck(self) != null) {
          int next = callbackCounter + 81;
          callbackIndex = next % 128;
          int parity = next % 2;
          // Size is read once; the loop then calls callbacksForOpenGet for every index, so a list
          // that shrinks during the loop would make a later get throw.
          int size = MepCrashlyticsDatabase_Impl.callbacksForOpenSize(self).size();
          int step = callbackIndex + 5;
          callbackCounter = step % 128;
          int stepParity = step % 2;
          for (int index = 0; index < size; index++) {
            ((RoomDatabase.Callback) MepCrashlyticsDatabase_Impl.callbacksForOpenGet(self).get(index)).onOpen(_db);
          }
        }
      }

      // Before migrations run, DBUtil.dropFtsSyncTriggers removes the triggers Room keeps for FTS
      // content syncing; the rest only steps the counters.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        int next = callbackCounter + 79;
        callbackIndex = next % 128;
        int parity = next % 2;
        DBUtil.dropFtsSyncTriggers(_db);
        if (parity != 0) {
          int fault = 38 / 0;
        }
        int done = callbackIndex + 97;
        callbackCounter = done % 128;
        int doneParity = done % 2;
      }

      // Performs no database work after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        int next = callbackCounter + 41;
        callbackIndex = next % 128;
        if (next % 2 != 0) {
          int fault = 3 / 0;
        }
      }

      // Rebuilds the expected TableInfo for two tables, reads the actual ones with TableInfo.read
      // and compares them with equals; the first mismatch returns an invalid result whose message
      // joins a prefix, the expected table, a separator and the found table, and only when both
      // match is the result valid.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        int[] typeBlocks = {};
        // View.resolveSize(0, 0) is 0 because a 0 measure spec is UNSPECIFIED and returns the
        // requested size, so 7 characters are decoded; this type string is shared by seven columns
        // across both tables.
        int typeLength = 7 - View.resolveSize(0, 0);
        Object[] typeOut = new Object[1];
        decodeBlocks(typeBlocks, typeLength, typeOut);
        String sharedType = ((String) typeOut[0]).intern();
        // Capacity 6 matches the six columns put below.
        final HashMap<String, TableInfo.Column> _columnsCrashlyticsEvent = new HashMap<String, TableInfo.Column>(6);
        // The key seed and the name seed below both start from 55870 and differ only in which
        // search on the same text they subtract, and both decode the same source; map keys must
        // equal the Column names, since TableInfo.read keys the columns it finds by name.
        int pkKeySeed = 55870 - TextUtils.indexOf("", '0', 0, 0);
        Object[] pkKeyOut = new Object[1];
        decodeWithSeed("", pkKeySeed, pkKeyOut);
        String pkKey = ((String) pkKeyOut[0]).intern();
        int pkNameSeed = 55870 - TextUtils.lastIndexOf("", '0');
        Object[] pkNameOut = new Object[1];
        decodeWithSeed("", pkNameSeed, pkNameOut);
        String pkName = ((String) pkNameOut[0]).intern();
        // First column: primary key position 1, not null, no default value, created-from flag 1;
        // every other column here uses key position 0.
        _columnsCrashlyticsEvent.put(pkKey, new TableInfo.Column(pkName, sharedType, true, 1, null, 1));
        // getPackedPositionChild(0L) returns -1 for a packed group position, giving 34949; the
        // name seed is 34950 minus the sign of elapsedRealtime, also 34949 on a running device.
        int secondKeySeed = ExpandableListView.getPackedPositionChild(0L) + 34950;
        Object[] secondKeyOut = new Object[1];
        decodeWithSeed("", secondKeySeed, secondKeyOut);
        String secondKey = ((String) secondKeyOut[0]).intern();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int secondNameSeed = 34950 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
        Object[] secondNameOut = new Object[1];
        decodeWithSeed("", secondNameSeed, secondNameOut);
        String secondName = ((String) secondNameOut[0]).intern();
        // getFadingEdgeLength() shifted right by 16 is 0 for lengths under 65536, so the type seed
        // is 39509.
        int secondTypeSeed = (ViewConfiguration.getFadingEdgeLength() >> 16) + 39509;
        Object[] secondTypeOut = new Object[1];
        decodeWithSeed("", secondTypeSeed, secondTypeOut);
        String secondType = ((String) secondTypeOut[0]).intern();
        _columnsCrashlyticsEvent.put(secondKey, new TableInfo.Column(secondName, secondType, true, 0, null, 1));
        long uptimeMillis = SystemClock.uptimeMillis();
        // uptimeMillis is positive, so the key seed is 33179; the name seed subtracts
        // getScrollBarFadeDuration() >> 16, which is 0 for durations under 65536, giving 33179
        // too.
        int thirdKeySeed = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 33178;
        Object[] thirdKeyOut = new Object[1];
        decodeWithSeed("", thirdKeySeed, thirdKeyOut);
        String thirdKey = ((String) thirdKeyOut[0]).intern();
        int thirdNameSeed = 33179 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        Object[] thirdNameOut = new Object[1];
        decodeWithSeed("", thirdNameSeed, thirdNameOut);
        String thirdName = ((String) thirdNameOut[0]).intern();
        int thirdTypeSeed = MotionEvent.axisFromString("") + 39510;
        Object[] thirdTypeOut = new Object[1];
        decodeWithSeed("", thirdTypeSeed, thirdTypeOut);
        String thirdType = ((String) thirdTypeOut[0]).intern();
        _columnsCrashlyticsEvent.put(thirdKey, new TableInfo.Column(thirdName, thirdType, true, 0, null, 1));
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // getZoomControlsTimeout() is positive, so the key seed is 60427, matching 60428 minus the
        // sign of the positive elapsedRealtimeNanos below.
        int fourthKeySeed = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 60426;
        Object[] fourthKeyOut = new Object[1];
        decodeWithSeed("", fourthKeySeed, fourthKeyOut);
        String fourthKey = ((String) fourthKeyOut[0]).intern();
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        int fourthNameSeed = 60428 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
        Object[] fourthNameOut = new Object[1];
        decodeWithSeed("", fourthNameSeed, fourthNameOut);
        String fourthName = ((String) fourthNameOut[0]).intern();
        _columnsCrashlyticsEvent.put(fourthKey, new TableInfo.Column(fourthName, sharedType, true, 0, null, 1));
        int[] fifthKeyBlocks = {};
        // Both lengths are 4: the fade duration shifted by 16 is 0, and a thread priority in
        // -20..19 plus 20 lies in 0..39, which shifted right by 6 is 0.
        int fifthKeyLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 4;
        Object[] fifthKeyOut = new Object[1];
        decodeBlocks(fifthKeyBlocks, fifthKeyLength, fifthKeyOut);
        String fifthKey = ((String) fifthKeyOut[0]).intern();
        int[] fifthNameBlocks = {};
        int fifthNameLength = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 4;
        Object[] fifthNameOut = new Object[1];
        decodeBlocks(fifthNameBlocks, fifthNameLength, fifthNameOut);
        String fifthName = ((String) fifthNameOut[0]).intern();
        _columnsCrashlyticsEvent.put(fifthKey, new TableInfo.Column(fifthName, sharedType, true, 0, null, 1));
        int[] sixthKeyBlocks = {};
        // A pid below 2^22 shifts to 0, giving 16; the name length adds 1 when
        // currentThreadTimeMillis exceeds -1, which any thread time of zero or more does, so it is
        // 16 as well.
        int sixthKeyLength = 16 - (android.os.Process.myPid() >> 22);
        Object[] sixthKeyOut = new Object[1];
        decodeBlocks(sixthKeyBlocks, sixthKeyLength, sixthKeyOut);
        String sixthKey = ((String) sixthKeyOut[0]).intern();
        int[] sixthNameBlocks = {};
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        int sixthNameLength = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 15;
        Object[] sixthNameOut = new Object[1];
        decodeBlocks(sixthNameBlocks, sixthNameLength, sixthNameOut);
        String sixthName = ((String) sixthNameOut[0]).intern();
        _columnsCrashlyticsEvent.put(sixthKey, new TableInfo.Column(sixthName, sharedType, true, 0, null, 1));
        // No foreign keys or indices are expected, so the found table must have none either for
        // equals to succeed.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCrashlyticsEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCrashlyticsEvent = new HashSet<TableInfo.Index>(0);
        long tableThreadTime = SystemClock.currentThreadTimeMillis();
        // Thread time is zero or more, so the comparison yields 1 and the seed is 39217; the read
        // seed adds the sign of the positive zoom timeout to 39216, also 39217, so the expected
        // and the read table share one name.
        int tableNameSeed = 39218 - (tableThreadTime < -1L ? -1 : tableThreadTime == -1L ? 0 : 1);
        Object[] tableNameOut = new Object[1];
        decodeWithSeed("", tableNameSeed, tableNameOut);
        String tableName = ((String) tableNameOut[0]).intern();
        final TableInfo _infoCrashlyticsEvent = new TableInfo(tableName, _columnsCrashlyticsEvent,
            _foreignKeysCrashlyticsEvent, _indicesCrashlyticsEvent);
        long readZoomTimeout = ViewConfiguration.getZoomControlsTimeout();
        int readNameSeed = (readZoomTimeout < 0L ? -1 : readZoomTimeout == 0L ? 0 : 1) + 39216;
        Object[] readNameOut = new Object[1];
        decodeWithSeed("", readNameSeed, readNameOut);
        // TableInfo.read inspects the live schema of the named table on this connection.
        final TableInfo _existingCrashlyticsEvent = TableInfo.read(_db, ((String) readNameOut[0]).intern());
        // On a mismatch here the session table is not checked at all.
        if (!_infoCrashlyticsEvent.equals(_existingCrashlyticsEvent)) {
          float complexToFloat = TypedValue.complexToFloat(0);
          // complexToFloat(0) is 0.0 and getMinVolume() is 0.0, so the prefix seed is 14939 and
          // the separator seed 39857.
          int prefixSeed = 14939 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
          Object[] prefixOut = new Object[1];
          decodeWithSeed("", prefixSeed, prefixOut);
          String prefix = ((String) prefixOut[0]).intern();
          String expected = String.valueOf(_infoCrashlyticsEvent);
          float minVolume = AudioTrack.getMinVolume();
          int separatorSeed = 39857 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
          Object[] separatorOut = new Object[1];
          decodeWithSeed("", separatorSeed, separatorOut);
          // The message embeds both TableInfo descriptions so the differing columns are visible
          // side by side.
          String message = prefix + expected + ((String) separatorOut[0]).intern() + _existingCrashlyticsEvent;
          return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Capacity 4 for the four session columns.
        final HashMap<String, TableInfo.Column> _columnsCrashlyticsSession = new HashMap<String, TableInfo.Column>(4);
        int sessionPkKeySeed = TextUtils.getCapsMode("", 0, 0) + 55871;
        Object[] sessionPkKeyOut = new Object[1];
        decodeWithSeed("", sessionPkKeySeed, sessionPkKeyOut);
        String sessionPkKey = ((String) sessionPkKeyOut[0]).intern();
        // AndroidCharacter.getMirror('0') returns '0' (48) because digits have no mirror form, so
        // the name seed is 55871.
        int sessionPkNameSeed = AndroidCharacter.getMirror('0') + 55823;
        Object[] sessionPkNameOut = new Object[1];
        decodeWithSeed("", sessionPkNameSeed, sessionPkNameOut);
        String sessionPkName = ((String) sessionPkNameOut[0]).intern();
        // Primary key at position 1 with the shared type, like the first event column.
        _columnsCrashlyticsSession.put(sessionPkKey, new TableInfo.Column(sessionPkName, sharedType, true, 1, null, 1));
        int sessionSecondKeySeed = 34949 - (android.os.Process.myTid() >> 22);
        Object[] sessionSecondKeyOut = new Object[1];
        decodeWithSeed("", sessionSecondKeySeed, sessionSecondKeyOut);
        String sessionSecondKey = ((String) sessionSecondKeyOut[0]).intern();
        int sessionSecondNameSeed = TextUtils.indexOf("", "") + 34949;
        Object[] sessionSecondNameOut = new Object[1];
        decodeWithSeed("", sessionSecondNameSeed, sessionSecondNameOut);
        String sessionSecondName = ((String) sessionSecondNameOut[0]).intern();
        // currentThreadTimeMillis() is zero or more, so the type seed is 39509, the same seed as
        // the event table's second column type.
        long sessionThreadTime = SystemClock.currentThreadTimeMillis();
        int sessionSecondTypeSeed = (sessionThreadTime < -1L ? -1 : sessionThreadTime == -1L ? 0 : 1) + 39508;
        Object[] sessionSecondTypeOut = new Object[1];
        decodeWithSeed("", sessionSecondTypeSeed, sessionSecondTypeOut);
        String sessionSecondType = ((String) sessionSecondTypeOut[0]).intern();
        _columnsCrashlyticsSession.put(sessionSecondKey,
            new TableInfo.Column(sessionSecondName, sessionSecondType, true, 0, null, 1));
        int[] sessionThirdKeyBlocks = {};
        float maxVolume = AudioTrack.getMaxVolume();
        // getMaxVolume() is 1.0, so the key length is 13; Color.rgb(0, 0, 0) is 0xFF000000, that
        // is -16777216, so the name length is 16777229 - 16777216 = 13.
        int sessionThirdKeyLength = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 12;
        Object[] sessionThirdKeyOut = new Object[1];
        decodeBlocks(sessionThirdKeyBlocks, sessionThirdKeyLength, sessionThirdKeyOut);
        String sessionThirdKey = ((String) sessionThirdKeyOut[0]).intern();
        int[] sessionThirdNameBlocks = {};
        int sessionThirdNameLength = Color.rgb(0, 0, 0) + 16777229;
        Object[] sessionThirdNameOut = new Object[1];
        decodeBlocks(sessionThirdNameBlocks, sessionThirdNameLength, sessionThirdNameOut);
        String sessionThirdName = ((String) sessionThirdNameOut[0]).intern();
        _columnsCrashlyticsSession.put(sessionThirdKey, new TableInfo.Column(sessionThirdName, sharedType, true, 0, null, 1));
        int[] sessionFourthKeyBlocks = {};
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        // A packed child position has its top bit set and is negative, so the key length is 4;
        // getLongPressTimeout() >> 16 is 0 for timeouts under 65536, making the name length 4 too.
        int sessionFourthKeyLength = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 5;
        Object[] sessionFourthKeyOut = new Object[1];
        decodeBlocks(sessionFourthKeyBlocks, sessionFourthKeyLength, sessionFourthKeyOut);
        String sessionFourthKey = ((String) sessionFourthKeyOut[0]).intern();
        int[] sessionFourthNameBlocks = {};
        int sessionFourthNameLength = (ViewConfiguration.getLongPressTimeout() >> 16) + 4;
        Object[] sessionFourthNameOut = new Object[1];
        decodeBlocks(sessionFourthNameBlocks, sessionFourthNameLength, sessionFourthNameOut);
        String sessionFourthName = ((String) sessionFourthNameOut[0]).intern();
        _columnsCrashlyticsSession.put(sessionFourthKey, new TableInfo.Column(sessionFourthName, sharedType, true, 0, null, 1));
        // Declared as Set but built as for the event table: empty, so no foreign keys or indices
        // are expected.
        final Set<TableInfo.ForeignKey> _foreignKeysCrashlyticsSession = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesCrashlyticsSession = new HashSet<TableInfo.Index>(0);
        long sessionElapsedRealtime = SystemClock.elapsedRealtime();
        // elapsedRealtime is positive, so the table name seed is 38261.
        int sessionTableNameSeed = 38262 - (sessionElapsedRealtime < 0L ? -1 : sessionElapsedRealtime == 0L ? 0 : 1);
        Object[] sessionTableNameOut = new Object[1];
        decodeWithSeed("", sessionTableNameSeed, sessionTableNameOut);
        String sessionTableName = ((String) sessionTableNameOut[0]).intern();
        final TableInfo _infoCrashlyticsSession = new TableInfo(sessionTableName, _columnsCrashlyticsSession,
            _foreignKeysCrashlyticsSession, _indicesCrashlyticsSession);
        int sessionReadNameSeed = TextUtils.lastIndexOf("", '0') + 38262;
        Object[] sessionReadNameOut = new Object[1];
        decodeWithSeed("", sessionReadNameSeed, sessionReadNameOut);
        final TableInfo _existingCrashlyticsSession = TableInfo.read(_db, ((String) sessionReadNameOut[0]).intern());
        if (!_infoCrashlyticsSession.equals(_existingCrashlyticsSession)) {
          int[] prefixBlocks = {};
          double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
          // convertQuartSecToDecDegrees(0) is 0.0, so 88 prefix characters are decoded; the
          // separator seed adds the sign of the positive scroll friction to 39856, giving 39857,
          // the same separator seed as the event table's message.
          int prefixLength = 88 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
          Object[] prefixOut = new Object[1];
          decodeBlocks(prefixBlocks, prefixLength, prefixOut);
          String prefix = ((String) prefixOut[0]).intern();
          String expected = String.valueOf(_infoCrashlyticsSession);
          float scrollFriction = ViewConfiguration.getScrollFriction();
          int separatorSeed = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 39856;
          Object[] separatorOut = new Object[1];
          decodeWithSeed("", separatorSeed, separatorOut);
          String message = prefix + expected + ((String) separatorOut[0]).intern() + _existingCrashlyticsSession;
          RoomOpenHelper.ValidationResult result = new RoomOpenHelper.ValidationResult(false, message);
          int next = callbackIndex + 17;
          callbackCounter = next % 128;
          if (next % 2 == 0) {
            int fault = 63 / 0;
          }
          return result;
        }
        // Reached only when both tables match the expected layout exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Decodes an obfuscated string by passing each character through reflectively loaded transforms.
      private static void decodeWithSeed(String source, int seed, Object[] out) {
        try {
          Object chars;
          if (source != null) {
            int next = blockStateA + 41;
            blockStateB = next % 128;
            int parity = next % 2;
            chars = source.toCharArray();
          } else {
            chars = source;
          }
          char[] input = (char[]) chars;
          // DecodeState3 carries the seed and the loop index; the same object is passed twice to
          // each reflected call, which reads and updates it.
          DecodeState3 state = new DecodeState3();
          state.seed = seed;
          int length = input.length;
          // One long per input character; the first pass fills it and the second narrows each
          // value to a char.
          long[] decoded = new long[length];
          state.index = 0;
          // No statement in this loop body changes state.index; it moves only through the
          // reflected call at the end of each iteration, which the loop relies on to reach the
          // end.
          while (true) {
            int position = state.index;
            if (position < input.length) {
              int next = blockStateB + 31;
              blockStateA = next % 128;
              int parity = next % 2;
              char current = input[position];
              Map<Integer, Object> methods;
              long value;
              try {
                Object[] args = new Object[3];
                args[2] = state;
                args[1] = state;
                args[0] = (int) current;
                methods = ReflectionCache.methods;
                // Looked up in the process-wide ReflectionCache.methods map; the class load and
                // getMethod happen only on a miss, and the result is stored under the same key for
                // every later call.
                Object method = methods.get(1447744431);
                if (method == null) {
                  int nameLength = 47 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                  char kind = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
                  float minVolume = AudioTrack.getMinVolume();
                  // With a scroll default delay under 65536 and a minimum volume of 0.0, the
                  // loader arguments evaluate to 47, 0 and 1427.
                  Class owner = (Class) ReflectionCache.loadClass(nameLength, kind,
                      (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 1427);
                  byte zero = (byte) 0;
                  byte minusOne = (byte) (zero - 1);
                  Object[] nameOut = new Object[1];
                  // With an offset of 0, readMethodName produces a one-character name computed
                  // from the base byte alone.
                  readMethodName(zero, minusOne, (byte) (minusOne & 0x2f), nameOut);
                  method = owner.getMethod((String) nameOut[0], int.class, Object.class, Object.class);
                  methods.put(1447744431, method);
                }
                // invoke with a null receiver, so the reflected method must be static; its result
                // is unboxed from Long.
                value = (Long) ((Method) method).invoke(null, args);
              } catch (Throwable thrown) {
                // A reflected method's own exception arrives wrapped in InvocationTargetException;
                // rethrowing its cause surfaces the original exception to the caller instead of
                // the wrapper.
                Throwable cause = thrown.getCause();
                if (cause != null) {
                  throw cause;
                }
                throw thrown;
              }
              // The transform's result is XORed with a fixed 64-bit mask built from seedMask and a
              // constant before being stored.
              decoded[position] = value ^ (seedMask ^ 0xb000bea0ece844e6L);
              try {
                Object[] args = {state, state};
                Object method = methods.get(-764595836);
                if (method == null) {
                  // Jump-tap and tap timeouts shifted right by 16 are 0, so the arguments are 47,
                  // 0 and 756.
                  Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getJumpTapTimeout()
                      >> 16) + 47, (char) (ViewConfiguration.getTapTimeout() >> 16),
                      TextUtils.getTrimmedLength("") + 756);
                  byte zero = (byte) 0;
                  byte minusOne = (byte) (zero - 1);
                  Object[] nameOut = new Object[1];
                  readMethodName(zero, minusOne, (byte) (minusOne & 0x32), nameOut);
                  method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                  methods.put(-764595836, method);
                }
                ((Method) method).invoke(null, args);
                // Returns to the loop head, which rereads state.index after the call has moved it.
                continue;
              } catch (Throwable thrown) {
                Throwable cause = thrown.getCause();
                if (cause != null) {
                  throw cause;
                }
                throw thrown;
              }
            }
            char[] result = new char[length];
            // The index must be reset here, since the first pass leaves it at the end of the input
            // and the second pass would otherwise copy nothing.
            state.index = 0;
            while (true) {
              int slot = state.index;
              if (slot < input.length) {
                int next = blockStateA + 111;
                blockStateB = next % 128;
                int parity = next % 2;
                // The cast keeps only the low 16 bits of each decoded long.
                result[slot] = (char) (int) decoded[slot];
                try {
                  Object[] args = {state, state};
                  Map<Integer, Object> methods = ReflectionCache.methods;
                  Object method = methods.get(-764595836);
                  if (method == null) {
                    // MeasureSpec.getMode(0) is 0, a pid below 2^22 shifts to 0 and
                    // elapsedRealtimeNanos is positive, so this loader call uses 47, 0 and 756
                    // like the first pass; the method cached there under the same key is normally
                    // found first.
                    int nameLength = 47 - View.MeasureSpec.getMode(0);
                    char kind = (char) (android.os.Process.myPid() >> 22);
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    Class owner = (Class) ReflectionCache.loadClass(nameLength, kind,
                        757 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1));
                    byte zero = (byte) 0;
                    byte minusOne = (byte) (zero - 1);
                    Object[] nameOut = new Object[1];
                    readMethodName(zero, minusOne, (byte) (minusOne & 0x32), nameOut);
                    method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                    methods.put(-764595836, method);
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
              // The output travels through out[0] rather than a return value; every caller casts
              // it to String and interns it.
              out[0] = new String(result);
              return;
            }
          }
        } catch (Throwable undeclared) {
          // Turns any checked exception from the reflection path into an undeclared throw, so the
          // method needs no throws clause.
          throw rethrow(undeclared);
        }
      }

      // Decodes an obfuscated string stored as 32-bit blocks with a 16-round block cipher.
      private static void decodeBlocks(int[] blocks, int length, Object[] out) {
        try {
          // BlockCipher holds the block index and the left and right 32-bit halves that the rounds
          // update.
          BlockCipher cipher = new BlockCipher();
          char[] quad = new char[4];
          // Each input int yields two chars, so the buffer holds twice as many chars as there are
          // ints, and the requested length must not exceed that.
          char[] result = new char[blocks.length * 2];
          // First conversion of subkeys: each packed value goes through the reflected int method,
          // and afterwards only the resulting array's length is used, to size roundKeys.
          int[] keys = subkeys;
          if (keys != null) {
            int count = keys.length;
            int[] unpacked = new int[count];
            for (int index = 0; index < count; index++) {
              int next = blockStateA + 13;
              blockStateB = next % 128;
              // Both parity arms perform the same conversion through the method cached under key
              // -601562659.
              if (next % 2 == 0) {
                int packed = keys[index];
                int value;
                try {
                  Object[] args = {packed};
                  Map<Integer, Object> methods = ReflectionCache.methods;
                  Object method = methods.get(-601562659);
                  if (method == null) {
                    Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getEdgeSlop()
                        >> 16) + 46, (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 46912),
                        1091 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                    byte zero = (byte) 0;
                    byte minusOne = (byte) (zero - 1);
                    Object[] nameOut = new Object[1];
                    // Base 0 with offset 0 gives a one-character name.
                    readMethodName(zero, minusOne, (byte) (minusOne + 1), nameOut);
                    method = owner.getMethod((String) nameOut[0], int.class);
                    methods.put(-601562659, method);
                  }
                  value = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                  Throwable cause = thrown.getCause();
                  if (cause != null) {
                    throw cause;
                  }
                  throw thrown;
                }
                unpacked[index] = value;
              } else {
                int packed = keys[index];
                int value;
                try {
                  Object[] args = {packed};
                  Map<Integer, Object> methods = ReflectionCache.methods;
                  Object method = methods.get(-601562659);
                  if (method == null) {
                    Class owner = (Class) ReflectionCache.loadClass(MotionEvent.axisFromString("")
                        + 47, (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 46912),
                        1091 - TextUtils.getTrimmedLength(""));
                    byte zero = (byte) 0;
                    byte minusOne = (byte) (zero - 1);
                    Object[] nameOut = new Object[1];
                    readMethodName(zero, minusOne, (byte) (minusOne + 1), nameOut);
                    method = owner.getMethod((String) nameOut[0], int.class);
                    methods.put(-601562659, method);
                  }
                  value = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                  Throwable cause = thrown.getCause();
                  if (cause != null) {
                    throw cause;
                  }
                  throw thrown;
                }
                unpacked[index] = value;
              }
            }
            // Only keys.length is used after this point; the values copied into roundKeys come
            // from the second conversion below.
            keys = unpacked;
          }
          int keyCount = keys.length;
          int[] roundKeys = new int[keyCount];
          // Second conversion of the same subkeys; both parity arms allocate an array of the same
          // length, and the reflected method is shared with the first conversion through its cache
          // key.
          int[] source = subkeys;
          if (source != null) {
            int next = blockStateB + 41;
            blockStateA = next % 128;
            int[] converted;
            int sourceLength;
            if (next % 2 != 0) {
              sourceLength = source.length;
              converted = new int[sourceLength];
            } else {
              sourceLength = source.length;
              converted = new int[sourceLength];
            }
            for (int index = 0; index < sourceLength; index++) {
              int packed = source[index];
              int value;
              try {
                Object[] args = {packed};
                Map<Integer, Object> methods = ReflectionCache.methods;
                Object method = methods.get(-601562659);
                if (method == null) {
                  int nameLength = 45 - TextUtils.indexOf("", '0', 0, 0);
                  char kind = (char) (TextUtils.indexOf("", '0', 0, 0) + 46913);
                  float complexToFloat = TypedValue.complexToFloat(0);
                  Class owner = (Class) ReflectionCache.loadClass(nameLength, kind,
                      (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 1091);
                  byte zero = (byte) 0;
                  byte minusOne = (byte) (zero - 1);
                  Object[] nameOut = new Object[1];
                  readMethodName(zero, minusOne, (byte) (minusOne + 1), nameOut);
                  method = owner.getMethod((String) nameOut[0], int.class);
                  methods.put(-601562659, method);
                }
                value = (Integer) ((Method) method).invoke(null, args);
              } catch (Throwable thrown) {
                Throwable cause = thrown.getCause();
                if (cause != null) {
                  throw cause;
                }
                throw thrown;
              }
              converted[index] = value;
            }
            source = converted;
          }
          // Copies keyCount converted keys; roundKeys is reused for every block.
          System.arraycopy(source, 0, roundKeys, 0, keyCount);
          cipher.index = 0;
          while (true) {
            int position = cipher.index;
            // Each step consumes two ints, blocks[position] and blocks[position + 1], so blocks
            // needs an even length.
            if (position < blocks.length) {
              int word = blocks[position];
              char leftHigh = quad[0] = (char) (word >> 16);
              char leftLow = quad[1] = (char) word;
              char rightHigh = quad[2] = (char) (blocks[position + 1] >> 16);
              position++;
              char rightLow = quad[3] = (char) blocks[position];
              // Recombining the high and low halves restores the original 32-bit words as left and
              // right.
              cipher.left = (leftHigh << 16) + leftLow;
              cipher.right = (rightHigh << 16) + rightLow;
              // The same call is made again after the rounds, bracketing each block's rounds on
              // the shared roundKeys array.
              BlockCipher.reverseKeys(roundKeys);
              int next = blockStateA + 111;
              blockStateB = next % 128;
              int parity = next % 2;
              // Sixteen rounds: left is XORed with the round key and passed through feistel, the
              // reflected call combines that value with the cipher state into a new right, and
              // left takes the old right.
              for (int round = 0; round < 16; round++) {
                int mixed = BlockCipher.feistel(cipher.left ^= roundKeys[round]);
                int value;
                try {
                  Object[] args = new Object[4];
                  args[3] = cipher;
                  args[2] = cipher;
                  args[1] = mixed;
                  args[0] = cipher;
                  Map<Integer, Object> methods = ReflectionCache.methods;
                  Object method = methods.get(1381120622);
                  if (method == null) {
                    float pointLength = PointF.length(0.0F, 0.0F);
                    // PointF.length(0, 0) is 0, and the scroll default delay shifted by 16 is 0
                    // for delays under 65536, so the first and third loader arguments are 54 and
                    // 335.
                    Class owner = (Class) ReflectionCache.loadClass((pointLength > 0.0F ? 1
                        : pointLength == 0.0F ? 0 : -1) + 54,
                        (char) (6093 - TextUtils.lastIndexOf("", '0', 0, 0)),
                        335 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                    byte zero = (byte) 0;
                    byte minusOne = (byte) (zero - 1);
                    Object[] nameOut = new Object[1];
                    // Base -1 + 4 = 3, again a one-character name.
                    readMethodName(zero, minusOne, (byte) (minusOne + 4), nameOut);
                    method = owner.getMethod((String) nameOut[0], Object.class, int.class, Object.class,
                        Object.class);
                    methods.put(1381120622, method);
                  }
                  value = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                  Throwable cause = thrown.getCause();
                  if (cause != null) {
                    throw cause;
                  }
                  throw thrown;
                }
                cipher.left = cipher.right;
                cipher.right = value;
              }
              // After the rounds the halves are swapped and XORed with keys 16 and 17, so
              // roundKeys must hold at least 18 entries.
              int left = cipher.left;
              int right = cipher.right;
              int newRight = left ^ roundKeys[16];
              cipher.right = newRight;
              int newLeft = right ^ roundKeys[17];
              cipher.left = newLeft;
              // Unsigned shifts take the upper 16 bits regardless of the sign of the word.
              quad[0] = (char) (newLeft >>> 16);
              quad[1] = (char) newLeft;
              quad[2] = (char) (newRight >>> 16);
              quad[3] = (char) newRight;
              BlockCipher.reverseKeys(roundKeys);
              // Block index i writes chars 2i through 2i + 3, the two chars of word i followed by
              // the two of word i + 1.
              int offset = cipher.index;
              result[offset * 2] = quad[0];
              result[offset * 2 + 1] = quad[1];
              result[offset * 2 + 2] = quad[2];
              result[offset * 2 + 3] = quad[3];
              try {
                Object[] args = {cipher, cipher};
                Map<Integer, Object> methods = ReflectionCache.methods;
                Object method = methods.get(-1536589100);
                if (method == null) {
                  long uptimeMillis = SystemClock.uptimeMillis();
                  // uptimeMillis is positive and makeMeasureSpec(0, 0) is 0, so the class is
                  // loaded with 46, 0 and 187 when the double-tap timeout is under 65536.
                  Class owner = (Class) ReflectionCache.loadClass(47
                      - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                      (char) View.MeasureSpec.makeMeasureSpec(0, 0),
                      187 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                  byte zero = (byte) 0;
                  byte minusOne = (byte) (zero - 1);
                  Object[] nameOut = new Object[1];
                  readMethodName(zero, minusOne, (byte) (minusOne & 0x39), nameOut);
                  method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                  methods.put(-1536589100, method);
                }
                ((Method) method).invoke(null, args);
                // Back to the loop head, which rereads cipher.index as moved by the reflected
                // call.
                continue;
              } catch (Throwable thrown) {
                Throwable cause = thrown.getCause();
                if (cause != null) {
                  throw cause;
                }
                throw thrown;
              }
            }
            // Only the first length chars are kept, dropping any padding in the final block; a
            // length beyond the buffer throws.
            out[0] = new String(result, 0, length);
            return;
          }
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        }
      }

      // Builds a reflective method name from the name bytes.
      private static void readMethodName(int offset, short start, short base, Object[] out) {
        // Offset 0 gives a one-byte result; every call here passes a zero offset, so the loop
        // writes base + 65 and returns before nameBytes is indexed.
        int length = 1 - offset * 3;
        // position starts four past start and advances once per byte; any further byte would be
        // the running difference value - nameBytes[position].
        int position = start + 4;
        int value = base + 65;
        byte[] source = nameBytes;
        byte[] result = new byte[length];
        int index;
        // Only when nameBytes is null is the first value also offset by -position.
        if (source == null) {
          index = 0;
          value = -position + value;
        } else {
          index = 0;
        }
        while (true) {
          result[index] = (byte) value;
          index++;
          position++;
          if (index == length) {
            // String(byte[], int hibyte) builds each char as (hibyte << 8) | (byte & 0xFF); with
            // hibyte 0 the bytes map to chars 0..255.
            out[0] = new String(result, 0);
            return;
          }
          value = -source[position] + value;
        }
      }

      // Runs from the delegate's static block before its counters are set.
      static void initNames() {
        nameBytes = new byte[]{};
        nameSeed = 78;
      }
    };
    // The two hashes are decoded from separate inputs, the first with reversal on and the second
    // with it off, and are handed to RoomOpenHelper in that order as the identity hash and the
    // legacy hash.
    int[] identityBlocks = {};
    Object[] identityOut = new Object[1];
    decode(identityBlocks, "",
        true, identityOut);
    String identityHash = ((String) identityOut[0]).intern();
    int[] legacyBlocks = {};
    Object[] legacyOut = new Object[1];
    decode(legacyBlocks, "",
        false, legacyOut);
    String legacyHash = ((String) legacyOut[0]).intern();
    // RoomOpenHelper checks the identity hash stored in the database against these two and falls
    // back to onValidateSchema for a file that has none.
    final RoomOpenHelper _roomOpenHelperParams = new RoomOpenHelper(configuration, _openCallback, identityHash, legacyHash);
    // The platform configuration carries only the context, the file name from the Room
    // configuration and the RoomOpenHelper as callback; the version comes from that callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_roomOpenHelperParams)
        .build();
    // The factory supplied in the Room configuration creates the actual helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    int next = stateIndex + 123;
    stateCounter = next % 128;
    if (next % 2 == 0) {
      throw null;
    }
    return _helper;
  }

  /**
   * Builds the tracker over two decoded table names with no shadow tables and no views; the first
   * name is decoded without reversal and the second with it.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    int[] firstBlocks = {};
    String[] tableNames = new String[2];
    Object[] firstOut = new Object[1];
    decode(firstBlocks, "", false, firstOut);
    tableNames[0] = ((String) firstOut[0]).intern();
    int[] secondBlocks = {};
    Object[] secondOut = new Object[1];
    decode(secondBlocks, "", true, secondOut);
    tableNames[1] = ((String) secondOut[0]).intern();
    // Invalidation observers hear only about the two tables listed here.
    InvalidationTracker tracker = new InvalidationTracker(this, _shadowTablesMap, _viewTables, tableNames);
    int next = stateIndex + 95;
    stateCounter = next % 128;
    int parity = next % 2;
    return tracker;
  }

  /**
   * Deletes the contents of both tables inside one transaction, then, whether or not that
   * succeeded, runs a follow-up query and, outside any transaction, one more statement.
   */
  @Override
  public void clearAllTables() {
    int next = stateCounter + 9;
    stateIndex = next % 128;
    int parity = next % 2;
    // Room's assertNotMainThread throws when called on the main thread unless main-thread queries
    // were allowed when the database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Started through RoomDatabase rather than on _db directly, so Room's own transaction
      // handling stays in step.
      super.beginTransaction();
      int[] firstBlocks = {};
      Object[] firstOut = new Object[1];
      decode(firstBlocks, "", false, firstOut);
      _db.execSQL(((String) firstOut[0]).intern());
      int[] secondBlocks = {};
      Object[] secondOut = new Object[1];
      decode(secondBlocks, "", true,
          secondOut);
      _db.execSQL(((String) secondOut[0]).intern());
      // Marks success only after both statements ran; endTransaction below then commits.
      super.setTransactionSuccessful();
    } catch (Throwable failure) {
      // Without setTransactionSuccessful this ends the transaction as a rollback; the same
      // follow-up steps run and the original failure is rethrown.
      super.endTransaction();
      int[] queryBlocks = {};
      Object[] queryOut = new Object[1];
      decode(queryBlocks, "",
          true, queryOut);
      // The cursor is closed at once; only running the query matters.
      _db.query(((String) queryOut[0]).intern()).close();
      // The last statement runs only when the connection is not inside a caller's enclosing
      // transaction.
      if (!_db.inTransaction()) {
        int[] cleanupBlocks = {};
        Object[] cleanupOut = new Object[1];
        decode(cleanupBlocks, "", false, cleanupOut);
        _db.execSQL(((String) cleanupOut[0]).intern());
        int step = stateIndex + 15;
        stateCounter = step % 128;
        int stepParity = step % 2;
      }
      throw failure;
    }
    super.endTransaction();
    int[] queryBlocks = {};
    Object[] queryOut = new Object[1];
    decode(queryBlocks, "",
        true, queryOut);
    _db.query(((String) queryOut[0]).intern()).close();
    // Still inside an outer transaction: the final statement is skipped.
    if (_db.inTransaction()) {
      return;
    }
    int[] cleanupBlocks = {};
    Object[] cleanupOut = new Object[1];
    decode(cleanupBlocks, "", false, cleanupOut);
    _db.execSQL(((String) cleanupOut[0]).intern());
  }

  /**
   * Maps each DAO interface to the converter classes it requires, as supplied by the DAO
   * implementations; Room checks this map against the provided converters when the database is
   * initialized.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TransactionDao.class, CardDaoImpl3.getEmptyList());
    _typeConvertersMap.put(RecordDao.class, CardDaoImpl.emptyClassList());
    int next = stateCounter + 5;
    stateIndex = next % 128;
    if (next % 2 != 0) {
      throw null;
    }
    return _typeConvertersMap;
  }

  /**
   * No auto-migration specs are required, so the returned set is empty.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    int next = stateIndex + 93;
    stateCounter = next % 128;
    if (next % 2 == 0) {
      throw null;
    }
    return _autoMigrationSpecsSet;
  }

  /**
   * Both parity arms return an empty list, so no auto-migrations are registered.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    int next = stateCounter + 67;
    stateIndex = next % 128;
    return next % 2 != 0 ? Arrays.asList(new Migration[0]) : Arrays.asList(new Migration[0]);
  }

  /**
   * Lazily creates one CardDaoImpl3 per database with double-checked locking: the volatile read
   * avoids the lock after the first call, and the second check inside synchronized (this) stops
   * two threads from each building one.
   */
  @Override
  public TransactionDao getEventDao() {
    if (this.eventDao != null) {
      return this.eventDao;
    }
    TransactionDao dao;
    synchronized (this) {
      if (this.eventDao == null) {
        this.eventDao = new CardDaoImpl3(this);
      }
      dao = this.eventDao;
    }
    return dao;
  }

  /**
   * Same pattern for the session DAO, built as CardDaoImpl over this database.
   */
  @Override
  public RecordDao getSessionDao() {
    if (this.sessionDao != null) {
      return this.sessionDao;
    }
    RecordDao dao;
    synchronized (this) {
      if (this.sessionDao == null) {
        this.sessionDao = new CardDaoImpl(this);
      }
      dao = this.sessionDao;
    }
    return dao;
  }

  // Decodes an obfuscated string from the shared character table: slice, mask, rotate, reverse and shift.
  private static void decode(int[] header, String mask, boolean reverse, Object[] out) {
    try {
      // A null mask leaves flags null, which skips the mixing stage below.
      byte[] flags = (byte[]) (mask != null ? mask.getBytes("") : mask);
      IndexHolder cursor = new IndexHolder();
      // Header layout: [0] start in the converted table, [1] result length, [2] shift amount, [3]
      // rotation; one branch of the shift stage also reads [5].
      int offset = header[0];
      int length = header[1];
      int shift = header[2];
      int rotation = header[3];
      // The whole table is converted through the reflected int-to-char method on every call,
      // before slicing, so a longer table costs more per decode.
      char[] chars = MepCrashlyticsDatabase_Impl.encodedChars;
      if (chars != null) {
        int next = stateB + 113;
        stateA = next % 128;
        int parity = next % 2;
        int count = chars.length;
        char[] converted = new char[count];
        for (int index = 0; index < count; index++) {
          char current = chars[index];
          char value;
          try {
            Object[] args = {(int) current};
            Map<Integer, Object> methods = ReflectionCache.methods;
            Object method = methods.get(1532108935);
            if (method == null) {
              Class owner = (Class) ReflectionCache.loadClass(47 - Color.alpha(0),
                  (char) (android.os.Process.getGidForName("") + 1),
                  TextUtils.indexOf("", "", 0, 0) + 663);
              byte zero = (byte) 0;
              byte same = (byte) zero;
              Object[] nameOut = new Object[1];
              // buildMethodName with length 0 returns a single character computed from the base,
              // without indexing keyBytes.
              buildMethodName(zero, same, (byte) same, nameOut);
              method = owner.getMethod((String) nameOut[0], int.class);
              methods.put(1532108935, method);
            }
            value = (Character) ((Method) method).invoke(null, args);
          } catch (Throwable thrown) {
            Throwable cause = thrown.getCause();
            if (cause != null) {
              throw cause;
            }
            throw thrown;
          }
          converted[index] = value;
        }
        chars = converted;
      }
      char[] slice = new char[length];
      // The slice covers table positions offset through offset + length - 1; a range past the
      // table end throws.
      System.arraycopy(chars, offset, slice, 0, length);
      // Mixing stage: each char goes through one of two reflected two-int methods, chosen by
      // whether its mask byte is 1, with the previous output char (starting at '\0') as the second
      // argument, so chars must be processed front to back.
      if (flags != null) {
        char[] mixed = new char[length];
        cursor.index = 0;
        char previous = '\0';
        while (true) {
          int position = cursor.index;
          if (position < length) {
            int next = stateB + 111;
            stateA = next % 128;
            // Both arms of the parity test compare the same mask byte with 1.
            if (next % 2 != 0 ? flags[position] == 1 : flags[position] == 1) {
              char current = slice[position];
              char value;
              try {
                Object[] args = new Object[2];
                args[1] = (int) previous;
                args[0] = (int) current;
                Map<Integer, Object> methods = ReflectionCache.methods;
                Object method = methods.get(-681658814);
                if (method == null) {
                  int nameLength = 46 - TextUtils.indexOf("", "", 0);
                  float scrollFriction = ViewConfiguration.getScrollFriction();
                  Class owner = (Class) ReflectionCache.loadClass(nameLength,
                      (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                      187 - TextUtils.getTrimmedLength(""));
                  byte zero = (byte) 0;
                  // This name's base is keyBytes.length cast to byte, so keyBytes must already be
                  // assigned.
                  byte keyLength = (byte) keyBytes.length;
                  Object[] nameOut = new Object[1];
                  buildMethodName(zero, (byte) zero, keyLength, nameOut);
                  String name = (String) nameOut[0];
                  Class[] parameterTypes = new Class[2];
                  parameterTypes[1] = parameterTypes[0] = int.class;
                  method = owner.getMethod(name, parameterTypes);
                  methods.put(-681658814, method);
                }
                value = (Character) ((Method) method).invoke(null, args);
              } catch (Throwable thrown) {
                Throwable cause = thrown.getCause();
                if (cause != null) {
                  throw cause;
                }
                throw thrown;
              }
              mixed[position] = value;
            } else {
              char current = slice[position];
              char value;
              try {
                Object[] args = new Object[2];
                args[1] = (int) previous;
                args[0] = (int) current;
                Map<Integer, Object> methods = ReflectionCache.methods;
                Object method = methods.get(-650686652);
                if (method == null) {
                  float minVolume = AudioTrack.getMinVolume();
                  long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                  float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                  // getMinVolume() is 0.0, a packed child position is negative and
                  // complexToFraction(0, 0, 0) is 0.0, so the loader receives 47, 30898 and 1044.
                  Class owner = (Class) ReflectionCache.loadClass(47
                      - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                      (char) (30897
                      - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                      1044 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1));
                  byte zero = (byte) 0;
                  byte same = (byte) zero;
                  Object[] nameOut = new Object[1];
                  buildMethodName(zero, same, (byte) (same + 3), nameOut);
                  String name = (String) nameOut[0];
                  Class[] parameterTypes = new Class[2];
                  parameterTypes[1] = parameterTypes[0] = int.class;
                  method = owner.getMethod(name, parameterTypes);
                  methods.put(-650686652, method);
                }
                value = (Character) ((Method) method).invoke(null, args);
              } catch (Throwable thrown) {
                Throwable cause = thrown.getCause();
                if (cause != null) {
                  throw cause;
                }
                throw thrown;
              }
              mixed[position] = value;
            }
            // The char just produced becomes the chaining input for the next position.
            previous = mixed[cursor.index];
            try {
              Object[] args = {cursor, cursor};
              Map<Integer, Object> methods = ReflectionCache.methods;
              Object method = methods.get(992580464);
              if (method == null) {
                int nameLength = 47 - (ViewConfiguration.getEdgeSlop() >> 16);
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                // complexToFraction(0, 0, 0) is 0.0 and ImageFormat.getBitsPerPixel(0) returns -1
                // for the unknown format, so with an edge slop under 65536 the arguments are 47,
                // 47809 and 1613.
                Class owner = (Class) ReflectionCache.loadClass(nameLength,
                    (char) (47809
                    - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)),
                    ImageFormat.getBitsPerPixel(0) + 1614);
                byte zero = (byte) 0;
                byte same = (byte) zero;
                Object[] nameOut = new Object[1];
                buildMethodName(zero, same, (byte) (same | 6), nameOut);
                method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                methods.put(992580464, method);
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
          // The mixed chars replace the slice for the remaining stages.
          slice = mixed;
          break;
        }
      }
      // Rotation moves the first rotation chars to the end: length 5 with rotation 2 turns abcde
      // into cdeab; rotation must not exceed length.
      if (rotation > 0) {
        char[] copy = new char[length];
        System.arraycopy(slice, 0, copy, 0, length);
        int split = length - rotation;
        System.arraycopy(copy, 0, slice, split, rotation);
        System.arraycopy(copy, rotation, slice, 0, split);
      }
      // Reversal maps position i to length - 1 - i, so abcde becomes edcba.
      if (reverse) {
        int next = stateA + 87;
        stateB = next % 128;
        char[] reversed;
        if (next % 2 == 0) {
          reversed = new char[length];
          cursor.index = 1;
        } else {
          reversed = new char[length];
          cursor.index = 0;
        }
        while (true) {
          int position = cursor.index;
          if (position >= length) {
            break;
          }
          reversed[position] = slice[length - position - 1];
          position++;
          cursor.index = position;
          int step = stateB + 11;
          stateA = step % 128;
          int stepParity = step % 2;
        }
        slice = reversed;
      }
      // On the odd-step path each char is lowered by header[2]; with a shift of 3, 'd' becomes
      // 'a'.
      if (shift > 0) {
        int next = stateB + 11;
        stateA = next % 128;
        int parity = next % 2;
        int position = 0;
        while (true) {
          cursor.index = position;
          position = cursor.index;
          if (position >= length) {
            break;
          }
          int step = stateA + 53;
          stateB = step % 128;
          if (step % 2 == 0) {
            slice[position] %= header[5];
            position %= 1;
            continue;
          }
          slice[position] -= header[2];
          position++;
        }
      }
      // Stages run in a fixed order: convert table, slice, mix, rotate, reverse, shift; reordering
      // them changes the decoded strings.
      out[0] = new String(slice);
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Assigns keyBytes, which buildMethodName and decode read; called first from the static block.
   */
  static void initKeys() {
    keyBytes = new byte[]{};
    keySeed = 219;
  }

  // Builds a reflective method name from the key bytes.
  private static void buildMethodName(int offset, short length, short base, Object[] out) {
    // position starts at 3 - 3 * offset and is advanced before each byte; last = 4 * length, so
    // the result holds 4 * length + 1 bytes.
    int position = 3 - offset * 3;
    int last = length * 4;
    // The first byte is base + 100; with length 0, as in every call here, the loop returns after
    // that one byte and keyBytes is never indexed.
    int value = base + 100;
    byte[] source = keyBytes;
    byte[] result = new byte[last + 1];
    int index;
    if (source == null) {
      index = 0;
      // For a null table the first value becomes position - value instead.
      value = position + -value;
    } else {
      index = 0;
    }
    while (true) {
      position++;
      result[index] = (byte) value;
      if (index == last) {
        // Same String(byte[], hibyte) constructor as in readMethodName, producing chars 0..255.
        out[0] = new String(result, 0);
        return;
      }
      index++;
      // Each further byte is the previous value minus keyBytes[position].
      value += -source[position];
    }
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast to the type parameter is erased at run time, so any Throwable is thrown
    // unchanged without the compiler requiring a throws clause; the RuntimeException return type
    // lets callers write throw rethrow(x) to end a path.
    throw (T) thrown;
  }
}
