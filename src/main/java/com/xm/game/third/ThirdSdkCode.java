package com.xm.game.third;

import com.xm.game.XMGame;

import elsavio.ThirdPayData;
import elsavio.ThirdXmPay;

/**
 * ThirdSdk forwards calls here. Login and pay go on to the channel layer the app loaded
 * (ThirdXmPay); the other methods return without using their arguments.
 */
public class ThirdSdkCode {
	public static void initThirdSdk(String appid, String appkey, String secretkey)
	{

	}
	
	public static void initThirdData()
	{

	}
	
	public static void thirdSdkLogin()
	{
		// XMGame.payFee asks for a login while the SDK isn't logged in: bIsPay says a pay was asked.
		if (XMGame.bIsPay)
			thirdSdkPay();
		else
			ThirdXmPay.mThirdXmPay.thirdLogin();
	}
	
	public static void thirdSdkLogout()
	{
		
	}
	
	public static void thirdSdkPay()
	{
		ThirdPayData.mThirdPayData.setPayInfo(XMGame.sUserInfo);
		ThirdXmPay.mThirdXmPay.thirdPay();
	}
	
	public static void thirdSdkGameCenter()
	{
		
	}
	
	public static void thirdSdkShare()
	{
		
	}
}
