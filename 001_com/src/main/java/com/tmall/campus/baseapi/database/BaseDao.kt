/*
 * Room generates the body of every method here for each concrete DAO that extends this class with
 * a real entity type. The raw-query methods only run the statement and map its result, so the
 * caller's SQL decides what they return.
 */
package com.tmall.campus.baseapi.database

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Common DAO methods for one entity type: inserts replace rows with the same key; the raw-query
 * helpers run queries that the caller builds.
 */
abstract class BaseDao<T> {

    /**
     * Returns the new row's rowid; under REPLACE the conflicting row is removed first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(entity: T): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vararg entities: T): LongArray

    /**
     * Returns one rowid per entity, in input order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(entities: List<T>): List<Long>

    @Delete
    abstract fun delete(entity: T)

    /**
     * Returns how many entities matched an existing primary key and were updated; 0 if none
     * existed.
     */
    @Update
    abstract fun update(vararg entities: T): Int

    @RawQuery
    abstract fun doQueryByLimit(query: SupportSQLiteQuery): List<T>

    @RawQuery
    abstract fun doQueryByOrder(query: SupportSQLiteQuery): List<T>

    @RawQuery
    abstract fun doFindAll(query: SupportSQLiteQuery): List<T>

    /**
     * Null when the query matches no row.
     */
    @RawQuery
    abstract fun doFind(query: SupportSQLiteQuery): T?

    @RawQuery
    abstract fun doDeleteAll(query: SupportSQLiteQuery): Int

    @RawQuery
    abstract fun doDeleteByParams(query: SupportSQLiteQuery): Int
}
