package com.garrobex.xutils3lib.dbSQLCipher.sqlite;

/**
 * The SQLite type of a column.
 */
public enum ColumnDbType {
    INTEGER
}
