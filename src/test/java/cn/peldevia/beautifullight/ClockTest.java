/*
 * Runs the clock screens end to end on a simulated phone, with the first lamp's alarms stored
 * through DatabaseDao and the packets that lamp receives recorded. Each test stores two alarms and
 * opens the clock list through openClock, then acts through taps, typing and long presses. It
 * checks three things: what the rows, the database and the list show, and which packets go out.
 * The checks cover adding, editing, deleting and sending an alarm.
 */
package cn.peldevia.beautifullight;

import static cn.peldevia.beautifullight.HomeTest.packet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.peldevia.beautifullight.bean.ClocklistInfo;
import cn.peldevia.beautifullight.db.DatabaseDao;

public class ClockTest extends PhoneTest {

	private DatabaseDao dao;

	/** Stores two alarms for the first lamp, connects it and opens the clock list. */
	private void openClock() {
		// Both alarms are written straight to the database before the lamp connects: 07:30, on,
		// red, Monday and Wednesday; and 22:00, off, no colour or mode, no days.
		dao = new DatabaseDao(phone.app);
		dao.addClocklist("07:30", "开", "#ff0000", null, "一三", lamp1.address);
		dao.addClocklist("22:00", "关", null, null, "", lamp1.address);
		connectLamp1();
		assertTrue(phone.tap("ib_clock_home") instanceof ClockActivity);
		// Clearing here means each test counts only the packets its own actions cause.
		lamp1.packets.clear();
	}

	private String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	private List<ClocklistInfo> alarms() {
		return dao.selectClockrecordByKey(lamp1.address);
	}

	@Test
	public void theClockListShowsTheDateATickingTimeAndTheAlarms() throws Exception {
		openClock();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text("tv_date"));
		TextView clock = (TextView) phone.top().findViewById(R.id.tv_time);
		// The reading must take the "HH:mm:ss" form; the second call is given the first reading.
		String time = next(clock, "");
		assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d"));
		next(clock, time);
		// The screen text runs through the first row, with its time, switch, colour label and day
		// letters, and then the second row's time and switch.
		assertTrue(phone.screen(), phone.screen().contains("07:30, 开, RBG:, 日, 一, 二, 三, 四, 五, 六, 22:00, 关, 重复"));
		ListView list = (ListView) phone.find("lv_clock_list");
		TextView monday = (TextView) list.getChildAt(0).findViewById(R.id.tv_monday);
		TextView tuesday = (TextView) list.getChildAt(0).findViewById(R.id.tv_tuesday);
		// The first alarm's week string is "一三", so Monday is drawn in red and Tuesday is not.
		assertEquals(0xffff0000, monday.getCurrentTextColor());
		assertNotEquals(0xffff0000, tuesday.getCurrentTextColor());
		// The clock's thread ends with the screen.
		Activity screen = phone.top();
		phone.back();
		join(screen, true);
	}

	@Test
	public void anAddedAlarmIsStoredListedAndSentToTheLamp() {
		openClock();
		assertTrue(phone.tap("ll_addclock") instanceof EditClockActivity);
		// Typed values 6 and 5 are saved zero-padded as "06:05".
		phone.type("np_hour", "6");
		phone.type("np_minute", "5");
		phone.tap("sunday");
		phone.tap("rl_mode");
		phone.tap("ll_mode");
		// Two steps forward from the first mode reach index 2, saved as number 3 with that mode's
		// name.
		phone.tap("dialog_ib_plus");
		phone.tap("dialog_ib_plus");
		phone.tap("bt_sure");
		assertEquals("3.绿色渐变", text("iv_mode_name"));
		assertTrue(phone.tap("ib_right_save") instanceof ClockActivity);
		// The new alarm is expected as the third row of this lamp's alarms.
		ClocklistInfo added = alarms().get(2);
		assertEquals("06:05", added.getTime());
		assertEquals("开", added.getOnoff());
		assertEquals("日", added.getWeek());
		// Choosing a mode clears the colour, so only mode is stored.
		assertNull(added.getColor());
		assertEquals(3, ((ListView) phone.find("lv_clock_list")).getAdapter().getCount());
		// Saving sends four packets, the first starting with 3; the last one carries the new
		// alarm, with hour 6, minute 5, Sunday as 7 and mode number 3.
		assertEquals(4, lamp1.packets.size());
		assertEquals(3, lamp1.packets.get(0)[0]);
		assertArrayEquals(packet(5, 3, 6, 5, 7, 0, 0, 0, 0, 0, 0, 2, 3), lamp1.packets.get(3));
	}

	@Test
	public void anEditedAlarmChangesItsOwnRow() {
		openClock();
		// A long press on a row opens the dialog offering edit_clock, delete_clock and
		// cancle_dialog.
		phone.longPress("07:30");
		assertTrue(phone.tap("edit_clock") instanceof EditClockActivity);
		assertEquals(7, ((NumberPicker) phone.find("np_hour")).getValue());
		assertEquals(30, ((NumberPicker) phone.find("np_minute")).getValue());
		phone.type("np_minute", "45");
		// The alarm was on, so one tap turns it off.
		phone.tap("cb_onandoff");
		phone.tap("ib_right_save");
		assertEquals(2, alarms().size());
		assertEquals("07:45", alarms().get(0).getTime());
		assertEquals("关", alarms().get(0).getOnoff());
		assertEquals("一三", alarms().get(0).getWeek());
		// Days and colour were not touched, so they keep their stored values.
		assertEquals("#ff0000", alarms().get(0).getColor());
		assertTrue(phone.screen().contains("07:45, 关, 重复"));
		// Back leaves without saving.
		phone.tap("ll_addclock");
		phone.tap("ib_left_back");
		assertEquals(2, alarms().size());
	}

	@Test
	public void alarmPacketsFollowTheirRules() {
		openClock();
		// Removes both alarms so that only the two added below are sent.
		dao.deleteClockListByKey(lamp1.address);
		// Sunday is 7, a two-digit mode number, and on with neither colour nor mode is white.
		dao.addClocklist("05:00", "开", null, "12.七彩频闪", "日六", lamp1.address);
		dao.addClocklist("05:01", "开", null, null, "五", lamp1.address);
		HomeActivity.sendclockdata(dao);
		// Packet 1 holds 05:00 with Sunday as 7, Saturday as 6 and mode 12.
		assertArrayEquals(packet(5, 1, 5, 0, 7, 0, 0, 0, 0, 0, 6, 2, 12), lamp1.packets.get(1));
		assertArrayEquals(packet(5, 2, 5, 1, 0, 0, 0, 0, 0, 5, 0, 1, 0, 0, 0, 0, 255), lamp1.packets.get(2));
	}

	@Test
	public void deletingAnAlarmResendsTheRestRenumbered() {
		openClock();
		phone.longPress("07:30");
		// Cancel only closes the dialog; the alarm is deleted by the second long press.
		phone.tap("cancle_dialog");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		phone.longPress("07:30");
		phone.tap("delete_clock");
		assertEquals(1, alarms().size());
		assertFalse(phone.screen().contains("07:30"));
		// The 22:00 row now reuses the 07:30 row, and shows only its own days.
		View row = ((ListView) phone.find("lv_clock_list")).getChildAt(0);
		assertNotEquals(0xffff0000, ((TextView) row.findViewById(R.id.tv_monday)).getCurrentTextColor());
		// After the delete, two packets go out; the second carries the 22:00 alarm as number 1.
		assertEquals(2, lamp1.packets.size());
		assertEquals(3, lamp1.packets.get(0)[0]);
		assertArrayEquals(packet(5, 1, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3), lamp1.packets.get(1));
	}
}
