// Stand-in for the native game library (libdfj.so is not here): the natives of ThirdXmPayMessage,
// as a Robolectric shadow, kept in ShadowCocos2dxMessages.toNative with the game's other messages.
package host;

import elsavio.ThirdXmPayMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ThirdXmPayMessage.class)
public class ShadowThirdXmPayMessage {
	@Implementation
	protected static void SendMessageToNativeThirdLogin(int type, String uid, String session) {
		ShadowCocos2dxMessages.send("ThirdLogin " + type + " " + uid + " " + session);
	}

	@Implementation
	protected static void SendMessageToNativeThirdPay(int type, String content) {
		ShadowCocos2dxMessages.send("ThirdPay " + type + " " + content);
	}

	@Implementation
	protected static void SendMessageToNativeThirdAliPay(int type, String pic, String order, String fee, String productNum) {
		ShadowCocos2dxMessages.send("ThirdAliPay " + type + " " + pic + " " + order + " " + fee + " " + productNum);
	}

	@Implementation
	protected static void SendMessageToNativeThirdPayFail(int type, String content) {
		ShadowCocos2dxMessages.send("ThirdPayFail " + type + " " + content);
	}
}
