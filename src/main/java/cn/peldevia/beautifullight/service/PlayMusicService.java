/*
 * Plays one audio file at a time and turns its sound into colour packets for the BLE lights.
 * Commands arrive as start intents carrying a "tag" extra and a Messenger in "handler". Replies go
 * back through that Messenger: what 1 is progress every second, 2 is track end, 3 is paused and 4
 * is resumed. A Visualizer on the player's audio session captures FFT data; onFftDataCapture
 * reduces it to one value, maps that to four colour bytes and sends them through
 * MyApplication.bleService at an interval chosen by a genre code. The broadcast receiver sets that
 * genre code and also pauses or stops playback.
 */
package cn.peldevia.beautifullight.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.config.Config;
import cn.peldevia.beautifullight.utils.ColorUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PlayMusicService extends Service implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener,Visualizer.OnDataCaptureListener{

	private MediaPlayer musicPlayer;
	private Timer timer;
	private String newPath;
	private String failedPath;
	/**
	 * Replaced by every start command, so replies go to the sender of the latest command.
	 */
	private Messenger messenger;
	
	private Visualizer mVisualizer;//可视化
	/**
	 * time and space throttle the packets: one is sent only when more than space ms have passed
	 * since time.
	 */
	private long time =0L;//上次触发的时间
	private int space=0;//触发时间间隙
	/**
	 * Genre code set by the receiver. Codes 11 to 14 pick send intervals of 100, 220, 350 and 500
	 * ms, so the starting value 11 gives 100 ms.
	 */
	private int code =11;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {//第一次初始化
		musicPlayer = new MediaPlayer();
		// 播放异常监听
		musicPlayer.setOnErrorListener(this);
		musicPlayer.setOnPreparedListener(this);
		musicPlayer.setOnCompletionListener(this);
		registerReceiver(receiver, Config.getfilter());
		
		//可视化监听
		mVisualizer = new Visualizer(musicPlayer.getAudioSessionId());
	    // Uses the smallest allowed capture size; getCaptureSizeRange returns the minimum and the
	    // maximum.
	    int captureSize = Visualizer.getCaptureSizeRange()[0];
	    mVisualizer.setCaptureSize(captureSize);
	    for (int i : Visualizer.getCaptureSizeRange()) {
			System.out.println("getCaptureSizeRange()  :  "+ i);
		}
	    // Captures at half the maximum rate and asks for FFT data only (waveform false, fft true).
	    mVisualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate()/2, false, true);
	    super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart brings no intent, and so no command to carry out.
		if (intent == null || intent.getExtras() == null) return super.onStartCommand(intent, flags, startId);
		String option = intent.getStringExtra("tag");
		// The Messenger is stored before the tag is checked, so even an unknown tag changes the
		// reply target.
		messenger = (Messenger) intent.getExtras().get("handler");
		if("播放".equals(option)){
			String path = intent.getStringExtra("path");
			System.out.println("################" + path);
			play(path);
		}
		else if("暂停".equals(option)){
			pause();
		}
		else if("继续".equals(option)){
			continuePlay();
		}
		else if("停止".equals(option)){
			stop();
		}
		else if("进度".equals(option)){
			// A missing extra gives -1, which seekToPlay treats as no seek.
			int progress = intent.getIntExtra("progress", -1);
			seekToPlay(progress);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void play(String path){
		MyApplication.musicUrl=path;
		newPath = path;
		// reset puts the player back in the idle state that setDataSource needs, whatever the
		// previous track was doing. prepare is synchronous, so start follows directly. On failure
		// the path is already in musicUrl and newPath, but nothing plays.
		musicPlayer.reset();
		try {
			musicPlayer.setDataSource(path);
			musicPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} 
		musicPlayer.start();
		// Capture is switched on together with playback and off on pause, so packets follow the
		// audio.
		mVisualizer.setEnabled(true);//可视化
	}
	
	public void pause(){
		if(musicPlayer==null )return;
		// A pause is reported with what 3 only when the player was actually playing.
		if(musicPlayer.isPlaying()){
			musicPlayer.pause();
			mVisualizer.setEnabled(false);//可视化
			try {
				Message msg = Message.obtain();
				msg.what = 3;
				messenger.send(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void continuePlay(){
		if(musicPlayer==null)return;
		if(!musicPlayer.isPlaying()){
			musicPlayer.start();
			mVisualizer.setEnabled(true);//可视化
			try {
				Message msg = Message.obtain();
				msg.what = 4;
				messenger.send(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stop(){
		if(musicPlayer==null)return;
		// Stops a track that is playing or paused; the progress timer stands for a loaded track.
		if(musicPlayer.isPlaying() || timer != null){
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			musicPlayer.stop();
			musicPlayer.reset();
		}
	}
	
	public void seekToPlay(int progress){
		if(musicPlayer==null)return;
		if(musicPlayer.isPlaying()){
			// -1 means no position was given. Seeking happens only while playing, so a paused
			// track ignores the request.
			if(progress!=-1){
				musicPlayer.seekTo(progress);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The progress task reads the player, so it is cancelled before the player is released.
		if (timer != null) {
			timer.cancel();
			timer=null;
		}
		unregisterReceiver(receiver);
		mVisualizer.release();
		musicPlayer.release();
		super.onDestroy();
	}
	
	
	@Override
	public void onPrepared(MediaPlayer arg0) {
		// The last track's progress task ends with its timer.
		if (timer != null) {
			timer.cancel();
		}
		// Sends position and duration in ms as arg1 and arg2 at once, then every 1000 ms until
		// stop, onDestroy or the next preparation cancels the timer.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					Message statumsg = Message.obtain();
					statumsg.what = 1;
					statumsg.arg1 = musicPlayer.getCurrentPosition();// 当前播放进度
					statumsg.arg2 = musicPlayer.getDuration();// 总时长
					messenger.send(statumsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 1000);
		
	}
	
	@Override
	public void onCompletion(MediaPlayer arg0) {
		try {
			Message msg = Message.obtain();//发起消息
			msg.what = 2;
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onError(MediaPlayer arg0, int what, int extra) {
		
		Log.v("#####", "what:" + what + "----extra:" + extra);
		if(arg0 !=null && newPath != null && !newPath.equals(failedPath))
		{
			failedPath = newPath;
			play(newPath);
		}
		// Returning true marks the error as handled, so onCompletion is not called. The same path
		// is played again once; a path that fails again is left stopped.
		return true;
	}
	
	
	
	
	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
			int samplingRate) {
		// Android FFT data holds the DC real part at index 0 and the Nyquist real part at index 1,
		// followed by real and imaginary pairs. Each pair from index 2 on becomes one magnitude,
		// so bytes[2] to bytes[95] fill model[1] to model[47].
		byte[] model = new byte[bytes.length / 2 + 1];
		model[0] = (byte) Math.abs(bytes[0]);// DC
		int j = 2;
		for (int i = 1; i < 48; i++) {
			model[i] = (byte) Math.hypot(bytes[j], bytes[j + 1]);
			j += 2;
		}
		System.out.println("==实部 ： "+ColorUtils.bytes2Int(model)/64);
		
		//音乐采集
		if(code == 11)space=100;
		else if(code == 12)space=220;
		else if(code == 13)space=350;
		else if(code == 14)space=500;
		
		
		// Example: with code 13, space is 350, so a capture 200 ms after the last send is dropped
		// and one 400 ms after it is sent. A code outside 11 to 14, such as the receiver's default
		// of 1, keeps the previous space.
		if (System.currentTimeMillis() - time > space) {
			int co[]= ColorUtils.getINTToRGB(ColorUtils.bytes2Int(model)/64);
			time = System.currentTimeMillis();
			System.out.println("##=="+co[0]+";;"+co[1]+";;"+co[2]+";;"+co[3]+"");
			
			if (MyApplication.bleService != null) {
				// The packet is 20 bytes: byte 0 is 0x01, bytes 1 to 4 hold the four colour values
				// cut to bytes, and the rest stay zero.
				byte[] sum = new byte[20];	
				sum[0] = 0x01;
				sum[1] = (byte) co[0];
				sum[2] = (byte) co[1];
				sum[3] = (byte) co[2];
				sum[4] = (byte) co[3];
				System.out.println("=time"+space);
				MyApplication.bleService.send(sum,false);
			}
		}
		
		
		
			
	}
	
	
	//设置点的大小
	public  int TransData(int Data) {
		// Scales Data from 0..255 into 0..2083 with integer maths and inverts it: 0 gives 2084,
		// and 255 gives 2083 - 2083 + 1 = 1.
		int Max = 2083;
		Data = (Data * Max / 255);
		return Max - Data + 1;
	}
	
	@Override
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
			int samplingRate) {
		// 波形形成  bytes数组
		System.out.println("waveform : "+ColorUtils.bytes2Int(bytes));
		
	}
	
	

	//广播
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Each of the four genre actions only stores the code extra. A missing extra gives
				// 1, which matches no interval branch.
				if (action.equals(Config.ROCK))
					{
					code =intent.getIntExtra("code", 1);
					System.out.println("====code:"+code);
					}
					else if (action.equals(Config.DEFAULT))
					{
						code =intent.getIntExtra("code", 1);
						System.out.println("====code:"+code);
					}else if (action.equals(Config.JAZZ))
					{
						code =intent.getIntExtra("code", 1);
						System.out.println("====code:"+code);
					}
					else if (action.equals(Config.CLASSICAL))
					{
						code =intent.getIntExtra("code", 1);
						System.out.println("====code:"+code);
					}
					else if (action.equals(Config.STOPMUSIC))
					{
						//暂停音乐
						pause();
						
					}else if (action.equals(Config.STOP))
					{
						//停止音乐
						stop();
						
					}
			}
		};
}
