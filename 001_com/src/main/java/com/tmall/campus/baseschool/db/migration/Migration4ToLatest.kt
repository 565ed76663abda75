/*
 * Migrates the campus database from version 4 straight to version 7.
 */
package com.tmall.campus.baseschool.db.migration

class Migration4ToLatest : BaseMigration(4)
