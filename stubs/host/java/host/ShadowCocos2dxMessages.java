// Stand-in for the native game library (libdfj.so is not here): the natives of Cocos2dxMessages,
// as a Robolectric shadow. Each message the Java side sends to the game is kept, in order, so
// that a run can show it.
package host;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxMessages;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Cocos2dxMessages.class)
public class ShadowCocos2dxMessages {
	/** What native was sent, e.g. "I 18 0", "S 3 text", "Login a b 1", "ThirdPay 5 order". */
	public static final List<String> toNative = new ArrayList<String>();

	static void send(String message) {
		synchronized (toNative) {
			toNative.add(message);
		}
	}

	@Implementation
	protected static void SendMessageToNativeS(int type, String data) {
		send("S " + type + " " + data);
	}

	@Implementation
	protected static void SendMessageToNativeLogin(String data1, String data2, int data3) {
		send("Login " + data1 + " " + data2 + " " + data3);
	}

	@Implementation
	protected static void SendMessageToNativeI(int type, int data) {
		send("I " + type + " " + data);
	}

	@Implementation
	protected static void SendMessageToNativeShare(int type, int type1, int data) {
		send("Share " + type + " " + type1 + " " + data);
	}

	@Implementation
	protected static void SendMessageToNativePay(int type, String data1, String data2, String data3, String data4) {
		send("Pay " + type + " " + data1 + " " + data2 + " " + data3 + " " + data4);
	}
}
