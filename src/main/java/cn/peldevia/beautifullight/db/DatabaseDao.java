/*
 * Keeps the app's alarms, device groups, grouped devices and custom colour modes in four SQLite
 * tables: clocklist, groupparent, groupchild and diylist. All access goes through one open helper.
 * Each method fetches a database handle from the helper and runs one insert, update, delete or
 * query; many writes and list reads then close that handle. Queries turn rows into bean objects by
 * column position, so each table's column order must match the indexes read here. A groupchild row
 * points to its group by storing the parent's _groupid, and several group methods first look that
 * id up from the group name.
 */
package cn.peldevia.beautifullight.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.peldevia.beautifullight.bean.ClocklistInfo;
import cn.peldevia.beautifullight.bean.DiyInfo;
import cn.peldevia.beautifullight.bean.GroupChildInfo;
import cn.peldevia.beautifullight.bean.GroupParentInfo;

import java.util.ArrayList;

/**
 * Caches no rows, so every result reflects the database at the moment of the call.
 */
public class DatabaseDao {
	/**
	 * Created once in the constructor and shared by every method.
	 */
	private DatabaseDBOpenHelper helper;

	public DatabaseDao(Context ctx) {
		helper = new DatabaseDBOpenHelper(ctx);
		// Asking for a writable database here makes the helper create or upgrade the schema at
		// construction time instead of on the first real query. The returned handle is discarded,
		// because each method fetches its own.
		helper.getWritableDatabase();
	}

	/**
	 * Inserts one alarm row. No _listid is supplied, so the row's id comes from the table
	 * definition, and the row id returned by insert is not passed back to the caller.
	 */
	public void addClocklist(String time, String onoff, String color,
			String mode, String week, String key) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("onoff", onoff);
		values.put("color", color);
		values.put("mode", mode);
		values.put("week", week);
		values.put("key", key);
		db.insert("clocklist", null, values);
		db.close();
	}

	public void updateClocklist(int id, String time, String onoff,
			String color, String mode, String week, String key) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("onoff", onoff);
		values.put("color", color);
		values.put("mode", mode);
		values.put("week", week);
		values.put("key", key);
		// The id is turned into text for the placeholder, so 7 becomes "7". If no row has that
		// _listid, the table is left unchanged.
		db.update("clocklist", values, "_listid=?", new String[] { id + "" });
		db.close();
	}

	/**
	 * Reads every alarm in table order, copying columns 1 to 5 (time, onoff, color, mode, week).
	 * Column 0 is not read, so the beans carry no id; selectClockrecord and selectClockrecordByKey
	 * do set it.
	 */
	public ArrayList<ClocklistInfo> findAllClock() {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<ClocklistInfo> clocklist = new ArrayList<ClocklistInfo>();
		Cursor cursor = db.rawQuery("select * from clocklist", null);
		// The loop runs getCount times and moves before each read. The cursor starts before the
		// first row, so the first moveToNext lands on row 0.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			ClocklistInfo info = new ClocklistInfo();
			info.setTime(cursor.getString(1));
			info.setOnoff(cursor.getString(2));
			info.setColor(cursor.getString(3));
			info.setMode(cursor.getString(4));
			info.setWeek(cursor.getString(5));
			clocklist.add(info);
		}
		cursor.close();
		db.close();
		return clocklist;
	}

	/**
	 * Looks the alarm up by its _listid. With no match the result is an empty ClocklistInfo, never
	 * null.
	 */
	public ClocklistInfo selectClockrecord(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ClocklistInfo info = new ClocklistInfo();
		Cursor cursor = db.rawQuery(
				"select * from clocklist where _listid =?",
				new String[] { String.valueOf(id) });
		// Each pass overwrites the same bean, so if several rows matched, the last one's values
		// remain.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			info.setId(cursor.getInt(0));
			info.setTime(cursor.getString(1));
			info.setOnoff(cursor.getString(2));
			info.setColor(cursor.getString(3));
			info.setMode(cursor.getString(4));
			info.setWeek(cursor.getString(5));
		}
		cursor.close();
		return info;
	}

	/**
	 * Returns every alarm that shares the given key, each with its _listid, or an empty list when
	 * none match.
	 */
	public ArrayList<ClocklistInfo> selectClockrecordByKey(String key) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<ClocklistInfo> infos = new ArrayList<ClocklistInfo>();
		Cursor cursor = db.rawQuery("select * from clocklist where key =?",
				new String[] { key });
		for (int i = 0; i < cursor.getCount(); i++) {
			// A fresh bean per row keeps the list entries distinct; reusing one would make every
			// entry show the last row.
			ClocklistInfo info = new ClocklistInfo();
			cursor.moveToNext();
			info.setId(cursor.getInt(0));
			info.setTime(cursor.getString(1));
			info.setOnoff(cursor.getString(2));
			info.setColor(cursor.getString(3));
			info.setMode(cursor.getString(4));
			info.setWeek(cursor.getString(5));
			infos.add(info);
		}
		cursor.close();
		db.close();
		return infos;
	}

	/**
	 * Removes every alarm with this key, however many there are.
	 */
	public void deleteClockListByKey(String key) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("clocklist", "key=?", new String[] { key });
	}

	/**
	 * Matches on the exact time string, so two alarms set to the same time are both removed.
	 */
	public void deleteClockList(String time) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("clocklist", "time=?", new String[] { time });
	}

	/**
	 * Returns true when at least one alarm has exactly this time string. The where clause already
	 * excludes null times, so any matching row leaves clocktime non-null.
	 */
	public boolean selectclock(String time) {
		String clocktime = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select time from clocklist where time=?",
				new String[] { time });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			clocktime = cursor.getString(0);
		}
		cursor.close();
		if (null != clocktime) {
			return true;
		}
		return false;
	}

	/**
	 * count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
	 * count, which is 0 when no alarm has the key.
	 */
	public long getCountFromClockByKey(String key) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select count(*) from clocklist where key=?",
				new String[] { key });
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	public long getCountFromClock() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from clocklist", null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	/**
	 * Moves every alarm from oldkey to key. The array order must stay new key first, then old key,
	 * to match the placeholders.
	 */
	public void updateClocklistByKey(String key, String oldkey) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("update clocklist set key=? where key=?", new String[] { key,
				oldkey });

	}

	/**
	 * Inserts a group with only a name, so its _groupid is assigned by the table definition.
	 */
	public void addGroup(String groupname) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("groupname", groupname);
		db.insert("groupparent", null, values);
		db.close();
	}

	/**
	 * Lets the caller choose the _groupid. A group stored with id 0 is left out of
	 * findAllGroupname's results.
	 */
	public void addGroup(String groupname, int groupid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("groupname", groupname);
		values.put("_groupid", groupid);
		db.insert("groupparent", null, values);
		db.close();

	}

	/**
	 * Returns true only when a group with this _groupid exists and its name is non-null, so a
	 * matching row with a null name still gives false.
	 */
	public boolean findgroupid(int id) {
		String parentname = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select groupname from groupparent where _groupid = ?",
				new String[] { String.valueOf(id) });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			parentname = cursor.getString(0);
		}
		cursor.close();
		if (null != parentname) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when some device row has this address. Its groupid is read back as text, and
	 * only a null groupid would give false.
	 */
	public boolean findDevice(String key) {
		String groupid = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select groupid from groupchild where address = ?",
				new String[] { key });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			groupid = cursor.getString(0);
		}
		cursor.close();
		if (null != groupid) {
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 when no group has this name. If several share the name, the loop keeps the last
	 * row's id.
	 */
	public int findGroupId(String name) {
		int id = -1;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select _groupid from groupparent where groupname=?",
				new String[] { name });
		while (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return id;
	}

	/**
	 * Skips _groupid 0 in the query, so a group inserted with that id never appears in this list.
	 */
	public ArrayList<GroupParentInfo> findAllGroupname() {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<GroupParentInfo> grouplist = new ArrayList<GroupParentInfo>();
		Cursor cursor = db.rawQuery(
				"select * from groupparent where _groupid != 0", null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			GroupParentInfo info = new GroupParentInfo();
			info.setId(cursor.getInt(0));
			info.setName(cursor.getString(1));
			grouplist.add(info);
		}
		cursor.close();
		db.close();
		return grouplist;

	}

	/**
	 * Turns the group name into its id and then inserts the device under that id. For an unknown
	 * group name, id stays -1 and nothing is inserted.
	 */
	public void addGroupChild(String groupname, String childname,
			String address) {
		int id = -1;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select _groupid from groupparent where groupname=?",
				new String[] { groupname });
		while (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		if (id != -1) {
			ContentValues values = new ContentValues();
			values.put("childname", childname);
			values.put("groupid", id);
			values.put("address", address);
			db.insert("groupchild", null, values);
		}
		cursor.close();
		db.close();
	}

	/**
	 * Runs two queries: one turns the name into an id, the second loads that group's devices from
	 * columns 0 to 3 (childid, childname, groupid, address). An unknown name returns an empty
	 * list.
	 */
	public ArrayList<GroupChildInfo> findGroupChild(String groupname) {
		int id = -1;
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<GroupChildInfo> list = new ArrayList<GroupChildInfo>();
		Cursor cursor = db.rawQuery(
				"select _groupid from groupparent where groupname=?",
				new String[] { groupname });
		while (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		if (id != -1) {
			Cursor childCursor = db.rawQuery(
					"select * from groupchild where groupid = ?",
					new String[] { String.valueOf(id) });
			for (int i = 0; i < childCursor.getCount(); i++) {
				childCursor.moveToNext();
				GroupChildInfo childinfo = new GroupChildInfo();
				childinfo.setChildid(childCursor.getInt(0));
				childinfo.setChildname(childCursor.getString(1));
				childinfo.setGroupid(childCursor.getInt(2));
				childinfo.setAddress(childCursor.getString(3));
				list.add(childinfo);
			}
			childCursor.close();
		}
		cursor.close();
		db.close();
		return list;

	}

	// Removes the group only if no device belongs to it.
	public void deleteGroup(String groupname) {
		int id = -1;
		String childname = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select _groupid from groupparent where groupname=?",
				new String[] { groupname });
		while (cursor.moveToNext()) {

			id = cursor.getInt(0);
		}
		cursor.close();

		// If the name was not found, id is still -1 here. This query then looks for devices with
		// groupid -1, and the delete below matches no group row.
		cursor = db.rawQuery("select childname from groupchild where groupid=?",
				new String[] { String.valueOf(id) });
		while (cursor.moveToNext()) {
			childname = cursor.getString(0);
		}
		cursor.close();
		// childname stays null only when no device row belongs to the group. A device whose stored
		// name is null also leaves it null, so the group is then deleted.
		if (childname == null) {
			db.delete("groupparent", "groupname=?", new String[] { groupname });
		}

	}

	/**
	 * Removes only the group's devices; the groupparent row stays. Calling deleteGroup afterwards
	 * finds no children and removes the group itself.
	 */
	public void deleteGroupandDevice(String groupname) {
		int id = -1;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select _groupid from groupparent where groupname=?",
				new String[] { groupname });
		while (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		// An unknown group name leaves id at -1, so this deletes device rows whose groupid is -1.
		db.delete("groupchild", "groupid=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Looks up the id by the old name, then renames by id. If several groups share the old name,
	 * only the last one found is renamed.
	 */
	public void updateGroupName(String oldname, String newname) {
		int id = -1;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select _groupid from groupparent where groupname=?",
				new String[] { oldname });
		while (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		if (id != -1) {
			db.execSQL("update groupparent set groupname = ? where _groupid = ? ",
					new Object[] { newname, id });
		}
		cursor.close();
		db.close();
	}

	/**
	 * Moves the device with this address to the named group by rewriting its groupid. An unknown
	 * group name leaves the device where it was.
	 */
	public void addChildToOtherGroup(String groupname, String address) {
		int id = -1;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select _groupid from groupparent where groupname=?",
				new String[] { groupname });
		while (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		if (id != -1) {
			db.execSQL("update groupchild set groupid = ? where address = ? ",
					new String[] { String.valueOf(id), address });
		}
		cursor.close();
		db.close();
	}

	/**
	 * Deletes every device row with this address.
	 */
	public void deleteChild(String address) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.delete("groupchild", "address = ?", new String[] { address });
	}

	/**
	 * Renames every device row with this address; the group it belongs to is unchanged.
	 */
	public void renameChild(String address, String name) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL("update groupchild set childname = ? where address = ? ",
				new String[] { name, address });
	}

	/**
	 * Lists the devices of all groups. childid (column 0) is not copied into the beans.
	 */
	public ArrayList<GroupChildInfo> findAllChildInfo() {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<GroupChildInfo> childlist = new ArrayList<GroupChildInfo>();
		Cursor cursor = db.rawQuery("select * from groupchild", null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			GroupChildInfo info = new GroupChildInfo();
			info.setChildname(cursor.getString(1));
			info.setGroupid(cursor.getInt(2));
			info.setAddress(cursor.getString(3));
			childlist.add(info);
		}
		cursor.close();
		db.close();
		return childlist;
	}

	/**
	 * Stores one custom mode: its name, type and speed, then colour slots co1 to co16. The slots
	 * are columns 4 to 19 in that order, which is where findAllDiy and selectDiyrecord read them
	 * back.
	 */
	public void addDiylist(String diyname, String diymode, int diyspeed,
			String co1, String co2, String co3, String co4, String co5,
			String co6, String co7, String co8, String co9, String co10,
			String co11, String co12, String co13, String co14, String co15,
			String co16) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("diyname", diyname);
		values.put("diymode", diymode);
		values.put("diyspeed", diyspeed);
		values.put("co1", co1);
		values.put("co2", co2);
		values.put("co3", co3);
		values.put("co4", co4);
		values.put("co5", co5);
		values.put("co6", co6);
		values.put("co7", co7);
		values.put("co8", co8);
		values.put("co9", co9);
		values.put("co10", co10);
		values.put("co11", co11);
		values.put("co12", co12);
		values.put("co13", co13);
		values.put("co14", co14);
		values.put("co15", co15);
		values.put("co16", co16);
		db.insert("diylist", null, values);
		db.close();
	}

	public ArrayList<DiyInfo> findAllDiy() {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<DiyInfo> diylist = new ArrayList<DiyInfo>();
		Cursor cursor = db.rawQuery("select * from diylist", null);
		// Colour slot n sits at column n + 3; for example, co10 is read from index 13.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			DiyInfo info = new DiyInfo();
			info.setMode_name(cursor.getString(1));
			info.setMode_type(cursor.getString(2));
			info.setMode_speed(cursor.getInt(3));
			info.setCo1(cursor.getString(4));
			info.setCo2(cursor.getString(5));
			info.setCo3(cursor.getString(6));
			info.setCo4(cursor.getString(7));
			info.setCo5(cursor.getString(8));
			info.setCo6(cursor.getString(9));
			info.setCo7(cursor.getString(10));
			info.setCo8(cursor.getString(11));
			info.setCo9(cursor.getString(12));
			info.setCo10(cursor.getString(13));
			info.setCo11(cursor.getString(14));
			info.setCo12(cursor.getString(15));
			info.setCo13(cursor.getString(16));
			info.setCo14(cursor.getString(17));
			info.setCo15(cursor.getString(18));
			info.setCo16(cursor.getString(19));
			diylist.add(info);
		}
		cursor.close();
		db.close();
		return diylist;
	}

	public void deleteDiyList(String diyname) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("diylist", "diyname=?", new String[] { diyname });

	}

	/**
	 * Returns true when a mode with exactly this name exists.
	 */
	public boolean selectDiy(String diyname) {
		String name = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select diyname from diylist where diyname =?",
				new String[] { diyname });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			name = cursor.getString(0);
		}
		cursor.close();
		if (name != null) {
			return true;
		}
		return false;
	}

	/**
	 * With no matching name the result is an empty DiyInfo. If several modes share the name, the
	 * last row read wins.
	 */
	public DiyInfo selectDiyrecord(String diyname) {
		SQLiteDatabase db = helper.getWritableDatabase();
		DiyInfo diyInfo = new DiyInfo();
		Cursor cursor = db.rawQuery(
				"select * from diylist where diyname =?",
				new String[] { diyname });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			diyInfo.setId(cursor.getInt(0));
			diyInfo.setMode_name(cursor.getString(1));
			diyInfo.setMode_type(cursor.getString(2));
			diyInfo.setMode_speed(cursor.getInt(3));
			diyInfo.setCo1(cursor.getString(4));
			diyInfo.setCo2(cursor.getString(5));
			diyInfo.setCo3(cursor.getString(6));
			diyInfo.setCo4(cursor.getString(7));
			diyInfo.setCo5(cursor.getString(8));
			diyInfo.setCo6(cursor.getString(9));
			diyInfo.setCo7(cursor.getString(10));
			diyInfo.setCo8(cursor.getString(11));
			diyInfo.setCo9(cursor.getString(12));
			diyInfo.setCo10(cursor.getString(13));
			diyInfo.setCo11(cursor.getString(14));
			diyInfo.setCo12(cursor.getString(15));
			diyInfo.setCo13(cursor.getString(16));
			diyInfo.setCo14(cursor.getString(17));
			diyInfo.setCo15(cursor.getString(18));
			diyInfo.setCo16(cursor.getString(19));

		}
		cursor.close();
		return diyInfo;
	}

	/**
	 * Rewrites every stored field of the mode whose diyid equals id, including its name, so a
	 * rename and a colour edit happen in one call. If no row matches, nothing changes.
	 */
	public void updateDiyrecord(int id, String diyname, String diymode,
			int diyspeed, String co1, String co2, String co3, String co4,
			String co5, String co6, String co7, String co8, String co9,
			String co10, String co11, String co12, String co13, String co14,
			String co15, String co16) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("diyname", diyname);
		values.put("diymode", diymode);
		values.put("diyspeed", diyspeed);
		values.put("co1", co1);
		values.put("co2", co2);
		values.put("co3", co3);
		values.put("co4", co4);
		values.put("co5", co5);
		values.put("co6", co6);
		values.put("co7", co7);
		values.put("co8", co8);
		values.put("co9", co9);
		values.put("co10", co10);
		values.put("co11", co11);
		values.put("co12", co12);
		values.put("co13", co13);
		values.put("co14", co14);
		values.put("co15", co15);
		values.put("co16", co16);
		db.update("diylist", values, "diyid=?", new String[] { id + "" });
		db.close();
	}
}
