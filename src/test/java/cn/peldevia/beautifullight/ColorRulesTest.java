package cn.peldevia.beautifullight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.peldevia.beautifullight.utils.ColorUtils;
import cn.peldevia.beautifullight.utils.MusicUtils;

@RunWith(RobolectricTestRunner.class)
public class ColorRulesTest {

	@Test
	public void musicColoursCutDarkChannelsAndTurnNearWhiteToTheWhiteChannel() {
		assertArrayEquals(new int[] { 0, 0, 0, 255 }, ColorUtils.getINTToRGB(0xF0F0F0));
		assertArrayEquals(new int[] { 0, 128, 255, 0 }, ColorUtils.getINTToRGB(0x3080FF));
		assertArrayEquals(new int[] { 231, 231, 230, 0 }, ColorUtils.getINTToRGB(0xE7E7E6));
		assertEquals(258, ColorUtils.bytes2Int(new byte[] { 0, 0, 1, 2, 9 }));
		assertEquals(0xFFFFFFFF, ColorUtils.bytes2Int(new byte[] { -1, -1, -1, -1 }));
	}

	@Test
	public void coloursTravelAsSixHexDigits() {
		assertEquals("ff0010", ColorUtils.InttoString(255, 0, 16));
		assertEquals("000000", ColorUtils.InttoString(0, 0, 0));
		assertEquals(16, ColorUtils.stringColortoInt("#ff0010", 3));
		assertEquals(0, ColorUtils.stringColortoInt("#ff0010", 4));
	}

	@Test
	public void durationsShowAsMinutesAndSeconds() {
		assertEquals("00:00", MusicUtils.formatMusicDuration(999));
		assertEquals("03:05", MusicUtils.formatMusicDuration(185000));
	}
}
