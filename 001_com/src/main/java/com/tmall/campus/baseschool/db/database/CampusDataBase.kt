/*
 * Provides one process-wide Room database for campus data, stored in the tc_school.db file. When
 * that file is first created, it is copied from the bundled asset of the same name. Installs on
 * older schema versions go through the registered migrations. Callers reach the queries through
 * getDatabase().schoolDao().
 */
package com.tmall.campus.baseschool.db.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.tmall.campus.baseschool.db.dao.CampusDao
import com.tmall.campus.baseschool.db.entity.CampusEntity
import com.tmall.campus.baseschool.db.migration.Migration1ToLatest
import com.tmall.campus.baseschool.db.migration.Migration2ToLatest
import com.tmall.campus.baseschool.db.migration.Migration3ToLatest
import com.tmall.campus.baseschool.db.migration.Migration4ToLatest
import com.tmall.campus.baseschool.db.migration.Migration5ToLatest
import com.tmall.campus.baseschool.db.migration.Migration6ToLatest
import com.tmall.campus.utils.AppInfo

/**
 * 校区数据库
 */
@Database(entities = [CampusEntity::class], version = CampusDataBase.CURR_DB_VERSION, exportSchema = false)
abstract class CampusDataBase : RoomDatabase() {
    abstract fun schoolDao(): CampusDao

    companion object {
        /**
         * Serves both as the on-device file name and as the asset path copied on first creation.
         */
        const val DATABASE_NAME = "tc_school.db"

        /**
         * 当前数据库版本号
         */
        const val CURR_DB_VERSION = 7

        /**
         * Built lazily on first access under a lock, so concurrent callers share one instance.
         */
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Multi-instance invalidation lets writes through another instance of this file notify
            // this one's observers.
            Room.databaseBuilder(AppInfo.getAppContext(), CampusDataBase::class.java, DATABASE_NAME)
                .createFromAsset(DATABASE_NAME)
                .enableMultiInstanceInvalidation()
                .addMigrations(
                    Migration1ToLatest(),
                    Migration2ToLatest(),
                    Migration3ToLatest(),
                    Migration4ToLatest(),
                    Migration5ToLatest(),
                    Migration6ToLatest()
                )
                .build()
        }

        fun getDatabase(): CampusDataBase {
            return INSTANCE
        }
    }
}
