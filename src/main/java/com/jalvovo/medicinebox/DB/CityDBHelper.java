/*
 * Gives SQLiteOpenHelper an absolute file name built from CityDBManager.DB_PATH and DB_NAME. As a
 * result, getReadableDatabase and getWritableDatabase open the copied city file and not a file in
 * the app's own databases folder.
 */
package com.jalvovo.medicinebox.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the city database (city_table: CITY, WEATHER_ID) that CityDBManager copies to
 * DB_PATH/DB_NAME. The path is absolute, so the file is used where it was copied. Nothing is
 * created here: the bundled file already holds the table.
 */
public class CityDBHelper extends SQLiteOpenHelper {
	/**
	 * Changing this number makes SQLiteOpenHelper call the empty onUpgrade, which alters nothing.
	 */
	public static final int DATABASE_VERSION = 1;

	public CityDBHelper(Context context) {
		super(context, CityDBManager.DB_PATH + "/" + CityDBManager.DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
