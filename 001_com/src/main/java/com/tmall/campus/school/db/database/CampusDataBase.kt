/*
 * Defines a Room database for the campus_area_info table and shares one instance per process. The
 * instance is built on the first getInstance call, seeded from a bundled asset file, and migrated
 * to version 4 from versions 1, 2 or 3.
 */
package com.tmall.campus.school.db.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.tmall.campus.school.db.entity.CampusEntity
import com.tmall.campus.school.db.migration.Migration1to4
import com.tmall.campus.school.db.migration.Migration2to4
import com.tmall.campus.school.db.migration.Migration3to4
import app.common.core.school.db.dao.CampusDao
import app.common.core.context.AppContextProvider

/**
 * 功能：campus_area_info数据库
 */
@Database(entities = [CampusEntity::class],
    version = 4,
    exportSchema = false)
abstract class CampusDataBase:RoomDatabase() {
    abstract fun campusDao():CampusDao

    companion object{
        fun getInstance() = fetchInstance()
        /**
         * SYNCHRONIZED mode makes concurrent first callers wait, so only one database is built.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED){
           // Multi-instance invalidation lets writes through another open instance of this file
           // notify observers here.
           Room.databaseBuilder(
               AppContextProvider.getAppContext(),
               CampusDataBase::class.java,
               "tc_school.db"
           ) .createFromAsset("tc_school.db")
               .enableMultiInstanceInvalidation()
               .addMigrations(Migration1to4(),Migration2to4(),Migration3to4())
               .build()
        }

        private fun fetchInstance(): CampusDataBase = instanceLazy.value
    }
}
