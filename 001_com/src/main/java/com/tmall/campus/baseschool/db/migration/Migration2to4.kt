/*
 * Upgrades a version 2 database straight to version 4 by filling campus_area_info from the bundled
 * "tc_school.db" asset. The steps match the 1-to-4 migration: open a Room copy of the asset as
 * "temp_school.db", read all campus records, map each to column values, and insert them into the
 * upgrading database. Failures are only logged, and the temporary database is closed in the
 * finally block.
 */
package com.tmall.campus.baseschool.db.migration

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.tmall.campus.baseschool.db.database.CampusDataBase

import base.utils.app.context.fromCtx
import base.utils.app.log.LogUtil

/**
 * 版本2到版本4的数据库升级方案
 */
class Migration2to4 : Migration(2, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        var tempSchoolDataBase: CampusDataBase? = null
        try {
            // The asset is copied lazily on first access, so this builder call alone does not read
            // it.
            tempSchoolDataBase = Room.databaseBuilder(fromCtx(), CampusDataBase::class.java, "temp_school.db")
                .createFromAsset("tc_school.db")
                .build()

            //获取数据库数据
            tempSchoolDataBase.campusDao().queryAll()
                ?.forEach {
                    // The keys follow the column names of campus_area_info, so renaming an entity
                    // field has no effect here unless these strings change too.
                    val map = ContentValues().apply {
                        put("ID", it.id)
                        put("schoolId", it.schoolId)
                        put("provinceName", it.provinceName)
                        put("cityName", it.cityName)
                        put("districtName", it.districtName)
                        put("provinceCode", it.provinceCode)
                        put("cityCode", it.cityCode)
                        put("districtCode", it.districtCode)
                        put("detailedAddress", it.detailedAddress)
                        put("campusName", it.campusName)
                        put("campusType", it.campusType)
                        put("longitude", it.longitude)
                        put("latitude", it.latitude)
                        put("appEnv", it.appEnv)
                        put("status", it.status)
                        put("features", it.features)
                    }
                    // If a row already exists with the same key, it is replaced by the asset's
                    // version.
                    database.insert("campus_area_info", SQLiteDatabase.CONFLICT_REPLACE, map)
                }
        } catch (e: Exception) {
            // Swallowing the exception lets Room finish the upgrade even if the asset could not be
            // read.
            LogUtil.error()
            e.printStackTrace()
        } finally {
            // Closing here releases the temporary database's connection whether or not the copy
            // succeeded.
            tempSchoolDataBase?.close()
        }
    }
}
