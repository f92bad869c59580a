/*
 * Base for the table access classes. Each one holds a Context and one SQLiteDatabase, which is
 * either handed in and shared with the caller or opened writable through BelritixOpenHelper.
 * Subclasses reach the database through getOpenedDB, which reopens it when it is null or closed.
 */
package com.belritix.smartlib.db.dao;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.smartlib.db.BelritixOpenHelper;

public abstract class BaseDBDAL {

	protected Context context;
	private SQLiteDatabase db;

	public BaseDBDAL(Context context, SQLiteDatabase db) {
		this.context = context;
		this.setOpenedDB(db);
		// Takes an extra reference so that close() on this object releases only that reference and
		// leaves the caller's shared connection open.
		db.acquireReference();
	}

	public BaseDBDAL(Context context) {
		this.context = context;
		BelritixOpenHelper openHelper = null;
		try {
			openHelper = new BelritixOpenHelper(context);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.setOpenedDB(openHelper.getWritableDatabase());
	}

	public SQLiteDatabase getOpenedDB() {
		if (db != null && db.isOpen()) {
			return db;
		}
		BelritixOpenHelper openHelper = null;
		try {
			openHelper = new BelritixOpenHelper(context);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		db = openHelper.getWritableDatabase();
		return db;
	}

	public void setOpenedDB(SQLiteDatabase db) {
		this.db = db;
	}

	public void close() {
		db.close();
	}
}
