/*
 * Stand-in for a Bluetooth LE lamp, on Robolectric's Bluetooth shadows: it advertises under a
 * name and an address to every LE scan of the app, accepts the app's GATT connection, reports it
 * connected, offers service 0000fff0-… with write characteristic 0000fff1-…, and keeps every
 * packet written to it, in order.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class StandInLamp {

	public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	/** How often the lamp advertises, in ms. */
	static final long INTERVAL = 200;

	public final String name;
	public final String address;
	/** Every packet written to the lamp, in order. */
	public final List<byte[]> packets = new ArrayList<byte[]>();
	public final BluetoothDevice device;
	/** How long the lamp takes to answer a connection, in ms, as a real lamp does. */
	public long latency = 100;
	private final Handler air = new Handler(Looper.getMainLooper());

	public StandInLamp(String name, String address) {
		this.name = name;
		this.address = address;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		air.post(new Runnable() {
			@Override
			public void run() {
				for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter())
						.getLeScanCallbacks()) {
					// Every report carries the same signal strength of -60, where a real radio's
					// varies from one advertisement to the next.
					scan.onLeScan(device, -60, advertisement());
				}
				air.postDelayed(this, INTERVAL);
			}
		});
	}

	/** The advertisement: flags, then the complete local name. */
	private byte[] advertisement() {
		byte[] nameBytes = name.getBytes();
		byte[] record = new byte[5 + nameBytes.length];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (nameBytes.length + 1);
		record[4] = 0x09;
		System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
		return record;
	}

	private void accept(final BluetoothGatt gatt) {
		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.setGattCallback(new Link(shadow.getGattCallback()));
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadow.addDiscoverableService(service);
		air.postDelayed(() -> shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
				BluetoothProfile.STATE_CONNECTED), latency);
	}

	/** The packets whose first byte is the given command. */
	public List<byte[]> packets(int command) {
		List<byte[]> found = new ArrayList<byte[]>();
		for (byte[] packet : packets) {
			if (packet[0] == command) {
				found.add(packet);
			}
		}
		return found;
	}

	/** Hands the app's callback everything, and keeps what the app writes. */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Link(BluetoothGattCallback app) {
			this.app = app;
		}

		/**
		 * Only these three callbacks reach the app; the rest keep BluetoothGattCallback's empty
		 * bodies, so a notification, descriptor write or MTU change never reaches the app's
		 * callback, unlike on a real GATT link.
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			app.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			byte[] value = characteristic.getValue();
			packets.add(Arrays.copyOf(value, value.length));
			app.onCharacteristicWrite(gatt, characteristic, status);
		}
	}
}
