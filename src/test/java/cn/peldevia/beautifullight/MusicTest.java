/*
 * Exercises the music page against short WAV files written to a temporary folder and published to
 * the app with StandInMedia. pick opens the song list, toggles ticks and confirms; the ticked
 * songs become PlayMusicService's queue, and player reaches into the service's private musicPlayer
 * to check its state. The tests cover the queue, the controls and progress, playback failures and
 * service teardown, how each style spaces colour packets, and the colour the audio produces.
 * Native graphics mode lets the cover image decode into a real bitmap.
 */
package cn.peldevia.beautifullight;

import static cn.peldevia.beautifullight.HomeTest.packet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.peldevia.beautifullight.service.PlayMusicService;
import standin.StandInMedia;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest extends PhoneTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A mono 16-bit WAV at 44100 Hz: a sine of 44100/128 Hz, one Visualizer bin, at 0.3. */
	private void wav(String name, double seconds) throws IOException {
		int frames = (int) (seconds * 44100);
		ByteBuffer b = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(frames * 2);
		for (int i = 0; i < frames; i++) {
			b.putShort((short) (0.3 * 32767 * Math.sin(2 * Math.PI * i / 128)));
		}
		try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name + ".wav"))) {
			out.write(b.array());
		}
	}

	private void openMusicPage() throws IOException {
		wav("Bass", 2);
		// Three seconds long, so its length shows as 00:03.
		wav("Morning Light Long Title", 3);
		// Only Bass gets a cover image beside it, so only Bass shows a bitmap background.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "Bass.png"));
		new StandInMedia(phone, folder.getRoot());
		connectLamp1();
		phone.tap("rb_music");
		// Cleared so that the tests see only packets sent from the music page.
		lamp1.packets.clear();
	}

	/**
	 * Taps toggle ticks, and the dialog keeps the ticks from the last pick, so naming a song that
	 * is already ticked unticks it.
	 */
	private void pick(String... songs) {
		phone.tap("iv_music_list");
		for (String song : songs) {
			phone.tap(song);
		}
		phone.tap("tv_sure");
	}

	private String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	private MediaPlayer player() {
		// Read by reflection, so the field name here must match the service's.
		return ReflectionHelpers.getField(phone.service(PlayMusicService.class), "musicPlayer");
	}

	@Test
	public void tickedSongsBecomeTheQueueAndNothingTickedStops() throws Exception {
		openMusicPage();
		phone.tap("iv_music_list");
		// Each row lists the title, a separator and the artist; the written files carry no tags,
		// so the artist is <unknown>.
		assertTrue(phone.screen().contains("Bass,  - , <unknown>, Morning Light Long Title,  - , <unknown>"));
		phone.tap("Morning Light Long Title");
		phone.tap("Bass");
		phone.tap("tv_sure");
		assertEquals("Morn...itl", text("tv_music_name"));
		assertEquals("<unknown>", text("tv_singer_name"));
		assertEquals("00:03", text("tv_full_time"));
		assertTrue(player().isPlaying());
		// With no image beside it, the song keeps the music_bgd background.
		assertEquals(R.drawable.music_bgd, Shadows.shadowOf(phone.find("rl_bg").getBackground()).getCreatedFromResId());
		phone.tap("iv_music_next");
		assertEquals("Bass", text("tv_music_name"));
		assertTrue(phone.find("rl_bg").getBackground() instanceof BitmapDrawable);
		assertTrue(((ImageView) phone.find("iv_music_icon")).getDrawable() != null);
		// Both songs are still ticked, so tapping them again unticks both; confirming with none
		// ticked stops playback and resets the labels.
		pick("Morning Light Long Title", "Bass");
		assertEquals("没选择歌曲", ShadowToast.getTextOfLatestToast());
		assertFalse(player().isPlaying());
		assertEquals(text("tv_music_name"), phone.app.getString(R.string.musicname));
		assertEquals("00:00", text("tv_full_time"));
	}

	@Test
	public void playPauseNextPreviousAndProgress() throws Exception {
		openMusicPage();
		pick("Bass", "Morning Light Long Title");
		assertEquals("Bass", text("tv_music_name"));
		// Previous from the first song wraps to the last, and next brings it back.
		phone.tap("iv_music_pre");
		assertEquals("Morn...itl", text("tv_music_name"));
		phone.tap("iv_music_next");
		assertEquals("Bass", text("tv_music_name"));
		phone.idle(1200);
		// Waits in real time for the label to leave 00:00.
		assertEquals("00:01", next((TextView) phone.find("tv_seek_time"), "00:00"));
		assertTrue(((SeekBar) phone.find("music_seek")).getProgress() > 0);
		// As coded, the first tap after a pick asks to go on, the second pauses.
		phone.tap("iv_music_stopandstart");
		phone.tap("iv_music_stopandstart");
		assertFalse(player().isPlaying());
		phone.tap("iv_music_stopandstart");
		assertTrue(player().isPlaying());
		// Two more seconds outlast the two-second Bass, so playback moves on to the next song by
		// itself.
		phone.idle(2000);
		assertEquals("Morn...itl", text("tv_music_name"));
	}

	@Test
	public void aNewPickThatKeepsTheSongGoesOnFromItsNewPlace() throws Exception {
		openMusicPage();
		pick("Bass", "Morning Light Long Title");
		// Tapping Bass twice leaves both ticks as they were; the queue is rebuilt, and next still
		// reaches Morning.
		pick("Bass", "Bass");
		assertEquals("Bass", text("tv_music_name"));
		phone.tap("iv_music_next");
		assertEquals("Morn...itl", text("tv_music_name"));
	}

	@Test
	public void aSongThatFailsStopsAndTheServiceLetsGoWhenDestroyed() throws Exception {
		openMusicPage();
		// Loading Bass as a data source throws, so the player stays IDLE rather than starting.
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(folder.getRoot(), "Bass.wav").getPath()),
				new IOException("unreadable"));
		pick("Bass");
		MediaPlayer player = player();
		assertEquals(ShadowMediaPlayer.State.IDLE, Shadows.shadowOf(player).getState());
		pick("Bass", "Morning Light Long Title");
		// With two songs queued, the first error still leaves the player playing, and the second
		// stops it.
		Shadows.shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(player.isPlaying());
		Shadows.shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(player.isPlaying());
		PlayMusicService service = phone.service(PlayMusicService.class);
		// A sticky restart comes with no intent.
		service.onStartCommand(null, 0, 2);
		service.onDestroy();
		// Destroying the service releases the player to END and unregisters its receiver.
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(player).getState());
		for (ShadowApplication.Wrapper registered : Shadows.shadowOf(phone.app).getRegisteredReceivers()) {
			assertNotSame(ReflectionHelpers.getField(service, "receiver"), registered.broadcastReceiver);
		}
	}

	@Test
	public void eachStyleSetsHowOftenTheColourChanges() throws Exception {
		openMusicPage();
		// The app spaces its colour packets by the wall clock: rock by more than 100 ms, classical
		// by more than 500 ms. Here each capture comes at least 110 ms after the last.
		phone.tap("rb_rock");
		// Rock: each of the ten captures comes at least 110 ms after the last, past the 100 ms
		// gap, so each sends a packet.
		pick("Morning Light Long Title");
		lamp1.packets.clear();
		capture(10);
		assertEquals(10, lamp1.packets.size());
		// Picking the only ticked song again unticks it and stops playback before the style
		// changes.
		pick("Morning Light Long Title");
		phone.tap("rb_classical");
		pick("Morning Light Long Title");
		lamp1.packets.clear();
		long start = System.currentTimeMillis();
		capture(10);
		long elapsed = System.currentTimeMillis() - start;
		assertTrue(lamp1.packets.size() >= 1);
		// Classical allows one packet per 500 ms plus the first; ten captures take at least 1100
		// ms, so an elapsed 1200 ms permits at most 3.
		assertTrue(elapsed + " ms, " + lamp1.packets.size(), lamp1.packets.size() <= elapsed / 500 + 1);
	}

	/** Lets the audio output capture n times, each at least 110 ms of real time after the last. */
	private void capture(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// The sleep lets wall-clock time pass for the app's spacing check, and the idle then
			// runs whatever is due on the main looper.
			Thread.sleep(110);
			phone.idle(100);
		}
	}

	@Test
	public void theMusicDrivesTheColourUntilAnotherCommandStopsIt() throws Exception {
		openMusicPage();
		pick("Bass");
		phone.idle(500);
		// One bin at 0.3 of full scale: magnitude 38 in bin 1, so green 38 << 10 >> 8.
		assertArrayEquals(packet(1, 0, 152, 0, 0), lamp1.packets.get(0));
		assertTrue(player().isPlaying());
		// Switching to the mode page stops the music and sets the play button back to stop.
		phone.tap("rb_mode");
		assertFalse(player().isPlaying());
		View button = phone.top().findViewById(R.id.iv_music_stopandstart);
		assertEquals(R.drawable.stop, Shadows.shadowOf(button.getBackground()).getCreatedFromResId());
	}
}
