/*
 * Shows today's date and a clock that ticks each second above a list of alarm records stored for
 * MyApplication.key, and lets the user add, edit or delete them. Records are read through
 * DatabaseDao into clockList, which backs ClockListAdapter. Adding and editing open
 * EditClockActivity with request code 100, and a result code of 99 reloads the list. A long press
 * stores the row in selectID and builds a dialog whose rows are routed to the same onClick as the
 * screen's own buttons. Deleting removes the record, then sends a clock frame and one frame per
 * remaining record through MyApplication.bleService.
 */
package cn.peldevia.beautifullight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.peldevia.beautifullight.adapter.ClockListAdapter;
import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.bean.ClocklistInfo;
import cn.peldevia.beautifullight.db.DatabaseDao;
import cn.peldevia.beautifullight.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ClockActivity extends Activity  implements View.OnClickListener,AdapterView.OnItemLongClickListener{

	private ImageButton ib_clock_back;
	private TextView tv_date;
	private TextView tv_time;
	private LinearLayout ll_addclock;
	private ListView lv_clock_list;
	/**
	 * Backs the adapter and the dialog actions; selectID indexes into it.
	 */
	private ArrayList<ClocklistInfo>  clockList = new ArrayList<ClocklistInfo>();
	/**
	 * Fresh copy of the stored records, re-read after a delete to build one frame per record.
	 */
	private ArrayList<ClocklistInfo>  clocklist = new ArrayList<ClocklistInfo>();
	private ClockListAdapter clockAdapter;
	/**
	 * Written by the background ticking thread and read by the handler on the main thread.
	 */
	private String  time;
	private Dialog longclickdialog;
	/**
	 * Row chosen by the last long press; the edit and delete actions read clockList at this index.
	 */
	private int selectID;
	private DatabaseDao dao;
	/**
	 * Message 0 copies the latest time string into tv_time, so the view is only touched on the
	 * thread that owns the handler.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tv_time.setText(time);
				break;

			default:
				break;
			}

		};
	};
	   

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock);
		initUI();
		initEvents();
		
		loadDatas();
		
	}
	
	/**
	 * Runs in onCreate before the first onResume, so clockList is filled by the time onResume
	 * builds the adapter from it.
	 */
	private void loadDatas(){
		dao = new DatabaseDao(ClockActivity.this);
		clockList = dao.selectClockrecordByKey(MyApplication.key);
	    
		
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume creates the adapter; later resumes only redraw, since the list object
		// is already attached.
		if(clockAdapter==null){
			 clockAdapter = new ClockListAdapter(ClockActivity.this, clockList);
			 lv_clock_list.setAdapter(clockAdapter);
		}else{
			clockAdapter.notifyDataSetChanged();
		}
		 
	}
	private void initUI() {
		ib_clock_back = (ImageButton)  findViewById(R.id.ib_clock_back);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_addclock = (LinearLayout) findViewById(R.id.ll_addclock);
		lv_clock_list = (ListView) findViewById(R.id.lv_clock_list);
		
		tv_date.setText(getNowTime(true)); 	
	
		// The loop ends with the screen. Each second it writes time and posts message 0, and the
		// handler shows it on the main thread.
		new Thread() {
			@Override
			public void run() {
				while (!isDestroyed()) {
					time = getNowTime(false);
					mHandler.sendEmptyMessage(0);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
			
	
	}

	private void initEvents() {
		ll_addclock.setOnClickListener(this);
		ib_clock_back.setOnClickListener(this);
	    lv_clock_list.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Add row: opens the editor with no extra, under request code 100.
		case R.id.ll_addclock:
			System.out.println("adddddd");
			Intent intent = new Intent(ClockActivity.this,EditClockActivity.class);
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
        // Cancel row of the long-press dialog, which exists only after listviewItemLongclick has
        // run.
        case R.id.cancle_dialog:
        	if(longclickdialog.isShowing()){
        		longclickdialog.dismiss();  
			}	
			break;
        case R.id.ib_clock_back:
        	// The shared counter is reset before the screen closes.
        	MyApplication.count=0;
        	finish();
        	break;
        case R.id.edit_clock:
        	Intent intent1 = new Intent(ClockActivity.this,EditClockActivity.class);
    		// Editing passes the record's id under the key "oldclicktime", while delete below
    		// looks the record up by its time instead.
    		String oldclicktime = clockList.get(selectID).getId();
    		intent1.putExtra("oldclicktime", oldclicktime);
    		startActivityForResult(intent1,100);
    		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    		if(longclickdialog.isShowing()){
        		longclickdialog.dismiss();  
			}	
        	break;
        case R.id.delete_clock:
    		// The stored record is deleted by its time text, then dropped from the shown list so
    		// the row vanishes at once.
    		String clicktime = clockList.get(selectID).getTime();
    		DatabaseDao dao = new DatabaseDao(ClockActivity.this);
    		dao.deleteClockList(clicktime);
    		clockList.remove(selectID);
    		clockAdapter.notifyDataSetChanged();
    		System.out.println("time:"+ClockActivity.getNowTime(true));
    		// Fields are cut by position from the fixed patterns: "yyyy-MM-dd" gives the last two
    		// year digits at 2–3, month at 5–6, day at 8–9, and "HH:mm:ss" gives hours at 0–1,
    		// minutes at 3–4, seconds at 6–7.
    		int year=Integer.parseInt(ClockActivity.getNowTime(true).substring(2, 4));
    		int month=Integer.parseInt(ClockActivity.getNowTime(true).substring(5, 7));
    		int day=Integer.parseInt(ClockActivity.getNowTime(true).substring(8, 10));
    		int hou=Integer.parseInt(ClockActivity.getNowTime(false).substring(0, 2));
    		int min=Integer.parseInt(ClockActivity.getNowTime(false).substring(3, 5));
    		int sec=Integer.parseInt(ClockActivity.getNowTime(false).substring(6, 8));
    		Calendar c = Calendar.getInstance();
    		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week-1 below
    		// stores 0 to 6.
    		int week=c.get(Calendar.DAY_OF_WEEK);
    		byte[] sum = new byte[20];
    		sum[0] =(byte) 0x03;
    		sum[1] =(byte) year;
    		sum[2] =(byte) month;
    		sum[3] =(byte) day;
    		sum[4] =(byte) hou;
    		sum[5] =(byte) min;
    		sum[6] =(byte) sec;
    		sum[7] =(byte) (week-1);
    		// Bytes 8 to 19 of this 20-byte frame stay zero.
    		MyApplication.bleService.send(sum, true);
    		try {
    			Thread.sleep(100);
    		} catch (InterruptedException e2) {
    			e2.printStackTrace();
    		}
    		// The list is re-read after the deletion, so only the remaining records are sent,
    		// numbered 1 to n in playid.
    		clocklist =dao.selectClockrecordByKey(MyApplication.key);
    		for(int i=0;i<clocklist.size();i++){
    			int playid=i+1;	    											
    			int issun=0,ismon=0,istue=0,iswed=0,isthr=0,isfri=0,issat=0;	    										
    			// A time such as "07:30" splits into hour 7 and minute 30 for bytes 2 and 3.
    			String time[]=clocklist.get(i).getTime().split(":");
    			// Each day character found in the week text puts a fixed value in that day's slot,
    			// from 1 up to 7 for "日"; absent days stay 0.
    			if(clocklist.get(i).getWeek().contains("日")){
    				issun=7;						
    	    		}
				if(clocklist.get(i).getWeek().contains("一")){
					ismon=1;								
    	    		}	 
				if(clocklist.get(i).getWeek().contains("二")){
					istue=2;								
    	    		}
				if(clocklist.get(i).getWeek().contains("三")){
					iswed=3;								
    	    		}
				if(clocklist.get(i).getWeek().contains("四")){
					isthr=4;								
    	    		}
				if(clocklist.get(i).getWeek().contains("五")){
					isfri=5;								
    	    		} 
				if(clocklist.get(i).getWeek().contains("六")){
					issat=6;									
    	    		} 
			    				
				int switchonoff=0,r=0,g=0,b=0,w=0,index=0;
    	    	// Onoff "关" sends 0. Onoff "开" sends 1 with r, g, b taken from color channels 1 to
    	    	// 3 when a color is set, else 2 with a mode index when a mode is set, else 1 with
    	    	// only w at 255. Any other onoff text leaves everything 0.
    	    	if(clocklist.get(i).getOnoff().equals("关")){
    	    		switchonoff=0;
    	    	}else if(clocklist.get(i).getOnoff().equals("开") && clocklist.get(i).getColor()!=null){						    
    	    		switchonoff=1;
					r = ColorUtils.stringColortoInt(clocklist.get(i).getColor(), 1);
					g = ColorUtils.stringColortoInt(clocklist.get(i).getColor(),2);
					b = ColorUtils.stringColortoInt(clocklist.get(i).getColor(), 3);	    									    	    		
    	    	}else if(clocklist.get(i).getOnoff().equals("开") && clocklist.get(i).getMode()!=null ){
    	    		switchonoff=2;
    	    		// A 6-character mode takes its first character as the index, any other length
    	    		// its first two, so a mode starting "12" gives index 12.
    	    		if(clocklist.get(i).getMode().length()==6){
    	    			index=Integer.parseInt(clocklist.get(i).getMode().substring(0,1));
    	    		}else{
    	    			index=Integer.parseInt(clocklist.get(i).getMode().substring(0,2));	
    	    		}					    								
    	    	}else if(clocklist.get(i).getOnoff().equals("开") && clocklist.get(i).getMode()==null && clocklist.get(i).getColor()==null){
    	    		switchonoff=1;					    								
    	    		w=255;
    	    		
    	    	}
    
    			// With no day slot set, repeat becomes 3; otherwise it stays 0.
    			int repeat=0;
    			if(issun==0&&ismon==0&&istue==0&&iswed==0&&isthr==0&&isfri==0&&issat==0){
    				repeat=3;											
    				}															
    			byte[] sum1 = new byte[20];
    			sum1[0] =(byte) 0x05;
    			sum1[1] =(byte) playid;
    			sum1[2] =(byte) Integer.parseInt(time[0]);											
    			sum1[3] =(byte) Integer.parseInt(time[1]);
    			sum1[4] =(byte) issun;
    			sum1[5] =(byte) ismon;
    			sum1[6] =(byte) istue;	
    			sum1[7] =(byte) iswed;
    			sum1[8] =(byte) isthr;
    			sum1[9] =(byte) isfri;
    			sum1[10] =(byte) issat;	
    			sum1[11] =(byte) switchonoff;
    			sum1[12] =(byte) index;
    			sum1[13] =(byte) r;
    			sum1[14] =(byte) g;
    			sum1[15] =(byte) b;
    			sum1[16] =(byte) w;	
    			sum1[17] =(byte) repeat;
    			MyApplication.bleService.send(sum1, true); 
    			// A 200 ms pause separates each record's frame from the next.
    			try {
    				Thread.sleep(200);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}										
    		}
    		// The dialog is closed only after all frames are sent.
    		longclickdialog.dismiss();
        	break;
		default:
			break;
		}

	}
	
    /**
     * The old list is cleared, then replaced by a new query result with a new adapter, so
     * clockAdapter and clockList point at the new data again.
     */
    public void notifyAdapter() {  
        clockList.clear();
        clockList = dao.selectClockrecordByKey(MyApplication.key);
        clockAdapter = new ClockListAdapter(ClockActivity.this, clockList);
        lv_clock_list.setAdapter(clockAdapter);
    }  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 99 reloads; other results leave the list as it was.
		if(resultCode==99){
			notifyAdapter();
		}
	}
	

	@SuppressLint("SimpleDateFormat")
	public static String getNowTime(boolean date) {
     SimpleDateFormat sp;
     if(date){
    	  sp = new SimpleDateFormat("yyyy-MM-dd");
     }else{
    	  sp = new SimpleDateFormat("HH:mm:ss");
     }
     Date d = new Date(System.currentTimeMillis());
     return sp.format(d);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {		
		// Returning true consumes the long press, so no plain item click follows it.
		System.out.println("##" + clockList.get(position).getTime());		
		listviewItemLongclick(position);
		longclickdialog.show();
		return true;  
	}
	/**
	 * A new dialog is built on every long press and stored in longclickdialog, which
	 * onItemLongClick then shows; its three rows send their clicks to this activity's onClick.
	 */
	private void listviewItemLongclick(int position) {
		selectID=position;
		 View view = getLayoutInflater().inflate(  
	                 R.layout.clocklist_click_dialog, null); 
		 longclickdialog = new Dialog(ClockActivity.this,R.style.no_title);
		 longclickdialog.setContentView(view);
		 
		 LinearLayout edit_clock = (LinearLayout) view.findViewById(R.id.edit_clock);
		 LinearLayout delete_clock = (LinearLayout) view.findViewById(R.id.delete_clock);
		 LinearLayout cancle_dialog = (LinearLayout) view.findViewById(R.id.cancle_dialog);
		 edit_clock.setOnClickListener(this);
		 delete_clock.setOnClickListener(this);
		 cancle_dialog.setOnClickListener(this);
	}
}
