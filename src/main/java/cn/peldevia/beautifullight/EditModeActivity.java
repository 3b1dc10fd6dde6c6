/*
 * Lets the user build or edit a light mode made of 16 color slots, a transition type and a speed,
 * and stores it through DatabaseDao. onCreate reads an optional "oldmodename" extra, and initUI
 * then fills al_color with 16 entries, taken either from the stored record of that name or all
 * "#ffffff"; onResume binds that list to the grid. Tapping a slot opens a color-wheel dialog that
 * streams each picked color to MyApplication.bleService and, on confirm, writes it into al_color
 * and str_color, while long-pressing clears a slot. Saving validates the name, inserts or updates
 * the record, broadcasts Config.NOTIFYLIST and finishes.
 */
package cn.peldevia.beautifullight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.peldevia.beautifullight.adapter.ModeGridViewAdapter;
import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.bean.DiyInfo;
import cn.peldevia.beautifullight.config.Config;
import cn.peldevia.beautifullight.db.DatabaseDao;
import cn.peldevia.beautifullight.utils.ColorUtils;
import cn.peldevia.beautifullight.utils.ToastUtils;
import cn.peldevia.beautifullight.view.ColorPickerView2;

import java.util.ArrayList;

/**
 * 
 * 编辑模式页面
 * 
 * */
public class EditModeActivity extends Activity implements View.OnClickListener, 
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RadioGroup.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener {
	private DatabaseDao dao;
	private Button ib_right_add_mode;
	private ImageButton ib_left_add_mode;
	private GridView main_grid;
	private RadioButton rb_gradual, rb_jump, rb_strobe;
	private RadioGroup rg_mode;
	private SeekBar sk_speed;
	private TextView tv_speed;
	private EditText et_name_add_mode;
	/**
	 * Always holds 16 entries, one per grid slot; saving reads indices 0 to 15, so the size must
	 * stay fixed.
	 */
	private ArrayList<String> al_color;
	private ModeGridViewAdapter mAdapter;
	/**
	 * Parallel copy of the slot colors that the confirm handler scans for an empty "#ffffff" slot;
	 * a long-press copies al_color back into it.
	 */
	private String[] str_color = {"#ffffff","#ffffff","#ffffff","#ffffff","#ffffff","#ffffff","#ffffff","#ffffff",
			"#ffffff","#ffffff","#ffffff","#ffffff","#ffffff","#ffffff","#ffffff","#ffffff"};
	/**
	 * Last color picked on the wheel, as six hex digits without '#', which is added when the color
	 * is stored.
	 */
	private String colour = "ffffff";
	private int speed = 0;

	/**
	 * Set after the first pre-draw pass adds the picker view, so later passes don't add another;
	 * cleared when the dialog closes.
	 */
	private Boolean flag = false;
	
	private String oldmodename = null;
	
	/**
	 * Value sent in the white byte of the light packet; iscenter records whether the previous pick
	 * was near white.
	 */
	private int white = 0;
	private boolean iscenter = false;
	/**
	 * Number of non-white slots counted when a stored mode is loaded; the confirm handler starts
	 * its empty-slot scan here.
	 */
	private int colorCount = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mode);
		
		dao = new DatabaseDao(this);
		
		Intent intent=getIntent();
		if (intent!=null) {
			// Present only when editing; null means a new mode is being created.
			oldmodename = intent.getStringExtra("oldmodename");
			System.out.println("=##="+oldmodename);
		}
		
		initUI();
	}

	private void initUI() {
		main_grid = (GridView) this.findViewById(R.id.main_grid);//主到色位置
		rg_mode = (RadioGroup) this.findViewById(R.id.rg_mode);
		rb_gradual = (RadioButton) this.findViewById(R.id.rb_gradual);
		rb_jump = (RadioButton) this.findViewById(R.id.rb_jump);
		rb_strobe = (RadioButton) this.findViewById(R.id.rb_strobe);
		sk_speed = (SeekBar) this.findViewById(R.id.sk_speed);
		// Set before the listener is attached, so speed has to be read here by hand; the label
		// shows 100 from the start.
		sk_speed.setProgress(100); 
		speed = sk_speed.getProgress();
		et_name_add_mode = (EditText) this.findViewById(R.id.et_name_add_mode);//名称位置
		ib_right_add_mode = (Button) this.findViewById(R.id.ib_right_add_mode);
		ib_left_add_mode = (ImageButton) this.findViewById(R.id.ib_left_add_mode);
		tv_speed = (TextView) this.findViewById(R.id.tv_speed);
		tv_speed.setText(getResources().getString(R.string.speed) + sk_speed.getProgress());
		rb_gradual.setChecked(true);
		
		ib_right_add_mode.setOnClickListener(this);
		ib_left_add_mode.setOnClickListener(this);
		rg_mode.setOnCheckedChangeListener(this);
		main_grid.setOnItemClickListener(this);
		main_grid.setOnItemLongClickListener(this);
		sk_speed.setOnSeekBarChangeListener(this);
		
		al_color = new ArrayList<String>();

		// Editing: the stored record supplies all 16 colors, the name, the speed and the type.
		if (oldmodename != null) {
			System.out.println("=##=chaxun");
			DiyInfo info = dao.selectDiyrecord(oldmodename);
			al_color.add(info.getCo1());
			al_color.add(info.getCo2());
			al_color.add(info.getCo3());
			al_color.add(info.getCo4());
			al_color.add(info.getCo5());
			al_color.add(info.getCo6());
			al_color.add(info.getCo7());
			al_color.add(info.getCo8());
			al_color.add(info.getCo9());
			al_color.add(info.getCo10());
			al_color.add(info.getCo11());
			al_color.add(info.getCo12());
			al_color.add(info.getCo13());
			al_color.add(info.getCo14());
			al_color.add(info.getCo15());
			al_color.add(info.getCo16());
			
			// Counts the slots that differ from "#ffffff"; for example, colors in slots 1, 2 and 5
			// give 3.
			if (!info.getCo1().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo2().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo3().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo4().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo5().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo6().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo7().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo8().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo9().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo10().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo11().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo12().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo13().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo14().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo15().equals("#ffffff")) {
				colorCount ++;
			}
			if (!info.getCo16().equals("#ffffff")) {
				colorCount ++;
			}

			et_name_add_mode.setText(info.getMode_name());
			// The listener is attached by now, so this fires onProgressChanged, which updates
			// speed and the label.
			sk_speed.setProgress(info.getMode_speed());
			System.out.println("id" + info.getId());
			// The type is matched by substring; any value containing neither of the first two
			// words selects the third button.
			if (info.getMode_type().contains("渐变")) {
				rb_gradual.setChecked(true);
			} else  if (info.getMode_type().contains("跳变")) {
				rb_jump.setChecked(true);
			} else {
				rb_strobe.setChecked(true);
			}

		} else {
			for(int i=0;i<str_color.length;i++){
				al_color.add(str_color[i]);
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Rebuilt on each resume over the same al_color list; the grid handlers call
		// notifyDataSetChanged on it, so it has to exist before any tap.
		mAdapter = new ModeGridViewAdapter(this, al_color);
		main_grid.setAdapter(mAdapter);
		super.onResume();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_gradual:
			System.out.println("==渐变");
			break;

		case R.id.rb_jump:
			System.out.println("==跳变");
			break;

		case R.id.rb_strobe:
			System.out.println("==频闪");
			break;

		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// All three seek callbacks keep speed and the label equal to the bar's progress.
		speed = progress;
		tv_speed.setText(getResources().getString(R.string.speed) + speed);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		speed = seekBar.getProgress();
		tv_speed.setText(getResources().getString(R.string.speed) + speed);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		speed = seekBar.getProgress();
		tv_speed.setText(getResources().getString(R.string.speed) + speed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_add_mode:
			finish();
			break;
			
		case R.id.ib_right_add_mode:
			DatabaseDao dao = new DatabaseDao(this);

			// The stored type is the text of whichever button is checked; it stays empty if none
			// is.
			String str_box = "";
			if (rb_gradual.isChecked()) {
				str_box = "渐变";
			} else if (rb_jump.isChecked()) {
				str_box = "跳变";
			} else if (rb_strobe.isChecked()) {
				str_box = "频闪";
			}
			String name = et_name_add_mode.getText().toString().trim();

			if (oldmodename != null) {
				// An edited mode keeps to the same rule as a new one: a non-empty name that no
				// other stored mode has.
				if (name.isEmpty() || (!name.equals(oldmodename) && dao.selectDiy(name))) {
					ToastUtils.show(this, getResources().getString(name.isEmpty() ? R.string.notempty : R.string.re_name));
					break;
				}
				// The record id is found by the old name, so a renamed mode still updates the same
				// row.
				speed = sk_speed.getProgress();
				DiyInfo info = dao.selectDiyrecord(oldmodename);
				int id = info.getId();
				System.out.println("==naame:"+name+";type:"+str_box+";speed:"+speed+";color:"+al_color);
				dao.updateDiyrecord(id,name,str_box,speed,al_color.get(0),al_color.get(1),al_color.get(2),
						al_color.get(3),al_color.get(4),al_color.get(5),al_color.get(6),al_color.get(7),
						al_color.get(8),al_color.get(9),al_color.get(10),al_color.get(11),al_color.get(12),
						al_color.get(13),al_color.get(14),al_color.get(15));
				// 查新后发送广播，通知主页面更新
				broadcastSend(Config.NOTIFYLIST, "notify");
				finish();
			} else {
				// A new mode needs a non-empty name that isn't stored yet; each failed check shows
				// a toast and leaves the switch, so the page stays open.
				if (name.isEmpty()) {
					ToastUtils.show(this, getResources().getString(R.string.notempty));
					break;
				}

				if (dao.selectDiy(name)) {
					ToastUtils.show(this, getResources().getString(R.string.re_name));
					break;
				}
				System.out.println("==name:"+name+";type:"+str_box+";speed:"+speed+";color:"+al_color);
				dao.addDiylist(name,str_box,speed,al_color.get(0),al_color.get(1),al_color.get(2),
						al_color.get(3),al_color.get(4),al_color.get(5),al_color.get(6),al_color.get(7),
						al_color.get(8),al_color.get(9),al_color.get(10),al_color.get(11),al_color.get(12),
						al_color.get(13),al_color.get(14),al_color.get(15));
				//通知主界面更新
				broadcastSend(Config.NOTIFYLIST, "notify");
				finish();
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 发送消息，通知主页面更新
	 * 
	 * */
	private void broadcastSend(String action, String code) {
		Intent inte = new Intent(action);
		// The code string travels as the "code" extra of a broadcast whose action is the given
		// string.
		inte.putExtra("code", code);
		sendBroadcast(inte);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("==点击"+position+"");
		// A new dialog is built for every tap and tied to the tapped position.
		Dialog dialog = selectColor(this,position);
		dialog.show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("==长按"+position+"");
		// Removing and then appending "#ffffff" shifts later colors one slot left, e.g. removing
		// slot 1 of [A,B,C,white…] gives [A,C,white…,white]; the list keeps 16 entries.
		al_color.remove(position);
		al_color.add("#ffffff");
		
		for(int i=0;i<al_color.size();i++){
			str_color[i]=al_color.get(i);
		}
		// str_color now holds every slot, so the next fill looks from the first one.
		colorCount = 0;
		mAdapter.notifyDataSetChanged();
		return true;
	}
	
	/**
	 * 色环
	 * 
	 * @param ctx
	 * @param position
	 * @return
	 */
	public Dialog selectColor(final Context ctx, final int position) {
		final Dialog selectColorDialog = new Dialog(ctx, R.style.noBackgroundDialog);
		View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_selector,null);
		final TextView dialog_tv_R = (TextView) v.findViewById(R.id.dialog_tv_R);
		final TextView dialog_tv_G = (TextView) v.findViewById(R.id.dialog_tv_G);
		final TextView dialog_tv_B = (TextView) v.findViewById(R.id.dialog_tv_B);

		Button bt_sure = (Button) v.findViewById(R.id.bt_sure);
		Button bt_cancle = (Button) v.findViewById(R.id.bt_cancle);
		
		final ImageView bt_dialog_rectangle = (ImageView) v.findViewById(R.id.bt_dialog_rectangle);
		
		final RelativeLayout dialog_image_qicai=(RelativeLayout) v.findViewById(R.id.dialog_image_qicai);

		Window dialogWindow = selectColorDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		Log.e("selectColor",lp.width + "," + lp.height+ "," + dialog_image_qicai.getWidth());
		// Full display height; the dialog content takes height / 1.2, e.g. 1920 gives 1600 px.
		int dialogheight = getWindowManager().getDefaultDisplay().getHeight();
		selectColorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectColorDialog.setCanceledOnTouchOutside(false);
		selectColorDialog.setCancelable(false);
		selectColorDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(dialogheight/1.2)));

		// The measured size is zero until layout, so the picker is created in a pre-draw callback.
		ViewTreeObserver vto = dialog_image_qicai.getViewTreeObserver();
		/**
		 * 测量完成后按色盘区域的宽度添加取色盘
		 */
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int height = dialog_image_qicai.getMeasuredHeight();
				int width = dialog_image_qicai.getMeasuredWidth();
				Log.e("selectColor1","\n" + height+ "," + width);
				if (!flag) {
					double zoom = 180.5;
					// The divisor is picked by screen height; e.g. a 720 px wide area with 180.5
					// gives about 3.99 as the picker's third argument.
					switch (MyApplication.screenHight) {
					case 1920:
						zoom = 180.5;
						break;
					case 1280:
						zoom = 180.5;
						break;
					case 1184:
						zoom = 205;
						break;
					case 1188:
						zoom = 210;
						break;
					default:
						zoom = 180.5;
						break;
					}


					final ColorPickerView2 cv = new ColorPickerView2(ctx, Color.WHITE,
							width / zoom);
					dialog_image_qicai.addView(cv);
					cv.setOnColorChangeLinten(new ColorPickerView2.OnColorChangeLinten() {

						@Override
						public void onColorChange(int r, int g, int b) {
							dialog_tv_R.setText("R:" + r);
							dialog_tv_G.setText("G:" + g);
							dialog_tv_B.setText("B:" + b);
							bt_dialog_rectangle.setBackgroundColor(Color.rgb(r,
									g, b));
							// colour is taken before r, g and b are rewritten below, so the stored
							// slot color keeps the picked RGB.
							colour = ColorUtils.InttoString(r, g, b); // 字符串的格式为
																		// 例
																		// FFFFFF
							System.out.println("--" + colour);

							// 接近白色时改用白光通道
							if (r >= 240 && g >= 240 && b >= 240) {
								// When all channels are at or above 240, RGB is zeroed and white
								// goes to 150; iscenter then lets later near-grey picks (channels
								// within 15 of each other) keep using white, scaled from red, e.g.
								// r=200 gives 200*150/255 = 117.
								r = g = b = 0;
								white = 150;
								iscenter = true;
							} else {
								if (iscenter == true
										&& (Math.abs(r - g) <= 15 && Math.abs(r - b) <= 15 && Math.abs(
												b - g) <= 15)) {
									white = r * 150 / 255;
									r = g = b = 0;
								} else {
									// Any other color leaves white mode and sends plain RGB.
									iscenter = false;
									white = 0;
								}
							}
							// Blue is scaled to 70% before sending, e.g. 200 becomes 140.
							b = b * 70 / 100;
							// 20-byte packet: byte 0 is 1, bytes 1 to 4 carry r, g, b and white,
							// and the rest stay 0.
							byte[] sum = new byte[20];
							sum[0]=01;
							sum[1]=(byte) r;
							sum[2]=(byte) g;
							sum[3]=(byte) b;
							sum[4]=(byte) white;
							MyApplication.bleService.send(sum,true);

						}
					});
				}

				// Returning true lets the frame draw; flag stays true until the dialog closes.
				flag = true;
				return true;
			}
		});

		bt_sure.setOnClickListener(new android.view.View.OnClickListener() {
			// Starts true for each dialog; cleared once an empty slot has been filled.
			boolean issetcol = true;
			@Override
			public void onClick(View v) {
				// 优先填入第一个空位
				for(int i=colorCount;i<=position;i++){
					// Scans str_color from colorCount up to the tapped slot, and the first
					// "#ffffff" there gets the color; e.g. with colorCount 2 and a tap on slot 5
					// while slot 2 is white, slot 2 is filled. If none is found, the tapped slot
					// is overwritten.
					if ("#ffffff".equals(str_color[i])) {
						str_color[i] = "#"+colour;
						al_color.set(i, "#"+colour);
						issetcol = false;
						break;
					}
				}
				if (issetcol) {
					al_color.set(position, "#"+colour);
				}
				selectColorDialog.dismiss();
				// Reset so the next dialog's pre-draw adds a new picker.
				flag = false;
				mAdapter.notifyDataSetChanged();
				System.out.println(al_color);
			}
		});

		bt_cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectColorDialog.dismiss();
				flag = false;
			}
		});  

		return selectColorDialog;
	}

	/**
	 * Returns -1 for index 0 when that entry is "ffffff", otherwise al_index - 1.
	 */
	private int getal_index(int al_index) {
		int index = 0;
		if (al_color.get(al_index).equals("ffffff")) {
			if (al_index == 0) {
				return -1; 
			} else {
				index = al_index - 1;
				getal_index(index);
			}
		} else {
			return al_index-1;
		}
		return index;
	}

	/**
	 * Maps 0..255 inversely with integer division: 0 gives 2084, 255 gives 1, and 128 gives 2083 -
	 * 1045 + 1 = 1039.
	 */
	public int TransData(int num) { 
		return 2083 - ((num * 2083) / 255) + 1;
	}
}
