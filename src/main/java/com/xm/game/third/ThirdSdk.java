package com.xm.game.third;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.dragonflight.mi.R;

/**
 * Reads the channel settings from string resources, so GameApplication.gGameApplication must be
 * set before any getter runs.
 */
public class ThirdSdk {
	public static String getChannelId()
	{
		String id = GameApplication.gGameApplication.getString(R.string.channel_id);
		return id;
	}
	
	public static String getChannelHaveAccount()
	{
		String id = GameApplication.gGameApplication.getString(R.string.channel_have_account);
		return id;
	}
	
	public static String getChannelHavePay()
	{
		String id = GameApplication.gGameApplication.getString(R.string.channel_have_pay);
		return id;
	}
	
	public static String getChannelName()
	{
		String name = GameApplication.gGameApplication.getString(R.string.channel_name);
		return name;
	}
	
	public static String getDnsIp()
	{
		String id = GameApplication.gGameApplication.getString(R.string.dnsip);
		return id;
	}
	
	/**
	 * The port comes back as text, so callers must parse it themselves.
	 */
	public static String getDnsPort()
	{
		String id = GameApplication.gGameApplication.getString(R.string.dnsport);
		return id;
	}
	
	public static String getAuthIp()
	{
		String id = GameApplication.gGameApplication.getString(R.string.authip);
		return id;
	}
	
	/**
	 * Like getDnsPort, this returns the port as a string.
	 */
	public static String getAuthPort()
	{
		String id = GameApplication.gGameApplication.getString(R.string.authport);
		return id;
	}
	
	public static String getVersion()
	{
		String id = GameApplication.gGameApplication.getString(R.string.version);
		return id;
	}
	
	public static String getMinVersion()
	{
		String id = GameApplication.gGameApplication.getString(R.string.minversion);
		return id;
	}
	
	public static String getModel() {
		String model = GameApplication.gGameApplication.getString(R.string.ximihudongmodel);
		return model;
	}
	
	/**
	 * The app id, key and secret key stay private; initThirdSdk is their only reader.
	 */
	private static String getChannelAppId()
	{
		String id = GameApplication.gGameApplication.getString(R.string.channel_appid);
		return id;
	}
	
	private static String getChannelAppKey()
	{
		String key = GameApplication.gGameApplication.getString(R.string.channel_appkey);
		return key;
	}
	
	private static String getChannelSecretKey()
	{
		String sk = GameApplication.gGameApplication.getString(R.string.channel_secretkey);
		return sk;
	}
	
	/**
	 * Reads the three channel credentials from resources and passes them to ThirdSdkCode in the
	 * order id, key, secret.
	 */
	public static void initThirdSdk()
	{
		ThirdSdkCode.initThirdSdk(getChannelAppId(), getChannelAppKey(), getChannelSecretKey());
	}
	
	public static void initThirdData()
	{
	}
	
	public static void thirdSdkLogin()
	{
		ThirdSdkCode.thirdSdkLogin();
	}
	
	public static void thirdSdkLogout()
	{
	}
	
	public static void thirdSdkPay()
	{
		ThirdSdkCode.thirdSdkPay();
	}
	
	public static void thirdSdkGameCenter()
	{
	}
	
	public static void thirdSdkShare()
	{
	}
}
