/*
 * Tests the search screen: rescanning, renaming lamps, adding, renaming and deleting groups,
 * moving lamps between groups, connecting a whole group, recovering a dropped lamp, releasing
 * resources on leaving, and the help page for each locale. Lamps and groups are either stored
 * straight through DatabaseDao or made through the dialogs, and results are read from the screen
 * text, toasts, the database and the preferences.
 */
package cn.peldevia.beautifullight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.db.DatabaseDao;
import cn.peldevia.beautifullight.service.BluetoothService;
import cn.peldevia.beautifullight.utils.UtilSharedPreference;

public class SearchTest extends PhoneTest {

	private int ungrouped() {
		// Counts the rows in the ungrouped list of the screen now on top.
		return ((ListView) phone.top().findViewById(R.id.lv_list)).getAdapter().getCount();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void addGroup(String name) {
		// Opens the add-group dialog, types a name and confirms.
		phone.tap("rl_add_group");
		phone.type("et_add_group", name);
		phone.tap("addgroup_sure");
	}

	/** Stores both lamps in the group 客厅. */
	private void storeLivingRoom() {
		DatabaseDao dao = new DatabaseDao(phone.app);
		dao.addGroup("客厅");
		dao.addGroupChild("客厅", "台灯", lamp1.address);
		dao.addGroupChild("客厅", "吊灯", lamp2.address);
	}

	@Test
	public void rescanEmptiesTheListsAndFillsThemUnderSavedNames() {
		UtilSharedPreference.saveString(phone.app, lamp2.address, "书桌灯");
		phone.find("ib_right").performClick();
		// The rescan empties the list at once and refills it after 500 ms of looper time.
		assertEquals(0, ungrouped());
		phone.idle(500);
		assertEquals(2, ungrouped());
		assertTrue(phone.screen().contains("MERS-LED-Light, 书桌灯"));
	}

	@Test
	public void renamingALampSavesTheNameUnderItsAddress() {
		phone.longPress("LED-Light");
		phone.tap("rename_device");
		phone.tap("rename_sure");
		// An empty name is refused with notempty, and the dialog stays open.
		assertEquals(phone.app.getString(R.string.notempty), toast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		phone.type("listview_rename_device", "书桌灯");
		phone.tap("rename_sure");
		// The new name is saved with the lamp's address as its key.
		assertEquals("书桌灯", UtilSharedPreference.getStringValue(phone.app, lamp2.address, null));
		assertTrue(phone.screen().contains("MERS-LED-Light, 书桌灯"));
	}

	@Test
	public void addingAGroupWantsANewName() {
		addGroup("");
		assertEquals(phone.app.getString(R.string.notempty), toast());
		// After the refusal the dialog is still open, so the name goes into the same field.
		phone.type("et_add_group", "客厅");
		phone.tap("addgroup_sure");
		ExpandableListView groups = (ExpandableListView) phone.find("el_list");
		// A new group opens expanded and shows a count of 0 lamps.
		assertTrue(groups.isGroupExpanded(0));
		assertTrue(phone.screen().contains("客厅, 0个设备"));
		addGroup("客厅");
		// A name already in use is refused with re_put, and no second row is stored.
		assertEquals(phone.app.getString(R.string.re_put), toast());
		assertEquals(1, new DatabaseDao(phone.app).findAllGroupname().size());
	}

	@Test
	public void renamingAGroupMovesItsAlarmsAndDeletingItRemovesItAll() {
		DatabaseDao dao = new DatabaseDao(phone.app);
		dao.addGroup("客厅");
		dao.addGroupChild("客厅", "台灯", lamp1.address);
		// An alarm keyed by the group name rather than by a lamp address.
		dao.addClocklist("07:30", "开", null, null, "一", "客厅");
		phone.tap("ib_right");
		phone.idle(500);
		phone.longPress("客厅");
		phone.tap("rename_group");
		phone.type("rename_group", "书房");
		phone.tap("rename_sure");
		assertTrue(phone.screen().contains("书房, 1个设备, 台灯"));
		// Renaming the group rekeys its alarms from the old name to the new one.
		assertEquals(0, dao.selectClockrecordByKey("客厅").size());
		assertEquals(1, dao.selectClockrecordByKey("书房").size());
		phone.longPress("书房");
		phone.tap("delete_group");
		// Deleting removes the group row (so its id lookup gives −1), its members and its alarms;
		// the lamps return to the ungrouped list under their scanned names.
		assertEquals(-1, dao.findGroupId("书房"));
		assertEquals(0, dao.findAllChildInfo().size());
		assertEquals(0, dao.selectClockrecordByKey("书房").size());
		assertTrue(phone.screen(), phone.screen().contains("未分组设备, MERS-LED-Light, LED-Light"));
		assertFalse(phone.screen().contains("台灯"));
	}

	@Test
	public void lampsJoinMoveLeaveAndAreRenamedInGroups() {
		DatabaseDao dao = new DatabaseDao(phone.app);
		dao.addGroup("客厅");
		dao.addGroup("卧室");
		// An alarm of lamp1's own, keyed by its address.
		dao.addClocklist("07:30", "开", null, null, "一", lamp1.address);
		phone.tap("ib_right");
		phone.idle(500);
		phone.longPress("MERS-LED-Light");
		phone.tap("addtogroup");
		phone.tap("客厅");
		assertTrue(phone.screen(), phone.screen().contains("客厅, 1个设备, MERS-LED-Light, 卧室, 0个设备, 未分组设备, LED-Light"));
		// Joining a group drops the alarms kept under the lamp's address.
		assertEquals(0, dao.selectClockrecordByKey(lamp1.address).size());
		phone.longPress("MERS-LED-Light");
		phone.tap("addto_othergroup");
		phone.tap("卧室");
		// Moving a lamp leaves its old group empty.
		assertTrue(phone.screen().contains("客厅, 0个设备, 卧室, 1个设备, MERS-LED-Light"));
		phone.longPress("MERS-LED-Light");
		phone.tap("rename_child");
		phone.type("listview_rename_device", "床头灯");
		phone.tap("rename_sure");
		// Renaming a member changes both its group row and the name saved under its address.
		assertEquals("床头灯", dao.findGroupChild("卧室").get(0).getChildname());
		assertEquals("床头灯", UtilSharedPreference.getStringValue(phone.app, lamp1.address, null));
		phone.longPress("床头灯");
		phone.tap("delete_fromgroup");
		phone.idle(500);
		// Removed from its group, the lamp returns to the ungrouped list and keeps its new name.
		assertTrue(phone.screen().contains("卧室, 0个设备, 未分组设备, 床头灯, LED-Light"));
	}

	@Test
	public void aGroupConnectsEachLampAndOpensHomeOnce() {
		new DatabaseDao(phone.app).addGroup("空组");
		storeLivingRoom();
		phone.tap("ib_right");
		phone.idle(500);
		phone.tap("空组");
		// A group with no lamps is refused with the tips toast, and nothing connects.
		assertEquals(phone.app.getString(R.string.tips), toast());
		assertNull(phone.service(BluetoothService.class).mBluetoothGatt1);
		assertTrue(phone.tap("客厅") instanceof HomeActivity);
		// The second lamp lands in the second slot.
		assertEquals(lamp2.address, phone.service(BluetoothService.class).mBluetoothGatt2.getDevice().getAddress());
		// Each lamp gets exactly one command-3 frame, so the clock goes out once per lamp.
		assertEquals(1, lamp1.packets(3).size());
		assertEquals(1, lamp2.packets(3).size());
		// Back reaches the search screen straight away, so only one Home was opened.
		assertTrue(phone.back() instanceof SearchActivity);
	}

	@Test
	public void aDroppedLampIsClosedAndReconnectedInItsOwnSlot() {
		storeLivingRoom();
		phone.tap("ib_right");
		phone.idle(500);
		phone.tap("客厅");
		BluetoothService service = phone.service(BluetoothService.class);
		BluetoothGatt dropped = service.mBluetoothGatt2;
		BluetoothGattCallback link = Shadows.shadowOf(dropped).getGattCallback();
		// A discovery that finds no lamp service leaves the slot as it was.
		link.onServicesDiscovered(ShadowBluetoothGatt.newInstance(lamp2.device), BluetoothGatt.GATT_FAILURE);
		// Both slots are marked connected, so the test can see that only slot 2 is cleared.
		MyApplication.BLE_connect_status1 = MyApplication.BLE_connect_status2 = true;
		link.onConnectionStateChange(dropped, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		assertTrue(MyApplication.BLE_connect_status1);
		assertFalse(MyApplication.BLE_connect_status2);
		// The dropped link is closed, and a new one is made in the same slot.
		assertTrue(Shadows.shadowOf(dropped).isClosed());
		assertNotSame(dropped, service.mBluetoothGatt2);
		phone.idle(500);
		lamp2.packets.clear();
		phone.tap("rb_mode");
		// After 500 ms the new link takes frames again: the mode tab sends one to lamp2.
		assertEquals(1, lamp2.packets.size());
	}

	@Test
	public void leavingTheSearchScreenReleasesItsReceiverAndTheService() {
		SearchActivity search = (SearchActivity) phone.top();
		phone.back();
		// Leaving unbinds the screen's service connection and unregisters the receiver it held.
		assertTrue(Shadows.shadowOf(phone.app).getUnboundServiceConnections().contains(search.con));
		for (ShadowApplication.Wrapper registered : Shadows.shadowOf(phone.app).getRegisteredReceivers()) {
			assertNotSame(search.receiver, registered.broadcastReceiver);
		}
	}

	@Test
	public void helpShowsTheManualOfTheCountry() {
		// English, Chinese and German; German falls back to the English manual.
		String[][] cases = { { "en-rUS", "file:///android_asset/help/manual_en.html" },
				{ "zh-rCN", "file:///android_asset/help/manual_zh.html" },
				{ "de-rDE", "file:///android_asset/help/manual_en.html" } };
		for (String[] c : cases) {
			// The "+" form adds the qualifier to the current configuration rather than replacing
			// it.
			RuntimeEnvironment.setQualifiers("+" + c[0]);
			WebView page = (WebView) phone.tap("ib_left").findViewById(R.id.wv_content);
			assertEquals(c[1], Shadows.shadowOf(page).getLastLoadedUrl());
			// The back button returns to the search screen, ready for the next locale.
			assertTrue(phone.tap("ib_help_back") instanceof SearchActivity);
		}
	}
}
