/*
 * Sends one Umeng event and flushes it at once; XMGame.mContext must already be set by
 * XMGame.onCreate.
 */
package com.xm.game;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class UmengCount {
	public static void umengCount(int type, String name){
		String event = "" + type;
		Log.i("umeng", "send = " + type);
		// Type 5 with name "5" sends event "5" alone; with name "shop" it sends event "5" labelled
		// "shop".
		if( event.trim().equals(name.trim())){
			MobclickAgent.onEvent(XMGame.mContext, name);
		}else{
			MobclickAgent.onEvent(XMGame.mContext, event.trim(), name.trim());
		}
		MobclickAgent.flush(XMGame.mContext);
	}
}
