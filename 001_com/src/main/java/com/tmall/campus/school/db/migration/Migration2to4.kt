/*
 * Seeds campus_area_info from the bundled asset database when Room upgrades the schema from
 * version 2 to 4. It creates a throwaway CampusDataBase backed by temp_school.db, filled from
 * tc_school.db on first open. It then reads all rows through campusDao and writes each one, column
 * by column, into the upgrading database. Any exception is logged and the migration still returns.
 * The temporary database is then closed in finally.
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

class Migration2to4 : Migration(2, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Kept nullable and outside try so finally can tell whether the builder got far enough to
        // need closing.
        var tempDb: RoomDatabase? = null
        try {
            // 将资源中预置的校区数据复制到升级后的表
            tempDb = Room.databaseBuilder(AppContext.getContext(), CampusDataBase::class.java, "temp_school.db")
                .createFromAsset("tc_school.db")
                .build()
            // Opening happens here on first DAO access. If getAll returns null, the loop is
            // skipped and the upgraded table gets no new rows.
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
                    // Passing 5 as the conflict algorithm, SQLiteDatabase.CONFLICT_REPLACE, means
                    // a duplicate key overwrites the existing row instead of throwing.
                    database.insert("campus_area_info", 5, newEntity)
                }
            }
        } catch (e: Exception) {
            // Only the message is logged before the stack trace is printed. The upgrade is not
            // aborted.
            Logger.instance.log("db migrate failed ${e.message}")
            e.printStackTrace()
        } finally {
            tempDb?.close()
        }
    }
}
