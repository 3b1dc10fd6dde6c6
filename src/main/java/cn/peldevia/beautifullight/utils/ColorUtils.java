package cn.peldevia.beautifullight.utils;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * Returns {r, g, b, w}, each 0..255; alpha is masked away. If all three channels are above
	 * 230, only white is lit; otherwise any channel under 50 is cut to 0. Example: 0xF0F0F0 gives
	 * {0,0,0,255}, and 0x3080FF gives {0,128,255,0}.
	 */
	public static int[] getINTToRGB(int color) {

		// 获取RGBW
		int r = (color >> 16) & 0xFF;
		int g = (color >> 8) & 0xFF;
		int b = (color >> 0) & 0xFF;
		int w = 0;

		// 接近白色时只点亮白光
		if (r > 230 & g > 230 & b > 230) {
			w = 255;
			r = g = b = 0;
		} else {
			if (r < 50) {
				r = 0;
			}

			if (g < 50) {
				g = 0;
			}
			if (b < 50) {
				b = 0;
			}
		}
		return new int[] { r, g, b, w };
	}

	/**
	 * Big-endian: i[0] becomes the top byte. Needs at least 4 bytes; extra bytes are ignored.
	 * Example: {0,0,1,2} gives 258.
	 */
	public static int bytes2Int(byte[] i) {
		int rValue = 0;

		for (int n = 0; n < 4; n++) {
			// 将每个byte依次搬运到int相应的位置 //0xff二进制为 11111111 ，其中1^8，所以 &0xff
			// 将高位清零，这样就解决了negative的问题
			rValue <<= 8;
			rValue |= i[n] & 0xff;
		}
		return rValue;
	}

	/**
	 * 将单个RGB字符串返回
	 * 
	 * @param red
	 *            red值
	 * @param green
	 *            green值
	 * @param blue
	 *            blue值
	 * @return 字符串
	 */
	public static String InttoString(int red, int green, int blue) {
		String str = Integer.toHexString(Color.rgb(red, green, blue));

		// Color.rgb sets alpha to 0xFF, so the hex string is always 8 digits; dropping the leading
		// "ff" leaves RRGGBB. Example: (255,0,16) gives "ffff0010", which becomes "ff0010".
		return str.subSequence(2, str.length()).toString();
	}

	/**
	 * 
	 * @param colour
	 *            字母颜色
	 * @param DF
	 *            要取的分量：1 红，2 绿，3 蓝
	 * @return 分量值，其他DF返回0
	 */
	public static int stringColortoInt(String colour, int DF) {
		int result = 0;
		// An unparseable string throws IllegalArgumentException.
		int color = Color.parseColor(colour);
		switch (DF) {
		case 1:
			result = Color.red(color);
			break;
		case 2:
			result = Color.green(color);
			break;
		case 3:
			result = Color.blue(color);
			break;
		}
		return result;
	}
}
