/*
 * Fills campus_area_info while the schema moves from version 1 straight to 4, using campus rows
 * bundled as an app asset. Room calls migrate once during the upgrade. It builds a separate
 * temporary Room database seeded from the asset and reads every campus row through its DAO. Each
 * row is copied field by field into ContentValues and inserted into the database being upgraded.
 * Errors are logged and swallowed, and the temporary database is closed on every path.
 */
package com.tmall.campus.school.db.migration

import android.content.ContentValues
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tmall.campus.school.db.database.CampusDataBase
import core.platform.common.log.Logger
import core.platform.common.util.AppContext

/**
 * 数据库版本升级 从1升级到4
 */
class Migration1to4 : Migration(1, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Declared outside try so that finally can close it even when building or reading throws.
        var tempDb: RoomDatabase? = null
        try {
            // 将资源中预置的校区数据复制到升级后的表
            tempDb = Room.databaseBuilder(AppContext.getContext(), CampusDataBase::class.java, "temp_school.db")
                .createFromAsset("tc_school.db")
                .build()
            // Room opens the temporary database lazily, so the asset copy and any failure from it
            // happen at this DAO call.
            val data = (tempDb as CampusDataBase).campusDao().getAll()
            if (data != null) {
                for (oldEntity in data) {
                    val newEntity = ContentValues()
                    newEntity.put("ID", oldEntity.id)
                    newEntity.put("schoolId", oldEntity.schoolId)
                    newEntity.put("provinceName", oldEntity.provinceName)
                    newEntity.put("cityName", oldEntity.cityName)
                    newEntity.put("districtName", oldEntity.districtName)
                    newEntity.put("provinceCode", oldEntity.provinceCode)
                    newEntity.put("cityCode", oldEntity.cityCode)
                    newEntity.put("districtCode", oldEntity.districtCode)
                    newEntity.put("detailedAddress", oldEntity.detailedAddress)
                    newEntity.put("campusName", oldEntity.campusName)
                    newEntity.put("campusType", oldEntity.campusType)
                    newEntity.put("longitude", oldEntity.longitude)
                    newEntity.put("latitude", oldEntity.latitude)
                    newEntity.put("appEnv", oldEntity.appEnv)
                    newEntity.put("status", oldEntity.status)
                    newEntity.put("features", oldEntity.features)
                    // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row whose key
                    // already exists is replaced rather than aborting the insert.
                    database.insert("campus_area_info", 5, newEntity)
                }
            }
        } catch (e: Exception) {
            // Because the exception is swallowed, migrate returns normally and the upgrade to
            // version 4 still completes, even if some or all rows were not copied.
            Logger.instance.log("db migrate failed ${e.message}")
            e.printStackTrace()
        } finally {
            tempDb?.close()
        }
    }
}
