package com.garrobex.xutils3lib.dbSQLCipher.converter;

import android.database.Cursor;

import com.garrobex.xutils3lib.dbSQLCipher.sqlite.ColumnDbType;

/**
 * Converts a field of type T to and from its database column.
 */
public interface ColumnConverter<T> {

    T getFieldValue(Cursor cursor, int index);

    Object fieldValue2DbValue(T fieldValue);

    ColumnDbType getColumnDbType();
}
