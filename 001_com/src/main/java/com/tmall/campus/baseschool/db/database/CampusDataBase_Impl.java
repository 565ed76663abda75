/*
 * Implements a Room database with one table, campus_area_info, on top of the RoomDatabase base
 * class. createOpenHelper wraps a RoomOpenHelper delegate in the SQLite helper factory from the
 * configuration. The delegate creates, drops and validates the table, and passes lifecycle events
 * to the registered callbacks in mCallbacks. When the database opens, onOpen stores it in
 * mDatabase and starts the invalidation tracker, which createInvalidationTracker has set to watch
 * only this table. clearAllTables empties the table, and schoolDao lazily builds a single DAO
 * bound to this instance.
 */
package com.tmall.campus.baseschool.db.database;

import androidx.annotation.NonNull;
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

import com.tmall.campus.baseschool.db.dao.CampusDao;
import com.tmall.campus.baseschool.db.dao.CampusDao_CampusDataBase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CampusDataBase_Impl extends CampusDataBase {
  /**
   * Marked volatile so the unlocked read in schoolDao sees a DAO that another thread has fully
   * built.
   */
  public volatile CampusDao _campusDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is given schema version 7. On a fresh file RoomOpenHelper calls
    // createAllTables. On a version change it runs migrations, or dropAllTables when migration is
    // destructive. It then checks the result with onValidateSchema. The two hashes passed after
    // the delegate are the schema identity hashes that the helper compares against
    // room_master_table.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column names, types and nullability here must match the expected TableInfo in
        // onValidateSchema, or validation fails. ID is the only NOT NULL column and is the primary
        // key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `campus_area_info` (`ID` TEXT NOT NULL, `schoolId` TEXT, `provinceName` TEXT, `cityName` TEXT, `districtName` TEXT, `provinceCode` TEXT, `cityCode` TEXT, `districtCode` TEXT, `detailedAddress` TEXT, `campusName` TEXT, `campusType` TEXT, `longitude` TEXT, `latitude` TEXT, `appEnv` TEXT, `status` TEXT, `features` TEXT, PRIMARY KEY(`ID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 records the identity hash. It must equal the first hash passed to RoomOpenHelper,
        // or opening an existing file is treated as a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b7f658ce37919354e8e62a544a6d9df')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs during destructive migration. The callbacks are told through onDestructiveMigration
        // after the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `campus_area_info`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts and before the callbacks run, so both can
        // already use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's standard cleanup of FTS sync triggers, run before any migration starts.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity of 16 equals the number of columns. ID has primary-key position 1,
        // and every other column has 0 to show it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsCampusAreaInfo = new HashMap<String, TableInfo.Column>(16);
        _columnsCampusAreaInfo.put("ID", new TableInfo.Column("ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("schoolId", new TableInfo.Column("schoolId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("provinceName", new TableInfo.Column("provinceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("cityName", new TableInfo.Column("cityName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("districtName", new TableInfo.Column("districtName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("provinceCode", new TableInfo.Column("provinceCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("cityCode", new TableInfo.Column("cityCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("districtCode", new TableInfo.Column("districtCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("detailedAddress", new TableInfo.Column("detailedAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("campusName", new TableInfo.Column("campusName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("campusType", new TableInfo.Column("campusType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("appEnv", new TableInfo.Column("appEnv", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampusAreaInfo.put("features", new TableInfo.Column("features", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCampusAreaInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCampusAreaInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCampusAreaInfo = new TableInfo("campus_area_info", _columnsCampusAreaInfo, _foreignKeysCampusAreaInfo, _indicesCampusAreaInfo);
        final TableInfo _existingCampusAreaInfo = TableInfo.read(_db, "campus_area_info");
        // Compares the expected table with the one read from the file. A mismatch returns false
        // together with both descriptions, and RoomOpenHelper then refuses to open the database.
        if (! _infoCampusAreaInfo.equals(_existingCampusAreaInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "campus_area_info(com.tmall.campus.baseschool.db.entity.CampusEntity).\n"
                  + " Expected:\n" + _infoCampusAreaInfo + "\n"
                  + " Found:\n" + _existingCampusAreaInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2b7f658ce37919354e8e62a544a6d9df", "391818c876453fa985de1e74ff30ce9b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory comes from the configuration, so the builder decides which SQLite helper
    // implementation is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow or view tables, so only writes to campus_area_info invalidate observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "campus_area_info");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `campus_area_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally so it happens even after a failed delete. The full checkpoint folds the
      // WAL into the main file. VACUUM runs only when no outer transaction is open, because SQLite
      // rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Reports the type converters the DAO needs, keyed by the DAO interface, so Room can check
    // they were supplied.
    _typeConvertersMap.put(CampusDao.class, CampusDao_CampusDataBase_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist, so version changes rely on manual or destructive migrations.
    return Arrays.asList();
  }

  @Override
  public CampusDao schoolDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each creating one.
    if (_campusDao != null) {
      return _campusDao;
    } else {
      synchronized(this) {
        if(_campusDao == null) {
          _campusDao = new CampusDao_CampusDataBase_Impl(this);
        }
        return _campusDao;
      }
    }
  }
}
