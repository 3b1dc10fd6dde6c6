/*
 * Keeps app-wide state in public static fields of the Application subclass, which any class reads
 * and writes directly with no locking, and stores the system-created instance in onCreate so
 * getMyApplication and the static context refer to it for the life of the process.
 */
package cn.peldevia.beautifullight.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import cn.peldevia.beautifullight.service.BluetoothService;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放一些基本信息的Application类
 *
 */
public class MyApplication extends Application {

	// 蓝牙模块
	public static boolean BLE_connect_status1 = false;
	public static boolean BLE_connect_status2 = false;
	public static boolean BLE_connect_status3 = false;
	public static boolean BLE_connect_status4 = false;
	public static boolean BLE_connect_status5 = false;
	public static boolean success1 = false;
	public static boolean success2 = false;
	public static boolean success3 = false;
	public static boolean success4 = false;
	public static boolean success5 = false;
	public static boolean listviewScroll = false;
	public static String devicename = null;
	public static boolean ison = true;
	/**
	 * A shared, unsynchronized ArrayList created once at class load; its entries stay until code
	 * removes them or the process ends.
	 */
	public static List<String> devicesAddress = new ArrayList<String>();
	public static int count = 0;
	public static boolean handoff = false;
	public static BluetoothAdapter mBluetoothAdapter;
	public static String musicUrl = null;
	public static int index = 1000;
	public static boolean isOn = false;
	public static String key = null;
	public static String country;
	public static BluetoothService bleService;
	public static int screenWidht, screenHight;

	private static MyApplication app;
	/**
	 * Set to the Application itself in onCreate, so it holds an application context rather than an
	 * activity context and does not keep a screen alive.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		app = this;
		// Prints a marker line to standard output each time the process creates the Application.
		System.out.println("#######################################################################");
	}

	/**
	 * 返回单例的MyApplication对象
	 */
	public static MyApplication getMyApplication() {
		// Returns the instance that the system created and passed through onCreate; only a call
		// before onCreate creates one with new. This check is not synchronized.
		if (app == null) {
			app = new MyApplication();
		}
		return app;
	}

}
