/*
 * Tests Home once a lamp is connected: the clock and alarm packets sent on connect, power off and
 * on with the "ison" preference, leaving for the search screen, the colour wheel, the preset
 * circles and the mode page. Each check reads the 20-byte frames a StandInLamp records and
 * compares them with frames built by packet, which DiyTest and MusicTest import too.
 */
package cn.peldevia.beautifullight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.db.DatabaseDao;
import cn.peldevia.beautifullight.fragment.DIYFragment;
import cn.peldevia.beautifullight.fragment.MusicFragment;
import cn.peldevia.beautifullight.service.BluetoothService;
import cn.peldevia.beautifullight.utils.UtilSharedPreference;
import cn.peldevia.beautifullight.view.CircularImage;

public class HomeTest extends PhoneTest {

	/**
	 * Builds an expected frame from the given values followed by zeros up to 20 bytes. The cast
	 * keeps the low 8 bits, so 255 is stored as −1, as the recorded bytes are; more than 20 values
	 * would overflow the array.
	 */
	static byte[] packet(int... bytes) {
		byte[] packet = new byte[20];
		for (int i = 0; i < bytes.length; i++) {
			packet[i] = (byte) bytes[i];
		}
		return packet;
	}

	/**
	 * Reads a TextView on whichever screen is on top at the moment.
	 */
	private String text(int id) {
		return ((TextView) phone.top().findViewById(id)).getText().toString();
	}

	@Test
	public void connectingALampOpensHomeAndSendsTheClockAndItsAlarms() {
		// One enabled alarm at 07:30 in red, keyed by lamp1's address.
		new DatabaseDao(phone.app).addClocklist("07:30", "开", "#ff0000", null, "一三", lamp1.address);
		// A second of lamp delay keeps the connecting message on screen long enough to be checked.
		lamp1.latency = 1000;
		phone.tap("MERS-LED-Light");
		assertTrue(phone.screen().contains("正在连接…"));
		final List<Thread> writers = new ArrayList<Thread>();
		// The app's callback is wrapped so that each write records the thread it completed on;
		// connection, discovery and write events are passed on unchanged.
		ShadowBluetoothGatt link = shadowOf(phone.service(BluetoothService.class).mBluetoothGatt1);
		final BluetoothGattCallback lamp = link.getGattCallback();
		link.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				lamp.onConnectionStateChange(gatt, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				lamp.onServicesDiscovered(gatt, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
				writers.add(Thread.currentThread());
				lamp.onCharacteristicWrite(gatt, written, status);
			}
		});
		// 1500 ms covers the 1000 ms latency, so Home is open and its threads can be joined.
		Activity home = phone.idle(1500);
		assertTrue(home instanceof HomeActivity);
		// Joined without interrupting, so every spaced packet is sent before the packets are
		// counted.
		join(home, false);
		// The sleeps that space the packets keep off the main thread, which the screen needs.
		assertFalse(writers.contains(Thread.currentThread()));
		assertEquals("MERS-LED-Light", text(R.id.tv_titile_home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ib_clock_home).getVisibility());
		// Two frames: the clock (command 3), then the stored alarm (command 5), with its 07:30 in
		// bytes 2 and 3.
		assertEquals(2, lamp1.packets.size());
		assertEquals(3, lamp1.packets.get(0)[0]);
		assertArrayEquals(packet(5, 1, 7, 30, 0, 1, 0, 3, 0, 0, 0, 1, 0, 255, 0, 0, 0, 0), lamp1.packets.get(1));
		// The alarm is keyed to lamp1 and lamp2 was never tapped, so lamp2 gets nothing.
		assertTrue(lamp2.packets.isEmpty());
	}

	@Test
	public void aLampStoredInAGroupGetsNoClock() {
		DatabaseDao dao = new DatabaseDao(phone.app);
		dao.addGroup("客厅");
		dao.addGroupChild("客厅", "台灯", lamp1.address);
		phone.tap("搜索");
		phone.idle(1000);
		phone.tap("台灯");
		Activity home = phone.idle(500);
		assertEquals(View.GONE, home.findViewById(R.id.ib_clock_home).getVisibility());
		assertTrue(lamp1.packets.isEmpty());
	}

	@Test
	public void powerTurnsTheLampOffAndOnAndNothingIsSentWhileOff() {
		connectLamp1();
		lamp1.packets.clear();
		phone.tap("ib_closelight_home");
		// Off is command 8 alone and saves "ison" as false; while the lamp is off, opening the
		// mode tab adds no packet.
		assertArrayEquals(packet(8), lamp1.packets.get(0));
		assertFalse(UtilSharedPreference.getBooleanValue(phone.app, "ison", true));
		phone.tap("rb_mode");
		assertEquals(1, lamp1.packets.size());
		phone.tap("ib_closelight_home");
		// On is 8 followed by 1, 0, 0, 255, and saves "ison" as true.
		assertArrayEquals(packet(8, 1, 0, 0, 255), lamp1.packets.get(1));
		assertTrue(UtilSharedPreference.getBooleanValue(phone.app, "ison", false));
		phone.tap("rb_diy");
		phone.tap("ib_closelight_home");
		// From the DIY tab, off first stops the DIY mode with 7, 2 and then sends 8.
		assertArrayEquals(packet(7, 2), lamp1.packets.get(2));
		assertArrayEquals(packet(8), lamp1.packets.get(3));
	}

	@Test
	public void searchAndBackDisconnectAndListTheLampsAgain() {
		connectLamp1();
		Activity search = phone.tap("ib_searchdevice_home");
		assertTrue(search instanceof SearchActivity);
		// Opening the search screen drops the first link at once; the rescan then lists both lamps
		// again.
		assertNull(phone.service(BluetoothService.class).mBluetoothGatt1);
		phone.idle(1000);
		assertTrue(phone.screen().contains("MERS-LED-Light, LED-Light"));
		connectLamp1();
		assertTrue(phone.back() instanceof SearchActivity);
		// Back from Home also drops the link and lands on the search screen.
		assertNull(phone.service(BluetoothService.class).mBluetoothGatt1);
		// Home's pages let go of their receivers with it.
		for (ShadowApplication.Wrapper registered : shadowOf(phone.app).getRegisteredReceivers()) {
			// The receivers are nested classes, so the enclosing class names the page that
			// registered them; none may belong to the music or DIY page.
			Class<?> owner = registered.broadcastReceiver.getClass().getEnclosingClass();
			assertTrue(owner.getName(), owner != MusicFragment.class && owner != DIYFragment.class);
		}
	}

	@Test
	public void theColourWheelSendsColoursAndTheFinalOneOnRelease() {
		connectLamp1();
		lamp1.packets.clear();
		// A drag from the centre to the right edge: the first frame is the centre's white, and the
		// last is the colour shown on release.
		phone.drag(phone.find("relative_image_qicai"), 0.5f, 0.5f, 0.99f, 0.5f);
		// The centre is white, sent on the white channel.
		assertArrayEquals(packet(1, 0, 0, 0, 255), lamp1.packets.get(0));
		byte[] last = lamp1.packets.get(lamp1.packets.size() - 1);
		assertEquals("R:255", text(R.id.tv_R));
		int blue = Integer.parseInt(text(R.id.tv_B).substring(2));
		// The release frame repeats the colour with blue at 70% and adds 1 and 0x37 in bytes 5 and
		// 6.
		assertArrayEquals(packet(1, 255, Integer.parseInt(text(R.id.tv_G).substring(2)), blue * 70 / 100, 0, 1, 0x37), last);
	}

	@Test
	public void aPresetIsPickedInTheDialogSavedAndSentOnATap() {
		connectLamp1();
		lamp1.packets.clear();
		phone.tap("iv_color_3");
		// An empty preset only tells the user to long-press it; nothing is sent.
		assertEquals(phone.app.getString(R.string.longpress), ShadowToast.getTextOfLatestToast());
		assertTrue(lamp1.packets.isEmpty());
		phone.longPress("iv_color_3");
		// The long press opens the picker dialog, which previews while dragging; bt_sure saves the
		// colour as text under "circle3" and repaints the circle.
		phone.drag(phone.find("dialog_image_qicai"), 0.5f, 0.5f);
		assertArrayEquals(packet(1, 0, 0, 0, 255), lamp1.packets.get(0));
		phone.tap("bt_sure");
		// Near the centre: near white, sent on the white channel at its red value.
		int saved = Color.parseColor(UtilSharedPreference.getStringValue(phone.app, "circle3", null));
		assertTrue(Color.red(saved) >= 250 && Color.green(saved) >= 250 && Color.blue(saved) >= 250);
		assertEquals(saved, ((CircularImage) phone.find("iv_color_3")).color);
		phone.tap("iv_color_3");
		assertArrayEquals(packet(1, 0, 0, 0, Color.red(saved)), lamp1.packets.get(lamp1.packets.size() - 1));
	}

	@Test
	public void aPresetSendsOnlyItsOwnWhiteAndAnUntouchedDialogSavesNothing() {
		connectLamp1();
		// A white preset is sent first, so that the red one after it shows its white byte is 0 and
		// not left over from before.
		UtilSharedPreference.saveString(phone.app, "circle1", "#ffffff");
		phone.tap("iv_color_1");
		// The preference is changed directly, and the next tap reads it afresh.
		UtilSharedPreference.saveString(phone.app, "circle1", "#ff0000");
		lamp1.packets.clear();
		phone.tap("iv_color_1");
		assertArrayEquals(packet(1, 255, 0, 0, 0), lamp1.packets.get(0));
		phone.longPress("iv_color_1");
		phone.drag(phone.find("dialog_image_qicai"), 0.5f, 0.5f);
		phone.tap("bt_sure");
		// Confirming the dialog without a drag saves nothing under "circle2".
		phone.longPress("iv_color_2");
		phone.tap("bt_sure");
		assertNull(UtilSharedPreference.getStringValue(phone.app, "circle2", null));
	}

	@Test
	public void theModePageSendsModeAndSpeed() {
		connectLamp1();
		lamp1.packets.clear();
		phone.tap("rb_mode");
		// Opening the tab selects mode 1 with a speed byte of 0.
		assertArrayEquals(packet(2, 1, 0), lamp1.packets.get(0));
		phone.tap("ib_plus");
		assertArrayEquals(packet(2, 2, 0), lamp1.packets.get(1));
		assertEquals(phone.app.getString(R.string.redgradients), text(R.id.tv_mode_name));
		// Dragging the seek bar from 90% to 50% sends the same mode with a speed byte of (100 −
		// speed) / 5; a speed of 60, for example, gives 8.
		phone.drag(phone.find("sk_mode_speed"), 0.9f, 0.5f, 0.5f, 0.5f);
		assertEquals(2, lamp1.packets.get(2)[1]);
		// Keeps only the digits of the speed label.
		int speed = Integer.parseInt(text(R.id.tv_speed).replaceAll("\\D", ""));
		assertArrayEquals(packet(2, 2, (100 - speed) / 5), lamp1.packets.get(2));
		// Scrolling the mode list picks a mode past 2; minus then steps back by one.
		phone.drag(phone.find("modelist"), 0.5f, 0.9f, 0.5f, 0.1f);
		assertTrue(lamp1.packets.get(3)[1] > 2);
		phone.tap("ib_reduce");
		assertEquals(lamp1.packets.get(3)[1] - 1, lamp1.packets.get(4)[1]);
	}
}
