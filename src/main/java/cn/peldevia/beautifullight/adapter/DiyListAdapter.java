/*
 * Binds each saved custom lighting mode to a list row showing its name, type, speed text, on/off
 * switch and a sixteen-cell colour grid, and turns row gestures into actions. A quick tap on the
 * grid area opens EditModeActivity for that mode's name. A hold of 500 ms with no release and no
 * flagged list scroll opens a confirm dialog, and confirming deletes the mode through the DAO and
 * broadcasts Config.NOTIFYLIST. The switch button updates the shared MyApplication.isOn and
 * MyApplication.index, sends either four settings packets or one off packet through
 * MyApplication.bleService, and then asks the fragment to refresh. getView reads
 * MyApplication.index to choose each switch drawable, so this global state links the switch
 * handler to row rendering.
 */
package cn.peldevia.beautifullight.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peldevia.beautifullight.EditModeActivity;
import cn.peldevia.beautifullight.R;
import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.bean.DiyInfo;
import cn.peldevia.beautifullight.config.Config;
import cn.peldevia.beautifullight.db.DatabaseDao;
import cn.peldevia.beautifullight.fragment.DIYFragment;
import cn.peldevia.beautifullight.utils.ColorUtils;
import cn.peldevia.beautifullight.utils.UtilSharedPreference;

import java.util.ArrayList;
import java.util.List;

public class DiyListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rebuilt on each getView call and handed to that row's grid adapter, so the field only ever
	 * holds the most recently bound row's colours.
	 */
	private List<String> al_color;

	/**
	 * Replaced by the constructor's list, and the adapter keeps that reference, so rows show
	 * whatever the caller's list holds when views are next bound.
	 */
	private ArrayList<DiyInfo> diyInfos = new ArrayList<DiyInfo>();
	private DatabaseDao dao;
	/**
	 * Holds the dialog most recently built by listviewItemLongclick, and each long press replaces
	 * it with a new one.
	 */
	private Dialog longclick_dialog;
	/**
	 * Shared by every row's touch listener: it is set on ACTION_DOWN and read on ACTION_UP to
	 * measure how long the press lasted.
	 */
	private long startTime = 0;
	private DIYFragment diyFragment;

	public DiyListAdapter(DIYFragment diyFragment, Context context,
			ArrayList<DiyInfo> diyInfos, DatabaseDao dao) {
		this.context = context;
		this.diyInfos = diyInfos;
		this.dao = dao;
		this.diyFragment = diyFragment;
	}

	@Override
	public int getCount() {
		return diyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return diyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a mode's id shifts when an earlier mode is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflates the row and looks up its six child views once, then caches them in the tag so
		// recycled rows skip the lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.diylistview_item, null);

			viewHolder.item_grid = (GridView) convertView
					.findViewById(R.id.item_grid);

			viewHolder.tv_mode_name = (TextView) convertView
					.findViewById(R.id.tv_mode_name);

			viewHolder.tv_mode_mode = (TextView) convertView
					.findViewById(R.id.tv_mode_mode);

			viewHolder.tv_mode_speed = (TextView) convertView
					.findViewById(R.id.tv_mode_speed);

			viewHolder.diy_item_switch = (Button) convertView
					.findViewById(R.id.diy_item_switch);

			viewHolder.rl_grid = (RelativeLayout) convertView
					.findViewById(R.id.rl_grid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row is bound anew below: switch, listeners, texts and colours of this position.

			System.out.println("------------index--" + MyApplication.index);
			// 开关状态改变
			if (MyApplication.index == position) {
				viewHolder.diy_item_switch
						.setBackgroundResource(R.drawable.turn_on);
			} else {
				viewHolder.diy_item_switch
						.setBackgroundResource(R.drawable.turn_off);
			}

			// The listener returns true for every event, consuming the touch, so tap and long
			// press are detected here from timing rather than by the view's own click handlers.
			viewHolder.rl_grid.setOnTouchListener(new View.OnTouchListener() {
				// 下面就是控制长按的时间，用handler的postdelayed来控制
				boolean isUp = false;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// isUp is reset on every event and only ACTION_UP sets it, so the delayed
					// check sees true only when the release was the latest event before it ran.
					isUp = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						float x0 = event.getX();
						float y0 = event.getY();
						System.out.println("X0 : " + x0 + "   Y0 : " + y0);
						System.out.println("ACTION_DOWN");
						startTime = System.currentTimeMillis();
						// After 500 ms the runnable opens the delete dialog if the finger is still
						// down and no scroll was flagged, then clears listviewScroll whether or
						// not the dialog opened.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isUp && !MyApplication.listviewScroll) { // 如果此时已经手指松开，或者出现滑动时，便不再出现提示框
									System.out.println("长按");
									// The dialog must be built before show(), because show() uses
									// the field that listviewItemLongclick assigns.
									listviewItemLongclick(diyInfos
											.get(position).getMode_name());
									longclick_dialog.show();
								}
								MyApplication.listviewScroll = false;
							}
						}, 500);
						break;
					case MotionEvent.ACTION_MOVE:

						break;
					case MotionEvent.ACTION_UP:
						isUp = true;
						System.out.println("ACTION_UP");
						long time = System.currentTimeMillis() - startTime;
						// Only a press of at most 100 ms counts as a tap; one released between 100
						// and 500 ms opens neither the editor nor the dialog, and one held past
						// 500 ms can open the dialog instead.
						if (time <= 100) { // 按下时间很短时视为点击
							// 执行onclick操作
							System.out.println("点击");
							// The fetched record is only printed; the editor gets the mode name
							// through the "oldmodename" extra.
							final DiyInfo record = dao.selectDiyrecord(diyInfos
									.get(position).getMode_name());
							System.out.println("##" + record.getMode_name());
							Intent it = new Intent(context,
									EditModeActivity.class);
							it.putExtra("oldmodename", diyInfos.get(position)
									.getMode_name());
							context.startActivity(it);
						}
						break;
					}
					return true;
				}
			});

			viewHolder.diy_item_switch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// When the "ison" preference is false (it defaults to true when unset), the
					// tap does nothing: no state change, no packet and no refresh.
					if (!UtilSharedPreference.getBooleanValue(context, "ison",
							true)) {
						// 已断开连接，不执行任何操作

					} else {

						// Tapping the row that index already marks toggles the light, while
						// tapping any other row always switches it on and later moves index to
						// that row.
						if (MyApplication.index == position) {
							MyApplication.isOn = !MyApplication.isOn;
						} else {
							MyApplication.isOn = true;
						}
						// 发送数据包
						String Co1 = diyInfos.get(position).getCo1();
						String Co2 = diyInfos.get(position).getCo2();
						String Co3 = diyInfos.get(position).getCo3();
						String Co4 = diyInfos.get(position).getCo4();
						String Co5 = diyInfos.get(position).getCo5();
						String Co6 = diyInfos.get(position).getCo6();
						String Co7 = diyInfos.get(position).getCo7();
						String Co8 = diyInfos.get(position).getCo8();
						String Co9 = diyInfos.get(position).getCo9();
						String Co10 = diyInfos.get(position).getCo10();
						String Co11 = diyInfos.get(position).getCo11();
						String Co12 = diyInfos.get(position).getCo12();
						String Co13 = diyInfos.get(position).getCo13();
						String Co14 = diyInfos.get(position).getCo14();
						String Co15 = diyInfos.get(position).getCo15();
						String Co16 = diyInfos.get(position).getCo16();
						int speed = diyInfos.get(position).getMode_speed();

						// count is how many of the sixteen colours differ from the exact string
						// "#ffffff"; String.equals is case-sensitive, so "#FFFFFF" is counted.
						int count = 0;
						if (!Co1.equals("#ffffff")) {
							count++;
						}
						if (!Co2.equals("#ffffff")) {
							count++;
						}
						if (!Co3.equals("#ffffff")) {
							count++;
						}
						if (!Co4.equals("#ffffff")) {
							count++;
						}
						if (!Co5.equals("#ffffff")) {
							count++;
						}
						if (!Co6.equals("#ffffff")) {
							count++;
						}
						if (!Co7.equals("#ffffff")) {
							count++;
						}
						if (!Co8.equals("#ffffff")) {
							count++;
						}
						if (!Co9.equals("#ffffff")) {
							count++;
						}
						if (!Co10.equals("#ffffff")) {
							count++;
						}
						if (!Co11.equals("#ffffff")) {
							count++;
						}
						if (!Co12.equals("#ffffff")) {
							count++;
						}
						if (!Co13.equals("#ffffff")) {
							count++;
						}
						if (!Co14.equals("#ffffff")) {
							count++;
						}
						if (!Co15.equals("#ffffff")) {
							count++;
						}
						if (!Co16.equals("#ffffff")) {
							count++;
						}
						int type = 0;
						// The substrings are tested in this order: "渐变" gives 1, "跳变" gives 2,
						// "频闪" gives 3, and anything else leaves 0.
						if (diyInfos.get(position).getMode_type().contains("渐变")) {// 模式编号
							type = 1;
						} else if (diyInfos.get(position).getMode_type()
								.contains("跳变")) {
							type = 2;
						} else if (diyInfos.get(position).getMode_type()
								.contains("频闪")) {
							type = 3;
						}

						if (MyApplication.isOn) {
							MyApplication.index = position;

							System.out.println("jihekai;;:"
									+ ColorUtils.stringColortoInt(Co1, 1)
									+ ";;"
									+ ColorUtils.stringColortoInt(Co1, 2)
									+ ";;"
									+ ColorUtils.stringColortoInt(Co1, 3));

							// Each packet is 20 bytes: byte 0 is 6, byte 1 the type, byte 2 the
							// speed, byte 3 the count, then four colours of three bytes at 4-6,
							// 8-10, 12-14 and 16-18, while bytes 7, 11, 15 and 19 stay zero.
							byte[] sum1 = new byte[20];
							sum1[0] = 6;
							sum1[1] = (byte) type;// 模式编号
							// 速度1~100 换成0~20
							sum1[2] = (byte) ((102 - speed) / 5); // 数值正好相反，1为最慢，100为最快
							sum1[3] = (byte) count;// 已调色数量
							sum1[4] = (byte) ColorUtils.stringColortoInt(Co1, 1);
							sum1[5] = (byte) ColorUtils.stringColortoInt(Co1, 2);
							sum1[6] = (byte) ColorUtils.stringColortoInt(Co1, 3);
							// 第二个颜色
							sum1[8] = (byte) ColorUtils.stringColortoInt(Co2, 1);
							sum1[9] = (byte) ColorUtils.stringColortoInt(Co2, 2);
							sum1[10] = (byte) ColorUtils.stringColortoInt(Co2, 3);
							// 第三个颜色
							sum1[12] = (byte) ColorUtils
									.stringColortoInt(Co3, 1);
							sum1[13] = (byte) ColorUtils
									.stringColortoInt(Co3, 2);
							sum1[14] = (byte) ColorUtils
									.stringColortoInt(Co3, 3);
							// 第四个颜色
							sum1[16] = (byte) ColorUtils
									.stringColortoInt(Co4, 1);
							sum1[17] = (byte) ColorUtils
									.stringColortoInt(Co4, 2);
							sum1[18] = (byte) ColorUtils
									.stringColortoInt(Co4, 3);
							MyApplication.bleService.send(sum1, true);

							// This sleeps on the thread running onClick, so the four sends are
							// spaced at least 100 ms apart and the handler blocks for about 300 ms
							// in total.
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}

							byte[] sum2 = new byte[20];
							sum2[0] = 6;
							// The high nibble numbers the packet: with type 2, byte 1 is 0x02,
							// 0x12, 0x22 and 0x32 for packets one to four, which carry colours
							// 1-4, 5-8, 9-12 and 13-16.
							sum2[1] = (byte) (type | 0x10);// 模式编号
							// 速度1~100 换成0~20
							sum2[2] = (byte) ((102 - speed) / 5); // 数值正好相反，1为最慢，100为最快
							sum2[3] = (byte) count;// 已调色数量
							sum2[4] = (byte) ColorUtils.stringColortoInt(Co5, 1);
							sum2[5] = (byte) ColorUtils.stringColortoInt(Co5, 2);
							sum2[6] = (byte) ColorUtils.stringColortoInt(Co5, 3);
							// 第二个颜色
							sum2[8] = (byte) ColorUtils.stringColortoInt(Co6, 1);
							sum2[9] = (byte) ColorUtils.stringColortoInt(Co6, 2);
							sum2[10] = (byte) ColorUtils
									.stringColortoInt(Co6, 3);
							// 第三个颜色
							sum2[12] = (byte) ColorUtils
									.stringColortoInt(Co7, 1);
							sum2[13] = (byte) ColorUtils
									.stringColortoInt(Co7, 2);
							sum2[14] = (byte) ColorUtils
									.stringColortoInt(Co7, 3);
							// 第四个颜色
							sum2[16] = (byte) ColorUtils
									.stringColortoInt(Co8, 1);
							sum2[17] = (byte) ColorUtils
									.stringColortoInt(Co8, 2);
							sum2[18] = (byte) ColorUtils
									.stringColortoInt(Co8, 3);
							MyApplication.bleService.send(sum2, true);

							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}

							byte[] sum3 = new byte[20];
							sum3[0] = 6;
							sum3[1] = (byte) (type | 0x20);// 模式编号
							// 速度1~100 换成0~20
							sum3[2] = (byte) ((102 - speed) / 5); // 数值正好相反，1为最慢，100为最快
							sum3[3] = (byte) count;// 已调色数量
							sum3[4] = (byte) ColorUtils.stringColortoInt(Co9, 1);
							sum3[5] = (byte) ColorUtils.stringColortoInt(Co9, 2);
							sum3[6] = (byte) ColorUtils.stringColortoInt(Co9, 3);
							// 第二个颜色
							sum3[8] = (byte) ColorUtils
									.stringColortoInt(Co10, 1);
							sum3[9] = (byte) ColorUtils
									.stringColortoInt(Co10, 2);
							sum3[10] = (byte) ColorUtils.stringColortoInt(
									Co10, 3);
							// 第三个颜色
							sum3[12] = (byte) ColorUtils.stringColortoInt(
									Co11, 1);
							sum3[13] = (byte) ColorUtils.stringColortoInt(
									Co11, 2);
							sum3[14] = (byte) ColorUtils.stringColortoInt(
									Co11, 3);
							// 第四个颜色
							sum3[16] = (byte) ColorUtils.stringColortoInt(
									Co12, 1);
							sum3[17] = (byte) ColorUtils.stringColortoInt(
									Co12, 2);
							sum3[18] = (byte) ColorUtils.stringColortoInt(
									Co12, 3);
							MyApplication.bleService.send(sum3, true);

							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}

							byte[] sum4 = new byte[20];
							sum4[0] = 6;
							sum4[1] = (byte) (type | 0x30);// 模式编号
							// 速度1~100 换成0~20
							sum4[2] = (byte) ((102 - speed) / 5); // 数值正好相反，1为最慢，100为最快
							sum4[3] = (byte) count;// 已调色数量
							sum4[4] = (byte) ColorUtils.stringColortoInt(Co13, 1);
							sum4[5] = (byte) ColorUtils.stringColortoInt(Co13, 2);
							sum4[6] = (byte) ColorUtils.stringColortoInt(Co13, 3);
							// 第二个颜色
							sum4[8] = (byte) ColorUtils.stringColortoInt(Co14, 1);
							sum4[9] = (byte) ColorUtils.stringColortoInt(Co14, 2);
							sum4[10] = (byte) ColorUtils.stringColortoInt(Co14,
									3);
							// 第三个颜色
							sum4[12] = (byte) ColorUtils.stringColortoInt(Co15,
									1);
							sum4[13] = (byte) ColorUtils.stringColortoInt(Co15,
									2);
							sum4[14] = (byte) ColorUtils.stringColortoInt(Co15,
									3);
							// 第四个颜色
							sum4[16] = (byte) ColorUtils.stringColortoInt(Co16,
									1);
							sum4[17] = (byte) ColorUtils.stringColortoInt(Co16,
									2);
							sum4[18] = (byte) ColorUtils.stringColortoInt(Co16,
									3);
							MyApplication.bleService.send(sum4, true);
						} else {
							// 关灯
							MyApplication.index = 1001;
							System.out.println("jiheguan:"
									+ diyInfos.get(position));

							byte[] sum2 = new byte[20];
							// The off packet has byte 0 set to 7 and byte 1 set to 2, with the
							// other 18 bytes left zero.
							sum2[0] = 7;
							sum2[1] = 2;
							MyApplication.bleService.send(sum2, true);
						}

						// This runs after either branch, because the switch drawables depend on
						// the index just written and rows must be rebound to show it.
						diyFragment.notifyAdapter();
					}

				}
			});

			viewHolder.tv_mode_name.setText(diyInfos.get(position)
					.getMode_name());
			viewHolder.tv_mode_mode.setText(diyInfos.get(position)
					.getMode_type());
			viewHolder.tv_mode_speed.setText(context.getResources().getString(
					R.string.speed)
					+ diyInfos.get(position).getMode_speed());

			// The sixteen colours go to the grid in fixed order Co1 to Co16, and
			// DiyListGridViewAdapter always shows 16 cells, so all sixteen entries are needed.
			al_color = new ArrayList<String>();
			al_color.add(diyInfos.get(position).getCo1());
			al_color.add(diyInfos.get(position).getCo2());
			al_color.add(diyInfos.get(position).getCo3());
			al_color.add(diyInfos.get(position).getCo4());
			al_color.add(diyInfos.get(position).getCo5());
			al_color.add(diyInfos.get(position).getCo6());
			al_color.add(diyInfos.get(position).getCo7());
			al_color.add(diyInfos.get(position).getCo8());
			al_color.add(diyInfos.get(position).getCo9());
			al_color.add(diyInfos.get(position).getCo10());
			al_color.add(diyInfos.get(position).getCo11());
			al_color.add(diyInfos.get(position).getCo12());
			al_color.add(diyInfos.get(position).getCo13());
			al_color.add(diyInfos.get(position).getCo14());
			al_color.add(diyInfos.get(position).getCo15());
			al_color.add(diyInfos.get(position).getCo16());

		// A new grid adapter is created on every bind, so a recycled row's grid never keeps the
		// previous mode's colours.
		DiyListGridViewAdapter mAdapter = new DiyListGridViewAdapter(context,
				al_color);
		viewHolder.item_grid.setAdapter(mAdapter);

		return convertView;
	}

	/**
	 * Cached child views of one row, stored as that row view's tag.
	 */
	static class ViewHolder {

		TextView tv_mode_name;
		TextView tv_mode_mode;
		TextView tv_mode_speed;
		Button diy_item_switch;
		GridView item_grid;
		RelativeLayout rl_grid;
	}

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * builds the adapter, and the long-press runnables run there.
	 */
	Handler handler = new Handler() {

	};

	/**
	 * Builds a fresh dialog for the given mode name and stores it in longclick_dialog without
	 * showing it; the caller shows it.
	 */
	private void listviewItemLongclick(final String diyname) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.diy_longclick_dialog, null);
		longclick_dialog = new Dialog(context, R.style.no_title);
		longclick_dialog.setContentView(view);

		Button delete_sure = (Button) view.findViewById(R.id.delete_sure);
		Button delete_cancle = (Button) view.findViewById(R.id.delete_cancle);

		delete_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion is by name, and the adapter's list is not changed here; only the
				// Config.NOTIFYLIST broadcast with code "notify" signals the deletion.
				dao.deleteDiyList(diyname);
				if (longclick_dialog != null && longclick_dialog.isShowing()) {
					longclick_dialog.dismiss();
				}
				broadcastSend(Config.NOTIFYLIST, "notify");
			}
		});

		delete_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (longclick_dialog != null && longclick_dialog.isShowing()) {
					longclick_dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Sends a plain broadcast carrying the action and a "code" extra through the adapter's
	 * context.
	 */
	private void broadcastSend(String action, String code) {
		Intent inte = new Intent(action);
		inte.putExtra("code", code);
		context.sendBroadcast(inte);
	}
}
