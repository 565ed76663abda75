/*
 * Migrates the campus database from version 6 straight to version 7.
 */
package com.tmall.campus.baseschool.db.migration

class Migration6ToLatest : BaseMigration(6)
