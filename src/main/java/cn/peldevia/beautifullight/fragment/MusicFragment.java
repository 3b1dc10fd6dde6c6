/*
 * Runs a music player screen: it loads the device's MP3 list, lets the user tick tracks in a popup
 * list, and turns the confirmed picks into a play queue. Playback commands go to PlayMusicService
 * as intents that carry a tag, the track path and a Messenger around mHandler, through which the
 * service reports progress, track end and pause or resume back to this screen. The four radio
 * buttons and the empty-queue stop are sent out as broadcasts with an integer code. The queue and
 * the current index mCount are shared by previous, next, play/pause and setMusicInfo, while
 * checkstatu and selectedList hold the popup's pending picks.
 */
package cn.peldevia.beautifullight.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.peldevia.beautifullight.R;
import cn.peldevia.beautifullight.adapter.MusicListAdapter;
import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.bean.Mp3Info;
import cn.peldevia.beautifullight.config.Config;
import cn.peldevia.beautifullight.service.PlayMusicService;
import cn.peldevia.beautifullight.utils.MusicUtils;
import cn.peldevia.beautifullight.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private RadioButton rb_rock;
	private RadioButton rb_default;
	private RadioButton rb_jazz;
	private RadioButton rb_classical;
	private RadioGroup rg_btn_group;
	private PopupWindow musicPopWindow;
	private ListView lv_music_list;
	private SeekBar music_seek;
	private LinearLayout ll_pop;
	private ImageView iv_music_pre;
	private ImageView iv_music_next;
	private ImageView iv_music_stopandstart;
	private TextView tv_seek_time;
	private TextView tv_full_time;
	private TextView tv_sure;
	/**
	 * Every MP3 found on the device, reloaded each time the view is created; popup positions index
	 * into this list.
	 */
	private List<Mp3Info> mp3Infos = null;
	/**
	 * The active play queue, replaced only when the popup is confirmed; prev, next and play/pause
	 * act only while it is non-empty.
	 */
	private List<Mp3Info> mp3tempInfos = new ArrayList<Mp3Info>();
	/**
	 * Tracks ticked in the popup, in the order they were ticked, which becomes the queue order on
	 * confirm.
	 */
	private List<Mp3Info> selectedList = new ArrayList<Mp3Info>();
	/**
	 * One flag per entry of mp3Infos at the same position, shared with the list adapter so rows
	 * show their tick state.
	 */
	private List<Boolean> checkstatu = new ArrayList<Boolean>();
	private MusicListAdapter listAdapter;
	private TextView tv_music_name;
	private TextView tv_singer_name;
	private ImageView iv_music_list;
	private ImageView iv_music_icon;
	private RelativeLayout rl_bg;
	/**
	 * Index into mp3tempInfos of the current track; -1 until a queue is confirmed, so it must be
	 * set before startMediaServices or setMusicInfo read the queue.
	 */
	private int mCount = -1;
	/**
	 * Chooses which command the play/pause button sends; the button flips it, and service messages
	 * 3 and 4 set it to false and true.
	 */
	private boolean isPlaying = false;
	private Bitmap bm_icon;
	private Bitmap bm_bg;

	/**
	 * Receives the service's messages through the Messenger passed in startMediaServices: what 1
	 * carries the position in arg1 for the time label and seek bar, 2 advances the queue, 3 and 4
	 * set the playing flag.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int currentPosition = msg.arg1;
				tv_seek_time.setText(MusicUtils
						.formatMusicDuration(currentPosition));
				music_seek.setProgress(currentPosition);
				break;
			case 2:
				playNext();
				break;
			case 3:
				System.out.println("==zanting");
				isPlaying = false;
				break;
			case 4:
				System.out.println("==jixu");
				isPlaying = true;
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so each view lifetime holds
	 * one registration; on the STOPMUSIC action only the button image changes.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context contextR, Intent intent) {
			if (intent.getAction().equals(Config.STOPMUSIC)) {
				iv_music_stopandstart.setBackgroundResource(R.drawable.stop);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The filter comes from Config.getfilter(); the receiver stays active from this
		// registration until onDestroyView unregisters it.
		View view = inflater.inflate(R.layout.fragment_music, null);
		getActivity().registerReceiver(receiver, Config.getfilter());
		mp3Infos = MusicUtils.getMp3List(getActivity());
		// The flags are rebuilt all false whenever the view is recreated, so earlier row checks
		// are not kept, and neither is the selection they stood for.
		checkstatu.clear();
		selectedList.clear();
		// Sizing checkstatu to mp3Infos keeps checkstatu.set(position, …) in onItemClick within
		// range for every row.
		for (int i = 0; i < mp3Infos.size(); i++) {
			checkstatu.add(false);
		}

		initUI(view);
		initEvents();

		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {

		super.onResume();
		for (int i = 0; i < mp3tempInfos.size(); i++) {

			System.out.println("======" + mp3tempInfos.get(i).getName());
		}

	}

	private void initUI(View view) {
		music_seek = (SeekBar) view.findViewById(R.id.music_seek);

		iv_music_pre = (ImageView) view.findViewById(R.id.iv_music_pre);
		iv_music_next = (ImageView) view.findViewById(R.id.iv_music_next);
		iv_music_stopandstart = (ImageView) view
				.findViewById(R.id.iv_music_stopandstart);
		iv_music_icon = (ImageView) view.findViewById(R.id.iv_music_icon);
		tv_music_name = (TextView) view.findViewById(R.id.tv_music_name);
		tv_singer_name = (TextView) view.findViewById(R.id.tv_singer_name);
		iv_music_list = (ImageView) view.findViewById(R.id.iv_music_list);

		tv_seek_time = (TextView) view.findViewById(R.id.tv_seek_time);
		tv_full_time = (TextView) view.findViewById(R.id.tv_full_time);
		rb_rock = (RadioButton) view.findViewById(R.id.rb_rock);
		rb_default = (RadioButton) view.findViewById(R.id.rb_default);
		rb_jazz = (RadioButton) view.findViewById(R.id.rb_jazz);
		rb_classical = (RadioButton) view.findViewById(R.id.rb_classical);
		rg_btn_group = (RadioGroup) view.findViewById(R.id.rg_btn_group);
		rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);

	}

	private void initEvents() {
		// The default button is checked before the listener is attached, so onCheckedChanged does
		// not fire here and the DEFAULT broadcast is sent by hand to announce the starting choice.
		rb_default.setChecked(true);
		broadcastSend(Config.DEFAULT, 12);

		iv_music_stopandstart.setOnClickListener(this);
		iv_music_pre.setOnClickListener(this);
		iv_music_next.setOnClickListener(this);
		iv_music_list.setOnClickListener(this);

		rg_btn_group.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_music_list:

			showMusicList(v);
			break;

		case R.id.iv_music_pre:
			playPre();
			break;
		case R.id.iv_music_stopandstart:
			// The button does nothing until a queue exists; the tag sent depends on the flag's
			// value before it is flipped below.
			if (mp3tempInfos.size() > 0) {
				if (!isPlaying) {
					iv_music_stopandstart
							.setBackgroundResource(R.drawable.broadcast);
					startMediaServices("继续", mCount);
				} else {
					startMediaServices("暂停", mCount);
					iv_music_stopandstart
							.setBackgroundResource(R.drawable.stop);
				}
				isPlaying = !isPlaying;
			}
			break;
		case R.id.iv_music_next:
			playNext();
			break;
		// Confirming copies the picks into the queue, so ticking rows alone never changes
		// playback.
		case R.id.tv_sure:
			if (musicPopWindow.isShowing()) {
				musicPopWindow.dismiss();
			}
			mp3tempInfos.clear();
			for (int i = 0; i < selectedList.size(); i++) {
				mp3tempInfos.add(selectedList.get(i));
				System.out.println("===##选中了:"
						+ mp3tempInfos.get(i).getName());
			}
			if (mp3tempInfos.size() > 0) {
				System.out.println("-----------------------------------------"
						+ MyApplication.musicUrl);
				// 当前是否有播放，防止打断（两种情况，--音乐刚打开/音乐停止后打开--没有播放
				// 正在播放，--只音乐已开始播放（改变listview,不是back时）
				if ((MyApplication.musicUrl == "") | (MyApplication.musicUrl == null)) {
					iv_music_stopandstart.setBackgroundResource(R.drawable.broadcast);
					mCount = 0;
					startMediaServices("播放", mCount);
					setMusicInfo();
					// This break leaves the switch and skips the queue-size print at its end.
					break;
				} else if (MyApplication.musicUrl != null
						&& MyApplication.musicUrl != "") {

					// If the track already playing is still in the new selection, playback is left
					// alone, the current index follows it, and the method returns before any restart.
					for (int i = 0; i < mp3tempInfos.size(); i++) {
						if (mp3tempInfos.get(i).getUrl()
								.equals(MyApplication.musicUrl)) {
							System.out.println("==当前正在播放："
									+ MyApplication.musicUrl);
							System.out.println("==当前选择播放："
									+ mp3tempInfos.get(i).getUrl());
							isPlaying = true;
							mCount = i;
							return;
						}
					}
				}
				// Reached when the playing URL is not in the new queue, so playback restarts from
				// the queue's first track.
				iv_music_stopandstart.setBackgroundResource(R.drawable.broadcast);
				mCount = 0;
				startMediaServices("播放", mCount);
				setMusicInfo();
			} else {
				// An empty confirmation stops playback by broadcast with code 20, returns every
				// label, image and the seek bar to their idle state, and clears the shared URL so
				// the next non-empty confirm starts from index 0.
				ToastUtils.show(getActivity(), "没选择歌曲");
				broadcastSend(Config.STOP, 20);
				music_seek.setProgress(0);

				tv_seek_time.setText("00:00");
				tv_full_time.setText("00:00");
				rl_bg.setBackgroundResource(R.drawable.music_bgd);
				iv_music_icon.setImageBitmap(null);
				tv_music_name.setText(R.string.musicname);
				tv_singer_name.setText(R.string.singer);
				iv_music_stopandstart.setBackgroundResource(R.drawable.stop);
				MyApplication.musicUrl = "";
			}
			System.out.println("===##将播放的歌曲" + mp3tempInfos.size());
			break;
		default:
			break;
		}
	}

	/**
	 * 上一首
	 */
	private void playPre() {
		// Wraps around: from index 0 in a three-track queue it goes to 2; from -1 it also lands on
		// the last track.
		if (mp3tempInfos.size() > 0) {
			if (mCount > 0) {
				mCount--;
			} else {
				mCount = mp3tempInfos.size() - 1;
			}
			startMediaServices("播放", mCount);
			setMusicInfo();
		}
	}

	private void setMusicInfo() {
		// Names of 10 or more characters are shortened: for "abcdefghijkl" (12 chars) it takes
		// "abcd", "..." and substring(8, 11) "ijk", showing "abcd...ijk".
		String musicname = mp3tempInfos.get(mCount).getName();
		if (musicname.length()<10) {
			tv_music_name.setText(musicname);
		} else {
			String name=musicname.substring(0, 4)+"..."+musicname.substring(musicname.length()-4, musicname.length()-1);
			tv_music_name.setText(name);
		}
		
		tv_singer_name.setText(mp3tempInfos.get(mCount).getSinger());
		tv_full_time.setText(MusicUtils.formatMusicDuration(mp3tempInfos.get(
				mCount).getDuration()));
		// The seek bar's max is the track duration, in the same units as the arg1 position that
		// handler message 1 feeds into setProgress.
		music_seek.setMax((int) mp3tempInfos.get(mCount).getDuration());
		bm_icon = MusicUtils.getArtwork(getActivity(),
				mp3tempInfos.get(mCount).getId(), mp3tempInfos.get(mCount)
						.getAlbumId(), true, false);

		bm_bg = MusicUtils.getArtwork(getActivity(),
				mp3tempInfos.get(mCount).getId(), mp3tempInfos.get(mCount)
						.getAlbumId(), false, false);
		// The round icon is set only when artwork is found, so a track without artwork leaves the
		// previous track's icon showing.
		if (bm_icon != null) {
			iv_music_icon.setImageBitmap(MusicUtils.toRoundBitmap2(bm_icon));
		}

		// The background is a blurred copy of the artwork, or the stock image when none is found.
		if (bm_bg != null) {
			rl_bg.setBackgroundDrawable(MusicUtils
					.convertBitmap2Drawable(MusicUtils.fastblur(getActivity(),
							bm_bg, 15)));
		} else {
			rl_bg.setBackgroundResource(R.drawable.music_bgd);
		}
	}

	private void playNext() {
		if (mp3tempInfos.size() > 0) {
			// Wraps from the last index back to 0: index 2 of a three-track queue gives 0, and an
			// unset index of -1 gives 0.
			if (mCount < mp3tempInfos.size() - 1) {
				mCount++;
			} else {
				mCount = 0;
			}
			startMediaServices("播放", mCount);
			setMusicInfo();
		}
	}

	private void showMusicList(View view) {
		View contentView = View.inflate(getActivity(),
				R.layout.musiclist_popupwindow, null);
		// A new popup and adapter are built on each open; ticks persist only through the
		// checkstatu and selectedList fields.
		musicPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Being focusable with a background and outside touch enabled lets a touch outside the
		// popup close it.
		musicPopWindow.setFocusable(true);

		musicPopWindow.setBackgroundDrawable(new BitmapDrawable());

		musicPopWindow.setOutsideTouchable(true);

		tv_sure = (TextView) contentView.findViewById(R.id.tv_sure);
		ll_pop = (LinearLayout) contentView.findViewById(R.id.ll_pop);
		
		Bitmap bitmap_pop = MusicUtils.fastblur(getActivity(), BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.pop_bg), 15);
		ll_pop.setBackgroundDrawable(MusicUtils
				.convertBitmap2Drawable(bitmap_pop));	
		
		// The confirm text routes into this fragment's onClick under the tv_sure case.
		tv_sure.setOnClickListener(this);
		lv_music_list = (ListView) contentView.findViewById(R.id.lv_music_list);
		listAdapter = new MusicListAdapter(getActivity(), mp3Infos, checkstatu);
		lv_music_list.setAdapter(listAdapter);
		lv_music_list.setOnItemClickListener(this);
		// The popup is shown at the bottom of the window that holds the list button, with no
		// offset.
		musicPopWindow.showAtLocation((View) view.findViewById(view.getId()),
				Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each of the four buttons sends its own Config action with its own code; the codes are
		// passed on unchanged.
		switch (checkedId) {
		case R.id.rb_rock:
			broadcastSend(Config.ROCK, 11);
			break;
		case R.id.rb_default:
			broadcastSend(Config.DEFAULT, 12);
			break;
		case R.id.rb_jazz:
			broadcastSend(Config.JAZZ, 13);
			break;
		case R.id.rb_classical:
			broadcastSend(Config.CLASSICAL, 14);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Mp3Info mp3Info_checked = mp3Infos.get(position);
		MusicListAdapter.ViewHolder holder = (MusicListAdapter.ViewHolder) view
				.getTag();
		// The toggle reads the row checkbox's current state, not checkstatu, then updates both
		// selectedList and the flag so the redrawn row matches.
		if (holder.list_check_state.isChecked()) {
			// List.remove(Object) drops the first entry equal to this track, so a track ticked
			// once is removed once.
			selectedList.remove(mp3Infos.get(position));
			checkstatu.set(position, false);
		} else {
			selectedList.add(mp3Infos.get(position));
			checkstatu.set(position, true);
		}
		listAdapter.notifyDataSetChanged();

		System.out.println("==" + mp3Infos.get(position).getName() + ";id:"
				+ mp3Info_checked.getId());

	}

	/**
	 * position must be a valid index into mp3tempInfos, since the track path is read from it; the
	 * Messenger lets the service reply to mHandler.
	 */
	public void startMediaServices(String tag, int position) {
		Intent serviceIt = new Intent(getActivity(), PlayMusicService.class);

		serviceIt.putExtra("tag", tag);
		serviceIt.putExtra("path", mp3tempInfos.get(position).getUrl());
		serviceIt.putExtra("handler", new Messenger(mHandler));
		getActivity().startService(serviceIt);
	}

	/**
	 * Sends a broadcast whose action names the command and whose "code" extra carries the integer
	 * that goes with it.
	 */
	private void broadcastSend(String action, int code) {
		Intent inte = new Intent(action);
		inte.putExtra("code", code);
		getActivity().sendBroadcast(inte);
	}

}
