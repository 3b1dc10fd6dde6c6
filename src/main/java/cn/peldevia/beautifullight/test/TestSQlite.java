/*
 * Exercises DatabaseDao against the test context's database. Each method builds its own DAO and
 * performs one insert, query, update or delete on clocks, groups, group children or DIY entries.
 * Query results go to standard output rather than into assertions, so a method passes unless an
 * exception is thrown. Methods share no fields, but several act on rows that other methods insert
 * or that earlier runs left, so their effect depends on what is already in the database.
 */
package cn.peldevia.beautifullight.test;

import android.test.AndroidTestCase;

import cn.peldevia.beautifullight.bean.ClocklistInfo;
import cn.peldevia.beautifullight.bean.DiyInfo;
import cn.peldevia.beautifullight.bean.GroupChildInfo;
import cn.peldevia.beautifullight.bean.GroupParentInfo;
import cn.peldevia.beautifullight.db.DatabaseDao;

import java.util.ArrayList;

public class TestSQlite extends AndroidTestCase {
	public void testAddClock() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		// The time string here is the key that deleteClock later deletes by.
		dao.addClocklist("14:00", "开", null, "1.七彩渐变", "二四五", "");

	}

	public void testselectClock() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		// An empty table prints only 0; otherwise each row's time, on/off, colour, mode and week
		// fields are printed joined by semicolons.
		ArrayList<ClocklistInfo> info = dao.findAllClock();
		System.out.println(info.size());
		for (int i = 0; i < info.size(); i++) {
			System.out.println(info.get(i).time + ";" + info.get(i).onoff + ";"
					+ info.get(i).color + ";" + info.get(i).mode + ";"
					+ info.get(i).week);
		}
	}

	/**
	 * Without the test prefix JUnit 3 does not run this automatically, and the same holds for
	 * selectclock, addGroup, selectgroupid, selectGroupid, selectallgroup and addGroupchild.
	 */
	public void deleteClock() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		dao.deleteClockList("14:00");

	}

	public void selectclock() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		System.out.println(dao.selectclock("15:00"));
	}

	public void addGroup() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		dao.addGroup("走廊", 0);

	}

	public void selectgroupid() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		// Looks a group up by the integer 10, while selectGroupid below looks one up by name
		// through a DAO method whose name differs only in letter case.
		System.out.println(dao.findgroupid(10));
	}

	public void selectGroupid() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		System.out.println(dao.findGroupId("客厅"));
	}

	public void selectallgroup() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		ArrayList<GroupParentInfo> info = dao.findAllGroupname();
		for (int i = 0; i < info.size(); i++) {
			System.out.println(info.get(i).getName());
		}

	}

	public void addGroupchild() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		// The last argument is the same key that testDeleteChild passes to deleteChild.
		dao.addGroupChild("客厅", "灯2", "gssesefsfesf");

	}

	public void testselectgroupchild() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		// Each printed row holds the child name, child id, group id and address, separated by
		// semicolons.
		ArrayList<GroupChildInfo> info = dao.findGroupChild("卫生间");

		System.out.println(info.size());
		for (int i = 0; i < info.size(); i++) {
			System.out.println(info.get(i).childname + ";" + info.get(i).childid
					+ ";" + info.get(i).groupid + ";" + info.get(i).address);
		}
	}

	public void testDeleteGroup() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		dao.deleteGroup("厨房");
	}

	public void testUpdateGroupname() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		dao.updateGroupName("客厅", "可听听");
	}

	public void testaddChildToOtherGroup() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		dao.addChildToOtherGroup("卫生间", "灯一");

	}

	public void testDeleteChild() throws Exception {

		DatabaseDao dao = new DatabaseDao(getContext());
		dao.deleteChild("gssesefsfesf");
	}

	public void testAddDiy() throws Exception {

		DatabaseDao dao = new DatabaseDao(getContext());

		dao.addDiylist("哈哈", "渐变", 18, "#123456", "#abcd12", "#ff00aa",
				"ffffff", "#ffffff", "#ffffff", "#ffffff", "#ffffff",
				"#ffffff", "#ffffff", "#ffffff", "#ffffff", "#ffffff",
				"#ffffff", "#ffffff", "#ffffff");
	}

	public void testselectDiy() throws Exception {
		DatabaseDao dao = new DatabaseDao(getContext());
		// Prints the count and then the list itself.
		ArrayList<DiyInfo> info = dao.findAllDiy();
		System.out.println(info.size());
		System.out.println(info);
	}
}
