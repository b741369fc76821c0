/*
 * Drives the startup sequence and tells callers where a resource file should be read from. init
 * stores the application context and starts the background version check in UpgradeUtils.
 * getFilePlace then checks assets or the download folder first, depending on which resource
 * version is newer. A caller sets the sequence to SEQ_XM_PNG and then calls startNext to launch
 * the XMGame activity.
 */
package com.xm.game.load;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.game.XMGame;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LoadingManager {
	
	public static final int FIND_NULL = 0;
	public static final int FIND_IN_ASSETS = 1;
	public static final int FIND_IN_DOWNLOAD = 2;
	
	public static final int SEQ_START = 0;
	public static final int SEQ_XM_PNG = 1;
	
    
    
    private static int m_Current;
    private static final String TAG = "StartSequence";
    
    private static Context m_Context;
    
	public static void init(){
		m_Current = SEQ_START;
		
		m_Context = GameApplication.getInstance();
		
		UpgradeUtils.init(m_Context);
	}
	
	public static void setSequence(int seq){
		m_Current = seq;
	}
	
	public static boolean isHaveFileInAsset(String name)
	{
		return UpgradeUtils.isFileExistsInAssets(name);
	}
	
	public static boolean isHaveFileInDownload(String name)
	{
		File f = new File(UpgradeUtils.getDownloadResRoot()+File.separator+name);
		return f != null && f.exists();
	}
	
	/**
	 * If assets are at least as new (e.g. assets 3, download 2), assets are checked first;
	 * otherwise the download folder wins. Until the version check finishes, both versions are 0,
	 * so assets come first.
	 */
	public static int getFilePlace(String name)
	{
		if(UpgradeUtils.IsNewResInAssets())
		{
			if(isHaveFileInAsset(name))
				return FIND_IN_ASSETS;
			else if(isHaveFileInDownload(name))
				return FIND_IN_DOWNLOAD;
			else
				return FIND_NULL;
		}
		else
		{
			if(isHaveFileInDownload(name))
				return FIND_IN_DOWNLOAD;
			else if(isHaveFileInAsset(name))
				return FIND_IN_ASSETS;
			else
				return FIND_NULL;	
		}
	}
	
	private Bitmap getImageFromAssetsFile(String fileName){
		Bitmap image = null;
		AssetManager am = m_Context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	
	/**
	 * Only SEQ_XM_PNG does anything. It moves the sequence to 2 before launching, so a repeated
	 * call launches nothing.
	 */
	public static void startNext(Context context){
		switch (m_Current) {
			case SEQ_XM_PNG:{
				m_Current++;
				startCocos2dx(context);
				break;
			}
		}
	}
	
	private static void startCocos2dx(Context context){
		Intent intent = new Intent(context, XMGame.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
