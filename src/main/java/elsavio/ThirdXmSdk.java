/*
 * Base class for channel SDK adapters, and holder of app and order data. ThirdXmPay keeps one
 * static instance for configuration and creates subclass instances by name through getThirdXmSdk.
 * The lifecycle hooks for load, init, login, pay, destroy and activity result do nothing here, so
 * a class that doesn't override them ignores those calls. getImsiCard sorts the SIM's carrier by
 * the prefix of its subscriber id.
 */
package elsavio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ThirdXmSdk {
	/**
	 * Shared instance that initxmSdk fills and that getImsiCard and the toasts read their context
	 * from. Instances made by getThirdXmSdk have their own separate fields.
	 */
	public static ThirdXmSdk mThirdXmSdk = new ThirdXmSdk();
	//自己写的需要的数据
	private Activity mActivity;
	private Context mContext;
	private Application mApplication;
	private String mOrderid = "";
	private String mPrice = "1";
	private String mExtraData = "";
	private String mPayPoint = "";
	private String mPayThirdPoint = "";
	private String mChannelId = "";
	private String mNotifyUrl="";
	private String mProductName = "";
	private String mUid = "";
	private String mProductNum = "1";
	private String mAppName = "";
	private int mIconRid = 0;
	/**
	 * Starts true and nothing here sets it, so ThirdXmPay.thirdPay() goes straight to xmpay unless
	 * a subclass overrides getIsLogin.
	 */
	private boolean mBIsLogin = true;
	private boolean mBIsDebug = false;
	
	public  void loadThirdSo(){
		
	}
	
	public	void xminitsdk(){
		
	}
	
	public void xmlogin(){
		
	}
	
	public void xmpay(){
		
	}
	
	public void xmdestroy(){
		
	}
	
	public void activityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	
	public Activity getActivity(){
		return mActivity;
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public void setApplication(Application app) {
		mApplication = app;
	}
	
	public Application getApplication() {
		return mApplication;
	}
	
	
	public void setDebugModel(boolean bIsDebug) {
		mBIsDebug = bIsDebug;
	}
	
	public boolean getIsDebugModel() {
		return mBIsDebug;
	}
	
	public boolean getIsLogin() {
		return mBIsLogin;
	}
	
	/**
	 * Empty in the base, though ThirdXmPay calls it before every login and pay. A subclass that
	 * needs the pay flag or the next-step flag has to override this method and setIsNextTrue.
	 */
	public void setIsPay(boolean bIsPay) {
		
	}
	
	public void setIsNextTrue(boolean bIsNextTrue) {
		
	}
	
	
	public void setOrderid(String Orderid){
		mOrderid = Orderid;
	}
	
	public String getOrderid(){
		return mOrderid;
	}
	
	public void setPrice(String Price){
		mPrice = Price;
	}
	
	public String getPrice(){
		return mPrice;
	}
	
	public void setExtraData(String ExtraData){
		mExtraData = ExtraData;
	}
	public String getExtraData(){
		return mExtraData;
	}
	
	public void setPayPoint(String payPoint){
		mPayPoint = payPoint;
	}
	
	public String getPayPoint() {
		return mPayPoint;
	}
	
	public void setPayThirdPoint(String payThirdPoint){
		mPayThirdPoint = payThirdPoint;
	}
	
	public String getPayThirdPoint(){
		return mPayThirdPoint;
	}
	
	public void setNotifyUrl(String notifyUrl){
		mNotifyUrl = notifyUrl;
	}
	
	public String getNotifyUrl(){
		return mNotifyUrl;
	}

	public void setProductName(String productName){
		mProductName = productName;
	}
	
	public String getProductName(){
		return mProductName;
	}
	
	public void setProductNum(String productNum){
		mProductNum = productNum;
	}
	
	public String getProductNum(){
		return mProductNum;
	}

	public void setChannelid(String channelid){
		mChannelId = channelid;
	}
	
	public String getChannelid(){
		return mChannelId;
	}
	public void setUid(String uid){
		mUid = uid;
	}
	
	public String getUid(){
		return mUid;
	}
	public void setAppName(String appname){
		mAppName = appname;
	}
	
	public String getAppName(){
		return mAppName;
	}

	public void setIconRid(int iconRid){
		mIconRid = iconRid;
	}
	
	public int getIconRid(){
		return mIconRid;
	}
	/*******************************************************************
	 * 公共函数
	 *******************************************************************/
	public int getImsiCard() {
		// 3 is the unknown result, kept when the id is null or matches none of the prefixes.
		// Values 0 to 2 follow the carrier comments below and line up with payChannelType in
		// ThirdXmPay.
		int imsiCard = 3;
		// mContext is used directly, so setContext must have been called first.
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		if (null != imsi) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {//中国移动
				imsiCard = 0;
			} else if (imsi.startsWith("46001")) {//中国联通
				imsiCard = 1;
			} else if (imsi.startsWith("46003")) {//中国电信
				imsiCard = 2;
			}
		}
		Log.i("","imsiCard = "+imsiCard);
		return imsiCard;
	}
	
	public ThirdXmSdk getThirdXmSdk(String sClassName) {
		ThirdXmSdk thirdsdk = null;
		// A null or empty name gives null without any lookup.
		if (sClassName != null && sClassName.length() > 0) {
			Class<?> xmsdk = null;
			try {
				// Any lookup failure is logged and leaves xmsdk null, so the method returns null.
				xmsdk = Class.forName(sClassName);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("", "class e.toString() = "+e.toString());
			}
			if (xmsdk != null) {
				try {
					// newInstance needs an accessible no-argument constructor. Instantiation and
					// access errors are logged and give null. A class that is not a ThirdXmSdk
					// fails the cast with a ClassCastException that is not caught here.
					thirdsdk = (ThirdXmSdk)xmsdk.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
					Log.i("", "e.toString() = "+e.toString());
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					Log.i("", "e.toString() = "+e.toString());
				}
			}
		} else {
			thirdsdk = null;
		}
		return thirdsdk;
	}
	
}
