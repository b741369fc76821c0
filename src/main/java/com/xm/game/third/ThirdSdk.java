/*
 * Reads channel identity, DNS and auth server addresses, versions and app credentials from string
 * resources through GameApplication.gGameApplication, so that instance must be set before any
 * getter runs. Ports come back as strings, unparsed. initThirdSdk hands the three credentials to
 * ThirdSdkCode, and login and pay also forward there. initThirdData, logout, game center and share
 * have empty bodies and do nothing.
 */
package com.xm.game.third;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.dragonflight.mi.R;

public class ThirdSdk {
	public static String getChannelId()
	{
		return GameApplication.gGameApplication.getString(R.string.channel_id);
	}
	
	public static String getChannelHaveAccount()
	{
		return GameApplication.gGameApplication.getString(R.string.channel_have_account);
	}
	
	public static String getChannelHavePay()
	{
		return GameApplication.gGameApplication.getString(R.string.channel_have_pay);
	}
	
	public static String getChannelName()
	{
		return GameApplication.gGameApplication.getString(R.string.channel_name);
	}
	
	public static String getDnsIp()
	{
		return GameApplication.gGameApplication.getString(R.string.dnsip);
	}
	
	public static String getDnsPort()
	{
		return GameApplication.gGameApplication.getString(R.string.dnsport);
	}
	
	public static String getAuthIp()
	{
		return GameApplication.gGameApplication.getString(R.string.authip);
	}
	
	public static String getAuthPort()
	{
		return GameApplication.gGameApplication.getString(R.string.authport);
	}
	
	public static String getVersion()
	{
		return GameApplication.gGameApplication.getString(R.string.version);
	}
	
	public static String getMinVersion()
	{
		return GameApplication.gGameApplication.getString(R.string.minversion);
	}
	
	public static String getModel() {
		return GameApplication.gGameApplication.getString(R.string.ximihudongmodel);
	}
	
	/**
	 * These three credentials are private, so initThirdSdk is the only way they leave this class.
	 */
	private static String getChannelAppId()
	{
		return GameApplication.gGameApplication.getString(R.string.channel_appid);
	}
	
	private static String getChannelAppKey()
	{
		return GameApplication.gGameApplication.getString(R.string.channel_appkey);
	}
	
	private static String getChannelSecretKey()
	{
		return GameApplication.gGameApplication.getString(R.string.channel_secretkey);
	}
	
	/**
	 * Reads all three credentials on each call and passes them in appid, appkey, secretkey order.
	 */
	public static void initThirdSdk()
	{
		ThirdSdkCode.initThirdSdk(getChannelAppId(), getChannelAppKey(), getChannelSecretKey());
	}
	
	public static void initThirdData()
	{
	}
	
	/**
	 * Whether this logs in or goes straight to pay is decided in ThirdSdkCode by XMGame.bIsPay.
	 */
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
