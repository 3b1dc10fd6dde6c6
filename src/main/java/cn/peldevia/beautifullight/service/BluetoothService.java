/*
 * Keeps up to five BLE light connections, one per numbered slot from 1 to 5. Each slot is made of
 * a GATT client field and the write characteristic found on it. A client binds through BLEBinder,
 * calls initialize to obtain the adapter, then calls connect for each slot. The shared callback
 * starts service discovery when a link comes up and stores the slot's write characteristic; send
 * then writes one packet to every ready slot. Slot numbers come from each address's position in
 * MyApplication.devicesAddress, and the global handoff flag decides whether a dropped link is
 * reconnected: connect clears it and disconnect sets it.
 */
package cn.peldevia.beautifullight.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.config.Config;
import cn.peldevia.beautifullight.utils.MusicUtils;

import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothService extends Service {

	
	/**
	 * All four UUIDs are built on the Bluetooth base UUID. SERVICE_UUID is the service looked up
	 * in onServicesDiscovered, and CH_UUID is the characteristic that send writes.
	 */
	public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";//写的服务
	public static final String CH_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";//写特征
	public static final String CH_UUID_read = "0000fff2-0000-1000-8000-00805f9b34fb";//读特征
	/**
	 * 00002902 is the standard Client Characteristic Configuration descriptor, the one written to
	 * turn notifications on for a characteristic.
	 */
	public static final String CHARACTERISTIC_UUID_RETURN = "00002902-0000-1000-8000-00805f9b34fb";//读取开启的特征
	
	
	private BLEBinder ibinder = new BLEBinder();
	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	
	/**
	 * Slot N uses mBluetoothGattN together with mChN. send writes to a slot only once both are
	 * non-null, which happens after service discovery, not at connect time.
	 */
	public BluetoothGatt mBluetoothGatt1 = null;
	public BluetoothGatt mBluetoothGatt2 = null;
	public BluetoothGatt mBluetoothGatt3 = null;
	public BluetoothGatt mBluetoothGatt4 = null;
	public BluetoothGatt mBluetoothGatt5 = null;

	private BluetoothGattCharacteristic mCh1 = null;
	private BluetoothGattCharacteristic mCh2 = null;
	private BluetoothGattCharacteristic mCh3 = null;
	private BluetoothGattCharacteristic mCh4 = null;
	private BluetoothGattCharacteristic mCh5 = null;
	private BluetoothGattCharacteristic mChread_1 = null;
	private BluetoothGattCharacteristic mChread_2 = null;
	private BluetoothGattCharacteristic mChread_3 = null;
	private BluetoothGattCharacteristic mChread_4 = null;
	private BluetoothGattCharacteristic mChread_5 = null;
	
	/**
	 * Holds the device of the most recent connect call only; each per-slot client carries its own
	 * device, read back through gatt.getDevice().
	 */
	private BluetoothDevice mBluetoothDevice = null;
	
	// 连接蓝牙
		@SuppressWarnings("deprecation")
		public boolean connect(String address,int slot) {
			// Opens a GATT client for the address in the given slot with autoConnect off; the
			// outcome arrives later in mGattcallback. Clearing handoff first lets a later drop
			// reconnect. Returns false only when initialize has not set the adapter or no device
			// is returned. A slot outside 1 to 5 opens nothing yet still returns true:
			// connect(addr, 6) gives true with no client.
			MyApplication.handoff =false;
			System.out.println("-----connect  : " + address + slot);
			boolean state = true;
				if (mBluetoothAdapter != null) {
					switch (slot) {
					case 1:
						mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
						if (mBluetoothDevice != null) {
							// The returned client is stored at once, before it is connected; its
							// state is reported later through onConnectionStateChange.
							mBluetoothGatt1 = mBluetoothDevice.connectGatt(this, false, mGattcallback);
						}else
							state = false;
						break;
					case 2:
						 mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
						if (mBluetoothDevice != null) {
							mBluetoothGatt2 = mBluetoothDevice.connectGatt(this, false, mGattcallback);
						}else
							state = false;
						break;
					case 3:
						 mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
						if (mBluetoothDevice != null) {
							mBluetoothGatt3 = mBluetoothDevice.connectGatt(this, false, mGattcallback);
						}else
							state = false;
						break;
					case 4:
						 mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
						if (mBluetoothDevice != null) {
							mBluetoothGatt4 = mBluetoothDevice.connectGatt(this, false, mGattcallback);
						}else
							state = false;
						break;
					case 5:
						mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
						if (mBluetoothDevice != null) {
							mBluetoothGatt5 = mBluetoothDevice.connectGatt(this, false, mGattcallback);
						}else
							state = false;
						break;
					default:
						break;
					}
					return state;
				}
				return false;
			}
		
		
		// 发送蓝牙数据
		public void send(byte[] sum,boolean isstop) {
			// ison gates every write, so nothing goes out while it is false. With isstop true the
			// music stops first; PlayMusicService passes false, so its own packets never stop
			// playback.
			if(!MyApplication.ison)return;//关闭的话跳出
			if(isstop)MusicUtils.stopPlayMusic(this);//停止播放音乐
			
			System.out.println("==sum="+sum);
				// The same byte array is written to every slot whose client and characteristic are
				// both set, one request after another. writeCharacteristic returns false when a
				// request could not be started, and that result is what the log line prints.
				if (mBluetoothGatt1 != null && mCh1 != null) {
					// 发送

					mCh1.setValue(sum);
					System.out.println("##send : "
							+ mBluetoothGatt1.writeCharacteristic(mCh1));
					System.out.println("发送 第1 台");
				}
				if (mBluetoothGatt2 != null && mCh2 != null) {
					// 发送

					mCh2.setValue(sum);
					System.out.println("##send : "
							+ mBluetoothGatt2.writeCharacteristic(mCh2));
					System.out.println("发送 第2 台");
				}
	
				if (mBluetoothGatt3 != null && mCh3 != null) {
					// 发送

					mCh3.setValue(sum);
					System.out.println("##send : "
							+ mBluetoothGatt3.writeCharacteristic(mCh3));
					System.out.println("发送 第3 台");
				} 
	
				if (mBluetoothGatt4 != null && mCh4 != null) {
					// 发送
					mCh4.setValue(sum);
					System.out.println("##send : "
							+ mBluetoothGatt4.writeCharacteristic(mCh4));
					System.out.println("发送 第4 台");
				}
	
				if (mBluetoothGatt5 != null && mCh5 != null) {
					// 发送
					mCh5.setValue(sum);
					System.out.println("##send : "
							+ mBluetoothGatt5.writeCharacteristic(mCh5));
					System.out.println("发送 第5 台");
				}
		}
		
		
		
		// 断开连接
		public void disconnect(int slot) {
			// handoff stays true until the next connect call, so the disconnect callback skips
			// reconnection for any slot dropped in between, not only this one. count is reset even
			// when the slot is empty or out of range.
			MyApplication.handoff =true;
			MyApplication.count =0;//连接过程中有被终止 刷新状态
			switch (slot) {
			case 1:
				if (mBluetoothAdapter != null && mBluetoothGatt1 != null
						&& mBluetoothGatt1 != null) {
					System.out.println("----断开蓝牙1");
					// disconnect followed by close releases the client. Nulling the field makes
					// send skip this slot, while mChN keeps its old value until the next
					// discovery.
					mBluetoothGatt1.disconnect();
					if (mBluetoothGatt1 != null)
						mBluetoothGatt1.close();
					mBluetoothGatt1 = null;
					MyApplication.BLE_connect_status1 = false;
					MyApplication.success1 = false;
				}
				break;
			case 2:
				if (mBluetoothAdapter != null && mBluetoothGatt2 != null
						&& mBluetoothGatt2 != null) {
					System.out.println("----断开蓝牙2");
					mBluetoothGatt2.disconnect();
					if (mBluetoothGatt2 != null)
						mBluetoothGatt2.close();
					mBluetoothGatt2 = null;
					MyApplication.BLE_connect_status2 = false;
					MyApplication.success2 = false;
				}
				break;
			case 3:
				if (mBluetoothAdapter != null && mBluetoothGatt3 != null
						&& mBluetoothGatt3 != null) {
					System.out.println("----断开蓝牙3");
					mBluetoothGatt3.disconnect();
					if (mBluetoothGatt3 != null)
						mBluetoothGatt3.close();
					mBluetoothGatt3 = null;
					MyApplication.BLE_connect_status3 = false;
					MyApplication.success3 = false;
				}
				break;
			case 4:
				if (mBluetoothAdapter != null && mBluetoothGatt4 != null
						&& mBluetoothGatt4 != null) {
					System.out.println("----断开蓝牙4");
					mBluetoothGatt4.disconnect();
					if (mBluetoothGatt4 != null)
						mBluetoothGatt4.close();
					mBluetoothGatt4 = null;
					MyApplication.BLE_connect_status4 = false;
					MyApplication.success4 = false;
				}
				break;
			case 5:
				if (mBluetoothAdapter != null && mBluetoothGatt5 != null
						&& mBluetoothGatt5 != null) {
					System.out.println("----断开蓝牙5");
					mBluetoothGatt5.disconnect();
					if (mBluetoothGatt5 != null)
						mBluetoothGatt5.close();
					mBluetoothGatt5 = null;
					MyApplication.BLE_connect_status5 = false;
					MyApplication.success5 = false;
				}
				break;
			default:
				break;
			}
		}
	
	
	BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {
		@Override
		// 连接状态改变
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			System.out.println("status=" + status + "newState=" + newState);
			// A link coming up only starts discovery; the slot becomes writable later, in
			// onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				System.out.println("##连接成功 ："+gatt.getDevice().getAddress());
				// 连接成功, 查找service
				System.out.println("发现服务 ： " + gatt.discoverServices());
				
			} 
			else if(newState == BluetoothProfile.STATE_DISCONNECTED){
				System.out.println("--------------------------断线。。。");
				// Matches the dropped device by address to its slot index, clears that slot's status,
				// then closes the dropped client and reconnects into the same slot unless a disconnect
				// was asked for.
				for (int i = 1; i <= MyApplication.devicesAddress.size(); i++) {
                    // The slot number is the address's 1-based position in
                    // MyApplication.devicesAddress, so that list must follow the same order as the
                    // slots passed to connect. A match at position 6 or later changes no status
                    // flag, and connect's default case ignores its reconnect call.
                    if( MyApplication.devicesAddress.get(i-1).equals(gatt.getDevice().getAddress()))
                    {
                    	switch (i) {
                    	case 1: MyApplication.BLE_connect_status1 =false; break;
                    	case 2: MyApplication.BLE_connect_status2 =false; break;
                    	case 3: MyApplication.BLE_connect_status3 =false; break;
                    	case 4: MyApplication.BLE_connect_status4 =false; break;
                    	case 5: MyApplication.BLE_connect_status5 =false; break;
                    	}
                    	if(!MyApplication.handoff)
                    	{
                    	// The dropped client is closed before connect opens a fresh one in the
                    	// same slot.
                    	gatt.close();
                    	connect(gatt.getDevice().getAddress(),i);//重连
                    	}
                    }
                }
				
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
				//收到数据

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

		}

		// Binds the discovered write characteristic to the slot matching this device's address.
		// The slot counts as usable only when the service and the characteristic exist.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			System .out.println("##onServicesDiscovered。。。"+gatt.getDevice().getAddress());
			// Only the presence of the service decides what happens here; a device without it
			// leaves its slot's characteristic and success flag untouched.
			BluetoothGattService ser = gatt.getService(UUID.fromString(SERVICE_UUID));
			if (ser == null) return;
			for (int i = 1; i <= MyApplication.devicesAddress.size(); i++) {
				System .out.println("全局 ："+MyApplication.devicesAddress.get(i-1));
                    if( MyApplication.devicesAddress.get(i-1).equals(gatt.getDevice().getAddress()))
                    {
                    	switch (i) {
						case 1:
							// The field is assigned even when the lookup gives null, so a
							// rediscovery without the characteristic makes send skip the slot. Of
							// all the slots, only slot 1 also broadcasts Config.SUCCESS1 with code
							// 999.
							mCh1 = ser.getCharacteristic(UUID.fromString(CH_UUID));
							System.out.println("发现第一台服务 ： " + String.valueOf(mCh1));
		        			if(mCh1!=null)
		        			{
		        				broadcastSend(Config.SUCCESS1, 999);
		        				MyApplication.success1= true;
		        			}
							break;
						case 2:
							mCh2 = ser.getCharacteristic(UUID.fromString(CH_UUID));
							System.out.println("发现第二台服务 ： " + String.valueOf(mCh2));
		        			if(mCh2!=null) MyApplication.success2= true;
							break;
						case 3:
							mCh3 = ser.getCharacteristic(UUID.fromString(CH_UUID));
							System.out.println("发现第三台服务 ： " + String.valueOf(mCh3));
		        			if(mCh3!=null) MyApplication.success3= true;
							break;
						case 4:
							mCh4 = ser.getCharacteristic(UUID.fromString(CH_UUID));
							System.out.println("发现第四台服务 ： " + String.valueOf(mCh4));
		        			if(mCh4!=null) MyApplication.success4= true;
							break;
						case 5:
							mCh5 = ser.getCharacteristic(UUID.fromString(CH_UUID));
							System.out.println("发现第五台服务 ： " + String.valueOf(mCh5));
		        			if(mCh5!=null) MyApplication.success5= true;
							break;
						default:
							break;
						}
                    }
                }
			
		}
	};
	
	

	@Override
	public IBinder onBind(Intent arg0) {
		// Every client gets the same binder, whose getService hands out this instance for direct
		// method calls.
		return ibinder;
	}

	public class BLEBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	/**
	 * 初始化蓝牙
	 */
	public boolean initialize() {
		// The manager and adapter are looked up once and cached. connect and openBluetooth depend
		// on the adapter set here.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				return false;
			}
		}
		MyApplication.mBluetoothAdapter = mBluetoothAdapter;//赋值
		// enable only starts turning the radio on, so true can be returned while the adapter is
		// still off.
		if (!MyApplication.mBluetoothAdapter.isEnabled()) {
			MyApplication.mBluetoothAdapter.enable();
			System.out.println("提示开启蓝牙");
		}
		return true;
	}

	// 打开蓝牙
	public void openBluetooth() {
		// Uses the adapter set by initialize, so initialize must have run first.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Read and RSSI requests go to the slot 1 client only, and their results come back through
		// mGattcallback.
		if (mBluetoothAdapter == null || mBluetoothGatt1 == null) {
			return;
		}
		mBluetoothGatt1.readCharacteristic(characteristic);
	}

	public boolean getRssi() {
		// Returns whether the RSSI request started, not the RSSI value, which arrives in
		// onReadRemoteRssi.
		if (mBluetoothGatt1 == null) {
			return false;
		} else
			return mBluetoothGatt1.readRemoteRssi();
	}
	
	
	/**
	 * 广播发送
	 */
	private void broadcastSend(String action,int code) {
		// Puts code into the "code" extra of an intent with the given action and broadcasts it;
		// onServicesDiscovered uses this for slot 1.
		final Intent inte =new Intent(action);
		inte.putExtra("code", code);
		sendBroadcast(inte);
	}
		
}
