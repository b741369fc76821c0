package com.xm.game.third;

/**
 * ThirdSdk forwards calls here; each method returns without using its arguments.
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
	
	}
	
	public static void thirdSdkLogout()
	{
		
	}
	
	public static void thirdSdkPay()
	{
		
	}
	
	public static void thirdSdkGameCenter()
	{
		
	}
	
	public static void thirdSdkShare()
	{
		
	}
}
