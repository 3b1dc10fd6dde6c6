/*
 * Gives every UI test the same start: app statics reset, a StandInPhone in the locale that locale
 * returns, two StandInLamps, and the app launched through to the search screen. Tests then drive
 * phone and read the lamps' packets, while next and join wait out threads that run on real time.
 */
package cn.peldevia.beautifullight;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.service.BluetoothService;
import standin.StandInLamp;
import standin.StandInPhone;

/**
 * Starts the app on the stand-in phone beside two stand-in lamps, up to the search screen.
 * The app keeps its state in statics, which outlive a test: they start afresh in each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

	protected StandInPhone phone;
	protected StandInLamp lamp1, lamp2;

	@Before
	public void startApp() {
		MyApplication.ison = true;
		MyApplication.index = 1000;
		MyApplication.isOn = false;
		MyApplication.musicUrl = null;
		MyApplication.devicesAddress.clear();
		MyApplication.success1 = MyApplication.success2 = false;
		phone = new StandInPhone("860000000000001", locale());
		lamp1 = new StandInLamp("MEI-ER-SI", "C8:FD:19:00:00:01");
		lamp2 = new StandInLamp("LED-Light", "C8:FD:19:00:00:02");
		// Registered before launch so that the app can bind BluetoothService.
		phone.bindable(BluetoothService.class);
		phone.launch(MainActivity.class);
		// Two idles, 3 seconds of looper time in all, carry the launch through to the search
		// screen listing both lamps.
		phone.idle(2000);
		phone.idle(1000);
	}

	/**
	 * Chinese by default, which the Chinese labels asserted in the tests rely on; a subclass may
	 * override it.
	 */
	protected String locale() {
		return "zh-CN";
	}

	/**
	 * Waits until the view shows something other than shown, and returns it: the app's timer and
	 * clock threads write once a second of real time, however long the machine takes.
	 */
	protected String next(TextView view, String shown) throws InterruptedException {
		while (view.getText().toString().equals(shown)) {
			// Sleeps in real time, then idles 16 ms so posted updates reach the view; it loops for
			// as long as the text stays unchanged.
			Thread.sleep(100);
			phone.idle(16);
		}
		return view.getText().toString();
	}

	/** Taps the first lamp on the search screen and waits for Home and the clock it sends. */
	protected Activity connectLamp1() {
		phone.tap("MERS-LED-Light");
		Activity home = phone.idle(500);
		// Joined without interrupting, so all of Home's connect-time packets go out before the
		// test goes on.
		join(home, false);
		return home;
	}

	/** Waits until the threads that this screen started have ended, waking their sleeps if asked. */
	protected void join(Activity screen, boolean wake) {
		// A thread belongs to the screen when its class is nested in the screen's class and its
		// outer instance, the this$0 field, is that very screen; && reads the field only after the
		// class matches.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getEnclosingClass() == screen.getClass()
					&& ReflectionHelpers.getField(thread, "this$0") == screen) {
				if (wake) {
					// Interrupting first wakes threads asleep between packets, so the join need
					// not wait out their sleeps.
					thread.interrupt();
				}
				try {
					thread.join();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
