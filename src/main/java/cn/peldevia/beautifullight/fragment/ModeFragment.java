/*
 * Lets the user pick one of twenty built-in light modes on a wheel and set a speed with a seek
 * bar, then sends the choice to the device through MyApplication.bleService. Each send builds a
 * 20-byte packet: byte 0 is 0x02, byte 1 the wheel index plus one, byte 2 the speed as (100 -
 * speed) / 5, and the rest zero. The wheel settling, the minus and plus buttons, the end of a seek
 * bar drag and the page becoming visible all send this packet. The speed field carries the last
 * seek bar value into every one of these sends.
 */
package cn.peldevia.beautifullight.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.peldevia.beautifullight.R;
import cn.peldevia.beautifullight.application.MyApplication;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ModeFragment extends Fragment implements View.OnClickListener {
	private WheelView modelist;
	private ImageButton ib_reduce, ib_plus;
	private TextView tv_mode_name, tv_speed;
	private SeekBar sk_mode_speed;
	/**
	 * Seek bar value from 0 to 100; initUI sets it to 100, which gives a speed byte of 0.
	 */
	private int speed = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mode, null);
		initUI(view);
		initEvents(view);
		return view;
	}

	private void initUI(View view) {
		modelist = (WheelView) view.findViewById(R.id.modelist);
		ib_reduce = (ImageButton) view.findViewById(R.id.ib_reduce);
		ib_plus = (ImageButton) view.findViewById(R.id.ib_plus);
		tv_mode_name = (TextView) view.findViewById(R.id.tv_mode_name);
		tv_speed = (TextView) view.findViewById(R.id.tv_speed);
		sk_mode_speed = (SeekBar) view.findViewById(R.id.sk_mode_speed);
		// Progress 100 fits before initEvents calls setMax(100) because a SeekBar's default max is
		// already 100.
		sk_mode_speed.setProgress(100);
		speed = sk_mode_speed.getProgress();
		tv_speed.setText(getResources().getString(R.string.speed) + sk_mode_speed.getProgress());
		System.out.println("===" + modelist.getCurrentItem());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page becomes visible, resends the current mode and speed so the device matches
		// the screen.
		if(isVisibleToUser){
			System.out.println("##" + modelist.getCurrentItem());
			byte[] sum = new byte[20];
			sum[0] = 0x02;
			// Wheel index 0 to 19 becomes mode byte 1 to 20.
			sum[1] = (byte) (modelist.getCurrentItem()+1);
			// Higher speed gives a smaller byte: 100 gives 0, 37 gives 63 / 5 = 12, and 0 gives
			// 20.
			sum[2] = (byte) ((100-speed)/5);
			MyApplication.bleService.send(sum, true);
		}
	}
	
	private void initEvents(View view) {
		// Labels in the same order as ModeListAdapter.modes; the wheel index selects from both, so
		// they must keep the same order and length.
		final String[] mode = new String[] {
				getResources().getString(R.string.colorfulgradients),
				getResources().getString(R.string.redgradients),
				getResources().getString(R.string.greengradients),
				getResources().getString(R.string.bluegradients),
				getResources().getString(R.string.yellowgradients),
				getResources().getString(R.string.cyangradients),
				getResources().getString(R.string.purplegradients),
				getResources().getString(R.string.whitegradients),
				getResources().getString(R.string.redandgreen),
				getResources().getString(R.string.redandblue),
				getResources().getString(R.string.greenandblue),
				getResources().getString(R.string.colorfulstrobe),
				getResources().getString(R.string.redstrobe),
				getResources().getString(R.string.greenstrobe),
				getResources().getString(R.string.bluestrobe),
				getResources().getString(R.string.yellowstrobe),
				getResources().getString(R.string.cyanstrobe),
				getResources().getString(R.string.purplestrobe),
				getResources().getString(R.string.whitestrobe),
				getResources().getString(R.string.colorfuljump) };
		modelist.setVisibleItems(3);
		modelist.setViewAdapter(new ModeListAdapter(getActivity()));
		modelist.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				System.out.println("==发生变化" + newValue + ";;"
						+ modelist.getCurrentItem());
				// Runs while the wheel moves, so the label follows the current item as it changes.
				tv_mode_name.setText(mode[modelist.getCurrentItem()]);
			}
		});
		modelist.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				System.out.println("==正在滚动" + modelist.getCurrentItem());
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				System.out.println("==停止滚动" + modelist.getCurrentItem());
				// Once the wheel settles, sets the label again and sends the mode it stopped on.
				tv_mode_name.setText(mode[modelist.getCurrentItem()]);
				byte[] sum = new byte[20];
				sum[0] = 0x02;
				sum[1] = (byte) (modelist.getCurrentItem()+1);
				sum[2] = (byte) ((100-speed)/5);
				MyApplication.bleService.send(sum, true);
			}
		});
		ib_reduce.setOnClickListener(this);
		ib_plus.setOnClickListener(this);

		// A range of 0 to 100 keeps the speed byte between 0 and 20.
		sk_mode_speed.setMax(100);
		sk_mode_speed
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						System.out.println("--" + seekBar.getProgress() + ";;"
								+ modelist.getCurrentItem());
						// Reads the final value on release, so a whole drag sends a single packet.
						speed = sk_mode_speed.getProgress();
						byte[] sum = new byte[20];
						sum[0] = 0x02;
						sum[1] = (byte) (modelist.getCurrentItem()+1);
						sum[2] = (byte) ((100-speed)/5);
						MyApplication.bleService.send(sum, true);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						speed = sk_mode_speed.getProgress();
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Updates the label and speed on every step; no packet is sent here,
						// because onStopTrackingTouch sends on release.
						tv_speed.setText(getResources().getString(R.string.speed) + progress);
						speed = progress;
						System.out.println("----" + seekBar.getProgress() + ";;"
								+ modelist.getCurrentItem());
						byte[] sum = new byte[20];
						sum[0] = 0x02;
						sum[1] = (byte) (modelist.getCurrentItem()+1);
						sum[2] = (byte) ((100-speed)/5);
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_reduce:
			// Steps the wheel back by one. The packet reads getCurrentItem after the call, so it
			// carries whichever item the wheel actually holds.
			modelist.setCurrentItem(modelist.getCurrentItem() - 1);
			System.out.println("==" + modelist.getCurrentItem());
			byte[] sum = new byte[20];
			sum[0] = 0x02;
			sum[1] = (byte) (modelist.getCurrentItem()+1);
			sum[2] = (byte) ((100-speed)/5);
			MyApplication.bleService.send(sum, true);
			break;
		case R.id.ib_plus:
			// Same as the minus button, one item forward.
			modelist.setCurrentItem(modelist.getCurrentItem() + 1);
			System.out.println("==" + modelist.getCurrentItem());
			byte[] sum1 = new byte[20];
			sum1[0] = 0x02;
			sum1[1] = (byte) (modelist.getCurrentItem()+1);
			sum1[2] = (byte) ((100-speed)/5);
			MyApplication.bleService.send(sum1, true);
			break;
		}
	}

	/**
	 * Supplies the twenty wheel rows, taking the text from modes and the image from icons by the
	 * same index.
	 */
	private class ModeListAdapter extends AbstractWheelTextAdapter {
		private String[] modes = new String[] {
				getResources().getString(R.string.colorfulgradients),
				getResources().getString(R.string.redgradients),
				getResources().getString(R.string.greengradients),
				getResources().getString(R.string.bluegradients),
				getResources().getString(R.string.yellowgradients),
				getResources().getString(R.string.cyangradients),
				getResources().getString(R.string.purplegradients),
				getResources().getString(R.string.whitegradients),
				getResources().getString(R.string.redandgreen),
				getResources().getString(R.string.redandblue),
				getResources().getString(R.string.greenandblue),
				getResources().getString(R.string.colorfulstrobe),
				getResources().getString(R.string.redstrobe),
				getResources().getString(R.string.greenstrobe),
				getResources().getString(R.string.bluestrobe),
				getResources().getString(R.string.yellowstrobe),
				getResources().getString(R.string.cyanstrobe),
				getResources().getString(R.string.purplestrobe),
				getResources().getString(R.string.whitestrobe),
				getResources().getString(R.string.colorfuljump) };
		// 模式图标id
		private int icons[] = new int[] { R.drawable.colorful,
				R.drawable.red_gradient, R.drawable.green_gradient,
				R.drawable.blue_gradient, R.drawable.yellow_gradient,
				R.drawable.cyan_blue_gradient, R.drawable.purple_gradient,
				R.drawable.white_gradient, R.drawable.red_green_gradient,
				R.drawable.red_blue_gradient, R.drawable.green_blue_gradient,
				R.drawable.colorful, R.drawable.red_gradient,
				R.drawable.green_gradient, R.drawable.blue_gradient,
				R.drawable.yellow_gradient, R.drawable.cyan_blue_gradient,
				R.drawable.purple_gradient, R.drawable.white_gradient,
				R.drawable.colorful };

		/**
		 * Adapter构造方法
		 * 
		 * @param context
		 *            Context
		 */
		protected ModeListAdapter(Context context) {
			// Passes 0 as the text view id; the following call points the text at R.id.name.
			super(context, R.layout.fragment_mode_item_layout, 0);
			setItemTextResource(R.id.name); // 设置Item文字资源ID
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// super.getItem inflates or reuses the row and fills its text from getItemText, and
			// the icon is then set on that same view.
			View v = super.getItem(index, convertView, parent);
			ImageView img = (ImageView) v.findViewById(R.id.flag); // 模式图标
			// icons needs an entry for every index below getItemsCount; the strobe modes reuse the
			// gradient images.
			img.setImageResource(icons[index]);
			return v;
		}

		@Override
		public int getItemsCount() {
			// This count sets the wheel's range, indices 0 to 19, which become mode bytes 1 to 20.
			return modes.length; // item总数量
		}

		@Override
		protected CharSequence getItemText(int index) {
			return modes[index]; // item文字
		}
	}
}
