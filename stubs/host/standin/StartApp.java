/*
 * The start: runs the app in Robolectric on the stand-in phone, beside stand-in lamps, and does
 * what a user does, step by step, printing what the screen shows and what each lamp received.
 * It asserts nothing. Settings (-D…): lamps "name@address,…", locale "zh-CN", steps
 * "tap:X;long:X;type:id=text;drag:id:x,y,x,y…;wait:ms;back;shot:name" (X an id name or a shown
 * text, "X#n" its n-th child; drag points are fractions of the view's size; type also sets a
 * number picker), music: a folder of WAV files for the stand-in media store. Pictures go to
 * target/NAME.png.
 */
package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.peldevia.beautifullight.MainActivity;
import cn.peldevia.beautifullight.service.BluetoothService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInPhone phone = new StandInPhone("860000000000001", System.getProperty("locale", "zh-CN"));
		phone.paced = true;
		List<StandInLamp> lamps = new ArrayList<StandInLamp>();
		for (String lamp : System.getProperty("lamps", "MEI-ER-SI@C8:FD:19:00:00:01,LED-Light@C8:FD:19:00:00:02").split(",")) {
			lamps.add(new StandInLamp(lamp.split("@")[0], lamp.split("@")[1]));
		}
		if (System.getProperty("music") != null) {
			new StandInMedia(phone, new java.io.File(System.getProperty("music")));
		}
		phone.bindable(BluetoothService.class);
		phone.launch(MainActivity.class);
		show(phone, lamps, "start: splash");
		phone.idle(2000);
		phone.idle(1000);
		show(phone, lamps, "after the splash, the scan");
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isEmpty()) {
				continue;
			}
			String[] parts = step.split(":", 2);
			switch (parts[0]) {
			case "tap":
				phone.tap(parts[1]);
				break;
			case "long":
				phone.longPress(parts[1]);
				break;
			case "type":
				phone.type(parts[1].split("=", 2)[0], parts[1].split("=", 2)[1]);
				break;
			case "drag":
				String[] xy = parts[1].substring(parts[1].indexOf(':') + 1).split(",");
				float[] points = new float[xy.length];
				for (int i = 0; i < xy.length; i++) {
					points[i] = Float.parseFloat(xy[i]);
				}
				phone.drag(phone.find(parts[1].substring(0, parts[1].indexOf(':'))), points);
				break;
			case "wait":
				phone.idle(Long.parseLong(parts[1]));
				break;
			case "back":
				phone.back();
				break;
			case "shot":
				picture(phone, parts[1]);
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			show(phone, lamps, step);
		}
		picture(phone, "start");
	}

	private static void show(StandInPhone phone, List<StandInLamp> lamps, String step) {
		Activity top = phone.top();
		System.out.println("=== " + step + " → " + (top == null ? "(no activity)" : top.getClass().getSimpleName()));
		System.out.print(phone.screen());
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		for (StandInLamp lamp : lamps) {
			StringBuilder hex = new StringBuilder();
			for (byte[] packet : lamp.packets) {
				hex.append("\n    ");
				for (byte b : packet) {
					hex.append(String.format("%02x ", b));
				}
			}
			System.out.println("  lamp " + lamp.name + " (" + lamp.address + "): " + lamp.packets.size() + " packets" + hex);
			lamp.packets.clear();
		}
	}

	private static void picture(StandInPhone phone, String name) throws Exception {
		List<View> windows = phone.windows();
		View root = windows.get(windows.size() - 1);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = windows.size() - 1; i >= 0; i--) {
			int[] at = new int[2];
			windows.get(i).getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			windows.get(i).draw(canvas);
			canvas.restore();
		}
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file);
	}
}
