/*
 * Reads and writes rows of the campus_area_info SQLite table through Room, turning each row into a
 * CampusEntity of sixteen string fields and back again. Writes go through three statement adapters
 * built in the constructor: insert-or-replace, delete by ID and update by ID. Each write method
 * wraps its adapter call in a transaction on the shared RoomDatabase, so a whole batch either
 * commits or rolls back. Fixed-SQL reads bind arguments into a pooled RoomSQLiteQuery, map columns
 * by name with getColumnIndexOrThrow, and release the query after closing the cursor. The
 * do-prefixed reads run SupportSQLiteQuery objects built by the caller and map rows with a
 * converter that leaves absent columns null.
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
 * Concrete CampusDao whose overrides hold all SQL and cursor mapping. Every database-touching
 * method asserts it is not inside a suspending transaction before it runs its statement.
 */
public final class CampusDao_AssetsDataBase_Impl extends CampusDao {
  /**
   * Database handle used by all three adapters and by every query method. Transactions begun on it
   * here must be ended on the same thread by the matching finally block.
   */
  public final RoomDatabase __db;

  /**
   * Writes a full 16-column row per entity. Used only by the three insert overloads.
   */
  public final EntityInsertionAdapter<CampusEntity> __insertionAdapterOfCampusEntity;

  /**
   * Deletes by the ID column alone; the other fields of the entity passed in are never read.
   */
  public final EntityDeletionOrUpdateAdapter<CampusEntity> __deletionAdapterOfCampusEntity;

  /**
   * Rewrites all 16 columns of the row whose ID equals the entity's ID. Used only by update.
   */
  public final EntityDeletionOrUpdateAdapter<CampusEntity> __updateAdapterOfCampusEntity;

  /**
   * Only stores the database and builds the adapters; no SQL runs until a DAO method is called.
   */
  public CampusDao_AssetsDataBase_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCampusEntity = new EntityInsertionAdapter<CampusEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that breaks a uniqueness constraint is removed and the new row is
        // written in its place, so inserting an entity again overwrites the old one instead of
        // throwing.
        return "INSERT OR REPLACE INTO `campus_area_info` (`ID`,`schoolId`,`provinceName`,`cityName`,`districtName`,`provinceCode`,`cityCode`,`districtCode`,`detailedAddress`,`campusName`,`campusType`,`longitude`,`latitude`,`appEnv`,`status`,`features`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the entity's fields in the same order as the column list above; positions are
      // 1-based. Renaming or reordering a column needs the same change here, or values land in the
      // wrong columns. A null field is bound as SQL NULL, not as an empty string.
      @Override
      public void bind(SupportSQLiteStatement statement, CampusEntity value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getSchoolId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getSchoolId());
        }
        if (value.getProvinceName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getProvinceName());
        }
        if (value.getCityName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCityName());
        }
        if (value.getDistrictName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getDistrictName());
        }
        if (value.getProvinceCode() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getProvinceCode());
        }
        if (value.getCityCode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getCityCode());
        }
        if (value.getDistrictCode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getDistrictCode());
        }
        if (value.getDetailedAddress() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getDetailedAddress());
        }
        if (value.getCampusName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getCampusName());
        }
        if (value.getCampusType() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getCampusType());
        }
        // Longitude and latitude are bound as text, like every other field, so coordinates come
        // back as strings on read and are compared as text in SQL.
        if (value.getLongitude() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getLongitude());
        }
        if (value.getLatitude() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.getLatitude());
        }
        if (value.getAppEnv() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getAppEnv());
        }
        if (value.getStatus() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getStatus());
        }
        // Position 16 is the last placeholder; the column list and this count of sixteen bindings
        // must stay equal or the statement fails to bind.
        if (value.getFeatures() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, value.getFeatures());
        }
      }
    };
    // Adapter for delete. Only the ID value is bound, so two entities with the same ID delete the
    // same row.
    this.__deletionAdapterOfCampusEntity = new EntityDeletionOrUpdateAdapter<CampusEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `campus_area_info` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CampusEntity value) {
        // A null ID binds NULL, and `ID = NULL` is never true in SQL, so deleting an entity
        // without an ID removes no rows.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
      }
    };
    // Adapter for update. It takes 17 arguments: the 16 SET values followed by the ID again for
    // the WHERE clause.
    this.__updateAdapterOfCampusEntity = new EntityDeletionOrUpdateAdapter<CampusEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement. Inside update's
        // transaction the exception also rolls back the entities already updated in the same call.
        return "UPDATE OR ABORT `campus_area_info` SET `ID` = ?,`schoolId` = ?,`provinceName` = ?,`cityName` = ?,`districtName` = ?,`provinceCode` = ?,`cityCode` = ?,`districtCode` = ?,`detailedAddress` = ?,`campusName` = ?,`campusType` = ?,`longitude` = ?,`latitude` = ?,`appEnv` = ?,`status` = ?,`features` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CampusEntity value) {
        // Position 1 writes ID back into the row. Since the WHERE clause uses the same ID, the key
        // of a matched row stays unchanged.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getSchoolId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getSchoolId());
        }
        if (value.getProvinceName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getProvinceName());
        }
        if (value.getCityName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCityName());
        }
        if (value.getDistrictName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getDistrictName());
        }
        if (value.getProvinceCode() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getProvinceCode());
        }
        if (value.getCityCode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getCityCode());
        }
        if (value.getDistrictCode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getDistrictCode());
        }
        if (value.getDetailedAddress() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getDetailedAddress());
        }
        if (value.getCampusName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getCampusName());
        }
        if (value.getCampusType() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getCampusType());
        }
        if (value.getLongitude() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getLongitude());
        }
        if (value.getLatitude() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.getLatitude());
        }
        if (value.getAppEnv() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getAppEnv());
        }
        if (value.getStatus() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getStatus());
        }
        if (value.getFeatures() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, value.getFeatures());
        }
        // Position 17 feeds `WHERE ID = ?`. Example: an entity with ID "a1" updates only the row
        // whose ID is "a1"; if no such row exists, nothing changes and it adds 0 to the total.
        if (value.getId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, value.getId());
        }
      }
    };
  }

  /**
   * Inserts one entity and returns the rowid reported by SQLite for the new row, or -1 if the
   * insert did not happen.
   */
  @Override
  public long insert(final CampusEntity config) {
    // Throws if the calling thread is inside Room's suspending transaction, which this blocking
    // call cannot take part in.
    this.__db.assertNotSuspendingTransaction();
    // The transaction makes the insert atomic. Without it, other work on the same connection could
    // interleave with the replace-and-insert.
    this.__db.beginTransaction();
    try {
      final long _result = this.__insertionAdapterOfCampusEntity.insertAndReturnId(config);
      // This must run before the finally block. endTransaction commits only if this was reached;
      // any exception skips it and the insert is rolled back.
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always ends the transaction, committing or rolling back, so the connection is never left
      // inside an open transaction.
      this.__db.endTransaction();
    }
  }

  /**
   * Inserts all entities in one transaction and returns one rowid per entity, in the same order.
   * Example: three entities give an array of length 3. An empty argument gives an empty array, and
   * nothing is written.
   */
  @Override
  public long[] insert(final CampusEntity... config) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // If one entity fails, the exception leaves the loop here, the transaction is not marked
      // successful, and the entities written earlier in this call are undone.
      final long[] _result = this.__insertionAdapterOfCampusEntity.insertAndReturnIdsArray(config);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * List form of the batch insert. Same single transaction and same all-or-nothing rule; the
   * returned list lines up index by index with the input list.
   */
  @Override
  public List<Long> insert(final List<? extends CampusEntity> config) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      final List<Long> _result = this.__insertionAdapterOfCampusEntity.insertAndReturnIdsList(config);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * Deletes the row matching the entity's ID inside a transaction. If no row matches, this is a
   * no-op and throws nothing.
   */
  @Override
  public void delete(final CampusEntity config) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handle returns the number of rows removed, but this method discards it, so callers cannot
      // tell whether a row was found.
      this.__deletionAdapterOfCampusEntity.handle(config);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * Updates each entity's row by ID in one transaction and returns the total number of rows
   * changed.
   */
  @Override
  public int update(final CampusEntity... config) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handleMultiple sums the changed-row counts. Example: five entities, of which three IDs
      // exist in the table, return 3. A constraint failure on any entity throws and undoes the
      // whole batch.
      final int _total = this.__updateAdapterOfCampusEntity.handleMultiple(config);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * Returns valid campuses whose name matches the given LIKE pattern; an empty list if none match.
   */
  @Override
  public List<CampusEntity> queryCampusByName(final String campusName) {
    // The argument is bound as-is, with no wildcards added. The caller must include % or _ to get
    // partial matches; for example "North%" matches names that start with "North". SQLite's LIKE
    // ignores ASCII case by default.
    final String _sql = "SELECT * FROM campus_area_info WHERE campusName LIKE ? AND status ='valid'";
    // Takes a pooled query object with one argument slot. It must be released exactly once, which
    // the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and `LIKE NULL` matches nothing, so a null argument returns an empty
    // list.
    if (campusName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, campusName);
    }
    this.__db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread and returns the cursor without copying it into memory.
    // There is no cancellation signal, so the query cannot be stopped early.
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      // Looks up each column by name once, before the loop. A missing column throws
      // IllegalArgumentException, because SELECT * on this table must return all sixteen.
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
      // Presizes the list to the row count so adding rows does not force the list to grow.
      final List<CampusEntity> _result = new ArrayList<CampusEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so every row is visited once; zero rows skip the
      // loop.
      while (_cursor.moveToNext()) {
        final CampusEntity _item;
        final String _tmpId;
        // Checks each column for NULL before reading it, so a NULL value becomes a null field
        // rather than whatever getString would return for it.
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
        // Arguments must follow the CampusEntity constructor's order, which matches the table's
        // column order.
        _item = new CampusEntity(_tmpId,_tmpSchoolId,_tmpProvinceName,_tmpCityName,_tmpDistrictName,_tmpProvinceCode,_tmpCityCode,_tmpDistrictCode,_tmpDetailedAddress,_tmpCampusName,_tmpCampusType,_tmpLongitude,_tmpLatitude,_tmpAppEnv,_tmpStatus,_tmpFeatures);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor before releasing the query back to the pool, so no reused query object
      // is still backing an open cursor.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose status is exactly 'valid', mapped the same way as queryCampusByName;
   * an empty list if there are none.
   */
  @Override
  public List<CampusEntity> getAllValidCampus() {
    // The comparison is exact and case-sensitive, so rows with status 'Valid' or NULL are left
    // out.
    final String _sql = "SELECT * FROM campus_area_info WHERE status ='valid'";
    // Zero argument slots, since the SQL has no placeholders; the pooled object still has to be
    // released.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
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
      final List<CampusEntity> _result = new ArrayList<CampusEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
        _item = new CampusEntity(_tmpId,_tmpSchoolId,_tmpProvinceName,_tmpCityName,_tmpDistrictName,_tmpProvinceCode,_tmpCityCode,_tmpDistrictCode,_tmpDetailedAddress,_tmpCampusName,_tmpCampusType,_tmpLongitude,_tmpLatitude,_tmpAppEnv,_tmpStatus,_tmpFeatures);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts every row in the table, whatever its status. It can therefore be larger than the size
   * of getAllValidCampus().
   */
  @Override
  public int getCampusSize() {
    final String _sql = "SELECT COUNT(*) FROM campus_area_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the else branch is a fallback; for example, a table of
      // 12 rows returns 12.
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

  /**
   * Returns the valid campus with the given ID, or null if there is none.
   */
  @Override
  public CampusEntity queryCampusById(final String id) {
    // Both conditions must hold. A row with this ID but any other status returns null, just like a
    // missing ID.
    final String _sql = "SELECT * FROM campus_area_info WHERE ID = ? AND status ='valid'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `ID = NULL` is never true, so the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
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
      // Only the first row is read. If several valid rows share the ID, the first one SQLite
      // returns wins and the rest are ignored.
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
        // No matching row gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releases the pooled statement on every path, including when mapping throws.
      _statement.release();
    }
  }

  /**
   * Runs a query built by the caller and maps each row through the tolerant converter. Unlike the
   * fixed reads, no status filter is applied unless the query contains one.
   */
  @Override
  public List<CampusEntity> doQueryByLimit(final SupportSQLiteQuery query) {
    this.__db.assertNotSuspendingTransaction();
    // The query belongs to the caller, so only the cursor is closed here; nothing is released back
    // to a pool.
    final Cursor _cursor = DBUtil.query(this.__db, query, false, null);
    try {
      // Same presize-and-iterate pattern as the fixed reads, but columns are resolved per row
      // inside the converter rather than once before the loop.
      final List<CampusEntity> _result = new ArrayList<CampusEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CampusEntity _item;
        _item = __entityCursorConverter_comTmallCampusBaseschoolDbEntityCampusEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same mapping as doQueryByLimit; any ordering comes entirely from the SQL inside the query.
   */
  @Override
  public List<CampusEntity> doQueryByOrder(final SupportSQLiteQuery query) {
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, query, false, null);
    try {
      final List<CampusEntity> _result = new ArrayList<CampusEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CampusEntity _item;
        _item = __entityCursorConverter_comTmallCampusBaseschoolDbEntityCampusEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns all rows produced by the query, mapped with the converter; an empty result gives an
   * empty list.
   */
  @Override
  public List<CampusEntity> doFindAll(final SupportSQLiteQuery query) {
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, query, false, null);
    try {
      final List<CampusEntity> _result = new ArrayList<CampusEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CampusEntity _item;
        _item = __entityCursorConverter_comTmallCampusBaseschoolDbEntityCampusEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Maps only the first row of the query's result and ignores any others.
   */
  @Override
  public CampusEntity doFind(final SupportSQLiteQuery query) {
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, query, false, null);
    try {
      final CampusEntity _result;
      // An empty result returns null; otherwise the first row is converted even if the query
      // selected only some columns.
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comTmallCampusBaseschoolDbEntityCampusEntity(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Runs the query through the read path and returns the integer in the first column of the first
   * row. Example: a first row beginning with 7 returns 7. No transaction is opened here, unlike
   * the adapter-based writes.
   */
  @Override
  public int doDeleteAll(final SupportSQLiteQuery query) {
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, query, false, null);
    try {
      final int _result;
      // A result with no rows returns 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same behavior as doDeleteAll: the first column of the first row as an int, or 0 when there are
   * no rows.
   */
  @Override
  public int doDeleteByParams(final SupportSQLiteQuery query) {
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, query, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Empty because every column maps directly to a String field and needs no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Builds a CampusEntity from the cursor's current row without moving the cursor. Any column the
   * query did not select is left null instead of throwing.
   */
  public final CampusEntity __entityCursorConverter_comTmallCampusBaseschoolDbEntityCampusEntity(Cursor cursor) {
    // getColumnIndex returns -1 for a missing column. Example: for "SELECT ID, campusName FROM
    // campus_area_info" every index except these two is -1.
    final int _cursorIndexOfId = cursor.getColumnIndex("ID");
    final int _cursorIndexOfSchoolId = cursor.getColumnIndex("schoolId");
    final int _cursorIndexOfProvinceName = cursor.getColumnIndex("provinceName");
    final int _cursorIndexOfCityName = cursor.getColumnIndex("cityName");
    final int _cursorIndexOfDistrictName = cursor.getColumnIndex("districtName");
    final int _cursorIndexOfProvinceCode = cursor.getColumnIndex("provinceCode");
    final int _cursorIndexOfCityCode = cursor.getColumnIndex("cityCode");
    final int _cursorIndexOfDistrictCode = cursor.getColumnIndex("districtCode");
    final int _cursorIndexOfDetailedAddress = cursor.getColumnIndex("detailedAddress");
    final int _cursorIndexOfCampusName = cursor.getColumnIndex("campusName");
    final int _cursorIndexOfCampusType = cursor.getColumnIndex("campusType");
    final int _cursorIndexOfLongitude = cursor.getColumnIndex("longitude");
    final int _cursorIndexOfLatitude = cursor.getColumnIndex("latitude");
    final int _cursorIndexOfAppEnv = cursor.getColumnIndex("appEnv");
    final int _cursorIndexOfStatus = cursor.getColumnIndex("status");
    final int _cursorIndexOfFeatures = cursor.getColumnIndex("features");

    final CampusEntity _item;
    final String _tmpId;
    // The -1 test must come first. Calling isNull or getString with index -1 would fail, so a
    // column absent from the result is treated like a NULL value.
    if (_cursorIndexOfId == -1 || cursor.isNull(_cursorIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = cursor.getString(_cursorIndexOfId);
    }
    final String _tmpSchoolId;
    if (_cursorIndexOfSchoolId == -1 || cursor.isNull(_cursorIndexOfSchoolId)) {
      _tmpSchoolId = null;
    } else {
      _tmpSchoolId = cursor.getString(_cursorIndexOfSchoolId);
    }
    final String _tmpProvinceName;
    if(_cursorIndexOfProvinceName == -1 || cursor.isNull(_cursorIndexOfProvinceName)) {
      _tmpProvinceName = null;
    }else {
      _tmpProvinceName = cursor.getString(_cursorIndexOfProvinceName);
    }
    final String _tmpCityName;
    if (_cursorIndexOfCityName == -1 || cursor.isNull(_cursorIndexOfCityName)) {
      _tmpCityName = null;
    } else {
      _tmpCityName = cursor.getString(_cursorIndexOfCityName);
    }
    final String _tmpDistrictName;
    if (_cursorIndexOfDistrictName == -1 || cursor.isNull(_cursorIndexOfDistrictName)) {
      _tmpDistrictName = null;
    } else {
      _tmpDistrictName = cursor.getString(_cursorIndexOfDistrictName);
    }
    final String _tmpProvinceCode;
    if (_cursorIndexOfProvinceCode == -1 || cursor.isNull(_cursorIndexOfProvinceCode)) {
      _tmpProvinceCode = null;
    } else {
      _tmpProvinceCode = cursor.getString(_cursorIndexOfProvinceCode);
    }
    final String _tmpCityCode;
    if (_cursorIndexOfCityCode == -1 || cursor.isNull(_cursorIndexOfCityCode)) {
      _tmpCityCode = null;
    } else {
      _tmpCityCode = cursor.getString(_cursorIndexOfCityCode);
    }
    final String _tmpDistrictCode;
    if (_cursorIndexOfDistrictCode == -1 || cursor.isNull(_cursorIndexOfDistrictCode)) {
      _tmpDistrictCode = null;
    } else {
      _tmpDistrictCode = cursor.getString(_cursorIndexOfDistrictCode);
    }
    final String _tmpDetailedAddress;
    if (_cursorIndexOfDetailedAddress == -1 || cursor.isNull(_cursorIndexOfDetailedAddress)) {
      _tmpDetailedAddress = null;
    } else {
      _tmpDetailedAddress = cursor.getString(_cursorIndexOfDetailedAddress);
    }
    final String _tmpCampusName;
    if (_cursorIndexOfCampusName == -1 || cursor.isNull(_cursorIndexOfCampusName)) {
      _tmpCampusName = null;
    } else {
      _tmpCampusName = cursor.getString(_cursorIndexOfCampusName);
    }
    final String _tmpCampusType;
    if (_cursorIndexOfCampusType == -1 || cursor.isNull(_cursorIndexOfCampusType)) {
      _tmpCampusType = null;
    } else {
      _tmpCampusType = cursor.getString(_cursorIndexOfCampusType);
    }
    final String _tmpLongitude;
    if (_cursorIndexOfLongitude == -1 || cursor.isNull(_cursorIndexOfLongitude)) {
      _tmpLongitude = null;
    } else {
      _tmpLongitude = cursor.getString(_cursorIndexOfLongitude);
    }
    final String _tmpLatitude;
    if (_cursorIndexOfLatitude == -1 || cursor.isNull(_cursorIndexOfLatitude)) {
      _tmpLatitude = null;
    } else {
      _tmpLatitude = cursor.getString(_cursorIndexOfLatitude);
    }
    final String _tmpAppEnv;
    if (_cursorIndexOfAppEnv == -1 || cursor.isNull(_cursorIndexOfAppEnv)) {
      _tmpAppEnv = null;
    } else {
      _tmpAppEnv = cursor.getString(_cursorIndexOfAppEnv);
    }
    final String _tmpStatus;
    if (_cursorIndexOfStatus == -1 || cursor.isNull(_cursorIndexOfStatus)) {
      _tmpStatus = null;
    } else {
      _tmpStatus = cursor.getString(_cursorIndexOfStatus);
    }
    final String _tmpFeatures;
    if (_cursorIndexOfFeatures == -1 || cursor.isNull(_cursorIndexOfFeatures)) {
      _tmpFeatures = null;
    } else {
      _tmpFeatures = cursor.getString(_cursorIndexOfFeatures);
    }
    // Every field comes from the current row only, so callers must position the cursor with
    // moveToFirst or moveToNext before calling.
    _item = new CampusEntity(_tmpId,_tmpSchoolId,_tmpProvinceName,_tmpCityName,_tmpDistrictName,_tmpProvinceCode,_tmpCityCode,_tmpDistrictCode,_tmpDetailedAddress,_tmpCampusName,_tmpCampusType,_tmpLongitude,_tmpLatitude,_tmpAppEnv,_tmpStatus,_tmpFeatures);
    return _item;
  }
}
