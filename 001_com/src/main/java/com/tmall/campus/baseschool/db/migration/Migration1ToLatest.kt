/*
 * Migrates the campus database from version 1 straight to version 7.
 */
package com.tmall.campus.baseschool.db.migration

class Migration1ToLatest : BaseMigration(1)
