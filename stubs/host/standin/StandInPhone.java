/*
 * Stand-in for the phone and the Android system around the app, on Robolectric: a phone with
 * Bluetooth LE, a device id and a country. It binds the app's services, starts the activities
 * and services that the app asks for, hands results back, lets time pass, and takes a finger's
 * taps, long presses and drags on what the screen shows.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

public class StandInPhone {

	public final Application app;
	/** The activity stack, top last. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<ActivityController<? extends Activity>, Integer>();
	/** What the screen draws into. */
	private Bitmap frame;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * When set, idle keeps the phone's time to the wall clock, which the app's own timings read, as
	 * on a phone, counted from the end of the last idle: it sleeps while the phone is ahead of the
	 * wall clock, and a phone that is behind catches up by running its frames one after another,
	 * undrawn.
	 */
	public boolean paced;
	/** The wall clock (System.nanoTime) when the last idle had carried out what the app asked for. */
	private long settled;

	/**
	 * @param locale language and country, such as "zh-CN"
	 */
	public StandInPhone(String deviceId, String locale) {
		String[] parts = locale.split("-");
		RuntimeEnvironment.setQualifiers("+" + parts[0] + "-r" + parts[1] + "-w360dp-h640dp");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// An app that targets SDK 18 gets the permissions of its manifest at install.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// A frame comes at the next 16 ms of the phone's time, as idle lets it pass, not at once
		// whenever a view asks: the clock then moves only with idle, however the app's threads run.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	/** Lets bindService reach this service of the app. */
	public <T extends Service> T bindable(Class<T> cls) {
		ServiceController<T> controller = Robolectric.buildService(cls).create();
		services.put(cls.getName(), controller);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls),
				controller.get().onBind(new Intent(app, cls)));
		return controller.get();
	}

	/** Starts the app's activity as the launcher does. */
	public Activity launch(Class<? extends Activity> cls) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent(app, cls)).setup();
		stack.add(controller);
		frame();
		return settle();
	}

	/** Lets one frame come, so that a screen that has just come up is laid out and drawn. */
	private void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		return controller == null ? null : (T) controller.get();
	}

	/** The app's running services. */
	public List<Service> services() {
		List<Service> running = new ArrayList<Service>();
		for (ServiceController<? extends Service> controller : services.values()) {
			running.add(controller.get());
		}
		return running;
	}

	/**
	 * Lets ms pass, drawing a frame each 16 ms as the screen does (paced, none before its time, and a
	 * late one undrawn), then carries out what the app asked for. Returns the top activity.
	 */
	public Activity idle(long ms) {
		long start = paced && settled != 0 ? settled : System.nanoTime();
		for (long t = 0, step; t < ms; t += step) {
			// The services that the last frame asked for start now, as the system starts them.
			startServices();
			step = Math.min(ms - t, 16);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			// A phone that is a frame or more behind the wall clock skips drawing, as a late phone does.
			if (top() != null && (!paced || (System.nanoTime() - start) / 1000000 - t - step < 16)) {
				for (View root : windows()) {
					if (root.getWidth() > 0 && root.getHeight() > 0) {
						if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
							frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
						}
						root.draw(new Canvas(frame));
					}
				}
			}
			if (paced) {
				sleep(t + step - (System.nanoTime() - start) / 1000000);
			}
		}
		Activity top = settle();
		settled = System.nanoTime();
		return top;
	}

	private Activity settle() {
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = startServices();
			for (int i = stack.size() - 1; i >= 0; i--) {
				ShadowActivity.IntentForResult next = shadowOf(stack.get(i).get()).getNextStartedActivityForResult();
				if (next != null) {
					startActivity(stack.get(stack.size() - 1), next);
					changed = true;
					break;
				}
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					finish(i);
					changed = true;
					break;
				}
			}
		}
		return top();
	}

	@SuppressWarnings("unchecked")
	private void startActivity(ActivityController<? extends Activity> parent, ShadowActivity.IntentForResult next) {
		try {
			// Only explicit intents are started, by the class named in their component; Android
			// also resolves an intent without a component through the intent filters of the
			// manifests.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
			if (!parent.get().isFinishing()) {
				parent.pause().stop();
			}
			ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, next.intent).setup();
			requestCodes.put(child, next.requestCode);
			stack.add(child);
			frame();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void finish(int index) {
		ActivityController<? extends Activity> done = stack.remove(index);
		Activity finished = done.get();
		boolean wasTop = index == stack.size();
		done.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> parent = stack.get(stack.size() - 1);
			Integer requestCode = requestCodes.remove(done);
			if (requestCode != null && requestCode >= 0) {
				// The result reaches the parent before its onRestart and onStart, where on a phone
				// onActivityResult comes after onStart, just before onResume.
				shadowOf(parent.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
						shadowOf(finished).getResultIntent());
			}
			if (parent.get().isFinishing()) {
				return;
			}
			parent.restart().start().resume();
			frame();
		}
	}

	/** Starts the services that the app has asked for, as the system does at once; true if any. */
	private boolean startServices() {
		boolean any = false;
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			startService(started);
			any = true;
		}
		return any;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		try {
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Every start passes flags 0 and start id 1, where the system passes a new, rising start
		// id each time a running service is started again.
		controller.withIntent(intent).startCommand(0, 1);
	}

	/** The top activity's windows (popups, dialogs, then the activity), topmost first. */
	public List<View> windows() {
		List<View> roots = ReflectionHelpers.getField(
				ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClass().getClassLoader(),
						"android.view.WindowManagerGlobal"), "getInstance"), "mViews");
		List<View> shown = new ArrayList<View>();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View root = roots.get(i);
			if (root.getVisibility() == View.VISIBLE
					&& (owner(root.getContext()) == top() || root == top().getWindow().getDecorView())) {
				shown.add(root);
			}
		}
		return shown;
	}

	private static Activity owner(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	/**
	 * The shown view with this id name, or else with exactly this text, topmost window first;
	 * "X#n" is the n-th child of X, and "X#n#m" a child of that.
	 */
	public View find(String idOrText) {
		if (idOrText.contains("#")) {
			int at = idOrText.lastIndexOf('#');
			return ((ViewGroup) find(idOrText.substring(0, at))).getChildAt(Integer.parseInt(idOrText.substring(at + 1)));
		}
		int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
		for (View root : windows()) {
			View found = id != 0 ? root.findViewById(id) : null;
			if (found == null || !seen(found)) {
				found = byText(root, idOrText);
			}
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("not on the screen: " + idOrText);
	}

	private static View byText(View view, String text) {
		if (!seen(view)) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = byText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What the screen shows: the texts of its windows, topmost first, a window a line. */
	public String screen() {
		StringBuilder text = new StringBuilder();
		for (View root : windows()) {
			List<String> texts = new ArrayList<String>();
			collect(root, texts);
			text.append(texts).append('\n');
		}
		return text.toString();
	}

	/** Shown, and at least partly inside its window. */
	private static boolean seen(View view) {
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	private static void collect(View view, List<String> texts) {
		if (!seen(view)) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public Activity tap(String idOrText) {
		return press(find(idOrText), 0.5f, 0.5f, 0);
	}

	public Activity longPress(String idOrText) {
		return press(find(idOrText), 0.5f, 0.5f, 1000);
	}

	/** Puts a finger down at (fx, fy), a fraction of the view's size, for ms, and lifts it. */
	public Activity press(View view, float fx, float fy, long ms) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, fx, fy);
		long held = System.nanoTime();
		idle(ms);
		// A finger held for ms is held that long by the wall clock too, which the DIY rows read.
		sleep(ms - (System.nanoTime() - held) / 1000000);
		touch(view, MotionEvent.ACTION_UP, down, fx, fy);
		return idle(300);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(Math.max(0, ms));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Drags a finger over the view through the points, fractions of its size, 20 ms apart. */
	public Activity drag(View view, float... points) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, points[0], points[1]);
		for (int i = 2; i < points.length; i += 2) {
			idle(20);
			touch(view, MotionEvent.ACTION_MOVE, down, points[i], points[i + 1]);
		}
		touch(view, MotionEvent.ACTION_UP, down, points[points.length - 2], points[points.length - 1]);
		return idle(100);
	}

	private static void touch(View view, int action, long down, float fx, float fy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				at[0] + fx * view.getWidth(), at[1] + fy * view.getHeight(), 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** The back key, pressed and released. */
	public Activity back() {
		Activity activity = top();
		// The key goes to the top activity even while a dialog or popup is shown, where on a phone
		// the focused window gets it first.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return idle(100);
	}

	/** Types text into the shown edit field with this id, or a number into a number picker. */
	public void type(String id, String text) {
		View field = find(id);
		// The value is set in one call, with no key events or input method, and
		// NumberPicker.setValue does not call the picker's OnValueChangeListener, unlike a user's
		// scroll on a phone.
		if (field instanceof NumberPicker) {
			((NumberPicker) field).setValue(Integer.parseInt(text));
		} else {
			((TextView) field).setText(text);
		}
	}
}
