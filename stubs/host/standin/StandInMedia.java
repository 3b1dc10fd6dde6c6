/*
 * Stand-in for the phone's media, on Robolectric: a media store under MediaStore's authority that
 * lists the WAV files of a folder (title from the file name, artist, duration from the WAV header,
 * album art from a PNG of the same name beside it), and the audio output: Robolectric's
 * MediaPlayer gets each file's real duration, and every Visualizer that the app's services hold
 * is fed, ten times a second while it is enabled, the FFT of the file's samples at the play
 * position, in Android's Visualizer format.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

public class StandInMedia {

	static final long CAPTURE_INTERVAL = 100;
	static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

	private final File[] songs;
	private final Map<File, Wav> wavs = new HashMap<File, Wav>();
	private MediaPlayer player;
	private final Map<Visualizer, Boolean> fed = new WeakHashMap<Visualizer, Boolean>();

	public StandInMedia(final StandInPhone phone, File folder) {
		File[] wavs = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".wav"));
		songs = wavs == null ? new File[0] : wavs;
		Arrays.sort(songs);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Store());
		for (int i = 0; i < songs.length; i++) {
			final File art = new File(songs[i].getPath().replaceAll("(?i)\\.wav$", ".png"));
			if (art.exists()) {
				shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
						ContentUris.withAppendedId(ALBUM_ART, i + 1), () -> {
							try {
								return new FileInputStream(art);
							} catch (IOException e) {
								throw new IllegalStateException(e);
							}
						});
			}
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				(int) wav(song(source)).durationMs(), 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		// The audio output is no part of the screen: its captures keep their time while a frame is
		// pending, as asynchronous messages do.
		final Handler output = Handler.createAsync(Looper.getMainLooper());
		output.post(new Runnable() {
			@Override
			public void run() {
				for (Service service : phone.services()) {
					for (Field field : service.getClass().getDeclaredFields()) {
						if (field.getType() == Visualizer.class) {
							// Only Visualizers held in a field declared by a running service's own
							// class are fed; on a phone every enabled Visualizer on the output
							// gets captures.
							feed((Visualizer) value(field, service));
						}
					}
				}
				output.postDelayed(this, CAPTURE_INTERVAL);
			}
		});
	}

	private static Object value(Field field, Object owner) {
		try {
			field.setAccessible(true);
			return field.get(owner);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private File song(DataSource source) {
		for (File song : songs) {
			if (DataSource.toDataSource(song.getPath()).equals(source)) {
				return song;
			}
		}
		throw new IllegalArgumentException("no such song: " + source);
	}

	private Wav wav(File song) {
		return wavs.computeIfAbsent(song, Wav::new);
	}

	private void feed(Visualizer visualizer) {
		if (visualizer == null) {
			return;
		}
		ShadowVisualizer shadow = shadowOf(visualizer);
		if (fed.put(visualizer, true) == null) {
			shadow.setSource(new ShadowVisualizer.VisualizerSource() {
				@Override
				public int getSamplingRate() {
					return playing() == null ? 0 : playing().sampleRate * 1000;
				}

				@Override
				public int getFft(byte[] fft) {
					Wav wav = playing();
					if (wav != null) {
						wav.fft(player.getCurrentPosition(), fft);
					}
					return Visualizer.SUCCESS;
				}
			});
		}
		if (visualizer.getEnabled() && player != null && player.isPlaying()) {
			shadow.triggerDataCapture();
		}
	}

	private Wav playing() {
		return player == null || shadowOf(player).getDataSource() == null ? null
				: wav(song(shadowOf(player).getDataSource()));
	}

	/** The audio output's capture sizes and rate, which the platform's native code gives. */
	@Implements(Visualizer.class)
	public static class AudioOutput extends ShadowVisualizer {
		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[] { 128, 1024 };
		}

		@Implementation
		protected static int getMaxCaptureRate() {
			return 20000;
		}
	}

	/** A PCM WAV file: its format, and its samples as -1…1, channels mixed. */
	static class Wav {
		int channels, sampleRate, bits;
		long dataOffset, dataSize;
		final byte[] data;

		Wav(File file) {
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				in.seek(12);
				byte[] header = new byte[8];
				while (in.read(header) == 8) {
					ByteBuffer chunk = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
					String id = new String(header, 0, 4, "US-ASCII");
					long size = chunk.getInt(4) & 0xffffffffL;
					if (id.equals("fmt ")) {
						byte[] fmt = new byte[16];
						in.readFully(fmt);
						ByteBuffer f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
						channels = f.getShort(2);
						sampleRate = f.getInt(4);
						bits = f.getShort(14);
						in.seek(in.getFilePointer() + size - 16 + (size & 1));
					} else if (id.equals("data")) {
						dataOffset = in.getFilePointer();
						dataSize = size;
						break;
					} else {
						in.seek(in.getFilePointer() + size + (size & 1));
					}
				}
				data = Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		int frameBytes() {
			return channels * bits / 8;
		}

		long durationMs() {
			return dataSize / frameBytes() * 1000 / sampleRate;
		}

		/** n samples from the frame at ms, zero past the end. */
		double[] samples(int ms, int n) {
			double[] samples = new double[n];
			long first = (long) ms * sampleRate / 1000;
			for (int i = 0; i < n; i++) {
				long at = dataOffset + (first + i) * frameBytes();
				if (at + frameBytes() > dataOffset + dataSize) {
					break;
				}
				double sum = 0;
				for (int c = 0; c < channels; c++) {
					int p = (int) at + c * bits / 8;
					sum += bits == 8 ? ((data[p] & 0xff) - 128) / 128.0
							: (short) ((data[p] & 0xff) | data[p + 1] << 8) / 32768.0;
				}
				samples[i] = sum / channels;
			}
			return samples;
		}

		/**
		 * The FFT of fft.length samples from ms, as the Visualizer gives it: byte 0 the DC term,
		 * byte 1 the Nyquist term, then the real and imaginary parts of bins 1 to n/2-1, each
		 * scaled so that a full-scale sine reads 127.
		 */
		void fft(int ms, byte[] fft) {
			int n = fft.length;
			double[] x = samples(ms, n);
			for (int k = 0; k <= n / 2; k++) {
				double re = 0, im = 0;
				for (int j = 0; j < n; j++) {
					re += x[j] * Math.cos(2 * Math.PI * j * k / n);
					im -= x[j] * Math.sin(2 * Math.PI * j * k / n);
				}
				double scale = (k == 0 || k == n / 2 ? 1.0 : 2.0) * 127 / n;
				if (k == 0) {
					fft[0] = clamp(re * scale);
				} else if (k == n / 2) {
					fft[1] = clamp(re * scale);
				} else {
					fft[2 * k] = clamp(re * scale);
					fft[2 * k + 1] = clamp(im * scale);
				}
			}
		}

		private static byte clamp(double value) {
			return (byte) Math.max(-128, Math.min(127, Math.round(value)));
		}
	}

	/** The media store: the songs of the folder, in file name order. */
	class Store extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The uri, the selection, its arguments and the sort order are all ignored, so every
			// query lists every song in file name order, where MediaStore filters and sorts by
			// them.
			String[] columns = projection != null ? projection : new String[] { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC };
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i = 0; i < songs.length; i++) {
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					row[c] = column(columns[c], i);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		private Object column(String name, int i) {
			switch (name) {
			case MediaStore.Audio.Media._ID:
			case MediaStore.Audio.Media.ALBUM_ID:
				return i + 1;
			case MediaStore.Audio.Media.TITLE:
				return songs[i].getName().replaceAll("(?i)\\.wav$", "");
			case MediaStore.Audio.Media.ARTIST:
				// Every song gets this artist, where MediaStore gives this string only to a file
				// whose artist is not known.
				return "<unknown>";
			case MediaStore.Audio.Media.DURATION:
				return wav(songs[i]).durationMs();
			case MediaStore.Audio.Media.DATA:
				return songs[i].getPath();
			case MediaStore.Audio.Media.IS_MUSIC:
				return 1;
			default:
				return null;
			}
		}

		@Override
		public String getType(Uri uri) {
			return "audio/x-wav";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are refused here, where the platform's media provider accepts them from apps
			// it allows.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}
	}
}
