/*
 * Migrates the campus database from version 2 straight to version 7.
 */
package com.tmall.campus.baseschool.db.migration

class Migration2ToLatest : BaseMigration(2)
