/*
 * Reads the demo `Room` table into `Room` objects, each built from a row's key, label and picture
 * key. The public create and insert statements define the table for the code that builds and seeds
 * it. `getRooms` then runs one query over all rows and closes its cursor before returning.
 */
package com.belritix.smartlib.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.smartlib.model.Room;

import java.util.ArrayList;

public class DEMORoomDAL extends BaseDBDAL {

    /**
     * Table name
     */
    public static final String TABLE_NAME = "Room";
    /**
     * Room field key
     */
    private static final String COLUMN_KEY = "key";
    /**
     * Room field label
     */
    private static final String COLUMN_LABEL = "label";
    /**
     * Room field picture_key
     */
    private static final String COLUMN_PICTURE_KEY = "picture_key";

    /**
     * `key` is the primary key, so `QUERY_INSERT`'s OR REPLACE overwrites the label and picture
     * key of an existing room instead of adding a duplicate row.
     */
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                                                         + COLUMN_KEY + " TEXT primary key not null, "
                                                         + COLUMN_LABEL + " TEXT not null, "
                                                         + COLUMN_PICTURE_KEY + " TEXT not null);";

    public static final String QUERY_INSERT = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + COLUMN_KEY + ", " +
                                                      COLUMN_LABEL + ", " + COLUMN_PICTURE_KEY +
                                                      ") VALUES (?,?,?);";


    public DEMORoomDAL(final Context context) {
        super(context);
    }

    public DEMORoomDAL(final Context context, final SQLiteDatabase dataBaseOpened) {
        super(context, dataBaseOpened);
    }

    /**
     * Returns every room in query order, or an empty list for an empty table. Positions 0, 1 and 2
     * match `key`, `label` and `picture_key` because the query selects all columns in schema
     * order.
     */
    public ArrayList<Room> getRooms() {

        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, null, null, null, null, null);
        int size = cursor.getCount();
        ArrayList<Room> rooms = new ArrayList<>(size);

        while (cursor.moveToNext()) {
            rooms.add(new Room(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }

        cursor.close();

        return rooms;
    }
}
