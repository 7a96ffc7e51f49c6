/*
 * Stand-in for the Umeng online parameter listener: a small working replacement written for this
 * project, not Umeng's SDK. MobclickAgent calls it when a parameter table arrives.
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
