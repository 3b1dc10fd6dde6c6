/*
 * Hosts the main control screen for a connected light. Four pages (color, mode, music, DIY) sit in
 * a non-swiping pager, and a radio group selects between them. On creation, if the database finds
 * the current device key, it hides the clock button. Otherwise a background thread sends the
 * phone's time and every stored alarm for that key over BLE. The power button flips a local flag
 * and the shared MyApplication.ison, saves the value and sends a 20-byte packet. Search and Back
 * both drop connections 1 to 5, broadcast a restart of searching and close the screen.
 */
package cn.peldevia.beautifullight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.peldevia.beautifullight.adapter.HomeFragmentAdapter;
import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.bean.ClocklistInfo;
import cn.peldevia.beautifullight.config.Config;
import cn.peldevia.beautifullight.db.DatabaseDao;
import cn.peldevia.beautifullight.fragment.ColorFragment;
import cn.peldevia.beautifullight.fragment.DIYFragment;
import cn.peldevia.beautifullight.fragment.ModeFragment;
import cn.peldevia.beautifullight.fragment.MusicFragment;
import cn.peldevia.beautifullight.utils.ColorUtils;
import cn.peldevia.beautifullight.utils.IntentUtils;
import cn.peldevia.beautifullight.utils.UtilSharedPreference;
import cn.peldevia.beautifullight.view.NoScrollViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeActivity extends FragmentActivity {
	private ImageButton ib_clock_home;
	private TextView tv_titile_home;
	private NoScrollViewPager nvp_pager;
	private RadioGroup rg_group;
	private List<Fragment> mFragments;
	public Activity mContext;
	private DIYFragment mDiyFragment;
	/**
	 * Created in onCreate before initUI, which uses it for the device lookup and passes it to the
	 * clock-sync thread.
	 */
	private DatabaseDao dao;
	/**
	 * Local power state, starts as the app's power state and flips on each press of the power
	 * button; isondiy is true only while the DIY page is selected.
	 */
	private boolean ison = MyApplication.ison;
	private boolean isondiy = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		dao = new DatabaseDao(this);
		mContext = this;
		initUI();
	}

	private void initUI() {
		findViewById(R.id.ib_searchdevice_home).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_closelight_home).setOnClickListener(mOnClickListener);
		ib_clock_home = (ImageButton) findViewById(R.id.ib_clock_home);
		ib_clock_home.setOnClickListener(mOnClickListener);
		tv_titile_home = (TextView) findViewById(R.id.tv_titile_home);
		nvp_pager = (NoScrollViewPager) findViewById(R.id.nvp_pager);
		rg_group = (RadioGroup) findViewById(R.id.rg_group);

		// List order fixes the page indexes (color 0, mode 1, music 2, DIY 3), matching the
		// setCurrentItem calls in mOnCheckedChangeListener.
		mFragments = new ArrayList<Fragment>();
		ColorFragment mColorFragment = new ColorFragment();
		ModeFragment mModeFragment = new ModeFragment();
		MusicFragment mMusicFragment = new MusicFragment();
		mDiyFragment = new DIYFragment();
		mFragments.add(mColorFragment);
		mFragments.add(mModeFragment);
		mFragments.add(mMusicFragment);
		mFragments.add(mDiyFragment);

		HomeFragmentAdapter adapter = new HomeFragmentAdapter(getSupportFragmentManager(), mFragments);
		nvp_pager.setAdapter(adapter);
		// Checked before the listener is attached, so this first selection does not fire
		// onCheckedChanged and isondiy stays false.
		rg_group.check(R.id.rb_color);
		// A limit of size minus one (3) keeps every other page alive, so the pager holds all four
		// at once.
		nvp_pager.setOffscreenPageLimit(mFragments.size() - 1);
		rg_group.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// A device named exactly MEI-ER-SI is shown as MERS-LED-Light; any other name is shown
		// unchanged.
		tv_titile_home.setText(MyApplication.devicename.equals("MEI-ER-SI") ? "MERS-LED-Light" : MyApplication.devicename);
		System.out.println("##############" + MyApplication.key);
		// When findDevice finds the key, the clock sync is skipped and the clock entry is hidden.
		if (dao.findDevice(MyApplication.key)) {
			System.out.println("###########属于组");
			ib_clock_home.setVisibility(View.GONE);
		} else

		{
			// The packets are paced by sleeps, which would freeze the screen on the main thread.
			new Thread() {
				@Override
				public void run() {
					sendclockdata(dao);
				}
			}.start();
		}

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_searchdevice_home:
				MyApplication.bleService.disconnect(1);
				MyApplication.bleService.disconnect(2);
				MyApplication.bleService.disconnect(3);
				MyApplication.bleService.disconnect(4);
				MyApplication.bleService.disconnect(5);
				broadcastSend(Config.START_SEARCH, 900);
				finish();
				break;
			case R.id.ib_clock_home:
				IntentUtils.startActivity(mContext, ClockActivity.class);
				break;
			case R.id.ib_closelight_home:
				// Turning off: on the DIY page, a packet starting 7, 2 goes out first, 250 ms
				// ahead of the off packet; that sleep blocks the main thread.
				if (ison) {
					if (isondiy) {
						byte[] sum2 = new byte[20];
						sum2[0] = 7;
						sum2[1] = 2;
						MyApplication.bleService.send(sum2, true);
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					System.out.println("==guan");
					byte[] sum = new byte[20];
					sum[0] = 8;
					MyApplication.bleService.send(sum, true);
					// Both the shared flag and the preference stored under key ison are set to
					// false.
					MyApplication.ison = false;
					UtilSharedPreference.saveBoolean(HomeActivity.this, "ison", false);
					if (mDiyFragment != null) {
						// The index is written before notifyAdapter, so the fragment sees 1000
						// when it refreshes.
						MyApplication.index = 1000;
						mDiyFragment.notifyAdapter();
					}
				} else {
					System.out.println("==kai");

					// Turning on sends bytes 0, 1 and 4 as 8, 1 and 0xFF; unlike the off path, it
					// sends nothing extra on the DIY page.
					MyApplication.ison = true;
					byte[] sum = new byte[20];
					sum[0] = 8;
					sum[1] = 1;
					sum[4] = (byte) 0xFF;
					MyApplication.bleService.send(sum, true);
					UtilSharedPreference.saveBoolean(HomeActivity.this, "ison", true);
				}
				// Flipped after either branch, so the next press takes the other branch.
				ison = ison ? false : true;
				break;

			}
		}

	};

	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the DIY button sets isondiy, which the power button reads to decide on the
			// extra packet.
			switch (checkedId) {
			case R.id.rb_color:
				nvp_pager.setCurrentItem(0);
				isondiy = false;
				break;
			case R.id.rb_mode:
				nvp_pager.setCurrentItem(1);
				isondiy = false;
				break;
			case R.id.rb_music:
				nvp_pager.setCurrentItem(2);
				isondiy = false;
				break;
			case R.id.rb_diy:
				nvp_pager.setCurrentItem(3);
				isondiy = true;
				break;
			}
		}
	};

	/**
	 * Sends run in sequence with sleeps between them, so callers should keep this off the main
	 * thread. First a time packet starting 3 goes out, then one packet starting 5 for each alarm
	 * stored for MyApplication.key.
	 */
	public static void sendclockdata(DatabaseDao dao) {
		System.out.println("time:" + getNowTime(true));
		// Each field formats the clock again. From yyyy-MM-dd, characters 2 to 4 give the
		// two-digit year, 5 to 7 the month and 8 to 10 the day. From HH:mm:ss, 14:05:09 gives hou
		// 14, min 5 and sec 9.
		int year = Integer.parseInt(getNowTime(true).substring(2, 4));
		int month = Integer.parseInt(getNowTime(true).substring(5, 7));
		int day = Integer.parseInt(getNowTime(true).substring(8, 10));
		int hou = Integer.parseInt(getNowTime(false).substring(0, 2));
		int min = Integer.parseInt(getNowTime(false).substring(3, 5));
		int sec = Integer.parseInt(getNowTime(false).substring(6, 8));
		Calendar rightNow = Calendar.getInstance();
		int week = rightNow.get(Calendar.DAY_OF_WEEK);// 1代表 周日，2代表周一....

		byte[] sum1 = new byte[20];
		sum1[0] = 3;
		sum1[1] = (byte) year;
		sum1[2] = (byte) month;
		sum1[3] = (byte) day;
		sum1[4] = (byte) hou;
		sum1[5] = (byte) min;
		sum1[6] = (byte) sec;
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week - 1 sends Sunday as 0 and
		// Saturday as 6.
		sum1[7] = (byte) (week - 1);
		MyApplication.bleService.send(sum1, true);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Slot numbers follow list order: the first record goes out as slot 1 in byte 1.
		ArrayList<ClocklistInfo> clocklist = dao.selectClockrecordByKey(MyApplication.key);
		for (int i = 0; i < clocklist.size(); i++) {
			String[] times = clocklist.get(i).getTime().split(":");
			int issun = 0;
			int ismon = 0;
			int istue = 0;
			int iswed = 0;
			int isthr = 0;
			int isfri = 0;
			int issat = 0;
			// Each weekday found in the week text sets its own byte; Sunday (日) is 7 here, while
			// Monday to Saturday are 1 to 6.
			if (clocklist.get(i).getWeek().contains("日")) {
				issun = 7;
			}
			if (clocklist.get(i).getWeek().contains("一")) {
				ismon = 1;
			}
			if (clocklist.get(i).getWeek().contains("二")) {
				istue = 2;
			}
			if (clocklist.get(i).getWeek().contains("三")) {
				iswed = 3;
			}
			if (clocklist.get(i).getWeek().contains("四")) {
				isthr = 4;
			}
			if (clocklist.get(i).getWeek().contains("五")) {
				isfri = 5;
			}
			if (clocklist.get(i).getWeek().contains("六")) {
				issat = 6;
			}
			int onoff = 0;
			int index = 0;
			int r = 0;
			int g = 0;
			int b = 0;
			int w = 0;
			// Branch order decides the action. An on (开) alarm with a color uses the color and
			// ignores any mode. With only a mode, it sends onoff 2 and a mode index. With neither,
			// it sends onoff 1 and w 255. An off (关) alarm, or any other text, leaves every value
			// at 0.
			if (clocklist.get(i).getOnoff().equals("关")) {
				onoff = 0;
			} else if (clocklist.get(i).getOnoff().equals("开") && clocklist.get(i).getColor() != null) {
				onoff = 1;
				r = ColorUtils.stringColortoInt(clocklist.get(i).getColor(), 1);
				g = ColorUtils.stringColortoInt(clocklist.get(i).getColor(), 2);
				b = ColorUtils.stringColortoInt(clocklist.get(i).getColor(), 3);
			} else if (clocklist.get(i).getOnoff().equals("开") && clocklist.get(i).getMode() != null) {
				onoff = 2;
				// A mode string of length 6 takes its first character as the index, and any other
				// length its first two; a non-numeric prefix makes parseInt throw.
				if (clocklist.get(i).getMode().length() == 6) {
					index = Integer.parseInt(clocklist.get(i).getMode().substring(0, 1));
				} else {
					index = Integer.parseInt(clocklist.get(i).getMode().substring(0, 2));
				}
			} else if (clocklist.get(i).getOnoff().equals("开") && clocklist.get(i).getMode() == null
					&& clocklist.get(i).getColor() == null) {
				onoff = 1;
				w = 255;
			}
			int repeat = 0;
			// With no weekday flagged, repeat is 3; otherwise it stays 0.
			if (issun == 0 && ismon == 0 && istue == 0 && iswed == 0 && isthr == 0 && isfri == 0 && issat == 0) {
				repeat = 3;
			}

			byte[] sum2 = new byte[20];
			sum2[0] = 5;
			sum2[1] = (byte) (i + 1);
			// The stored time is split on the colon, so 07:30 gives hour 7 and minute 30.
			sum2[2] = (byte) Integer.parseInt(times[0]);
			sum2[3] = (byte) Integer.parseInt(times[1]);
			sum2[4] = (byte) issun;
			sum2[5] = (byte) ismon;
			sum2[6] = (byte) istue;
			sum2[7] = (byte) iswed;
			sum2[8] = (byte) isthr;
			sum2[9] = (byte) isfri;
			sum2[10] = (byte) issat;
			sum2[11] = (byte) onoff;
			sum2[12] = (byte) index;
			sum2[13] = (byte) r;
			sum2[14] = (byte) g;
			sum2[15] = (byte) b;
			// The cast keeps the low eight bits, so w 255 goes out as 0xFF.
			sum2[16] = (byte) w;
			sum2[17] = (byte) repeat;
			MyApplication.bleService.send(sum2, true);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back drops the same five connections as the search button, broadcasts START_SEARCH and
		// finishes, and it still passes every key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("back --------------------------------");

			MyApplication.bleService.disconnect(1);
			MyApplication.bleService.disconnect(2);
			MyApplication.bleService.disconnect(3);
			MyApplication.bleService.disconnect(4);
			MyApplication.bleService.disconnect(5);
			broadcastSend(Config.START_SEARCH, 900);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receivers get the number under the extra key code; both callers pass 900.
	 */
	private void broadcastSend(String action, int code) {
		Intent inte = new Intent(action);
		inte.putExtra("code", code);
		sendBroadcast(inte);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getNowTime(boolean date) {
		SimpleDateFormat sp;
		if (date) {
			sp = new SimpleDateFormat("yyyy-MM-dd");
		} else {
			sp = new SimpleDateFormat("HH:mm:ss");
		}
		Date d = new Date(System.currentTimeMillis());
		return sp.format(d);
	}
}
