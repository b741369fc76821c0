// Stand-in for the native version codec (libCheckVersion.so is not here): the natives of
// CheckVersion, as a Robolectric shadow. DecodeCheckVersionJNI encodes the app's versions into a
// request and hands it over with SetBytes; SetDecodeNotifyCheckVerJNI decodes the version
// server's reply into the Set* calls. The form, all ints big-endian:
//   request: total length, apk version, library version, resource version, channel id
//   reply:   total length, result id, then for apk, resources and library each:
//            check result (90 must, 89 recommended, 0 none), target version, url length, url bytes
package host;

import com.xm.game.load.UpgradeUtils;
import com.xm.game.third.ThirdSdk;
import com.xm.version.CheckVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CheckVersion.class)
public class ShadowCheckVersion {
	@Implementation
	protected boolean DecodeCheckVersionJNI() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(20);
		out.writeInt(Integer.parseInt(ThirdSdk.getVersion().trim()));
		out.writeInt(UpgradeUtils.getLibVersion());
		out.writeInt(UpgradeUtils.getResVer());
		out.writeInt(Integer.parseInt(ThirdSdk.getChannelId().trim()));
		CheckVersion.SetBytes(bytes.toByteArray(), bytes.size());
		return true;
	}

	@Implementation
	protected int SetDecodeNotifyCheckVerJNI(byte[] data, int length) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, length));
		in.readInt();
		int resultId = in.readInt();
		for (int part = 0; part < 3; part++) {
			int checkRes = in.readInt();
			int target = in.readInt();
			byte[] url = new byte[in.readInt()];
			in.readFully(url);
			if (part == 0) {
				CheckVersion.SetApkUpGrage(checkRes, target, url, url.length);
			} else if (part == 1) {
				CheckVersion.SetResUpGrage(checkRes, target, url, url.length);
			} else {
				CheckVersion.SetSoUpGrage(checkRes, target, url, url.length);
			}
		}
		CheckVersion.SetUpGradeResult(resultId);
		return 0;
	}
}
