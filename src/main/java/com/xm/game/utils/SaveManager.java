/*
 * Wraps SharedPreferences with typed getters and setters, where the overload is chosen by the type
 * of the value passed. The public preferences and editor fields must be assigned before any call.
 * Setters only stage changes in the editor until writeDataToFile commits them.
 */
package com.xm.game.utils;

import android.content.SharedPreferences;

public class SaveManager {

	public SharedPreferences gameStoreData;
	public final String PREFS_NAME = "XMSaveFile1";
	public SharedPreferences.Editor editor;

	public float getData(String sVari, float nGetValue) {
		return gameStoreData.getFloat(sVari, nGetValue);
	}

	public void updateData(final String sVari, final float fValue) {
		editor.putFloat(sVari, fValue);
	}

	public int getData(final String sVari, final int nGetValue) {
		return gameStoreData.getInt(sVari, nGetValue);
	}

	public void updateData(final String sVari, final int fValue) {
		editor.putInt(sVari, fValue);
	}

	public String getData(String sVari, String nGetValue) {
		return gameStoreData.getString(sVari, nGetValue);
	}

	public void updateData(String sVari, String fValue) {
		editor.putString(sVari, fValue);
	}

	public void writeDataToFile() {
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}
}
