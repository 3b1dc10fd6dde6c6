/*
 * Startup screen: it reads the phone's device id and model, logs them and hands them to
 * WebserviceUtils with an app id and platform string. It then stores the screen size and locale
 * country in MyApplication statics and passes 2000 ms to IntentUtils to move on to SearchActivity.
 */
package cn.peldevia.beautifullight;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import cn.peldevia.beautifullight.application.MyApplication;
import cn.peldevia.beautifullight.db.DatabaseDao;
import cn.peldevia.beautifullight.utils.IntentUtils;

import com.itheima.upload.WebserviceUtils;

import java.util.Locale;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);              
		// getDeviceId needs the phone-state permission; the id is logged together with the model.
		String deviceId = tm.getDeviceId();
				 
				
		String model = android.os.Build.MODEL; 
		 Log.e("deviceId", deviceId + "     " + model);
		WebserviceUtils webserviceUtils = new WebserviceUtils(MainActivity.this);
		 
		 webserviceUtils.setCode(MainActivity.this, deviceId,"YOUR_APP_ID", "Android",model);	 
		 webserviceUtils.getCode(this,"YOUR_APP_ID");
       
		new DatabaseDao(this);
		
		
		// 获取手机屏幕宽高
		Display mDisplay = getWindowManager().getDefaultDisplay();
		MyApplication.screenWidht = mDisplay.getWidth();
		MyApplication.screenHight = mDisplay.getHeight();
		System.out.println("##l="+getCountry());
		MyApplication.country = getCountry();
		System.out.println("##wh:" + MyApplication.screenWidht + ";;" + MyApplication.screenHight);
		IntentUtils.startActivityForDelayAndFinish(this, SearchActivity.class, 2000);
	}

	/**
	 * Returns the country part of the current configuration's locale, stored as
	 * MyApplication.country.
	 */
	private String getCountry() {
		Locale locale = getResources().getConfiguration().locale;
		return locale.getCountry();
	}

}
