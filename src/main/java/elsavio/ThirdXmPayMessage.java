/*
 * Passes requests and results between Java and native game code. sendThirdMessgae turns a type
 * code from the game into a login or pay request on ThirdXmPay. The static Send methods pass
 * login, pay, pay-fail and picture-returning pay results to native methods.
 */
package elsavio;

import com.xm.game.XMGame;

public class ThirdXmPayMessage {
	public static void sendThirdMessgae(int type,String content){
		System.out.println("sendThirdMessgae type = "+type+"content = "+content);
		// Type 0 starts login, and type 4 starts pay with content as the "_$_"-separated pay info.
		// Other types are only printed.
		switch (type) {
		case 0:
			ThirdXmPay.mThirdXmPay.thirdLogin();
			break;
		case 4:
			ThirdXmPay.mThirdXmPay.thirdPay(content);
			break;
		default:
			break;
		}
	}
	
	public static void SendThirdMessageLogin(int type,String uid,String session){
		
		SendMessageToNativeThirdLogin(type, uid, session);
		
	}
	
	private native static void SendMessageToNativeThirdLogin(int type,String uid,String session);
	
	public  static void SendThirdMessagePay(int type,String content){
		SendMessageToNativeThirdPay(type, content);
	}
	
	public static void SendThirdMessageAliPay(final int type, final String pic,final String order,final String fee,final String productNum) {
		SendMessageToNativeThirdAliPay(type, pic, order, fee, productNum);
	}
	private native static void SendMessageToNativeThirdPay(int type,String content);
	
	private static native void SendMessageToNativeThirdAliPay(int type, String pic,String order,String fee,String productNum);
	
	/**
	 * Unlike the other senders, this one reaches native on the GL thread.
	 */
	public static void SendThirdMessageThirdPayFail(final int type,final String content){
		XMGame.mXMGame.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				ThirdXmPayMessage.SendMessageToNativeThirdPayFail( type, content);
			}});
		
	}
	
	private native static void SendMessageToNativeThirdPayFail(int type,String content);
	
}
