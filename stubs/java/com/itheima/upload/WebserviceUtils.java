/*
 * Stand-in for the web service client that registers the phone with the maker's server, which
 * cannot be had: it keeps what it is given and makes no network call.
 */
package com.itheima.upload;

import android.content.Context;

public class WebserviceUtils {

	private String deviceId, appId, platform, model;

	public WebserviceUtils(Context context) {
	}

	public void setCode(Context context, String deviceId, String appId, String platform, String model) {
		this.deviceId = deviceId;
		this.appId = appId;
		this.platform = platform;
		this.model = model;
	}

	/**
	 * What was registered for appId: "deviceId,platform,model", or null.
	 */
	public String getCode(Context context, String appId) {
		return appId.equals(this.appId) ? deviceId + "," + platform + "," + model : null;
	}
}
