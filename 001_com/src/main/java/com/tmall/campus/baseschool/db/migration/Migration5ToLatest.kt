/*
 * Migrates the campus database from version 5 straight to version 7.
 */
package com.tmall.campus.baseschool.db.migration

class Migration5ToLatest : BaseMigration(5)
