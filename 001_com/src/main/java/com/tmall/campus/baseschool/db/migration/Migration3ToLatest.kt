/*
 * Migrates the campus database from version 3 straight to version 7.
 */
package com.tmall.campus.baseschool.db.migration

class Migration3ToLatest : BaseMigration(3)
