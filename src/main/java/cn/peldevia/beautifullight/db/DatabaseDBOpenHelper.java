/*
 * Creates the SQLite file database.db at schema version 1 with four tables: groupparent,
 * groupchild, clocklist and diylist. SQLiteOpenHelper calls onCreate only when the file does not
 * exist yet, so these statements run only for a new file.
 */
package cn.peldevia.beautifullight.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseDBOpenHelper extends SQLiteOpenHelper{
	
	public DatabaseDBOpenHelper(Context context) {
		// Version 1 is compared with the version stored in the file; a schema change here takes
		// effect on existing files only if this number rises.
		super(context, "database.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table groupparent " +
				"(_groupid integer primary key autoincrement," +
				"groupname varchar(20))");
		// groupid is text while _groupid is an integer, and SQLite checks the REFERENCES clause
		// only on connections that turn foreign keys on.
		db.execSQL("create table groupchild " +
				"(_childid integer primary key autoincrement," +
				"childname varchar(20)," +
				"groupid varchar(3)," +
				"address varchar(50), " +
				"FOREIGN KEY(groupid) REFERENCES groupparent (_groupid))");
		db.execSQL("create table clocklist " +
				"(_listid integer primary key autoincrement," +
				"time varchar(50)," +
				"onoff varchar(5)," +
				"color varchar(50)," +
				"mode varchar(50)," +
				"week varchar(50), " +
				"key varchar(50))");
		db.execSQL("create table diylist " +
				"(diyid integer primary key autoincrement," +
				"diyname varchar(50)," +
				"diymode varchar(20)," +
				"diyspeed varchar(5)," +
				"co1 varchar(20)," +
				"co2 varchar(20)," +
				"co3 varchar(20)," +
				"co4 varchar(20)," +
				"co5 varchar(20)," +
				"co6 varchar(20)," +
				"co7 varchar(20)," +
				"co8 varchar(20)," +
				"co9 varchar(20)," +
				"co10 varchar(20)," +
				"co11 varchar(20)," +
				"co12 varchar(20)," +
				"co13 varchar(20)," +
				"co14 varchar(20)," +
				"co15 varchar(20)," +
				"co16 varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
