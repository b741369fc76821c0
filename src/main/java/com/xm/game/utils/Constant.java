/*
 * Holds fixed channel numbers, an image size, and the app keys, scope and redirect address used by
 * third-party login and sharing services.
 */
package com.xm.game.utils;

public class Constant {
	
	public static final int	iXiaoMi_Channel		= 1;
	public static final int	iLeTV_Channel		= 5;
	public static final int	Img_Size	= 150;
	
	public static final String Sina_APP_KEY  = "YOUR_SINA_APP_KEY";//填写新浪微博申请账号的APP_KEY

	public static final String REDIRECT_URL  = "http://www.sina.com";//填写申请微博账号时的返回链接

	/**
	 * The three literals join into one comma-separated scope list with no spaces between entries.
	 */
	public static final String SCOPE  = "email,direct_messages_read,direct_messages_write,"+
		"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+
		 "follow_app_official_microblog,invitation_write";

	public static final String	Weixin_AppId	= "YOUR_WEIXIN_APP_ID";
	
	/* 小米登录Id */
	public static final String	XiaoMi_AppId		= "YOUR_XIAOMI_APP_ID";
	public static final String	XiaoMi_AppKey		= "YOUR_XIAOMI_APP_KEY";

	public static final String LeTv_AppKey			= "YOUR_LETV_APP_KEY";
	public static final String LeTv_SecretKey		= "YOUR_LETV_SECRET_KEY";
	
	/**
	 * All members are static, so an instance holds no state of its own.
	 */
	public Constant() {
	}
}
