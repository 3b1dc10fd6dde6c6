/*
 * Drives the DIY page through its screens: stored modes are listed, edited in EditModeActivity,
 * checked for a name of their own, deleted after a confirm and sent to lamp1 by each row's switch.
 * Each test writes modes straight through DatabaseDao, connects lamp1, opens the DIY tab and
 * clears lamp1's packets, so only packets caused by the test are counted. The dao that store
 * leaves behind is then used to read back what the screens saved.
 */
package cn.peldevia.beautifullight;

import static cn.peldevia.beautifullight.HomeTest.packet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.peldevia.beautifullight.bean.DiyInfo;
import cn.peldevia.beautifullight.db.DatabaseDao;
import cn.peldevia.beautifullight.utils.UtilSharedPreference;

public class DiyTest extends PhoneTest {

	/**
	 * Set by store; tests read saved modes back through it, so store must run first.
	 */
	private DatabaseDao dao;

	/** Stores a DIY mode of two colours and opens the DIY page. */
	private void storeRainbowAndOpenDiy() {
		store("彩虹", "跳变", 52);
		connectLamp1();
		phone.tap("rb_diy");
		lamp1.packets.clear();
	}

	/**
	 * Stores one mode of sixteen colours: red, green, then fourteen whites. Each call opens a new
	 * dao on the app.
	 */
	private void store(String name, String type, int speed) {
		dao = new DatabaseDao(phone.app);
		ArrayList<String> c = new ArrayList<String>(Collections.nCopies(16, "#ffffff"));
		dao.addDiylist(name, type, speed, "#ff0000", "#00ff00", c.get(2), c.get(3), c.get(4), c.get(5), c.get(6),
				c.get(7), c.get(8), c.get(9), c.get(10), c.get(11), c.get(12), c.get(13), c.get(14), c.get(15));
	}

	@Test
	public void aNewModeIsEditedSavedAndListed() {
		storeRainbowAndOpenDiy();
		// A new mode starts with sixteen white cells, gradual chosen and speed 100.
		assertTrue(phone.tap("rl_add_mode") instanceof EditModeActivity);
		GridView grid = (GridView) phone.find("main_grid");
		assertEquals(16, grid.getAdapter().getCount());
		assertEquals("#ffffff", grid.getAdapter().getItem(15));
		assertTrue(((RadioButton) phone.find("rb_gradual")).isChecked());
		assertEquals("速度:100", ((TextView) phone.find("tv_speed")).getText().toString());
		phone.tap("main_grid#5");
		phone.drag(phone.find("dialog_image_qicai"), 0.5f, 0.3f);
		// Labels read like "R:255", so substring(2) drops the two-character prefix.
		int r = Integer.parseInt(((TextView) phone.find("dialog_tv_R")).getText().toString().substring(2));
		int g = Integer.parseInt(((TextView) phone.find("dialog_tv_G")).getText().toString().substring(2));
		int b = Integer.parseInt(((TextView) phone.find("dialog_tv_B")).getText().toString().substring(2));
		// Dragging previews live: command 1 with blue scaled to 70% by integer division (200
		// becomes 140) and a white byte of 0.
		assertArrayEquals(packet(1, r, g, b * 70 / 100, 0), lamp1.packets.get(0));
		phone.tap("bt_sure");
		// The same two-digit lower-case hex as InttoString, here with a leading '#'.
		String picked = String.format("#%02x%02x%02x", r, g, b);
		// The confirmed colour is expected in cell 0, although cell 5 was tapped.
		assertEquals(picked, grid.getAdapter().getItem(0));
		phone.tap("main_grid#2");
		phone.drag(phone.find("dialog_image_qicai"), 0.5f, 0.5f);
		phone.tap("bt_sure");
		// A long press on cell 0 must change what it holds, while the last cell stays white.
		phone.longPress("main_grid#0");
		assertTrue(!picked.equals(grid.getAdapter().getItem(0)));
		assertEquals("#ffffff", grid.getAdapter().getItem(15));
		// Saving checks the name: an empty one gives notempty, a stored one gives re_name, and
		// only a new name returns to Home.
		phone.tap("ib_right_add_mode");
		assertEquals(phone.app.getString(R.string.notempty), ShadowToast.getTextOfLatestToast());
		phone.type("et_name_add_mode", "彩虹");
		phone.tap("ib_right_add_mode");
		assertEquals(phone.app.getString(R.string.re_name), ShadowToast.getTextOfLatestToast());
		phone.type("et_name_add_mode", "晚霞");
		phone.tap("rb_strobe");
		assertTrue(phone.tap("ib_right_add_mode") instanceof HomeActivity);
		DiyInfo saved = dao.selectDiyrecord("晚霞");
		// Strobe type, the untouched speed of 100, and the first colour as the grid showed it.
		assertEquals("频闪", saved.getMode_type());
		assertEquals(100, saved.getMode_speed());
		assertEquals(grid.getAdapter().getItem(0), saved.getCo1());
		// Rows read as name, type and speed, in that order.
		assertTrue(phone.screen().contains("晚霞, 频闪, 速度:100"));
	}

	@Test
	public void aModeIsEditedInPlace() {
		// Tapping a stored row reopens it with its name and jump type; a rename updates that same
		// row and keeps its colours, rather than adding a second one.
		storeRainbowAndOpenDiy();
		assertTrue(phone.tap("rl_grid") instanceof EditModeActivity);
		assertEquals("彩虹", ((TextView) phone.find("et_name_add_mode")).getText().toString());
		assertTrue(((RadioButton) phone.find("rb_jump")).isChecked());
		phone.type("et_name_add_mode", "晚霞");
		phone.tap("ib_right_add_mode");
		assertEquals(1, dao.findAllDiy().size());
		assertEquals("#00ff00", dao.selectDiyrecord("晚霞").getCo2());
		assertTrue(phone.screen().contains("晚霞, 跳变, 速度:52"));
	}

	@Test
	public void anEditedModeKeepsANameOfItsOwn() {
		storeRainbowAndOpenDiy();
		store("云", "渐变", 10);
		phone.tap("rl_grid");
		// Neither an empty name nor another mode's name lets the save leave the editor, and the
		// stored row keeps its type.
		for (String name : new String[] { "", "云" }) {
			phone.type("et_name_add_mode", name);
			assertTrue(phone.tap("ib_right_add_mode") instanceof EditModeActivity);
		}
		assertEquals(phone.app.getString(R.string.re_name), ShadowToast.getTextOfLatestToast());
		assertEquals("跳变", dao.selectDiyrecord("彩虹").getMode_type());
		// The mode's own name does not count as a clash.
		phone.type("et_name_add_mode", "彩虹");
		assertTrue(phone.tap("ib_right_add_mode") instanceof HomeActivity);
	}

	@Test
	public void aLongPressDeletesAModeOnlyWhenSure() {
		storeRainbowAndOpenDiy();
		// Cancel leaves the mode; only the confirm removes it from the database and from the list.
		phone.longPress("rl_grid");
		phone.tap("delete_cancle");
		assertTrue(phone.screen().contains("彩虹"));
		phone.longPress("rl_grid");
		phone.tap("delete_sure");
		assertEquals(0, dao.findAllDiy().size());
		assertTrue(!phone.screen().contains("彩虹"));
	}

	@Test
	public void theSwitchSendsTheModeThenSwitchesItOff() {
		storeRainbowAndOpenDiy();
		// Sixteen colours go out as four packets, each holding four colours of four bytes: red,
		// green, blue and a zero. Byte 1 counts the packets in its high nibble, 0x02 to 0x32, and
		// carries 2 for 跳变 in its low nibble; speed 52 goes out as 10.
		phone.tap("diy_item_switch");
		assertEquals(4, lamp1.packets.size());
		assertArrayEquals(packet(6, 2, 10, 2, 255, 0, 0, 0, 0, 255, 0, 0, 255, 255, 255, 0, 255, 255, 255), lamp1.packets.get(0));
		assertArrayEquals(packet(6, 0x12, 10, 2, 255, 255, 255, 0, 255, 255, 255, 0, 255, 255, 255, 0, 255, 255, 255), lamp1.packets.get(1));
		assertEquals(0x22, lamp1.packets.get(2)[1]);
		assertEquals(0x32, lamp1.packets.get(3)[1]);
		Button on = (Button) phone.find("diy_item_switch");
		assertEquals(R.drawable.turn_on, Shadows.shadowOf(on.getBackground()).getCreatedFromResId());
		// A second tap turns the mode off with 7, 2, the same packet Home sends when powering off
		// from the DIY tab.
		phone.tap("diy_item_switch");
		assertArrayEquals(packet(7, 2), lamp1.packets.get(4));
		// With the lamp marked off in the "ison" preference, the switch sends nothing: the count
		// stays at five.
		UtilSharedPreference.saveBoolean(phone.app, "ison", false);
		phone.tap("diy_item_switch");
		assertEquals(5, lamp1.packets.size());
	}

	@Test
	public void aRowReusedAfterAScrollShowsAndSendsItsOwnMode() {
		for (int i = 1; i <= 8; i++) {
			store("P" + i, "渐变", i * 10);
		}
		connectLamp1();
		phone.tap("rb_diy");
		lamp1.packets.clear();
		ListView list = (ListView) phone.find("listview_diy");
		while (list.getLastVisiblePosition() < 7) {
			// Each drag pulls upward through four points, and it repeats until position 7, the
			// eighth mode, is on screen.
			phone.drag(list, 0.5f, 0.9f, 0.5f, 0.6f, 0.5f, 0.3f, 0.5f, 0.1f);
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("P8", ((TextView) last.findViewById(R.id.tv_mode_name)).getText().toString());
		assertEquals("速度:80", ((TextView) last.findViewById(R.id.tv_mode_speed)).getText().toString());
		phone.press(last.findViewById(R.id.diy_item_switch), 0.5f, 0.5f, 0);
		assertEquals(4, lamp1.packets.size());
		// P8's type 渐变 gives 1 in byte 1, and its speed of 80 goes out as 4.
		assertArrayEquals(packet(6, 1, 4, 2, 255, 0, 0, 0, 0, 255, 0, 0, 255, 255, 255, 0, 255, 255, 255), lamp1.packets.get(0));
	}
}
