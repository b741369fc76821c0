/*
 * Sends the game's login and payment requests to channel SDK classes picked by name at run time,
 * and sends their results back to native code. loadThirdSo builds maThirdXmSdk from
 * ThirdChannelData's class-name list. initxmSdk stores app data in the shared ThirdXmSdk instance
 * and creates the handler. The init methods then start index 0 and the index that matches the
 * carrier. Each request uses the SDK named by sClassname and pauses Cocos2d-x while the SDK works,
 * and each callback resumes the engine and forwards the result through ThirdXmPayMessage. The
 * expected order is loadThirdSo, then initxmSdk, then the init and request methods.
 */
package elsavio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxMessages;

public class ThirdXmPay {
	/**
	 * Name that getCurThirdXmSdk matches to choose the SDK for login, pay and activity results.
	 */
	public static String sClassname = "";
	public static ThirdXmPay mThirdXmPay = new ThirdXmPay();
	/**
	 * One reflectively created SDK per class name, in list order. An entry is null where its class
	 * could not be created, and the array stays null when the list is empty, so every access is
	 * bounded by iClassNameNum.
	 */
	private ThirdXmSdk[] maThirdXmSdk;
	//0,移动1,联通2,电信3,未知
	public int payChannelType = 0;
	
	private int iClassNameNum = 0;
	private ThirdHandlerListener mThirdHandlerListener;
	private String sTestUrl = "";
	public void loadThirdSo(Application app){
		ThirdXmSdk.mThirdXmSdk.setApplication(app);
		if (ThirdChannelXml.mThirdChannelXml.isFileExistsInAssets("channelxml/xmclassname.xml")) {
			try {
				ThirdChannelXml.mThirdChannelXml.readChannelXml("channelxml/xmclassname.xml");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The count comes from whatever the class-name list holds after the optional read. A
		// missing asset or a failed read is only logged and leaves the list as it was.
		iClassNameNum = ThirdChannelData.mThirdChannelData.mClassnameList.size();
		if (iClassNameNum <= 0) {
			Log.i("", "loadThirdSo iClassNameNum == 0");
		} else {
			maThirdXmSdk = new ThirdXmSdk[iClassNameNum];
			for (int i=0;i<iClassNameNum;i++) {
				ThirdXmSdk thirdsdk = ThirdXmSdk.mThirdXmSdk.getThirdXmSdk(ThirdChannelData.mThirdChannelData.mClassnameList.get(i));
				maThirdXmSdk[i] = thirdsdk;
				// Only the entry at index 1 gets loadThirdSo here; a class that did not load is skipped.
				if (i == 1 && thirdsdk != null) {
					maThirdXmSdk[i].loadThirdSo();
				}
			}
		}
	}
	
	public void initxmSdk(Activity activity,Context context,int appnameRid,int xmiconRid,String channelid,boolean bIsDebug) {
		ThirdXmSdk.mThirdXmSdk.setActivity(activity);
		ThirdXmSdk.mThirdXmSdk.setContext(context);
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one. thirdPay(String) and the four-argument payResult post to it, so they need this
		// method to have run first.
		mThirdHandlerListener = new ThirdHandlerListener();
		ThirdXmSdk.mThirdXmSdk.setAppName(activity.getString(appnameRid));
		ThirdXmSdk.mThirdXmSdk.setIconRid(xmiconRid);
		ThirdXmSdk.mThirdXmSdk.setChannelid(channelid);
		ThirdXmSdk.mThirdXmSdk.setDebugModel(bIsDebug);
		if (ThirdChannelXml.mThirdChannelXml.isFileExistsInAssets("channelxml/xmchannel.xml")) {
			try {
				ThirdChannelXml.mThirdChannelXml.readChannelXml("channelxml/xmchannel.xml");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void initxmMiSdk(){
		if (iClassNameNum > 0 && maThirdXmSdk[0] != null) {
			maThirdXmSdk[0].xminitsdk();
		}
	}
	
	public void initxmThirdSdk() {
		// getImsiCard returns 0 to 3, and the loop starts at 1, so only the SDK whose index equals
		// that value is started. For example, with three classes a value of 1 starts index 1,
		// while 0 or 3 start nothing.
		payChannelType = ThirdXmSdk.mThirdXmSdk.getImsiCard();
		for (int i=1;i<iClassNameNum;i++) {
			if (i == payChannelType && maThirdXmSdk[i] != null) {
				maThirdXmSdk[i].xminitsdk();
			}
		}
	}
	
	public ThirdXmSdk getCurThirdXmSdk(String sClassName) {
		ThirdXmSdk thirdsdk = null;
		for (int i=0;i<iClassNameNum;i++) {
			// Each match overwrites the previous one, so with duplicate names the highest index
			// wins. Both sides are trimmed, so " b " matches "b".
			if (ThirdChannelData.mThirdChannelData.mClassnameList.get(i).trim().equals(sClassName.trim())) {
				thirdsdk = maThirdXmSdk[i];
			}
		}
		// With a single class, that entry is returned whatever the name, even when it didn't
		// match.
		if (iClassNameNum == 1) {
			thirdsdk = maThirdXmSdk[0];
		}
		return thirdsdk;
	}
	
	public void thirdLogin() {
		if (iClassNameNum > 0) {
			ThirdXmSdk thirdsdk = getCurThirdXmSdk(sClassname);
			if (thirdsdk == null) {
				Log.i("", "thirdLogin thirdsdk == null");
			} else {
				// The engine stays paused until thirdLoginCallback or one of the payResult methods
				// resumes it.
				Cocos2dxMessages.pauseCocos2dx();
				// False marks this login as outside a pay flow; thirdPay() passes true.
				thirdsdk.setIsPay(false);
				thirdsdk.xmlogin();
			}
		}
	}
	public void thirdLoginCallback(int loginCode,String thirdUid,String thirdSession) {
		// Resumes the engine paused by thirdLogin or thirdPay() before forwarding the login result
		// to native code.
		Cocos2dxMessages.resumeCocos2dx();
		ThirdXmPayMessage.SendThirdMessageLogin(loginCode, thirdUid, thirdSession);
		switch (loginCode) {
		default:
			break;
		}
	}
	
	/**
	 * Keeps the order id and price of payinfo ("order id_$_price_$_...") for the channel SDK and
	 * posts message 0, so thirdPay() runs later on the handler's thread.
	 */
	public void thirdPay(String payinfo) {
		ThirdPayData.mThirdPayData.setPayInfo(payinfo.split("_\\$_"));
		mThirdHandlerListener.sendEmptyMessage(0);
	}
	
	public void thirdPay() {
		if (iClassNameNum > 0) {
			ThirdXmSdk thirdsdk = getCurThirdXmSdk(sClassname);
			if (thirdsdk == null) {
				Log.i("", "thirdPay thirdsdk == null");
			} else {
				Cocos2dxMessages.pauseCocos2dx();
				// The SDK is flagged as paying either way; when not logged in, login is started
				// instead of pay.
				if (!thirdsdk.getIsLogin()) { //未登录自动登录进行支付
					thirdsdk.setIsPay(true);
					thirdsdk.setIsNextTrue(false);
					thirdsdk.xmlogin();
				} else {
					thirdsdk.setIsPay(true);
					thirdsdk.setIsNextTrue(false);
					thirdsdk.xmpay();
				}
				
			}
		}
	}
	
	public void payResult(int payResult,String orderid,int payType) {
		Cocos2dxMessages.resumeCocos2dx();
		// Code 5 sends the pay result with a pending notice, 6 sends a pay-fail message first and
		// then the pay result, and 7 reports a cancel. Any other code only resumes the engine.
		switch (payResult) {
		case 5:
			ThirdXmPayMessage.SendThirdMessagePay(payResult, orderid);
			Toast.makeText(ThirdXmSdk.mThirdXmSdk.getContext(), "请您稍等,支付申请已发送成功", Toast.LENGTH_LONG).show();
			break;
		case 6:
			ThirdXmPayMessage.SendThirdMessageThirdPayFail(payResult, orderid);
			ThirdXmPayMessage.SendThirdMessagePay(payResult, orderid);
			Toast.makeText(ThirdXmSdk.mThirdXmSdk.getContext(), "支付失败", Toast.LENGTH_LONG).show();
			break;
		case 7:
			ThirdXmPayMessage.SendThirdMessagePay(payResult, orderid);
			Toast.makeText(ThirdXmSdk.mThirdXmSdk.getContext(), "支付取消", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
	public void payResult(int payResult, String urlPic,String payFee,String orderid) { //支付宝返回
		Cocos2dxMessages.resumeCocos2dx();
		Log.i("", "payResult = "+payResult);
		Log.i("", "urlPic = "+urlPic);
		sTestUrl = urlPic;
		// Message 1 shows sTestUrl, set just above, in a toast on the handler's thread.
		mThirdHandlerListener.sendEmptyMessage(1);
		// The product number is passed as an empty string.
		ThirdXmPayMessage.SendThirdMessageAliPay(payResult, urlPic, orderid, payFee, "");
		switch (payResult) {
		default:
			break;
		}
	}
	
	public void thirdDestroy() {
		for(int i=0;i<iClassNameNum;i++) {
			if (maThirdXmSdk[i] != null) {
				maThirdXmSdk[i].xmdestroy();
			}
		}
	}
	
	public void activityResult(int requestCode, int resultCode, Intent data) {
		// There is no count check here; with no classes getCurThirdXmSdk returns null, and the
		// call is only logged.
		ThirdXmSdk thirdsdk = getCurThirdXmSdk(sClassname);
		if (thirdsdk == null) {
			Log.i("", "thirdLogin thirdsdk == null");
		} else {
			thirdsdk.activityResult(requestCode, resultCode, data);
		}
	}
	
	public class ThirdHandlerListener extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 0 runs the pay flow that thirdPay(String) queued after storing the pay info.
			if (msg.what == 0) {
				thirdPay();
			} else if (msg.what == 1) {
				Toast.makeText(ThirdXmSdk.mThirdXmSdk.getContext(), "url = "+sTestUrl, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
}
