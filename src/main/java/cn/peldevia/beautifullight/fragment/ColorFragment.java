/*
 * Turns touches on a colour wheel and taps on five preset circles into 20-byte colour packets
 * handed to MyApplication.bleService.send. While a finger moves on the ColorPickerView2 wheel, its
 * RGB is shown, near-white and grey picks are moved onto a separate white byte, blue is scaled,
 * and packets go out at most once per 50 ms; lifting the finger always sends one more. Tapping a
 * preset circle reads its colour from UtilSharedPreference and sends it. A long press opens a
 * dialog with a second wheel that previews, sends live, and saves the pick to that circle on
 * confirm. Both wheels share the white and iscenter fields, so a pick on one changes how the next
 * pick on the other is mapped.
 */
package cn.peldevia.beautifullight.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peldevia.beautifullight.R;
import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.utils.ColorUtils;
import cn.peldevia.beautifullight.utils.ToastUtils;
import cn.peldevia.beautifullight.utils.UtilSharedPreference;
import cn.peldevia.beautifullight.view.CircularImage;
import cn.peldevia.beautifullight.view.ColorPickerView2;

/**
 * 颜色调节
 *
 */
public class ColorFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener{
	private static final String TAG = "ColorFragment";
	 private TextView tv_R;
	 private TextView tv_G;
	 private TextView tv_B;
	 /**
	  * White level for the next packet, 0..255. All three wheel listeners write it, and each
	  * packet puts it in byte 4.
	  */
	 private int white=0;
	 /**
	  * Set once a pick lands in the near-white centre, where all channels are at least 240. While
	  * it stays set, later grey picks keep going to the white byte and not to RGB. Any non-grey
	  * pick clears it.
	  */
	 private boolean iscenter = false;
	 /**
	  * Time of the last throttled send on the main wheel, in epoch milliseconds. Starting at 0
	  * means the first move always sends.
	  */
	 private long time=0;
	 /**
	  * Per-preset RGBW values for circles 1 to 5. Each tap on a circle overwrites its set just
	  * before the send, and nothing else reads them.
	  */
	 private int Red1 = 0;
	 private int Green1 = 0;
	 private int Blue1 = 0;
	 private int White1 = 0;
	 private int Red2 = 0;
	 private int Green2 = 0;
	 private int Blue2 = 0;
	 private int White2 = 0;
	 private int Red3 = 0;
	 private int Green3 = 0;
	 private int Blue3 = 0;
	 private int White3 = 0;
	 private int Red4 = 0;
	 private int Green4 = 0;
	 private int Blue4 = 0;
	 private int White4 = 0;
	 private int Red5 = 0;
	 private int Green5 = 0;
	 private int Blue5 = 0;
	 private int White5 = 0;
	 /**
	  * Keeps the dialog's pre-draw listener from adding more than one picker per dialog. Both
	  * dialog buttons reset it to false so the next dialog gets its own picker.
	  */
	 private Boolean flag = false;
	 private CircularImage iv_color_1;
	 private CircularImage iv_color_2;
	 private CircularImage iv_color_3;
	 private CircularImage iv_color_4;
	 private CircularImage iv_color_5;
	 /**
	  * Saved colour string of the preset tapped last, overwritten on every tap.
	  */
	 private String circlecolor;
	 private RelativeLayout relative_image_qicai;
	 /**
	  * Dialog last opened by a long press, which is the one the cancel button dismisses.
	  */
	 private Dialog selectdialog;
	 /**
	  * Hex colour from the dialog wheel's latest pick, built without the leading '#'. It is null
	  * until the wheel reports a change.
	  */
	 private String colour;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params come from the host and not from
		// container.
		View view=inflater.inflate(R.layout.fragment_color, null);
		initUI(view);
		initEvents(view);
		return view;
	}
	    /**
	     * Binds the RGB labels and the five preset circles, then builds the main wheel. Its
	     * listeners turn picks into packets.
	     */
	    private void initUI(View view) {
	        tv_R = (TextView) view.findViewById(R.id.tv_R);
	        tv_G = (TextView) view.findViewById(R.id.tv_G);
	        tv_B = (TextView) view.findViewById(R.id.tv_B);
	        iv_color_1 = (CircularImage) view.findViewById(R.id.iv_color_1);
	        // "#00ffffff" is the marker for an empty preset, and onClick checks for the same
	        // string. Setting color and calling invalidate repaints the circle with the stored
	        // value.
	        iv_color_1.color=Color.parseColor(UtilSharedPreference.getStringValue(getActivity(), "circle1", "#00ffffff"));
	        iv_color_1.invalidate();
	        iv_color_2 = (CircularImage) view.findViewById(R.id.iv_color_2);
	        iv_color_2.color=Color.parseColor(UtilSharedPreference.getStringValue(getActivity(), "circle2", "#00ffffff"));
	        iv_color_2.invalidate();
	        iv_color_3 = (CircularImage) view.findViewById(R.id.iv_color_3);
	        iv_color_3.color=Color.parseColor(UtilSharedPreference.getStringValue(getActivity(), "circle3", "#00ffffff"));
	        iv_color_3.invalidate();
	        iv_color_4 = (CircularImage) view.findViewById(R.id.iv_color_4);
	        iv_color_4.color=Color.parseColor(UtilSharedPreference.getStringValue(getActivity(), "circle4", "#00ffffff"));
	        iv_color_4.invalidate();
	        iv_color_5 = (CircularImage) view.findViewById(R.id.iv_color_5);
	        iv_color_5.color=Color.parseColor(UtilSharedPreference.getStringValue(getActivity(), "circle5", "#00ffffff"));
	        iv_color_5.invalidate();

	        relative_image_qicai=(RelativeLayout) view.findViewById(R.id.relative_image_qicai);
	        // Screen metrics give the width used to size the wheel.
	        DisplayMetrics dm = new DisplayMetrics();
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	        double zoom = 0;
	        // Divisor for the wheel size, picked by MyApplication.screenHight. Only heights 1184
	        // and 1188 use their own values; every other height uses 180.5.
	        switch (MyApplication.screenHight) {
			case 1184:
				zoom=205;
				break;
			case 1188:
				zoom=210;
				break;
			case 1280:
				zoom=180.5;
				break;
			case 1920:
				zoom=180.5;
				break;
				
			default:
				zoom=180.5;
				break;
			}
	        // The third argument is width over zoom. For example, 1080 px / 180.5 gives about
	        // 5.98.
	        ColorPickerView2 cv=new ColorPickerView2(getActivity(), Color.WHITE, dm.widthPixels/zoom);
			MyApplication.count=0;
			relative_image_qicai.addView(cv);
			// Runs on every move reported by the wheel. The labels show the raw pick before any
			// remapping.
			cv.setOnColorChangeLinten(new ColorPickerView2.OnColorChangeLinten() {
				@Override
				public void onColorChange(int red, int green, int blue) {
					System.out.println("####color:"+red+";"+green+";"+blue);
					tv_R.setText("R:" + red);
			        tv_G.setText("G:" + green);
			        tv_B.setText("B:" + blue);
			        // Near-white example: (250, 245, 242) becomes RGB 0,0,0 with white 255, and
			        // iscenter is set.
			        if (red >= 240 && green >= 240 && blue >= 240) {
			            
			            red = 0;
			            green = 0;
			            blue = 0;
			            white = 255;
			            iscenter = true;
			        } else if (iscenter && Math.abs(red - green) <= 15
			                && Math.abs(red - blue) <= 15 && Math.abs(blue - green) <= 15) {
			            // Once iscenter is set, a grey such as (120, 125, 118), with every pair
			            // within 15, becomes white 120 with RGB zeroed. The grey's red value sets
			            // the white level.
			            white = red;
			            red = 0;
			            green = 0;
			            blue = 0;
			            // A white level of 2 or less is sent as 0, so the very centre of the grey
			            // range switches white fully off.
			            if(white<=2){
			            	white=0;
			            }
			        } else {
			            
			            // Any other colour drops out of white mode, so the next grey is sent as
			            // plain RGB until a near-white pick sets iscenter again.
			            iscenter = false;
			            white = 0;

			        }
			      // scale blue down to 70%
	                blue = blue * 70/100;
	                // Throttle: moves that arrive within 50 ms of the last send are dropped, not
	                // queued. The latest value is only sure to go out through the finger-up
	                // listener.
	                if (System.currentTimeMillis() - time > 50) {
	                    time = System.currentTimeMillis();
	                    // Packet layout used here: byte 0 is 1, bytes 1 to 4 are R, G, B, W, and
	                    // the rest stay 0. The (byte) casts keep the low 8 bits, so 200 is stored
	                    // as -56 with the same bit pattern.
	                    byte[] sum = new byte[20];
	                    sum[0] = (byte) 1;
	                    sum[1] = (byte) red;
	                    sum[2] = (byte) green;
	                    sum[3] = (byte) blue;
	                    sum[4] = (byte) white;
	                    System.out.println("####red:"+red+"---green:"+green+"---blue:"+blue+"----white:"+white);
	                    MyApplication.bleService.send(sum, true);
	                }
				}
			});
			// Called once when the finger leaves the wheel. It repeats the white mapping with
			// slightly different cut-offs and always sends, with no throttle.
			cv.setOnFingerUpLinten(new ColorPickerView2.OnFingerUpLinten() {
				@Override
				public void onFingerUp(int red, int green, int blue) {
					 System.out.println("====up"+red+";g="+green+";b="+blue);
					  // The cut-offs here are a little wider than in the move handler: white of 3
					  // or less is zeroed, not 2 or less.
					  if (red >= 240 && green >= 240 && blue >= 240) {
				            
				            red = 0;
				            green = 0;
				            blue = 0;
				            white = 255;
				            iscenter = true;
				        } else if (iscenter && Math.abs(red - green) <= 15
				                && Math.abs(red - blue) <= 15 && Math.abs(blue - green) <= 15) {
				            white = red;
				            red = 0;
				            green = 0;
				            blue = 0;
				            if(white<=3){
				            	white=0;
				            }
				        } else {
				            
				            iscenter = false;
				            white = 0;
				            // In plain colour mode, a pick at most 3 on every channel, such as (2,
				            // 1, 3), is sent as full black.
				            if (red <=3 && blue <=3 && green <=3) {
					            red = 0;
					            blue = 0;
					            green = 0;
				            }

				        }
	                // Integer scaling, so 255 becomes 178 and 200 becomes 140.
	                blue = blue * 70/100;
	                
	                byte[] sum = new byte[20];
	                sum[0] = (byte) 1;
	                sum[1] = (byte) red;
	                sum[2] = (byte) green;
	                sum[3] = (byte) blue;
	                sum[4] = (byte) white;
	                // Only the finger-up packet fills bytes 5 and 6, with the fixed values 1 and
	                // 0x37.
	                sum[5]=(byte)1;
	                sum[6]=(byte)0x37;
	                System.out.println("====red:"+red+"---green:"+green+"---blue:"+blue+"----white:"+white);
	                // Blocks the calling thread for 50 ms, so this packet cannot follow a
	                // just-sent move packet back to back.
	                try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	                MyApplication.bleService.send(sum, true);
				}
			});
		 
	    }
	    /**
	     * Maps 0..255 linearly and inversely onto 1..2084 using integer division. For example, 0
	     * gives 2084, 128 gives 1039 and 255 gives 1.
	     */
	    public int TransData(int num) {
	        return 2083 - num * 2083 / 255 + 1;
	    }
	    /**
	     * Inverts a 0..255 value with a floor of 1. For example, 0 gives 255, 200 gives 55 and 255
	     * gives 1 rather than 0.
	     */
	    public int trandata(int num) {
	        int date = 255 - num;
	        if (date == 0) {
	            date = 1;
	        }
	        return date;
	    }
	    /**
	     * One fragment instance handles every preset circle. The handlers tell the circles apart
	     * by view id.
	     */
	    private void initEvents(View view) {
	    	this.iv_color_1.setOnClickListener(this);
	    	this.iv_color_1.setOnLongClickListener(this);
	    	this.iv_color_2.setOnClickListener(this);
	    	this.iv_color_2.setOnLongClickListener(this);
	    	this.iv_color_3.setOnClickListener(this);
	    	this.iv_color_3.setOnLongClickListener(this);
	    	this.iv_color_4.setOnClickListener(this);
	    	this.iv_color_4.setOnLongClickListener(this);
	    	this.iv_color_5.setOnClickListener(this);
	    	this.iv_color_5.setOnLongClickListener(this);
		}
		/**
		 * Opens the colour dialog for the pressed circle, naming the preference key it will save
		 * to.
		 */
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.iv_color_1:
				System.out.println("longclick1");
				// The new dialog is also stored in selectdialog, which the cancel button uses to
				// close it.
				selectdialog=selectColor(getActivity(), iv_color_1, "circle1");
				selectdialog.show();
				break;
			case R.id.iv_color_2:
				System.out.println("longclick2");
				
				selectdialog=selectColor(getActivity(), iv_color_2, "circle2");
				selectdialog.show();
				break;
			case R.id.iv_color_3:
				System.out.println("longclick3");
				
				selectdialog=selectColor(getActivity(), iv_color_3, "circle3");
				selectdialog.show();
				break;
			case R.id.iv_color_4:
				System.out.println("longclick4");
				
				selectdialog=selectColor(getActivity(), iv_color_4, "circle4");
				selectdialog.show();
				break;
			case R.id.iv_color_5:
				System.out.println("longclick5");
				
				selectdialog=selectColor(getActivity(), iv_color_5, "circle5");
				selectdialog.show();
				break;

			default:
				break;
			}
			// Returning true consumes the long press, so the same gesture does not also fire
			// onClick.
			return true;
		}
		@Override
		public void onClick(View v) {
			// Each branch does the same thing for its circle: it reads the saved string, shows a
			// hint if the circle is empty, and otherwise sends the colour.
			switch (v.getId()) {
			case R.id.iv_color_1:
				System.out.println("click1");
				circlecolor=UtilSharedPreference.getStringValue(getActivity(), "circle1", "#00ffffff");
				System.out.println("##"+circlecolor);
				// An unset circle shows the long-press hint and sends nothing. The break inside
				// the if leaves the whole switch.
				if(circlecolor.equals("#00ffffff")){
					ToastUtils.show(getActivity(), getResources().getString(R.string.longpress));
					break;
				}else{
					
					int co1=Color.parseColor(circlecolor);	
					Red1 = Color.red(co1);
					Green1 = Color.green(co1);
					Blue1 = Color.blue(co1);
					White1 = 0;
					// A saved colour that is at least 250 on every channel, with the channels
					// within 3 of each other, is sent on the white byte. For example, (252, 253,
					// 252) becomes white 252 with RGB 0.
					if(Red1>=250&&Blue1>=250&&Green1>=250&&Math.abs(Red1 - Green1) <= 3
			                && Math.abs(Blue1 - Green1) <= 3 && Math.abs(Red1 - Blue1) <= 3){
						White1=Red1;
						Red1=0;
						Green1=0;
						Blue1=0;
					}
					// Preset packets carry blue unscaled and fill only bytes 0 to 4.
					byte[] sum1 = new byte[20];
					sum1[0] = (byte) 1;
					sum1[1] = (byte)Red1;
					sum1[2] = (byte)Green1;
					sum1[3] = (byte)Blue1;
					sum1[4] = (byte)White1;
					System.out.println("####red:"+Color.red(co1)+"---green:"+Color.green(co1)+"---blue:"+Color.blue(co1));
					MyApplication.bleService.send(sum1, true);
				}
				break;
			case R.id.iv_color_2:
				System.out.println("click2");
				
				circlecolor=UtilSharedPreference.getStringValue(getActivity(), "circle2", "#00ffffff");
				System.out.println("##"+circlecolor);
				if(circlecolor.equals("#00ffffff")){
					ToastUtils.show(getActivity(), getResources().getString(R.string.longpress));
					break;
				}else{
					// Color.parseColor accepts the "#" plus hex form saved by the dialog's confirm
					// button.
					int co2=Color.parseColor(circlecolor);	
					Red2 = Color.red(co2);
					Green2 = Color.green(co2);
					Blue2 = Color.blue(co2);
					White2 = 0;
					if(Red2>=250&&Blue2>=250&&Green2>=250&&Math.abs(Red2 - Green2) <= 3
			                && Math.abs(Blue2 - Green2) <= 3 && Math.abs(Red2 - Blue2) <= 3){
						White2=Red2;
						Red2=0;
						Green2=0;
						Blue2=0;
					}
					byte[] sum2 = new byte[20];
					sum2[0] = (byte) 1;
					sum2[1] = (byte)Red2;
					sum2[2] = (byte)Green2;
					sum2[3] = (byte)Blue2;
					sum2[4] = (byte)White2;
					System.out.println("####red:"+Red2+"---green:"+Green2+"---blue:"+Blue2+";white"+White2);
					MyApplication.bleService.send(sum2, true);
				}
				break;
			case R.id.iv_color_3:
				System.out.println("click3");
				
				circlecolor=UtilSharedPreference.getStringValue(getActivity(), "circle3", "#00ffffff");
				System.out.println("##"+circlecolor);
				if(circlecolor.equals("#00ffffff")){
					ToastUtils.show(getActivity(), getResources().getString(R.string.longpress));
					break;
				}else{
					int co3=Color.parseColor(circlecolor);	
					Red3 = Color.red(co3);
					Green3 = Color.green(co3);
					Blue3 = Color.blue(co3);
					White3 = 0;
					if(Red3>=250&&Blue3>=250&&Green3>=250&&Math.abs(Red3 - Green3) <= 3
			                && Math.abs(Blue3 - Green3) <= 3 && Math.abs(Red3 - Blue3) <= 3){
						White3=Red3;
						Red3=0;
						Green3=0;
						Blue3=0;
					}
					byte[] sum3 = new byte[20];
					sum3[0] = (byte) 1;
					sum3[1] = (byte)Red3;
					sum3[2] = (byte)Green3;
					sum3[3] = (byte)Blue3;
					sum3[4] = (byte)White3;
					System.out.println("####red:"+Color.red(co3)+"---green:"+Color.green(co3)+"---blue:"+Color.blue(co3));
					MyApplication.bleService.send(sum3, true);
				}
				break;
			case R.id.iv_color_4:
				System.out.println("click4");
				
				circlecolor=UtilSharedPreference.getStringValue(getActivity(), "circle4", "#00ffffff");
				System.out.println("##"+circlecolor);
				if(circlecolor.equals("#00ffffff")){
					ToastUtils.show(getActivity(), getResources().getString(R.string.longpress));
					break;
				}else{
					int co4=Color.parseColor(circlecolor);	
					Red4 = Color.red(co4);
					Green4 = Color.green(co4);
					Blue4 = Color.blue(co4);
					White4 = 0;
					if(Red4>=250&&Blue4>=250&&Green4>=250&&Math.abs(Red4 - Green4) <= 3
			                && Math.abs(Blue4 - Green4) <= 3 && Math.abs(Red4 - Blue4) <= 3){
						White4=Red4;
						Red4=0;
						Green4=0;
						Blue4=0;
					}
					byte[] sum4 = new byte[20];
					sum4[0] = (byte) 1;
					sum4[1] = (byte)Red4;
					sum4[2] = (byte)Green4;
					sum4[3] = (byte)Blue4;
					sum4[4] = (byte)White4;
					System.out.println("####red:"+Color.red(co4)+"---green:"+Color.green(co4)+"---blue:"+Color.blue(co4));
					MyApplication.bleService.send(sum4, true);
				}
				break;
			case R.id.iv_color_5:
				System.out.println("click5");
				
				circlecolor=UtilSharedPreference.getStringValue(getActivity(), "circle5", "#00ffffff");
				System.out.println("##"+circlecolor);
				if(circlecolor.equals("#00ffffff")){
					ToastUtils.show(getActivity(), getResources().getString(R.string.longpress));
					break;
				}else{
					
					
					int co5=Color.parseColor(circlecolor);	
					Red5 = Color.red(co5);
					Green5 = Color.green(co5);
					Blue5 = Color.blue(co5);
					White5 = 0;
					if(Red5>=250&&Blue5>=250&&Green5>=250&&Math.abs(Red5 - Green5) <= 3
			                && Math.abs(Blue5 - Green5) <= 3 && Math.abs(Red5 - Blue5) <= 3){
						White5=Red5;
						Red5=0;
						Green5=0;
						Blue5=0;
					}
					byte[] sum5 = new byte[20];
					sum5[0] = (byte) 1;
					sum5[1] = (byte)Red5;
					sum5[2] = (byte)Green5;
					sum5[3] = (byte)Blue5;
					sum5[4] = (byte)White5;
					System.out.println("####red:"+Color.red(co5)+"---green:"+Color.green(co5)+"---blue:"+Color.blue(co5));
					MyApplication.bleService.send(sum5, true);
				}
				break;

			default:
				break;
			}
		
		}
		 /**
		  * Builds the dialog but does not show it. The caller calls show().
		  */
		 @SuppressWarnings("deprecation")
		public Dialog selectColor(final Context ctx, final CircularImage iv_color, final String item) {
			 // Clearing colour means confirming without a new pick leaves the circle as it was.
			 colour = null;
			 final Dialog selectColorDialog = new Dialog(ctx, R.style.noBackgroundDialog);
		        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
		        View v = layoutInflater.inflate(R.layout.dialog_selector, null);
		        final TextView dialog_tv_R = (TextView) v.findViewById(R.id.dialog_tv_R);
		        final TextView dialog_tv_G = (TextView) v.findViewById(R.id.dialog_tv_G);
		        final TextView dialog_tv_B = (TextView) v.findViewById(R.id.dialog_tv_B);
		        Button bt_sure = (Button) v.findViewById(R.id.bt_sure);
		        Button bt_cancle = (Button) v.findViewById(R.id.bt_cancle);
		        final ImageView bt_dialog_rectangle = (ImageView) v.findViewById(R.id.bt_dialog_rectangle);
		        final RelativeLayout dialog_image_qicai=(RelativeLayout) v.findViewById(R.id.dialog_image_qicai);
		        Window dialogWindow = selectColorDialog.getWindow();
		        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		        dialogWindow.setGravity(Gravity.CENTER);
		        dialogWindow.setAttributes(lp);
		        Log.e("selectColor", lp.width + "," + lp.height + "," + dialog_image_qicai.getWidth());

		        // The dialog content takes 1/1.2 of the display height. For example, 1920 px gives
		        // 1600 px.
		        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		        selectColorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        selectColorDialog.setCanceledOnTouchOutside(false);
		        selectColorDialog.setCancelable(false);
		        // Content is set after requestWindowFeature, because the no-title feature has to
		        // be requested before content is added.
		        selectColorDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (height/1.2)));
		        // add the picker once the container has been measured
				ViewTreeObserver vto = dialog_image_qicai.getViewTreeObserver();  
				// The picker is sized from the container's measured width, which is only known
				// once layout has run, so it is built in the first pre-draw pass.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
				@Override  
				public boolean onPreDraw() {  
				int height =dialog_image_qicai.getMeasuredHeight();  
				int width  = dialog_image_qicai.getMeasuredWidth();  
				Log.e("selectColor1", "\n"+height+","+width);
				 // Pre-draw fires on every frame and the listener is never removed. The flag lets
				 // only the first pass add a picker.
				 if(!flag){
						double zoom;
				        switch (MyApplication.screenHight) {
						case 1184:
							zoom=205;
							break;
						case 1188:
							zoom=210;
							break;
						case 1280:
							zoom=180.5;
							break;
						case 1920:
							zoom=180.5;
							break;
						default:
							zoom=180.5;
							break;
						}
						// Here zoom divides the container's measured width, not the screen width
						// as in initUI.
						ColorPickerView2 cv=new ColorPickerView2(ctx, Color.WHITE, width/zoom);
						 
							dialog_image_qicai.addView(cv);
							cv.setOnColorChangeLinten(new ColorPickerView2.OnColorChangeLinten() {
								@Override
								public void onColorChange(int red, int green, int blue) {
									dialog_tv_R.setText("R:" + red);
							        dialog_tv_G.setText("G:" + green);
							        dialog_tv_B.setText("B:" + blue);
							        // The preview swatch and the saved colour use the raw pick,
							        // before the white remapping and blue scaling applied to the
							        // packet below.
							        bt_dialog_rectangle.setBackgroundColor(Color.rgb(red, green, blue));
							        colour=ColorUtils.InttoString(red, green, blue);
							        System.out.println("--"+colour);
							        
							        // Same white mapping as the main wheel but with no low-level
							        // clamp. It writes the shared white and iscenter fields, so it
							        // affects the main wheel's next pick.
							        if (red >= 240 && green >= 240 && blue >= 240) {
							            
							            red = 0;
							            green = 0;
							            blue = 0;
							            white = 255;
							            iscenter = true;
							        } else if (iscenter && Math.abs(red - green) <= 15
							                && Math.abs(red - blue) <= 15 && Math.abs(blue - green) <= 15) {
							            // A dialog grey pick takes its white level from red, the
							            // same as on the main wheel.
							            white = red;
							            red = 0;
							            green = 0;
							            blue = 0;
							            
							        } else { 
							            iscenter = false;
							            white = 0;

							        }
								      // scale blue down to 70%
						                blue = blue * 70/100;
						                byte[] sum = new byte[20];
						                sum[0] = (byte) 1;
						                sum[1] = (byte) red;
						                sum[2] = (byte) green;
						                sum[3] = (byte) blue;
						                sum[4] = (byte) white;
						                MyApplication.bleService.send(sum, true);
								}
							});
					}
					// Set even when the picker already exists, so later frames skip the block.
					flag = true;
				 // Returning true lets the frame draw.
				 return true;  
				        }  
				      });
		       
		       
		        
		       // Confirm closes the dialog and clears flag before saving, so the next long press
		       // builds a new picker.
		       bt_sure.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	selectColorDialog.dismiss();
		            	flag = false;
		            	// colour stays null until a pick in this dialog. With nothing picked,
		            	// sure closes the dialog and leaves the circle and preference unchanged.
		            	if(colour!=null){
		            	iv_color.color=Color.parseColor("#"+colour);
		            	iv_color.invalidate();
		            	UtilSharedPreference.saveString(ctx, item,"#"+colour);
		            	}
		            }
		        });
		        // Cancel discards the pick: nothing is saved or repainted. Packets already sent
		        // while dragging stay sent.
		        bt_cancle.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// Closes the dialog stored by onLongClick, which is this dialog when it
		            	// was opened that way.
		            	if(selectdialog!=null){
		            	selectdialog.dismiss();
		            	}
		            	flag = false;
		            	
		            }
		        });
		        return selectColorDialog;
		}
		    /**
		     * Sends an implicit broadcast carrying only the given action, with no extras.
		     */
		    @SuppressWarnings("unused")
		    private void broadcastSend(String action) {
		        Intent inte = new Intent(action);
		        getActivity().sendBroadcast(inte);
		    }
}
