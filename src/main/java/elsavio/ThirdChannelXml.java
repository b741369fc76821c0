package elsavio;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a channel xml from the app's assets into ThirdChannelData: each tag's value attribute,
 * and the classname tags as the list of channel classes (a file that names classes replaces the
 * list). The assets are the application's that ThirdXmPay.loadThirdSo hands on.
 */
public class ThirdChannelXml {
	public static ThirdChannelXml mThirdChannelXml = new ThirdChannelXml();

	public boolean isFileExistsInAssets(String file) {
		try {
			ThirdXmSdk.mThirdXmSdk.getApplication().getAssets().open(file).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void readChannelXml(String file) throws Exception {
		InputStream is = ThirdXmSdk.mThirdXmSdk.getApplication().getAssets().open(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			ArrayList<String> classnames = new ArrayList<String>();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String value = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "value") : null;
				if (value == null) {
					continue;
				}
				if (parser.getName().equals("classname")) {
					classnames.add(value.trim());
				} else {
					ThirdChannelData.mThirdChannelData.setValue(parser.getName(), value);
				}
			}
			if (!classnames.isEmpty()) {
				ThirdChannelData.mThirdChannelData.mClassnameList.clear();
				ThirdChannelData.mThirdChannelData.mClassnameList.addAll(classnames);
			}
		} finally {
			is.close();
		}
	}
}
