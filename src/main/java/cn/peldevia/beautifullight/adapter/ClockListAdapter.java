/*
 * Binds a list of ClocklistInfo alarms to rows of the clocklist_item layout for a ListView.
 * getView reuses rows through a ViewHolder kept in the view tag and clears the color swatch and
 * day colors. It then fills in the time, the on/off text, and either a mode label or a color
 * swatch, and turns the alarm's weekdays red. The adapter keeps the caller's list reference, so
 * changes to that list show once the adapter is notified.
 */
package cn.peldevia.beautifullight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peldevia.beautifullight.R;
import cn.peldevia.beautifullight.bean.ClocklistInfo;

import java.util.ArrayList;

/**
 * 闹钟listview的适配器
 */
public class ClockListAdapter extends BaseAdapter {

	/**
	 * This initial list is replaced by the caller's list in the constructor, and getCount and
	 * getView read that list on every call.
	 */
	private ArrayList<ClocklistInfo> list = new ArrayList<ClocklistInfo>();
	private Context context;
	/**
	 * Holds only the item of the row being bound; each getView call overwrites it, so it has no
	 * meaning between calls.
	 */
	private ClocklistInfo clocklistInfo;

	public ClockListAdapter(Context context, ArrayList<ClocklistInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its eleven child views are looked up once; a recycled row gets
		// them back from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.clocklist_item, null);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_on = (TextView) convertView.findViewById(R.id.tv_on);
			viewHolder.tv_mode = (TextView) convertView
					.findViewById(R.id.tv_mode);
			viewHolder.tv_sunday = (TextView) convertView
					.findViewById(R.id.tv_sunday);
			viewHolder.tv_monday = (TextView) convertView
					.findViewById(R.id.tv_monday);
			viewHolder.tv_tuesday = (TextView) convertView
					.findViewById(R.id.tv_tuesday);
			viewHolder.tv_wednesday = (TextView) convertView
					.findViewById(R.id.tv_wednesday);
			viewHolder.tv_thursday = (TextView) convertView
					.findViewById(R.id.tv_thursday);
			viewHolder.tv_friday = (TextView) convertView
					.findViewById(R.id.tv_friday);
			viewHolder.tv_saturday = (TextView) convertView
					.findViewById(R.id.tv_saturday);
			viewHolder.iv_mode_color = (ImageView) convertView
					.findViewById(R.id.iv_mode_color);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		clocklistInfo = list.get(position);
		// A recycled row still shows the previous alarm's swatch and days, so they start over as
		// in the layout.
		viewHolder.iv_mode_color.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.tv_sunday.setTextColor(0xff999999);
		viewHolder.tv_monday.setTextColor(0xff999999);
		viewHolder.tv_tuesday.setTextColor(0xff999999);
		viewHolder.tv_wednesday.setTextColor(0xff999999);
		viewHolder.tv_thursday.setTextColor(0xff999999);
		viewHolder.tv_friday.setTextColor(0xff999999);
		viewHolder.tv_saturday.setTextColor(0xff999999);
		viewHolder.tv_time.setText(clocklistInfo.getTime());
		viewHolder.tv_on.setText(clocklistInfo.getOnoff());
		// These three checks pick the mode label from which of mode and color is set. If neither
		// is set, the label is "重复"; if only mode is set, the label is the mode text. If only
		// color is set, the label is "RBG:" and the swatch shows that color, which
		// Color.parseColor must be able to read, e.g. "#ff8800".
		if (clocklistInfo.getMode() == null && clocklistInfo.getColor() == null) {
			viewHolder.tv_mode.setText("重复");
		}
		if (clocklistInfo.getMode() != null && clocklistInfo.getColor() == null) {
			viewHolder.tv_mode.setText(clocklistInfo.getMode());
		}
		if (clocklistInfo.getMode() == null && clocklistInfo.getColor() != null) {
			viewHolder.tv_mode.setText("RBG:");
			viewHolder.iv_mode_color.setBackgroundColor(Color
					.parseColor(clocklistInfo.getColor()));
		}
		// This runs after the mode checks, so it overrides them: an alarm whose on/off text is "关"
		// shows "重复" and a white swatch even if it has a color, e.g. color "#00ff00" with "关" ends
		// up white.
		if (clocklistInfo.getOnoff().equals("关")) {
			viewHolder.tv_mode.setText("重复");
			viewHolder.iv_mode_color.setBackgroundColor(Color
					.parseColor("#ffffff"));
		}
		// Each day letter turns red (0xffff0000) when the week string contains its character
		// anywhere. For week "一三五", Monday, Wednesday and Friday turn red and the other days keep
		// the grey set above.
		if (clocklistInfo.getWeek().contains("日")) {
			viewHolder.tv_sunday.setTextColor(0xffff0000);
		}
		if (clocklistInfo.getWeek().contains("一")) {
			viewHolder.tv_monday.setTextColor(0xffff0000);
		}
		if (clocklistInfo.getWeek().contains("二")) {
			viewHolder.tv_tuesday.setTextColor(0xffff0000);
		}
		if (clocklistInfo.getWeek().contains("三")) {
			viewHolder.tv_wednesday.setTextColor(0xffff0000);
		}
		if (clocklistInfo.getWeek().contains("四")) {
			viewHolder.tv_thursday.setTextColor(0xffff0000);
		}
		if (clocklistInfo.getWeek().contains("五")) {
			viewHolder.tv_friday.setTextColor(0xffff0000);
		}
		if (clocklistInfo.getWeek().contains("六")) {
			viewHolder.tv_saturday.setTextColor(0xffff0000);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_time; // 时间
		public TextView tv_on;// 开关
		public TextView tv_mode;// 模式
		public TextView tv_sunday;// 周日
		public TextView tv_monday;// 周一
		public TextView tv_tuesday;// 周二
		public TextView tv_wednesday;// 周三
		public TextView tv_thursday;// 周四
		public TextView tv_friday;// 周五
		public TextView tv_saturday;// 周六
		public ImageView iv_mode_color;// 颜色
	}

}
