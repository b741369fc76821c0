package com.xm.dragonflight.mi;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xm.game.XMGame;
import com.xm.game.utils.Constant;

/**
 * WeChat sharing: the game registers its app id with WeChat once the game activity is up, so that
 * WeChat's replies come back to wxapi.WXEntryActivity.
 */
public class SDKWeixinShare {
	public static IWXAPI api;

	public static void initWeixinSdk() {
		api = WXAPIFactory.createWXAPI(XMGame.mContext, Constant.Weixin_AppId, true);
		api.registerApp(Constant.Weixin_AppId);
	}
}
