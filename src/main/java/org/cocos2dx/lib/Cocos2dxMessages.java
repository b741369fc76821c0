/*
 * Passes messages between the native game code and the Java side. GetMessageFromNativeHandle takes
 * a type code and text and dispatches it to XMGame or UmengCount, pausing continuous rendering
 * before login and payment. The Send* methods pass values the other way through private native
 * methods, and enableKeyDelay blocks key input for two seconds.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.xm.game.UmengCount;
import com.xm.game.XMGame;

public class Cocos2dxMessages {

	/**
	 * Static, so each new instance overwrites the context that all code here sees.
	 */
	public static Context mContext = null;

	public Cocos2dxMessages(Context context) {
		mContext = context;
	}

	public static void GetMessageFromNativeHandle(int handleType, String sData){
		Log.i("","type = " + handleType);
		Log.i("XMDdzActivity","content = " + sData);
		
		// Order matters: types 12 to 16 are dropped before the >= 50 test, and every other type
		// below 50, negatives included, goes to sendMessageFromJni.
		if(handleType == 0){
			XMGame.initSdkMessage();
		}else if(handleType == 1){
			// bIsPay is set false before login here and true before payFee below.
			XMGame.bIsPay = false;
			pauseCocos2dx();
			XMGame.login();

		}else if (handleType == 5) {
			XMGame.bIsPay = true;
			pauseCocos2dx();
			XMGame.payFee(sData);
		}else if(handleType == 12 
				 || handleType == 13 
				 || handleType == 14 
				 || handleType == 15
				 || handleType == 16){	
			// 这些类型不做处理
		}
		else if (handleType >= 50) {
			UmengCount.umengCount(handleType,sData);
		}
		else {
			XMGame.sendMessageFromJni(handleType, sData);
		}
		
	}
	
	public static void GetMessageFromNativeHandleShare(int handleType, int iShareType, String iShareUrl, String sData,String sUrlPic){
	}
	
	public static void SendMessgesS(int type, String data) {
		SendMessageToNativeS(type, data);
	}

	public static void SendMessageLogin(String data1, String data2, int data3) {
		SendMessageToNativeLogin(data1, data2, data3);
	}
	
	public static void SendMessgesI(int type, int data) {
		SendMessageToNativeI(type, data);
	}
	
	public static void SendMessageShareS(int type, int type1, int data) {
		SendMessageToNativeShare(type, type1, data);
	}
	
	public static void SendMessagePay(int type,String data1,String data2,String data3,String data4) {
		SendMessageToNativePay(type,data1,data2,data3,data4);
	}
	
	public static void pauseCocos2dx() {
		// In RENDERMODE_WHEN_DIRTY the GL view draws only when a render is requested;
		// resumeCocos2dx restores continuous drawing.
		Cocos2dxGLSurfaceView.getInstance().setRenderMode(
				GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public static void resumeCocos2dx() {
		Cocos2dxGLSurfaceView.getInstance().setRenderMode(
				GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	public static void enableKeyDelay() {
		
	
		Cocos2dxGLSurfaceView.getInstance().setEnableKey(false);
		// A Handler built this way posts to the calling thread's Looper, so this must run on a
		// thread that has one; the key is re-enabled 2000 ms later on that thread.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				Cocos2dxGLSurfaceView.getInstance().setEnableKey(true);
				
			}
		};
		handler.postDelayed(runnable, 2000);
	}
	
	private static native void SendMessageToNativeS(int type, String data);

	private static native void SendMessageToNativeLogin(String data1, String data2, int data3);
	
	private static native void SendMessageToNativeI(int type, int data);
	
	private static native void SendMessageToNativeShare(int type, int type1, int data);
	
	private static native void SendMessageToNativePay(int type,String data1,String data2,String data3,String data4);


}
