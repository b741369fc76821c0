package com.xm.game.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.SignalStrength;

import com.xm.dragonflight.mi.GameApplication;

import java.io.File;

/**
 * Device facts for the game: the model, battery and signal as the system last sent them, free
 * space, installing an upgrade APK and where the app's own package lies.
 */
public class Utils {
	public static final int DEVICE_MODEL = 18;

	/** Battery percentage, or -1 while unknown. */
	public static int sBatteryLevel = -1;
	/** BatteryManager.BATTERY_STATUS_*, or -1 while unknown. */
	public static int sBatteryStatus = -1;
	/** Signal level 0 (none) to 4 (great). */
	public static int sMobileSignalLevel = 0;

	public static String getDeviceInfo(int type) {
		if (type == DEVICE_MODEL) {
			return Build.MODEL;
		}
		return "";
	}

	public static void setBatteryLevel(int level) {
		sBatteryLevel = level;
	}

	public static void setBatteryStatus(int status) {
		sBatteryStatus = status;
	}

	public static void setMobileSignalLevel(SignalStrength signalStrength) {
		sMobileSignalLevel = signalStrength.getLevel();
	}

	/** Bytes free on the data partition. */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** Asks the system installer to install the APK at path. */
	public static void installApk(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The app's own package file. */
	public static String getAppPath() {
		return GameApplication.getInstance().getApplicationInfo().sourceDir;
	}
}
