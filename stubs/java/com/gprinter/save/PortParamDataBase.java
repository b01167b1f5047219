/*
 * Stand-in for the Gprinter SDK's store of port settings (a vendor jar, not served by any
 * registry): one row per printer id in the platform's SQLite.
 */
package com.gprinter.save;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gprinter.io.PortParameters;

public class PortParamDataBase extends SQLiteOpenHelper {

    private static final String TABLE = "port_param";

    public PortParamDataBase(Context context) {
        super(context, "printer_port_param.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (printer_id TEXT PRIMARY KEY, port_type INTEGER,"
                + " bluetooth_addr TEXT, usb_device_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored settings of the printer, or empty settings when none are stored. */
    public PortParameters queryPortParamDataBase(String printerId) {
        PortParameters param = new PortParameters();
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(TABLE, new String[]{"port_type", "bluetooth_addr", "usb_device_name"},
                "printer_id = ?", new String[]{printerId}, null, null, null)) {
            if (cursor.moveToFirst()) {
                param.setPortType(cursor.getInt(0));
                param.setBluetoothAddr(cursor.isNull(1) ? "" : cursor.getString(1));
                param.setUsbDeviceName(cursor.isNull(2) ? "" : cursor.getString(2));
            }
        } finally {
            db.close();
        }
        return param;
    }

    public void insertPortParam(int printerId, PortParameters param) {
        ContentValues values = new ContentValues();
        values.put("printer_id", String.valueOf(printerId));
        values.put("port_type", param.getPortType());
        values.put("bluetooth_addr", param.getBluetoothAddr());
        values.put("usb_device_name", param.getUsbDeviceName());
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    public void deleteDataBase(String printerId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TABLE, "printer_id = ?", new String[]{printerId});
        } finally {
            db.close();
        }
    }
}
