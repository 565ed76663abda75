/*
 * Implements a Room database with one table, campus_area_info, and gives out its CampusDao.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops, validates and opens the
 * schema at version 6, passing each lifecycle event on to the registered RoomDatabase.Callback
 * list in mCallbacks. onOpen stores the connection in mDatabase and starts invalidation tracking
 * before any callback runs. schoolDao builds one DAO per database instance on first use and reuses
 * it, while clearAllTables empties the table inside a transaction and then compacts the file.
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
import com.tmall.campus.baseschool.db.dao.CampusDao_AssetsDataBase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AssetsDataBase_Impl extends AssetsDataBase {
    /**
     * Volatile so that the unlocked null check in schoolDao sees a fully built DAO set by another
     * thread; null until the first call.
     */
    public volatile CampusDao _campusDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // RoomOpenHelper checks version 6 and the identity hash strings against the row stored in
        // room_master_table to decide whether to open as is, migrate, or report a schema mismatch.
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(6) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // ID is the only NOT NULL column and the primary key, so a second row with the
                // same ID cannot exist alongside the first.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `campus_area_info` (`ID` TEXT NOT NULL, `schoolId` TEXT, `provinceName` TEXT, `cityName` TEXT, `districtName` TEXT, `provinceCode` TEXT, `cityCode` TEXT, `districtCode` TEXT, `detailedAddress` TEXT, `campusName` TEXT, `campusType` TEXT, `longitude` TEXT, `latitude` TEXT, `appEnv` TEXT, `status` TEXT, `features` TEXT, PRIMARY KEY(`ID`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash that later opens read back; it must equal the
                // first hash string passed to RoomOpenHelper below.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b7f658ce37919354e8e62a544a6d9df')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Used for destructive migration: the table is dropped first, then every callback
                // gets onDestructiveMigration in list order.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `campus_area_info`");
                if (AssetsDataBase_Impl.this.mCallbacks != null) {
                    int size = AssetsDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AssetsDataBase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (AssetsDataBase_Impl.this.mCallbacks != null) {
                    int size = AssetsDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AssetsDataBase_Impl.this.mCallbacks.get(i)).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The connection is stored and the tracker initialised before callbacks run, so a
                // callback that queries in onOpen finds a working database.
                AssetsDataBase_Impl.this.mDatabase = supportSQLiteDatabase;
                AssetsDataBase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (AssetsDataBase_Impl.this.mCallbacks != null) {
                    int size = AssetsDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AssetsDataBase_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes Room's FTS sync triggers before any migration runs.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Expected schema: 16 TEXT columns; only ID is NOT NULL and holds primary-key
                // position 1, while every other column has position 0.
                HashMap hashMap = new HashMap(16);
                hashMap.put("ID", new TableInfo.Column("ID", "TEXT", true, 1, null, 1));
                hashMap.put("schoolId", new TableInfo.Column("schoolId", "TEXT", false, 0, null, 1));
                hashMap.put("provinceName", new TableInfo.Column("provinceName", "TEXT", false, 0, null, 1));
                hashMap.put("cityName", new TableInfo.Column("cityName", "TEXT", false, 0, null, 1));
                hashMap.put("districtName", new TableInfo.Column("districtName", "TEXT", false, 0, null, 1));
                hashMap.put("provinceCode", new TableInfo.Column("provinceCode", "TEXT", false, 0, null, 1));
                hashMap.put("cityCode", new TableInfo.Column("cityCode", "TEXT", false, 0, null, 1));
                hashMap.put("districtCode", new TableInfo.Column("districtCode", "TEXT", false, 0, null, 1));
                hashMap.put("detailedAddress", new TableInfo.Column("detailedAddress", "TEXT", false, 0, null, 1));
                hashMap.put("campusName", new TableInfo.Column("campusName", "TEXT", false, 0, null, 1));
                hashMap.put("campusType", new TableInfo.Column("campusType", "TEXT", false, 0, null, 1));
                hashMap.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, 1));
                hashMap.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, 1));
                hashMap.put("appEnv", new TableInfo.Column("appEnv", "TEXT", false, 0, null, 1));
                hashMap.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
                hashMap.put("features", new TableInfo.Column("features", "TEXT", false, 0, null, 1));
                // Empty sets mean the expected table declares no foreign keys and no indices.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("campus_area_info", hashMap, hashSet, hashSet2);
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "campus_area_info");
                // Any difference from the real table, such as a missing features column or a
                // changed type, returns a failed result whose message prints both the expected and
                // the found schema.
                if (!tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, "campus_area_info(com.tmall.campus.baseschool.db.entity.CampusEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "2b7f658ce37919354e8e62a544a6d9df", "391818c876453fa985de1e74ff30ce9b")).build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Only campus_area_info is watched for changes; the two empty maps declare no shadow
        // tables and no views.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "campus_area_info");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because the delete and VACUUM below block on disk
        // work.
        assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            writableDatabase.execSQL("DELETE FROM `campus_area_info`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs in finally, so it happens even if the delete throws; the checkpoint flushes the
            // write-ahead log before VACUUM.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds
            // an outer transaction.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Maps CampusDao to the converter classes its implementation reports needing, so Room can
        // check that they were supplied.
        hashMap.put(CampusDao.class, CampusDao_AssetsDataBase_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are declared, so Room needs no spec instances for this database.
        return new HashSet();
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // An empty list: any version change must come from manually added migrations or a
        // destructive rebuild.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public CampusDao schoolDao() {
        CampusDao campusDao;
        // Fast path without locking; once the field is set, later calls return the same DAO.
        if (this._campusDao != null) {
            return this._campusDao;
        }
        synchronized (this) {
            // Checked again under the lock so that two threads racing past the first check still
            // create only one DAO.
            if (this._campusDao == null) {
                this._campusDao = new CampusDao_AssetsDataBase_Impl(this);
            }
            campusDao = this._campusDao;
        }
        return campusDao;
    }
}
