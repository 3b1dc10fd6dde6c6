/*
 * Checks the colour rules on their own and the ring picker view under Robolectric: how a packed
 * RGB int becomes four lamp channels, how bytes and hex text convert, and what a touch on the
 * picker reports and saves.
 */
package cn.peldevia.beautifullight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.peldevia.beautifullight.utils.ColorUtils;
import cn.peldevia.beautifullight.utils.UtilSharedPreference;
import cn.peldevia.beautifullight.view.ColorPicker;

@RunWith(RobolectricTestRunner.class)
public class ColorRulesTest {

	@Test
	public void musicColoursCutDarkChannelsAndTurnNearWhiteToTheWhiteChannel() {
		// Near white goes wholly to the fourth (white) channel, while 0xE7E7E6 is still sent as
		// plain RGB.
		assertArrayEquals(new int[] { 0, 0, 0, 255 }, ColorUtils.getINTToRGB(0xF0F0F0));
		// 0x30 is 48 and is cut to 0, while 0x80 = 128 and 0xFF = 255 pass unchanged.
		assertArrayEquals(new int[] { 0, 128, 255, 0 }, ColorUtils.getINTToRGB(0x3080FF));
		assertArrayEquals(new int[] { 231, 231, 230, 0 }, ColorUtils.getINTToRGB(0xE7E7E6));
		// Only the first four bytes count, big-endian: 0x00000102 = 258, and the fifth byte is
		// ignored.
		assertEquals(258, ColorUtils.bytes2Int(new byte[] { 0, 0, 1, 2, 9 }));
		assertEquals(0xFFFFFFFF, ColorUtils.bytes2Int(new byte[] { -1, -1, -1, -1 }));
	}

	@Test
	public void coloursTravelAsSixHexDigits() {
		// Two lower-case hex digits per channel and no '#', so 16 becomes "10" and 0 becomes "00".
		assertEquals("ff0010", ColorUtils.InttoString(255, 0, 16));
		assertEquals("000000", ColorUtils.InttoString(0, 0, 0));
		// Index 3 reads the last pair, 0x10 = 16; index 4 is past the three channels and gives 0.
		assertEquals(16, ColorUtils.stringColortoInt("#ff0010", 3));
		assertEquals(0, ColorUtils.stringColortoInt("#ff0010", 4));
	}

	@Test
	public void theRingPickerReportsTheColourAtItsAngleAndSavesItsSlider() {
		Context context = RuntimeEnvironment.getApplication();
		ColorPicker picker = new ColorPicker(context, 600, 600);
		final int[] picked = new int[1];
		picker.setOnColorChangedListener(color -> picked[0] = color);
		picker.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
		// Down and to the left is three eighths of the way round: half way from black to yellow.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 400, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 400, 0));
		assertEquals(Color.rgb(121, 117, 29), picked[0]);
		// The saved slider position is the touch's offset from the centre (300, 300): 200 − 300 =
		// −100 and 400 − 300 = 100.
		assertEquals(-100, UtilSharedPreference.getIntValue(context, "xRockPosition", 0));
		assertEquals(100, UtilSharedPreference.getIntValue(context, "yRockPosition", 0));
	}
}
