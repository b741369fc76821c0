/*
 * Connects the Xiaomi game center SDK to the ThirdXmSdk interface. xminitsdk loads the channel XML
 * from assets when it exists, builds MiAppInfo from ThirdChannelData and initializes
 * MiCommplatform. It must run before login or pay. xmlogin starts Mi login, and on success either
 * reports the result through ThirdXmPay or, when mBIsPayByXiaomi is set, goes straight into xmpay.
 * Payment takes its order from ThirdPayData and reports back through ThirdXmPay.payResult.
 */
package elsavio.phone;

import android.os.Bundle;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import elsavio.ThirdChannelData;
import elsavio.ThirdChannelXml;
import elsavio.ThirdPayData;
import elsavio.ThirdXmPay;
import elsavio.ThirdXmSdk;

public class ThirdSdkXiaoMi extends ThirdXmSdk {
	
	/**
	 * This is static, so all instances share it, and each initsdk call replaces it.
	 */
	private static MiAppInfo appInfo;
	private boolean mBIsLoginXiaomi = false;
	/**
	 * Defaults to true, so a successful login leads straight to payment unless setIsPay(false) is
	 * called first.
	 */
	private boolean mBIsPayByXiaomi = true;


	@Override
	public void xminitsdk() {
		// A missing file is skipped and a read failure is only logged. initsdk still runs with
		// whatever ThirdChannelData holds.
		if (ThirdChannelXml.mThirdChannelXml.isFileExistsInAssets("channelxml/xmxiaomiphone.xml")) {
			try {
				ThirdChannelXml.mThirdChannelXml.readChannelXml("channelxml/xmxiaomiphone.xml");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("", "xiaomi e.toString() = "+e.toString());
			}
		}

		initsdk();
	}


	private void initsdk() {
		appInfo = new MiAppInfo();
		/*
		 * 注意：appId和appKey请设置成从小米游戏中心获取的合法appId和appKey
		 */
		appInfo.setAppId(ThirdChannelData.mThirdChannelData.getAppid());
		appInfo.setAppKey(ThirdChannelData.mThirdChannelData.getAppkey());
		//横竖屏
		ScreenOrientation tScreenOrientation = ScreenOrientation.horizontal;
		// Only 0 selects landscape; any other value, for example 1, selects portrait.
		if (ThirdChannelData.mThirdChannelData.getScreenOrientation() == 0){
			tScreenOrientation = ScreenOrientation.horizontal;
		}else{
			tScreenOrientation = ScreenOrientation.vertical;
		}
		appInfo.setOrientation(tScreenOrientation );

		MiCommplatform.Init(ThirdXmSdk.mThirdXmSdk.getContext(), appInfo);
		
		System.out.println("init xiaomi sdk===========");
		
	}

	
	@Override
	public void xmlogin() {
		thirdSdkLogin();
	}

	
	private void thirdSdkLogin() {
		MiCommplatform.getInstance().miLogin(ThirdXmSdk.mThirdXmSdk.getActivity(),
			new OnLoginProcessListener() {
				@Override
				public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
					// Only code 0 counts as success. Any other code reports status 2 with an empty
					// uid and session.
					if (code == 0) {
						long uid = accountInfo.getUid();
						String session = accountInfo.getSessionId();
						
						Log.i("Mi SDK", "uid = " + uid + "session = "+ session);
						mBIsLoginXiaomi = true;
						if(!mBIsPayByXiaomi){//不自动支付时回调登录结果
							// Status 1 passes the uid as a decimal string.
							ThirdXmPay.mThirdXmPay.thirdLoginCallback(1, Long.toString(uid),session);
						}else{
							xmpay();
						}
					} else {
						ThirdXmPay.mThirdXmPay.thirdLoginCallback(2, "", "");
					}
				}
			});
	}

	
	@Override
	public void xmpay() {
		paysdk();

	}

	private void paysdk() {
		System.out.println("pay sdk===========");

		MiBuyInfoOnline mibuyinfo = new MiBuyInfoOnline();
		// The order id is used both as the CP order id and as the user info.
		mibuyinfo.setCpOrderId(ThirdPayData.mThirdPayData.getOrderid());				// 消费凭证号，使用订单号作为参数
		mibuyinfo.setCpUserInfo(ThirdPayData.mThirdPayData.getOrderid());			// 设置商家自定义信息
		// The price must be an integer string. "6" gives 6 Mi coins, while "6.00" makes
		// Integer.parseInt throw NumberFormatException before the SDK is called.
		mibuyinfo.setMiBi(Integer.parseInt(ThirdPayData.mThirdPayData.getPrice()));		// 设置购买项目的花费米币数
		Bundle mBundle = new Bundle();									// 保留参数，传空mBundle
		MiCommplatform.getInstance().miUniPayOnline(ThirdXmSdk.mThirdXmSdk.getActivity(), mibuyinfo, mBundle,
			new OnPayProcessListener() {

				@Override
				public void finishPayProcess(int code) {
					// Code 0 reports 5, and any other code reports 6. The order id is read again
					// from ThirdPayData when the callback fires.
					if (code == 0) {
						//成功
						ThirdXmPay.mThirdXmPay.payResult(5, ThirdPayData.mThirdPayData.getOrderid(), 3);
					} else {
						//取消、失败
						ThirdXmPay.mThirdXmPay.payResult(6, ThirdPayData.mThirdPayData.getOrderid(), 3);
					}
				}
			});
	}

	@Override
	public boolean getIsLogin() {
		// Only a successful login or setIsLogin changes this flag.
		return mBIsLoginXiaomi;
	}

	public void setIsLogin(boolean bIsLogin) {
		mBIsLoginXiaomi = bIsLogin;
	}
	public boolean getIsPay(){
		return mBIsPayByXiaomi;
	}
	@Override
	public void setIsPay(boolean bIsPay) {
		mBIsPayByXiaomi = bIsPay;
	}

	@Override
	public void xmdestroy() {
		destroysdk();
	}

	private void destroysdk() {
	}

}
