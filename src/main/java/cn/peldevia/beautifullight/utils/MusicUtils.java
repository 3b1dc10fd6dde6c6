/*
 * Reads songs from the phone's MediaStore into Mp3Info objects, formats their durations and loads
 * their album art. The art can then be cut to a circle, wrapped as a Drawable or blurred into a
 * background. Every step returns a new object or null, and nothing is cached between calls.
 */
package cn.peldevia.beautifullight.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import cn.peldevia.beautifullight.bean.Mp3Info;
import cn.peldevia.beautifullight.config.Config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's music: songs from MediaStore, their album art, and the images made from it.
 */
public class MusicUtils {

	/**
	 * An album's art is reached by appending its album id to this base.
	 */
	private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

	public static List<Mp3Info> getMp3List(Context context) {
		List<Mp3Info> list = new ArrayList<Mp3Info>();
		// Only rows marked as music are returned, sorted by title; the projection's order fixes
		// the column indices 0 to 5 read below.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
						MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE);
		// When the provider returns no cursor, the result is an empty list rather than null.
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			list.add(new Mp3Info(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
					cursor.getString(3), cursor.getLong(4), cursor.getString(5)));
		}
		cursor.close();
		return list;
	}

	/**
	 * 毫秒转成 "mm:ss"
	 */
	public static String formatMusicDuration(long ms) {
		// 185000 ms gives 185 s, shown as "03:05"; the remainder in milliseconds is dropped, and
		// 100 minutes or more print as three digits.
		long seconds = ms / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The album's art, or with allowDefault the art stored with the song itself; null when there
	 * is none. small decodes it at a quarter of its size.
	 */
	public static Bitmap getArtwork(Context context, long songId, long albumId,
			boolean allowDefault, boolean small) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes a quarter of the width and height, about a sixteenth of the
		// pixels.
		options.inSampleSize = small ? 4 : 1;
		Bitmap bm = decode(context, ContentUris.withAppendedId(ALBUM_ART, albumId), options);
		// The song's own art is tried only when the album has none and allowDefault is set.
		if (bm == null && allowDefault) {
			bm = decode(context, Uri.parse("content://media/external/audio/media/" + songId
					+ "/albumart"), options);
		}
		return bm;
	}

	/**
	 * Any failure to open or decode, such as a missing file, yields null; the stream is closed
	 * whenever it was opened.
	 */
	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 裁成圆形
	 */
	public static Bitmap toRoundBitmap2(Bitmap bitmap) {
		// The output is a square as wide as the shorter side; the bitmap is centred on it, so the
		// longer side loses equal margins at both ends.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn and clears the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	@SuppressWarnings("deprecation")
	public static Drawable convertBitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * A copy of the bitmap blurred by a box of the given radius, once across and once down.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// On null input or a radius below 1, the input itself comes back rather than a copy.
		if (sentBitmap == null || radius < 1) {
			return sentBitmap;
		}
		int w = sentBitmap.getWidth();
		int h = sentBitmap.getHeight();
		int[] pix = new int[w * h];
		sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
		pix = boxBlur(boxBlur(pix, w, h, 1, w, radius), h, w, w, 1, radius);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours within radius along one direction: len pixels a
	 * line, step apart, lines count lines, stride apart.
	 */
	private static int[] boxBlur(int[] in, int len, int lines, int step, int stride, int radius) {
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			int base = line * stride;
			for (int i = 0; i < len; i++) {
				// The window is clipped at the ends, so edge pixels average fewer neighbours: with
				// radius 2, pixel 0 averages pixels 0 to 2, three values instead of five.
				int from = Math.max(0, i - radius), to = Math.min(len - 1, i + radius);
				int a = 0, r = 0, g = 0, b = 0, n = to - from + 1;
				for (int k = from; k <= to; k++) {
					int c = in[base + k * step];
					// The unsigned shift keeps alpha in 0 to 255; a signed shift would make opaque
					// alpha negative.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				// Each channel is divided by the window's own count and truncated, so an average
				// of 127.6 becomes 127.
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		return out;
	}

	/**
	 * 停止音乐: PlayMusicService pauses, MusicFragment shows the stop button.
	 */
	public static void stopPlayMusic(Context context) {
		// Only sends the broadcast; whatever receivers are registered for Config.STOPMUSIC act on
		// it.
		context.sendBroadcast(new Intent(Config.STOPMUSIC));
	}
}
