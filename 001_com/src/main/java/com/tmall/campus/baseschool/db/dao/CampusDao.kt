/*
 * Room queries on the campus_area_info table, adding reads to the base DAO operations.
 */
package com.tmall.campus.baseschool.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.tmall.campus.baseapi.database.BaseDao
import com.tmall.campus.baseschool.db.entity.CampusEntity

@Dao
abstract class CampusDao : BaseDao<CampusEntity>() {

    /**
     * Returns only rows whose status is exactly 'valid'; the count below includes every row.
     */
    @Query("SELECT * FROM campus_area_info WHERE status ='valid'")
    abstract fun getAllValidCampus(): List<CampusEntity>?

    @Query("SELECT COUNT(*) FROM campus_area_info")
    abstract fun getCampusSize(): Int

    /**
     * Lookup by ID still requires valid status, so an invalid row yields null.
     */
    @Query("SELECT * FROM campus_area_info WHERE ID = :campusId AND status ='valid'")
    abstract fun queryCampusById(campusId: String): CampusEntity?

    @Query("SELECT * FROM campus_area_info WHERE campusName LIKE :name AND status ='valid'")
    abstract fun queryCampusByName(name: String): List<CampusEntity>?

}
