/*
 * Room database over the campus entity at schema version 6, exposing the campus DAO.
 */
package com.tmall.campus.baseschool.db.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.tmall.campus.baseschool.db.dao.CampusDao
import com.tmall.campus.baseschool.db.entity.CampusEntity

@Database(entities = [CampusEntity::class], version = 6, exportSchema = false)
abstract class AssetsDataBase : RoomDatabase() {
    abstract fun schoolDao(): CampusDao
}
