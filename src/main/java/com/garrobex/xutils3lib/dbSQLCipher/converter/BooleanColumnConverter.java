/*
 * Maps a nullable Boolean field to an INTEGER column as 1 or 0 and back. Null stays null both
 * ways, and on reading only 1 yields true, so a stored 2 reads as false.
 */
package com.garrobex.xutils3lib.dbSQLCipher.converter;

import android.database.Cursor;

import com.garrobex.xutils3lib.dbSQLCipher.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {
    public BooleanColumnConverter() {
    }

    public Boolean getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index)?null:Boolean.valueOf(cursor.getInt(index) == 1);
    }

    public Object fieldValue2DbValue(Boolean fieldValue) {
        return fieldValue == null?null:(fieldValue.booleanValue()?Integer.valueOf(1):Integer.valueOf(0));
    }

    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
