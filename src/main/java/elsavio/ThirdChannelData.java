package elsavio;

import java.util.ArrayList;

/**
 * What the channel xml files in assets/channelxml say: the channel classes to load, in order, and
 * the channel SDK's app id, key and screen orientation (0 horizontal, else vertical).
 */
public class ThirdChannelData {
	public static ThirdChannelData mThirdChannelData = new ThirdChannelData();

	public ArrayList<String> mClassnameList = new ArrayList<String>();
	private String mAppid = "";
	private String mAppkey = "";
	private int mScreenOrientation = 0;

	public String getAppid() {
		return mAppid;
	}

	public String getAppkey() {
		return mAppkey;
	}

	public int getScreenOrientation() {
		return mScreenOrientation;
	}

	void setValue(String tag, String value) {
		if (tag.equals("appid")) {
			mAppid = value;
		} else if (tag.equals("appkey")) {
			mAppkey = value;
		} else if (tag.equals("screenorientation")) {
			mScreenOrientation = Integer.parseInt(value.trim());
		}
	}
}
