/*
 * Small helpers for starting activities: at once, after a delay while closing the caller, or for a
 * result with one boolean extra.
 */
package cn.peldevia.beautifullight.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class IntentUtils {

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * Opens cls after delay ms and finishes the calling activity.
	 */
	public static void startActivityForDelayAndFinish(final Activity activity, final Class<?> cls, long delay) {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(new Intent(activity, cls));
				activity.finish();
			}
		}, delay);
	}

	/**
	 * Puts one boolean extra under key and starts cls; the result comes back to the caller's
	 * onActivityResult with requestCode.
	 */
	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, String key, boolean value) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra(key, value);
		activity.startActivityForResult(intent, requestCode);
	}
}
