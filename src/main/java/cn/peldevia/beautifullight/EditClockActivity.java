/*
 * Lets the user set one alarm's hour, minute, on/off switch, weekdays and either a colour or a
 * mode, then stores it and resends the lamp's alarms. In onCreate an "oldclicktime" extra picks
 * the editing path: its id is parsed, and the stored row fills the pickers, the switch, the day
 * boxes and the color and mode fields; without it the pickers take the current time and the switch
 * starts on. The fields color and mode are shared between the dialog built by selectMode and the
 * save branch of onClick, and showMode redraws the swatch and label after either one changes them.
 * Saving turns the widgets back into the row's string forms, adds or updates by oldid, calls
 * HomeActivity.sendclockdata and returns result 99.
 */
package cn.peldevia.beautifullight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.bean.ClocklistInfo;
import cn.peldevia.beautifullight.db.DatabaseDao;
import cn.peldevia.beautifullight.utils.ColorUtils;
import cn.peldevia.beautifullight.view.ColorPickerView2;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 编辑闹钟: adds an alarm, or with "oldclicktime" (an alarm's id) edits that one, then sends the
 * lamp the time and the alarms stored under MyApplication.key.
 */
public class EditClockActivity extends Activity implements View.OnClickListener {

	/**
	 * Character i of WEEK belongs to the box DAY_IDS[i], Sunday first, so both lists must keep the
	 * same order and length; a row's week string is the characters of the checked days in this
	 * order, e.g. Monday and Wednesday give "一三".
	 */
	private static final String WEEK = "日一二三四五六";
	private static final int[] DAY_IDS = { R.id.sunday, R.id.monday, R.id.tuesday,
			R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday };
	/**
	 * The position here fixes the stored mode number, which is index + 1, so reordering this array
	 * changes what numbers saved alarms carry; index 2 is saved as "3.<name>".
	 */
	private static final int[] MODE_NAMES = { R.string.colorfulgradients, R.string.redgradients,
			R.string.greengradients, R.string.bluegradients, R.string.yellowgradients,
			R.string.cyangradients, R.string.purplegradients, R.string.whitegradients,
			R.string.redandgreen, R.string.redandblue, R.string.greenandblue,
			R.string.colorfulstrobe, R.string.redstrobe, R.string.greenstrobe,
			R.string.bluestrobe, R.string.yellowstrobe, R.string.cyanstrobe,
			R.string.purplestrobe, R.string.whitestrobe, R.string.colorfuljump };

	private DatabaseDao dao;
	private NumberPicker np_hour, np_minute;
	private CheckBox cb_onandoff;
	private ImageView iv_mode_color;
	private TextView iv_mode_name;
	/**
	 * Stays -1 for a new alarm, which makes save add a row; any other value is the id of the row
	 * to update.
	 */
	private int oldid = -1;
	/** The alarm's colour "#rrggbb" or its mode "N.<name>"; at most one is set. */
	private String color, mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editclock);
		dao = new DatabaseDao(this);
		np_hour = (NumberPicker) findViewById(R.id.np_hour);
		np_minute = (NumberPicker) findViewById(R.id.np_minute);
		np_hour.setMinValue(0);
		np_hour.setMaxValue(23);
		np_minute.setMinValue(0);
		np_minute.setMaxValue(59);
		cb_onandoff = (CheckBox) findViewById(R.id.cb_onandoff);
		iv_mode_color = (ImageView) findViewById(R.id.iv_mode_color);
		iv_mode_name = (TextView) findViewById(R.id.iv_mode_name);
		findViewById(R.id.ib_left_back).setOnClickListener(this);
		findViewById(R.id.ib_right_save).setOnClickListener(this);
		findViewById(R.id.rl_mode).setOnClickListener(this);

		String oldclicktime = getIntent().getStringExtra("oldclicktime");
		if (oldclicktime != null) {
			// The extra must hold a decimal id; anything else makes Integer.parseInt throw before
			// the screen is shown.
			oldid = Integer.parseInt(oldclicktime);
			ClocklistInfo info = dao.selectClockrecord(oldid);
			// The stored time must be "HH:mm", the form save writes; "07:30" gives hour 7 and
			// minute 30.
			String[] time = info.getTime().split(":");
			np_hour.setValue(Integer.parseInt(time[0]));
			np_minute.setValue(Integer.parseInt(time[1]));
			cb_onandoff.setChecked("开".equals(info.getOnoff()));
			// A day box is ticked when that day's character appears anywhere in the row's week
			// string, so the order of characters in the row does not matter here.
			for (int i = 0; i < DAY_IDS.length; i++) {
				((CheckBox) findViewById(DAY_IDS[i])).setChecked(info.getWeek().indexOf(WEEK.charAt(i)) >= 0);
			}
			// Both are taken as stored; showMode shows whichever is non-null, and a row with
			// neither shows no swatch and an empty label.
			color = info.getColor();
			mode = info.getMode();
		} else {
			// A new alarm starts at the current hour and minute, switched on, with no day, colour
			// or mode set.
			Calendar now = Calendar.getInstance();
			np_hour.setValue(now.get(Calendar.HOUR_OF_DAY));
			np_minute.setValue(now.get(Calendar.MINUTE));
			cb_onandoff.setChecked(true);
		}
		showMode();
	}

	/** 显示所选颜色或模式 */
	private void showMode() {
		// Color.parseColor throws IllegalArgumentException on a string it cannot read, so color
		// must stay in "#rrggbb" form.
		iv_mode_color.setVisibility(color != null ? View.VISIBLE : View.GONE);
		if (color != null) {
			iv_mode_color.setBackgroundColor(Color.parseColor(color));
		}
		iv_mode_name.setText(mode != null ? mode : "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		case R.id.rl_mode:
			selectMode(this).show();
			break;
		case R.id.ib_right_save:
			// Zero-padding keeps the "HH:mm" form onCreate splits: hour 6 and minute 5 give
			// "06:05".
			String time = String.format("%02d:%02d", np_hour.getValue(), np_minute.getValue());
			String onoff = cb_onandoff.isChecked() ? "开" : "关";
			// Days are appended in Sunday-first order, so Sunday and Saturday give "日六"; no box
			// ticked gives an empty string.
			StringBuilder week = new StringBuilder();
			for (int i = 0; i < DAY_IDS.length; i++) {
				if (((CheckBox) findViewById(DAY_IDS[i])).isChecked()) {
					week.append(WEEK.charAt(i));
				}
			}
			if (oldid == -1) {
				dao.addClocklist(time, onoff, color, mode, week.toString(), MyApplication.key);
			} else {
				dao.updateClocklist(oldid, time, onoff, color, mode, week.toString(), MyApplication.key);
			}
			// Runs only after the row is written, so the data sent includes this change.
			HomeActivity.sendclockdata(dao);
			// The caller gets result code 99 as the sign that an alarm was saved; back leaves
			// without setting one.
			setResult(99);
			finish();
			break;
		}
	}

	/**
	 * 选择颜色或模式: a colour tab with the colour wheel and a mode tab with the twenty modes; sure
	 * keeps what the shown tab holds.
	 */
	private Dialog selectMode(final Context ctx) {
		// A new dialog is built on every call, so no picked colour or wheel position carries over
		// from an earlier opening.
		final Dialog dialog = new Dialog(ctx, R.style.noBackgroundDialog);
		dialog.setContentView(R.layout.dialog_select_mode);
		final View rl_content_color = dialog.findViewById(R.id.rl_content_color);
		final View rl_content_mode = dialog.findViewById(R.id.rl_content_mode);
		final TextView dialog_tv_R = (TextView) dialog.findViewById(R.id.dialog_tv_R);
		final TextView dialog_tv_G = (TextView) dialog.findViewById(R.id.dialog_tv_G);
		final TextView dialog_tv_B = (TextView) dialog.findViewById(R.id.dialog_tv_B);
		final ImageView bt_dialog_rectangle = (ImageView) dialog.findViewById(R.id.bt_dialog_rectangle);
		final TextView dialog_mode_name = (TextView) dialog.findViewById(R.id.dialog_mode_name);
		final WheelView dialog_modelist = (WheelView) dialog.findViewById(R.id.dialog_modelist);
		// A one-element array lets the anonymous listener store the picked colour; it stays null
		// until the wheel is touched inside its circle.
		final String[] picked = new String[1];

		// The scale is chosen so that the wheel's 180.5 × scale diameter is 0.7 of the screen
		// width: on a 1080-pixel-wide screen the scale is about 4.19 and the wheel is 756 pixels
		// across.
		ColorPickerView2 cv = new ColorPickerView2(ctx, Color.WHITE,
				getResources().getDisplayMetrics().widthPixels * 0.7 / 180.5);
		((RelativeLayout) dialog.findViewById(R.id.dialog_image_qicai)).addView(cv);
		cv.setOnColorChangeLinten(new ColorPickerView2.OnColorChangeLinten() {
			@Override
			public void onColorChange(int red, int green, int blue) {
				dialog_tv_R.setText("R:" + red);
				dialog_tv_G.setText("G:" + green);
				dialog_tv_B.setText("B:" + blue);
				bt_dialog_rectangle.setBackgroundColor(Color.rgb(red, green, blue));
				// Stored with a leading "#", the form showMode later passes to Color.parseColor.
				picked[0] = "#" + ColorUtils.InttoString(red, green, blue);
			}
		});

		dialog_modelist.setVisibleItems(3);
		dialog_modelist.setViewAdapter(new AbstractWheelTextAdapter(ctx, R.layout.fragment_mode_item_layout, R.id.name) {
			@Override
			public int getItemsCount() {
				return MODE_NAMES.length;
			}

			@Override
			protected CharSequence getItemText(int index) {
				return getString(MODE_NAMES[index]);
			}
		});
		// The label starts on the first mode's name and from then on follows the wheel through the
		// listener below.
		dialog_mode_name.setText(MODE_NAMES[0]);
		dialog_modelist.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				dialog_mode_name.setText(MODE_NAMES[newValue]);
			}
		});

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_color:
				case R.id.ll_mode:
					rl_content_color.setVisibility(v.getId() == R.id.ll_color ? View.VISIBLE : View.GONE);
					rl_content_mode.setVisibility(v.getId() == R.id.ll_mode ? View.VISIBLE : View.GONE);
					break;
				case R.id.dialog_ib_reduce:
				case R.id.dialog_ib_plus:
					// Plus and minus move the wheel one item forward or back.
					dialog_modelist.setCurrentItem(dialog_modelist.getCurrentItem()
							+ (v.getId() == R.id.dialog_ib_plus ? 1 : -1));
					break;
				case R.id.bt_sure:
					// The visible tab decides the result. On the mode tab the chosen mode replaces
					// any colour, e.g. index 2 is saved as "3.<name>"; on the colour tab a picked
					// colour replaces any mode; on the colour tab with nothing picked, both fields
					// keep their old values.
					if (rl_content_mode.getVisibility() == View.VISIBLE) {
						int index = dialog_modelist.getCurrentItem();
						mode = (index + 1) + "." + getString(MODE_NAMES[index]);
						color = null;
					} else if (picked[0] != null) {
						color = picked[0];
						mode = null;
					}
					showMode();
					dialog.dismiss();
					break;
				case R.id.bt_cancle:
					dialog.dismiss();
					break;
				}
			}
		};
		// One listener serves all six controls and tells them apart by view id.
		for (int id : new int[] { R.id.ll_color, R.id.ll_mode, R.id.dialog_ib_reduce,
				R.id.dialog_ib_plus, R.id.bt_sure, R.id.bt_cancle }) {
			dialog.findViewById(id).setOnClickListener(listener);
		}
		return dialog;
	}
}
