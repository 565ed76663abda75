/*
 * Stores and reads campus rows in the campus_area_info table, implementing the abstract CampusDao
 * over the RoomDatabase it is given. Writes use three statement adapters built in the constructor:
 * insert-or-replace, delete by ID, and update by ID. Each write method runs its adapter inside a
 * transaction of its own, and that transaction commits only if the adapter call returns without
 * throwing. The fixed reads (valid campuses by name or by ID, all valid campuses, and a total row
 * count) bind their arguments to pooled statements and map all sixteen text columns into a
 * CampusEntity. The do* methods run SupportSQLiteQuery objects that callers build, and map each
 * row through a lenient converter that leaves absent columns null.
 */
package com.tmall.campus.baseschool.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tmall.campus.baseschool.db.entity.CampusEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All state is final and set once in the constructor, so each instance is bound to the single
 * RoomDatabase passed in. Every method runs its transaction or query against that database.
 */
public final class CampusDao_CampusDataBase_Impl extends CampusDao {
  /**
   * The database that every write transaction is begun, marked and ended on, and that every read
   * is run against. The three adapters are built on it as well.
   */
  public final RoomDatabase __db;

  /**
   * Runs the INSERT OR REPLACE statement below. As a shared Room statement, it compiles its SQL
   * once and reuses that compiled statement across calls instead of preparing it again for each
   * insert.
   */
  public final EntityInsertionAdapter<CampusEntity> __insertionAdapterOfCampusEntity;

  /**
   * Runs the DELETE keyed on ID. Only the entity's ID is ever bound, so its other fields play no
   * part in choosing which row is removed.
   */
  public final EntityDeletionOrUpdateAdapter<CampusEntity> __deletionAdapterOfCampusEntity;

  /**
   * Runs the UPDATE keyed on ID, binding all sixteen columns plus a seventeenth parameter for the
   * WHERE clause.
   */
  public final EntityDeletionOrUpdateAdapter<CampusEntity> __updateAdapterOfCampusEntity;

  /**
   * The SQL strings are only handed to the adapters here. The library compiles each one the first
   * time that adapter's statement is acquired, not during construction.
   */
  public CampusDao_CampusDataBase_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCampusEntity = new EntityInsertionAdapter<CampusEntity>(__db) {
      @Override
      public String createQuery() {
        // The order of the column list fixes the placeholder positions, from 1 for ID to 16 for
        // features, and bind below must use the same numbering. OR REPLACE means a uniqueness
        // conflict, for example on a key column, removes the clashing row and inserts this one
        // instead of failing, so all columns are overwritten.
        return "INSERT OR REPLACE INTO `campus_area_info` (`ID`,`schoolId`,`provinceName`,`cityName`,`districtName`,`provinceCode`,`cityCode`,`districtCode`,`detailedAddress`,`campusName`,`campusType`,`longitude`,`latitude`,`appEnv`,`status`,`features`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampusEntity value) {
        // Every field is nullable text. A null getter result binds SQL NULL; otherwise the value
        // is bound as TEXT. The null check on each field is needed because bindString rejects a
        // null value with an exception.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSchoolId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSchoolId());
        }
        if (value.getProvinceName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProvinceName());
        }
        if (value.getCityName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCityName());
        }
        if (value.getDistrictName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDistrictName());
        }
        if (value.getProvinceCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProvinceCode());
        }
        if (value.getCityCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCityCode());
        }
        if (value.getDistrictCode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDistrictCode());
        }
        if (value.getDetailedAddress() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDetailedAddress());
        }
        if (value.getCampusName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCampusName());
        }
        if (value.getCampusType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCampusType());
        }
        // Longitude and latitude are bound as strings like every other field, so any numeric
        // parsing of coordinates is left to whoever reads the entity.
        if (value.getLongitude() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLongitude());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLatitude());
        }
        if (value.getAppEnv() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAppEnv());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getStatus());
        }
        // Position 16 is the last placeholder. Adding a column means extending this INSERT list
        // and bind sequence, the update adapter, and every read mapping together, or values will
        // shift into the wrong columns.
        if (value.getFeatures() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFeatures());
        }
      }
    };
    this.__deletionAdapterOfCampusEntity = new EntityDeletionOrUpdateAdapter<CampusEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on ID alone. An entity whose ID is null binds NULL, and `ID = NULL` is never
        // true in SQL, so such a delete removes nothing.
        return "DELETE FROM `campus_area_info` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampusEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfCampusEntity = new EntityDeletionOrUpdateAdapter<CampusEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement with an exception, which then
        // skips the commit in update. ID appears both in SET and as the seventeenth parameter in
        // WHERE. Both read the same getter, so this statement never changes a row's ID.
        return "UPDATE OR ABORT `campus_area_info` SET `ID` = ?,`schoolId` = ?,`provinceName` = ?,`cityName` = ?,`districtName` = ?,`provinceCode` = ?,`cityCode` = ?,`districtCode` = ?,`detailedAddress` = ?,`campusName` = ?,`campusType` = ?,`longitude` = ?,`latitude` = ?,`appEnv` = ?,`status` = ?,`features` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampusEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSchoolId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSchoolId());
        }
        if (value.getProvinceName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProvinceName());
        }
        if (value.getCityName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCityName());
        }
        if (value.getDistrictName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDistrictName());
        }
        if (value.getProvinceCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProvinceCode());
        }
        if (value.getCityCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCityCode());
        }
        if (value.getDistrictCode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDistrictCode());
        }
        if (value.getDetailedAddress() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDetailedAddress());
        }
        if (value.getCampusName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCampusName());
        }
        if (value.getCampusType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCampusType());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLongitude());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLatitude());
        }
        if (value.getAppEnv() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAppEnv());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getStatus());
        }
        if (value.getFeatures() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFeatures());
        }
        // Parameter 17 feeds the WHERE clause, so the target row is found by the entity's current
        // ID. An entity with a null ID matches no row and adds 0 to the update count.
        if (value.getId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getId());
        }
      }
    };
  }

  @Override
  public long insert(final CampusEntity entity) {
    // Throws if called while a suspending Room transaction is active on this thread. Every
    // blocking method here performs the same check before touching the database.
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the transaction back, so a failed insert leaves no partial write behind.
    __db.beginTransaction();
    try {
      // Returns the row ID that SQLite reports for the insert.
      final long _result = __insertionAdapterOfCampusEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insert(final CampusEntity... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are written in one transaction, so if the third of three fails, the first two
      // are rolled back with it. The returned array follows the input order: three entities give
      // three row IDs, in that order.
      final long[] _result = __insertionAdapterOfCampusEntity.insertAndReturnIdsArray(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<? extends CampusEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same behaviour as the varargs form, but returns a List. An empty list yields an empty
      // result and commits a transaction that made no writes.
      final List<Long> _result = __insertionAdapterOfCampusEntity.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CampusEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, but this method discards it, so callers cannot
      // tell whether any row matched.
      __deletionAdapterOfCampusEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final CampusEntity... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Starts at 0 and receives the summed count of rows changed across all entities. For
      // example, updating two entities when only one of their IDs exists in the table returns 1,
      // and an empty varargs call returns 0.
      int _total = 0;
      _total += __updateAdapterOfCampusEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CampusEntity> queryCampusByName(final String campusName) {
    // LIKE does pattern matching, so the caller must supply any % or _ wildcards. For example,
    // "%East%" matches any campus name containing East, while plain "East" matches only a name
    // equal to it, ignoring ASCII case as SQLite's default LIKE does. Rows whose status is not
    // exactly 'valid' are excluded.
    final String _sql = "SELECT * FROM campus_area_info WHERE campusName LIKE ? AND status ='valid'";
    // Borrows a pooled statement with one bind slot. It is released in the finally block so the
    // pool can hand it out again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL. Since `campusName LIKE NULL` is never true, the result is then an
    // empty list.
    if (campusName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, campusName);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory before it is returned, and the null
    // argument passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once, before the loop. The OrThrow lookup fails fast with an
      // exception if the SELECT * result lacks an expected column, for example after a schema
      // change, instead of quietly yielding nulls as the lenient converter further down does.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfSchoolId = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolId");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "provinceName");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
      final int _cursorIndexOfDistrictName = CursorUtil.getColumnIndexOrThrow(_cursor, "districtName");
      final int _cursorIndexOfProvinceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "provinceCode");
      final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
      final int _cursorIndexOfDistrictCode = CursorUtil.getColumnIndexOrThrow(_cursor, "districtCode");
      final int _cursorIndexOfDetailedAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "detailedAddress");
      final int _cursorIndexOfCampusName = CursorUtil.getColumnIndexOrThrow(_cursor, "campusName");
      final int _cursorIndexOfCampusType = CursorUtil.getColumnIndexOrThrow(_cursor, "campusType");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfAppEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "appEnv");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "features");
      // Presizes the list to the row count. When no rows match, the method returns an empty list,
      // never null.
      final List<CampusEntity> _result = new ArrayList<CampusEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CampusEntity _item;
        final String _tmpId;
        // Each column is tested for NULL before reading, so a NULL cell becomes a null field
        // rather than whatever getString would yield for it.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpSchoolId;
        if (_cursor.isNull(_cursorIndexOfSchoolId)) {
          _tmpSchoolId = null;
        } else {
          _tmpSchoolId = _cursor.getString(_cursorIndexOfSchoolId);
        }
        final String _tmpProvinceName;
        if (_cursor.isNull(_cursorIndexOfProvinceName)) {
          _tmpProvinceName = null;
        } else {
          _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
        }
        final String _tmpCityName;
        if (_cursor.isNull(_cursorIndexOfCityName)) {
          _tmpCityName = null;
        } else {
          _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
        }
        final String _tmpDistrictName;
        if (_cursor.isNull(_cursorIndexOfDistrictName)) {
          _tmpDistrictName = null;
        } else {
          _tmpDistrictName = _cursor.getString(_cursorIndexOfDistrictName);
        }
        final String _tmpProvinceCode;
        if (_cursor.isNull(_cursorIndexOfProvinceCode)) {
          _tmpProvinceCode = null;
        } else {
          _tmpProvinceCode = _cursor.getString(_cursorIndexOfProvinceCode);
        }
        final String _tmpCityCode;
        if (_cursor.isNull(_cursorIndexOfCityCode)) {
          _tmpCityCode = null;
        } else {
          _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
        }
        final String _tmpDistrictCode;
        if (_cursor.isNull(_cursorIndexOfDistrictCode)) {
          _tmpDistrictCode = null;
        } else {
          _tmpDistrictCode = _cursor.getString(_cursorIndexOfDistrictCode);
        }
        final String _tmpDetailedAddress;
        if (_cursor.isNull(_cursorIndexOfDetailedAddress)) {
          _tmpDetailedAddress = null;
        } else {
          _tmpDetailedAddress = _cursor.getString(_cursorIndexOfDetailedAddress);
        }
        final String _tmpCampusName;
        if (_cursor.isNull(_cursorIndexOfCampusName)) {
          _tmpCampusName = null;
        } else {
          _tmpCampusName = _cursor.getString(_cursorIndexOfCampusName);
        }
        final String _tmpCampusType;
        if (_cursor.isNull(_cursorIndexOfCampusType)) {
          _tmpCampusType = null;
        } else {
          _tmpCampusType = _cursor.getString(_cursorIndexOfCampusType);
        }
        final String _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        final String _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        final String _tmpAppEnv;
        if (_cursor.isNull(_cursorIndexOfAppEnv)) {
          _tmpAppEnv = null;
        } else {
          _tmpAppEnv = _cursor.getString(_cursorIndexOfAppEnv);
        }
        // Because the WHERE clause already requires status = 'valid', every entity built here
        // carries the status "valid".
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpFeatures;
        if (_cursor.isNull(_cursorIndexOfFeatures)) {
          _tmpFeatures = null;
        } else {
          _tmpFeatures = _cursor.getString(_cursorIndexOfFeatures);
        }
        // The arguments must follow the entity constructor's parameter order. All sixteen are
        // Strings, so swapping two of them would still compile but would put values in the wrong
        // fields.
        _item = new CampusEntity(_tmpId,_tmpSchoolId,_tmpProvinceName,_tmpCityName,_tmpDistrictName,_tmpProvinceCode,_tmpCityCode,_tmpDistrictCode,_tmpDetailedAddress,_tmpCampusName,_tmpCampusType,_tmpLongitude,_tmpLatitude,_tmpAppEnv,_tmpStatus,_tmpFeatures);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is returned to the pool. Both steps run even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CampusEntity> getAllValidCampus() {
    // Takes no arguments, so the statement is acquired with zero bind slots. Rows with a NULL
    // status, or any status other than 'valid', are left out.
    final String _sql = "SELECT * FROM campus_area_info WHERE status ='valid'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfSchoolId = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolId");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "provinceName");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
      final int _cursorIndexOfDistrictName = CursorUtil.getColumnIndexOrThrow(_cursor, "districtName");
      final int _cursorIndexOfProvinceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "provinceCode");
      final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
      final int _cursorIndexOfDistrictCode = CursorUtil.getColumnIndexOrThrow(_cursor, "districtCode");
      final int _cursorIndexOfDetailedAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "detailedAddress");
      final int _cursorIndexOfCampusName = CursorUtil.getColumnIndexOrThrow(_cursor, "campusName");
      final int _cursorIndexOfCampusType = CursorUtil.getColumnIndexOrThrow(_cursor, "campusType");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfAppEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "appEnv");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "features");
      // An empty table, or one with no valid rows, yields an empty list rather than null.
      final List<CampusEntity> _result = new ArrayList<CampusEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CampusEntity _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpSchoolId;
        if (_cursor.isNull(_cursorIndexOfSchoolId)) {
          _tmpSchoolId = null;
        } else {
          _tmpSchoolId = _cursor.getString(_cursorIndexOfSchoolId);
        }
        final String _tmpProvinceName;
        if (_cursor.isNull(_cursorIndexOfProvinceName)) {
          _tmpProvinceName = null;
        } else {
          _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
        }
        final String _tmpCityName;
        if (_cursor.isNull(_cursorIndexOfCityName)) {
          _tmpCityName = null;
        } else {
          _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
        }
        final String _tmpDistrictName;
        if (_cursor.isNull(_cursorIndexOfDistrictName)) {
          _tmpDistrictName = null;
        } else {
          _tmpDistrictName = _cursor.getString(_cursorIndexOfDistrictName);
        }
        final String _tmpProvinceCode;
        if (_cursor.isNull(_cursorIndexOfProvinceCode)) {
          _tmpProvinceCode = null;
        } else {
          _tmpProvinceCode = _cursor.getString(_cursorIndexOfProvinceCode);
        }
        final String _tmpCityCode;
        if (_cursor.isNull(_cursorIndexOfCityCode)) {
          _tmpCityCode = null;
        } else {
          _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
        }
        final String _tmpDistrictCode;
        if (_cursor.isNull(_cursorIndexOfDistrictCode)) {
          _tmpDistrictCode = null;
        } else {
          _tmpDistrictCode = _cursor.getString(_cursorIndexOfDistrictCode);
        }
        final String _tmpDetailedAddress;
        if (_cursor.isNull(_cursorIndexOfDetailedAddress)) {
          _tmpDetailedAddress = null;
        } else {
          _tmpDetailedAddress = _cursor.getString(_cursorIndexOfDetailedAddress);
        }
        final String _tmpCampusName;
        if (_cursor.isNull(_cursorIndexOfCampusName)) {
          _tmpCampusName = null;
        } else {
          _tmpCampusName = _cursor.getString(_cursorIndexOfCampusName);
        }
        final String _tmpCampusType;
        if (_cursor.isNull(_cursorIndexOfCampusType)) {
          _tmpCampusType = null;
        } else {
          _tmpCampusType = _cursor.getString(_cursorIndexOfCampusType);
        }
        final String _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        final String _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        final String _tmpAppEnv;
        if (_cursor.isNull(_cursorIndexOfAppEnv)) {
          _tmpAppEnv = null;
        } else {
          _tmpAppEnv = _cursor.getString(_cursorIndexOfAppEnv);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpFeatures;
        if (_cursor.isNull(_cursorIndexOfFeatures)) {
          _tmpFeatures = null;
        } else {
          _tmpFeatures = _cursor.getString(_cursorIndexOfFeatures);
        }
        // Maps the row with the same sixteen-argument order as the name query, so both methods
        // must be changed together if the entity changes.
        _item = new CampusEntity(_tmpId,_tmpSchoolId,_tmpProvinceName,_tmpCityName,_tmpDistrictName,_tmpProvinceCode,_tmpCityCode,_tmpDistrictCode,_tmpDetailedAddress,_tmpCampusName,_tmpCampusType,_tmpLongitude,_tmpLatitude,_tmpAppEnv,_tmpStatus,_tmpFeatures);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCampusSize() {
    // Counts every row regardless of status. For example, with three rows of which two are valid,
    // this returns 3 while getAllValidCampus returns two entities.
    final String _sql = "SELECT COUNT(*) FROM campus_area_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always produces exactly one row. The value is read from column 0, and the 0
      // fallback only covers a cursor that has no first row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CampusEntity queryCampusById(final String campusId) {
    // Uses the same status filter as the list queries, so an ID that exists but whose status is
    // not 'valid' yields null, exactly like an unknown ID.
    final String _sql = "SELECT * FROM campus_area_info WHERE ID = ? AND status ='valid'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null campusId binds NULL, and `ID = NULL` never matches, so the method returns null.
    if (campusId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, campusId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfSchoolId = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolId");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "provinceName");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
      final int _cursorIndexOfDistrictName = CursorUtil.getColumnIndexOrThrow(_cursor, "districtName");
      final int _cursorIndexOfProvinceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "provinceCode");
      final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
      final int _cursorIndexOfDistrictCode = CursorUtil.getColumnIndexOrThrow(_cursor, "districtCode");
      final int _cursorIndexOfDetailedAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "detailedAddress");
      final int _cursorIndexOfCampusName = CursorUtil.getColumnIndexOrThrow(_cursor, "campusName");
      final int _cursorIndexOfCampusType = CursorUtil.getColumnIndexOrThrow(_cursor, "campusType");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfAppEnv = CursorUtil.getColumnIndexOrThrow(_cursor, "appEnv");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "features");
      final CampusEntity _result;
      // Only the first row is mapped. Any further rows that share the ID are not read.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpSchoolId;
        if (_cursor.isNull(_cursorIndexOfSchoolId)) {
          _tmpSchoolId = null;
        } else {
          _tmpSchoolId = _cursor.getString(_cursorIndexOfSchoolId);
        }
        final String _tmpProvinceName;
        if (_cursor.isNull(_cursorIndexOfProvinceName)) {
          _tmpProvinceName = null;
        } else {
          _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
        }
        final String _tmpCityName;
        if (_cursor.isNull(_cursorIndexOfCityName)) {
          _tmpCityName = null;
        } else {
          _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
        }
        final String _tmpDistrictName;
        if (_cursor.isNull(_cursorIndexOfDistrictName)) {
          _tmpDistrictName = null;
        } else {
          _tmpDistrictName = _cursor.getString(_cursorIndexOfDistrictName);
        }
        final String _tmpProvinceCode;
        if (_cursor.isNull(_cursorIndexOfProvinceCode)) {
          _tmpProvinceCode = null;
        } else {
          _tmpProvinceCode = _cursor.getString(_cursorIndexOfProvinceCode);
        }
        final String _tmpCityCode;
        if (_cursor.isNull(_cursorIndexOfCityCode)) {
          _tmpCityCode = null;
        } else {
          _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
        }
        final String _tmpDistrictCode;
        if (_cursor.isNull(_cursorIndexOfDistrictCode)) {
          _tmpDistrictCode = null;
        } else {
          _tmpDistrictCode = _cursor.getString(_cursorIndexOfDistrictCode);
        }
        final String _tmpDetailedAddress;
        if (_cursor.isNull(_cursorIndexOfDetailedAddress)) {
          _tmpDetailedAddress = null;
        } else {
          _tmpDetailedAddress = _cursor.getString(_cursorIndexOfDetailedAddress);
        }
        final String _tmpCampusName;
        if (_cursor.isNull(_cursorIndexOfCampusName)) {
          _tmpCampusName = null;
        } else {
          _tmpCampusName = _cursor.getString(_cursorIndexOfCampusName);
        }
        final String _tmpCampusType;
        if (_cursor.isNull(_cursorIndexOfCampusType)) {
          _tmpCampusType = null;
        } else {
          _tmpCampusType = _cursor.getString(_cursorIndexOfCampusType);
        }
        final String _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        final String _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        final String _tmpAppEnv;
        if (_cursor.isNull(_cursorIndexOfAppEnv)) {
          _tmpAppEnv = null;
        } else {
          _tmpAppEnv = _cursor.getString(_cursorIndexOfAppEnv);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpFeatures;
        if (_cursor.isNull(_cursorIndexOfFeatures)) {
          _tmpFeatures = null;
        } else {
          _tmpFeatures = _cursor.getString(_cursorIndexOfFeatures);
        }
        _result = new CampusEntity(_tmpId,_tmpSchoolId,_tmpProvinceName,_tmpCityName,_tmpDistrictName,_tmpProvinceCode,_tmpCityCode,_tmpDistrictCode,_tmpDetailedAddress,_tmpCampusName,_tmpCampusType,_tmpLongitude,_tmpLatitude,_tmpAppEnv,_tmpStatus,_tmpFeatures);
      } else {
        // A null return is how callers learn that no valid row was found, so callers have to check
        // for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CampusEntity> doQueryByLimit(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<CampusEntity> _result = new ArrayList<CampusEntity>(cursor.getCount());
      while (cursor.moveToNext()) {
        final CampusEntity _item;
        // The converter accepts missing columns, so a query that selects only some columns still
        // maps, with the remaining fields left null.
        _item = __entityCursorConverter_comTmallCampusBaseschoolDbEntityCampusEntity(cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public List<CampusEntity> doQueryByOrder(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<CampusEntity> _result = new ArrayList<CampusEntity>(cursor.getCount());
      while (cursor.moveToNext()) {
        final CampusEntity _item;
        _item = __entityCursorConverter_comTmallCampusBaseschoolDbEntityCampusEntity(cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public List<CampusEntity> doFindAll(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<CampusEntity> _result = new ArrayList<CampusEntity>(cursor.getCount());
      while (cursor.moveToNext()) {
        final CampusEntity _item;
        _item = __entityCursorConverter_comTmallCampusBaseschoolDbEntityCampusEntity(cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public CampusEntity doFind(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      final CampusEntity _result;
      if (cursor.moveToFirst()) {
        _result = __entityCursorConverter_comTmallCampusBaseschoolDbEntityCampusEntity(cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public int doDeleteAll(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      if (cursor.moveToFirst()) {
        _result = cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public int doDeleteByParams(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      if (cursor.moveToFirst()) {
        _result = cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  /**
   * Returns an empty list because every mapped column is read and written directly as a String, so
   * no type converter classes are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Unlike the fixed queries, resolves indexes with getColumnIndex, which returns -1 for an absent
   * column, and maps both -1 and NULL cells to null. For example, a query selecting only ID and
   * campusName gives an entity with those two fields set and the other fourteen null.
   */
  private CampusEntity __entityCursorConverter_comTmallCampusBaseschoolDbEntityCampusEntity(
      final Cursor cursor) {
    // Indexes are resolved again on every call, which means once per row in the list methods,
    // because this method receives only the cursor.
    final int columnIndexOfId = cursor.getColumnIndex("ID");
    final int columnIndexOfSchoolId = cursor.getColumnIndex("schoolId");
    final int columnIndexOfProvinceName = cursor.getColumnIndex("provinceName");
    final int columnIndexOfCityName = cursor.getColumnIndex("cityName");
    final int columnIndexOfDistrictName = cursor.getColumnIndex("districtName");
    final int columnIndexOfProvinceCode = cursor.getColumnIndex("provinceCode");
    final int columnIndexOfCityCode = cursor.getColumnIndex("cityCode");
    final int columnIndexOfDistrictCode = cursor.getColumnIndex("districtCode");
    final int columnIndexOfDetailedAddress = cursor.getColumnIndex("detailedAddress");
    final int columnIndexOfCampusName = cursor.getColumnIndex("campusName");
    final int columnIndexOfCampusType = cursor.getColumnIndex("campusType");
    final int columnIndexOfLongitude = cursor.getColumnIndex("longitude");
    final int columnIndexOfLatitude = cursor.getColumnIndex("latitude");
    final int columnIndexOfAppEnv = cursor.getColumnIndex("appEnv");
    final int columnIndexOfStatus = cursor.getColumnIndex("status");
    final int columnIndexOfFeatures = cursor.getColumnIndex("features");

    final String id;
    // The -1 test must come first. The || short-circuits, so isNull is never asked about a column
    // that does not exist in the result.
    if (columnIndexOfId == -1 || cursor.isNull(columnIndexOfId)) {
      id = null;
    } else {
      id = cursor.getString(columnIndexOfId);
    }

    final String schoolId;
    if (columnIndexOfSchoolId == -1 || cursor.isNull(columnIndexOfSchoolId)) {
      schoolId = null;
    } else {
      schoolId = cursor.getString(columnIndexOfSchoolId);
    }

    final String provinceName;
    if (columnIndexOfProvinceName == -1 || cursor.isNull(columnIndexOfProvinceName)) {
      provinceName = null;
    } else {
      provinceName = cursor.getString(columnIndexOfProvinceName);
    }

    final String cityName;
    if (columnIndexOfCityName == -1 || cursor.isNull(columnIndexOfCityName)) {
      cityName = null;
    } else {
      cityName = cursor.getString(columnIndexOfCityName);
    }

    final String districtName;
    if (columnIndexOfDistrictName == -1 || cursor.isNull(columnIndexOfDistrictName)) {
      districtName = null;
    } else {
      districtName = cursor.getString(columnIndexOfDistrictName);
    }

    final String provinceCode;
    if (columnIndexOfProvinceCode == -1 || cursor.isNull(columnIndexOfProvinceCode)) {
      provinceCode = null;
    } else {
      provinceCode = cursor.getString(columnIndexOfProvinceCode);
    }

    final String cityCode;
    if (columnIndexOfCityCode == -1 || cursor.isNull(columnIndexOfCityCode)) {
      cityCode = null;
    } else {
      cityCode = cursor.getString(columnIndexOfCityCode);
    }

    final String districtCode;
    if (columnIndexOfDistrictCode == -1 || cursor.isNull(columnIndexOfDistrictCode)) {
      districtCode = null;
    } else {
      districtCode = cursor.getString(columnIndexOfDistrictCode);
    }

    final String detailedAddress;
    if (columnIndexOfDetailedAddress == -1 || cursor.isNull(columnIndexOfDetailedAddress)) {
      detailedAddress = null;
    } else {
      detailedAddress = cursor.getString(columnIndexOfDetailedAddress);
    }

    final String campusName;
    if (columnIndexOfCampusName == -1 || cursor.isNull(columnIndexOfCampusName)) {
      campusName = null;
    } else {
      campusName = cursor.getString(columnIndexOfCampusName);
    }

    final String campusType;
    if (columnIndexOfCampusType == -1 || cursor.isNull(columnIndexOfCampusType)) {
      campusType = null;
    } else {
      campusType = cursor.getString(columnIndexOfCampusType);
    }

    final String longitude;
    if (columnIndexOfLongitude == -1 || cursor.isNull(columnIndexOfLongitude)) {
      longitude = null;
    } else {
      longitude = cursor.getString(columnIndexOfLongitude);
    }

    final String latitude;
    if (columnIndexOfLatitude == -1 || cursor.isNull(columnIndexOfLatitude)) {
      latitude = null;
    } else {
      latitude = cursor.getString(columnIndexOfLatitude);
    }

    final String appEnv;
    if (columnIndexOfAppEnv == -1 || cursor.isNull(columnIndexOfAppEnv)) {
      appEnv = null;
    } else {
      appEnv = cursor.getString(columnIndexOfAppEnv);
    }

    final String status;
    if (columnIndexOfStatus == -1 || cursor.isNull(columnIndexOfStatus)) {
      status = null;
    } else {
      status = cursor.getString(columnIndexOfStatus);
    }

    final String features;
    if (columnIndexOfFeatures == -1 || cursor.isNull(columnIndexOfFeatures)) {
      features = null;
    } else {
      features = cursor.getString(columnIndexOfFeatures);
    }

    // Uses the same argument order as the constructor calls in the fixed queries, so all four
    // mapping sites must stay in step with the entity's parameters.
    return new CampusEntity(id, schoolId, provinceName, cityName, districtName, provinceCode, cityCode, districtCode, detailedAddress, campusName, campusType, longitude, latitude, appEnv, status, features);
  }
}
