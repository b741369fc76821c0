/*
 * Receives WeChat SDK callbacks: the intent given on create, and any later one, goes to an IWXAPI
 * that calls onReq or onResp. Requests are ignored; each response shows a toast chosen by its
 * error code, then closes the activity.
 */
package com.xm.dragonflight.mi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Static, so each onCreate replaces it with an instance built on the newest activity.
	 */
	private static  IWXAPI api;
	
	boolean bIsFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		api.registerApp("YOUR_WECHAT_APP_ID");

		if(getIntent() != null){
			api.handleIntent(getIntent(), this);
		}
	}


	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
        if (intent != null) {
			// Kept so getIntent returns the latest intent, not the one that started the activity.
			setIntent(intent);
	        api.handleIntent(intent, this);
        }
	}


	@Override
	public void onReq(BaseReq req)
	{
	}


	@Override
	public void onResp(BaseResp resp)
	{

		Log.i("onResp", "resp.errCode = " + resp.errCode);
		String result;
		// Only ERR_OK, user cancel and auth denied get their own text; every other code falls to
		// the default.
		switch (resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			result = "发送成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "分享取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送失败";
			break;
		default:
			result = "出现异常";
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();

		finish();
	}
}
