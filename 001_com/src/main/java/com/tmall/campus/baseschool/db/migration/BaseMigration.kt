/*
 * Upgrades the campus database from any older schema version straight to version 7 by merging
 * campus rows from a prepackaged asset database into the live table. migrate first deletes any
 * leftover temporary copy, has Room build a throwaway database from the asset, reads its valid
 * campus rows through the DAO, and passes them to patchInsert to upsert in one transaction. It
 * then always closes and deletes the temporary copy. Subclasses only choose the start version.
 */
package com.tmall.campus.baseschool.db.migration

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.tmall.campus.baseschool.SchoolLogger
import com.tmall.campus.baseschool.db.database.AssetsDataBase
import com.tmall.campus.baseschool.db.entity.CampusEntity
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils

/**
 * Every subclass ends at version 7, so Room applies one of these as a single hop instead of
 * chaining several steps.
 */
abstract class BaseMigration(startVersion: Int) : Migration(startVersion, 7) {

    companion object {
        const val TEMP_DB_NAME = "temp_school.db"
        const val CAMPUS_TABLE_NAME = "campus_area_info"
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        var db: AssetsDataBase? = null
        try {
            // Room copies the asset only when the database file is absent, so a file left by an
            // interrupted run is removed first to force a fresh copy.
            cleanTempDBFile()
            db = Room.databaseBuilder(
                AppInfo.getAppContext(),
                AssetsDataBase::class.java,
                TEMP_DB_NAME
            )
                .createFromAsset("tc_school.db")
                .build()
            val newDataList = (db as AssetsDataBase).schoolDao().getAllValidCampus()
            patchInsert(database, newDataList)
        } catch (error: Exception) {
            SchoolLogger.reportCreateError("db migrate failed ${error.message}")
        } finally {
            db?.close()
            // This runs after close, so the temporary file is no longer open when it is deleted.
            cleanTempDBFile()
        }
    }

    /**
     * setTransactionSuccessful is reached only if every insert completes, so endTransaction either
     * commits all rows or rolls all back. A null list commits an empty transaction.
     */
    fun patchInsert(database: SupportSQLiteDatabase, newDataList: List<CampusEntity>?) {
        try {
            database.beginTransaction()
            newDataList?.forEach {
                val values = ContentValues()
                // The keys must match the column names of the target table.
                values.put("ID", it.id)
                values.put("schoolId", it.schoolId)
                values.put("provinceName", it.provinceName)
                values.put("cityName", it.cityName)
                values.put("districtName", it.districtName)
                values.put("provinceCode", it.provinceCode)
                values.put("cityCode", it.cityCode)
                values.put("districtCode", it.districtCode)
                values.put("detailedAddress", it.detailedAddress)
                values.put("campusName", it.campusName)
                values.put("campusType", it.campusType)
                values.put("longitude", it.longitude)
                values.put("latitude", it.latitude)
                values.put("appEnv", it.appEnv)
                values.put("status", it.status)
                values.put("features", it.features)
                // With CONFLICT_REPLACE, a row that clashes with an existing key replaces that row
                // instead of aborting the transaction.
                database.insert(CAMPUS_TABLE_NAME, SQLiteDatabase.CONFLICT_REPLACE, values)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun cleanTempDBFile() {
        // deleteDatabase returns false when no file existed, which is the usual result on the
        // first call.
        val deleteResult = AppInfo.getAppContext().deleteDatabase(TEMP_DB_NAME)
        if (AppInfo.isDebug()) {
            ToastUtils.showToast("temp db file clean result: $deleteResult")
        }
    }
}
