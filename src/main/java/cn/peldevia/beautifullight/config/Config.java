/*
 * Groups the activity request and result codes and the broadcast action strings, and builds an
 * IntentFilter that matches all nine actions for a receiver.
 */
package cn.peldevia.beautifullight.config;

import android.content.IntentFilter;

public class Config {
	
	/**
	 * The four codes are 1 to 4, all distinct, so a request code never equals a result code.
	 */
	public final static int REQUESTCODE_ADD_MODE = 1;
	public final static int REQUESTCODE_EDIT_MODE = 2;
	public final static int RESULTCODE_ADD_MODE = 3;
	public final static int RESULTCODE_EDIT_MODE = 4;
	public final static String ROCK = "rock";
	public final static String DEFAULT = "default";
	public final static String JAZZ = "jazz";
	public final static String CLASSICAL = "classical";
	public final static String NOTIFYLIST = "notifylist";
	public final static String STOPMUSIC = "stopmusic";
	/**
	 * The constant name ends in 1, but its action string is success.
	 */
	public final static String SUCCESS1 = "success";
	public final static String START_SEARCH = "start_search";
	public final static String STOP = "stop";
	
	public static IntentFilter getfilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ROCK);
		filter.addAction(DEFAULT);
		filter.addAction(JAZZ);
		filter.addAction(CLASSICAL);
		filter.addAction(NOTIFYLIST);
		filter.addAction(STOPMUSIC);
		filter.addAction(SUCCESS1);
		filter.addAction(START_SEARCH);
		filter.addAction(STOP);
		return filter;
	}

}
