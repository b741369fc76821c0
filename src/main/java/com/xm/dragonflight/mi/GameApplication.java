/*
 * Sets up process-wide state at app start: it stores itself in a static field, builds the shared
 * SaveManager on a private preferences file, then calls LoadingManager.init and ThirdXmPay's
 * loadThirdSo.
 */
package com.xm.dragonflight.mi;

import android.app.Application;
import android.util.Log;

import com.xm.game.load.LoadingManager;
import com.xm.game.utils.SaveManager;

import elsavio.ThirdXmPay;

public class GameApplication extends Application{
	public static GameApplication gGameApplication;
	public static SaveManager saveManager;

	public void onCreate() {
		super.onCreate();
		gGameApplication = this;
		Log.i("GameApplication", "Application created:" + gGameApplication);
		// Runs before the two calls below, so the static saveManager is already set while they
		// run.
		initSaveManager();
		LoadingManager.init();
        ThirdXmPay.mThirdXmPay.loadThirdSo(gGameApplication);
	}
	
	public static GameApplication getInstance(){
		return gGameApplication;
	}
	
	/*存储管理*/
	private void initSaveManager(){
		saveManager = new SaveManager();
		saveManager.gameStoreData = getSharedPreferences(saveManager.PREFS_NAME,MODE_PRIVATE);
		// The editor is taken once and kept on the SaveManager, writing to the file named by
		// PREFS_NAME.
		saveManager.editor = saveManager.gameStoreData.edit();
	}
}
