/*
 * Decides on a background thread at startup whether downloaded resources and a downloaded native
 * library in app storage replace the ones packaged in the APK assets. Versions are read from XML
 * files, taking the first attribute of a named tag. A downloaded resource set counts only while
 * its saved file list still matches the folder. A downloaded library counts only while its MD5
 * matches its version file. Whichever side is older or equal is deleted from storage. Results stay
 * in static fields that other code reads. init must run first, because every path and asset helper
 * uses the stored Context.
 */
package com.xm.game.load;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.game.third.ThirdSdk;
import com.xm.game.utils.ResDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;

public class UpgradeUtils {
	/**
	 * Set by init; every path and asset helper dereferences it, so none of them may be called
	 * before init.
	 */
	public static Context mContext;

	private static String TAG = "UpgradeManager";
	public static String RES_SAVE_NAME = "/aircraft_new.tmp";
	/**
	 * Folder under the files directory that holds downloaded resources; a channel id other than
	 * "0" is appended directly to it.
	 */
	public static String RES_DIR = "/aircraft_res";
	/**
	 * Directories with exactly this name are skipped when listing files, so their contents never
	 * affect the file-list check.
	 */
	private static String CFG_DIR_NAME = "cfg";
	
	private static String RES_VERSION_FILE = "data/ResVersion.xml";
	private static String RES_VERSION_TAG = "ResVersion";
	
	
	private static String DL_LIB_NAME = "dfj.so";
	private static String DL_LIB_DIR = "/libs/";
	private static String APK_LIB_VERSION_FILE = "data/LibVersion.xml";
	private static String DL_LIB_VERSION_FILE = "LibVersion.xml";
	private static String LIB_VERSION_TAG = "Version";
	private static String LIB_MD5_TAG = "MD5";
	/**
	 * Save-manager key holding the outcome of the last attempt to load the downloaded library.
	 */
	private static String DL_LIB_LOAD_STATUS = "DlLibLoadStatus";
	private static final int DL_LIB_LOAD_START = 0;
	private static final int DL_LIB_LOAD_SUCC = 1;
	private static final int DL_LIB_LOAD_FAIL = 2;
	
	

	private static int mApkLibVer;
	private static int mDlLibVer;
	
	private static int mDlResVer;
	private static int mAssetsResVer;
	
	/**
	 * Volatile because the worker thread sets it while other threads poll it.
	 */
	private static volatile boolean mIsResInitFinish;
	private static boolean mIsOffLineMode = false;
	
	
	
	public static boolean ismIsResInitFinish() {
		return mIsResInitFinish;
	}

	/**
	 * Starts the check on a low-priority thread and returns at once; completion is signalled by
	 * the flag and the callback.
	 */
	public static void init(Context context) {
		mContext = context;
		mIsResInitFinish = false;
		Thread newThread = new Thread(new Runnable() {
			
			@Override
			public void run() {			
				
				try {
					Log.d(TAG, "read version");
					
					// Runs before updateVersion, so a library that failed to load is removed
					// before its version is read.
					initDlLibFileLoadStatus();
					updateVersion();
					
					// Ties keep the packaged library: with APK 5 and download 5 the downloaded
					// files are deleted.
					if(mApkLibVer >= mDlLibVer)
					{
						rmFile(getDLLibPath());
						rmFile(getDLLibVersionPath());
					}
					
					// An incomplete download reports version 0, so with assets at 3 the check 3 >=
					// 0 wipes the whole download folder.
					if(mAssetsResVer >= mDlResVer)
					{//资源文件
						delAllFile(getDownloadResRoot());
						Log.d(TAG, "+++++++++++++++++mAssetsResVer > mDlResVer (delAllFile(getDownloadResRoot()))+++++++++++++++++");
					}
					
					// Tells the downloader whether to read from the download folder; when the
					// assets win, the folder is cleared here too.
					if(IsNewResInAssets())
					{
						ResDownloader.IsReadDownload = false;
						DelDownload();
					}
					else
					{
						ResDownloader.IsReadDownload = true;
					}
					
					// Set before the callback runs, so a callback that reads the flag sees true.
					mIsResInitFinish = true;
					// The callback is read only at this point and runs on the worker thread; one
					// registered after the worker gets here is never called.
					if(initFinishCb != null)
					{
						initFinishCb.initFinish();
					}
				} catch (Exception e) {

					// On any failure, init is still marked finished and the callback is notified,
					// so waiters are released; versions already read keep their values.
					Log.d(TAG, e.toString());
					
					mIsResInitFinish = true;
					if(initFinishCb != null)
					{
						initFinishCb.initFinish();
					}
				}
			}
		});
		newThread.setPriority(Thread.MIN_PRIORITY);
		newThread.start();
	}
	
	public static void updateVersion() {
		Log.d(TAG,"+++++++++++++++++(updateVersion begin)+++++++++++++++++");
		
		mApkLibVer = getApkLibVersion();
		mDlLibVer = getDlLibVersion();
		mDlResVer = getDlResVersion();
		mAssetsResVer = getAssetsResVersion();
	
		Log.d(TAG,"+++++++++++++++++mApkLibVer "+mApkLibVer+"+++++++++++++++++");
		Log.d(TAG,"+++++++++++++++++mDlLibVer "+mDlLibVer+"+++++++++++++++++");
		Log.d(TAG,"+++++++++++++++++mDlResVer "+mDlResVer+"+++++++++++++++++");
		Log.d(TAG,"+++++++++++++++++mAssetsResVer "+mAssetsResVer+"+++++++++++++++++");
		Log.d(TAG,"+++++++++++++++++(updateVersion end)+++++++++++++++++");
	}
	
	static private ResourceInitCallBack initFinishCb;
	
	public static void setResInitFinishCb(ResourceInitCallBack cb)
	{
		initFinishCb = cb;
	}

	public static boolean checkResValid() {
		return false;
	}
	
	public static boolean checkSdcardResValid(){
		return UpgradeUtils.isFileListComplete();
	}

	/**
	 * Returns 0 when filedesc.txt is missing, no longer matches the folder, or the XML cannot be
	 * read, so such a download always loses to the assets.
	 */
	public static int getDlResVersion() {
		int res_version = 0;
		boolean ret = isFileListComplete();
		if (!ret)
			Log.d(TAG,"+++++++++++++++++File list not complete！+++++++++++++++++");

		if (ret) {
			try {
					res_version = getIntFromXml(getDownloadResRoot()+"/"+RES_VERSION_FILE,RES_VERSION_TAG);
			} catch (Exception e) {
				e.printStackTrace();
				return res_version;
			}
		}
		return res_version;
	}
	
	/**
	 * Assets count as a full resource set only if an asset named FullResource can be opened;
	 * otherwise 0 is returned without reading ResVersion.
	 */
	public static int getAssetsResVersion(){
		int res_version = 0;
		
		InputStream is_dir = getFileInAssets("FullResource");
		
		if(is_dir != null)
		{
			try {
				is_dir.close();
				InputStream is = getFileInAssets(RES_VERSION_FILE);
				if (is != null) {
						res_version = getIntFromXml(is,RES_VERSION_TAG);
					
					is.close();
				}
			} catch (Exception e) {
				Log.d(TAG,e.toString());
				res_version = 0;
			}
		}
		
		return res_version;
	}

	/**
	 * Throws FileNotFoundException when the file is absent; the stream is closed whatever the
	 * parse does.
	 */
	public static int getIntFromXml(String file_name,String tag) throws Exception {
		int value = 0;
		InputStream xml = new FileInputStream(new File(file_name));

		if (xml != null) {
			try {
				value = getIntFromXml(xml,tag);
			} finally {
				xml.close();
			}
		}

		return value;
	}
	
	/**
	 * Scans the whole document, so if the tag occurs more than once the last one wins, and parses
	 * its first attribute as an int. Returns 0 if the tag is absent; a non-numeric attribute
	 * throws to the caller.
	 */
	public static int getIntFromXml(InputStream xml,String tag) throws Exception{
		int value = 0;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(xml, "UTF-8"); 
								
		int event = pullParser.getEventType(); 
		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {

			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if(tag.equals(pullParser.getName())){
					value = Integer.valueOf(pullParser.getAttributeValue(0));
				}
				
				break;
			}
			event = pullParser.next();
		}
		
		return value;
	}
	
	public static String getStringFromXml(String file_name,String tag) throws Exception {
		String value = "";
		InputStream xml = new FileInputStream(new File(file_name));

		if (xml != null) {
			try {
				value = getStringFromXml(xml,tag);
			} finally {
				xml.close();
			}
		}

		return value;
	}
	
	/**
	 * Same scan as the int version, but returns the raw first attribute, or an empty string when
	 * the tag is absent.
	 */
	public static String getStringFromXml(InputStream xml,String tag) throws Exception{
		String value = "";
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(xml, "UTF-8"); 
								
		int event = pullParser.getEventType(); 
		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {

			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if(tag.equals(pullParser.getName())){
					value = pullParser.getAttributeValue(0);
				}
				
				break;
			}
			event = pullParser.next();
		}
		
		return value;
	}
	
	// A downloaded library that failed to load last time is dropped, so that the built-in one is
	// used and the version check offers the library again.
	private static void initDlLibFileLoadStatus()
	{
		// A missing entry defaults to START, so a fresh install removes nothing here.
		if (GameApplication.saveManager.getData(DL_LIB_LOAD_STATUS, DL_LIB_LOAD_START) == DL_LIB_LOAD_FAIL)
		{
			rmFile(getDLLibPath());
			rmFile(getDLLibVersionPath());
			setDlLibFileLoadStatus_Start();
		}
	}
	
	
	public static void setDlLibFileLoadStatus_Start()
	{
		setDlLibFileLoadStatus(DL_LIB_LOAD_START);
	}
	
	public static void setDlLibFileLoadStatus_Succ()
	{
		setDlLibFileLoadStatus(DL_LIB_LOAD_SUCC);
	}
	
	public static void setDlLibFileLoadStatus_Fail()
	{
		setDlLibFileLoadStatus(DL_LIB_LOAD_FAIL);
	}
	
	private static void setDlLibFileLoadStatus(int status)
	{
		// Written to file at once, so the stored status is on disk before the library load that
		// follows is attempted.
		GameApplication.saveManager.updateData(DL_LIB_LOAD_STATUS, status);
		GameApplication.saveManager.writeDataToFile();
	}
	
	
	
	/**
	 * The effective library version: the larger of the packaged and downloaded versions.
	 */
	public static int getLibVersion(){
		return Math.max(mApkLibVer,mDlLibVer);
	}

	public static boolean isLoadLibInAssets(){
		// Ties favour the packaged library, matching the deletion rule in init.
		return mApkLibVer >= mDlLibVer;
	}
	
	/**
	 * Any failure, including a missing asset, leaves the result at 0.
	 */
	private static int getApkLibVersion() {
		int libVersion = 0;

		try (InputStream is = UpgradeUtils.getFileInAssets(APK_LIB_VERSION_FILE)) {
			libVersion =  getIntFromXml(is,LIB_VERSION_TAG);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return libVersion;
	}

	/**
	 * Accepts the downloaded library when its version file has an empty MD5 entry or the library's
	 * MD5 matches that entry case-insensitively. On a mismatch, or if the version file cannot be
	 * read, both files are deleted and 0 is returned.
	 */
	private static int getDlLibVersion() {
		int version = 0;
		
		try {
			
			
			Log.e("xmaircraft","getDlLibVersion path "+getDLLibVersionPath());
			
			String md5_lib = getFileMD5(getDLLibPath());
			String md5_file = UpgradeUtils.getStringFromXml(getDLLibVersionPath(), LIB_MD5_TAG);
			
			Log.e("getDlLibVersion_md5_file",md5_file);
			Log.e("getDlLibVersion_md5_lib",md5_lib);
			
			if(md5_file.equalsIgnoreCase(""))
			{
				Log.e("getDlLibVersion","=================no check=================");
				version = UpgradeUtils.getIntFromXml(getDLLibVersionPath(),LIB_VERSION_TAG);
			}
			else if(md5_file.equalsIgnoreCase(md5_lib))
			{
				Log.e("getDlLibVersion","=================success=================");
				version = UpgradeUtils.getIntFromXml(getDLLibVersionPath(),LIB_VERSION_TAG);
			}
			else
			{
				Log.e("getDlLibVersion","=================failed1=================");
				rmFile(getDLLibPath());
				rmFile(getDLLibVersionPath());
			}
						
			
		} catch (Exception e) {
			e.printStackTrace();
			
			Log.e("getDlLibVersion","=================failed2=================");
			
			rmFile(getDLLibPath());
			rmFile(getDLLibVersionPath());
		}
		
		return version;
	}
	
	/**
	 * Same check as getDlLibVersion. It also sets mDlLibVer (0 on failure) and reports whether the
	 * library may be loaded.
	 */
	public static boolean checkDlLibAvailable()
	{
		boolean ret = true;
		
		try {
			String md5_lib = getFileMD5(getDLLibPath());
			String md5_file = UpgradeUtils.getStringFromXml(getDLLibVersionPath(), LIB_MD5_TAG);
			
			Log.e("getDlLibVersion_md5_file",md5_file);
			Log.e("getDlLibVersion_md5_lib",md5_lib);
			
			if(md5_file.equalsIgnoreCase(""))
			{
				Log.e("checkDlLibAvailable","=================no check=================");
				mDlLibVer = UpgradeUtils.getIntFromXml(getDLLibVersionPath(),LIB_VERSION_TAG);
				
				ret = true;
			}
			else if(md5_file.equalsIgnoreCase(md5_lib))
			{
				Log.e("checkDlLibAvailable","=================success=================");
				mDlLibVer = UpgradeUtils.getIntFromXml(getDLLibVersionPath(),LIB_VERSION_TAG);
				
				ret = true;
			}
			else
			{
				Log.e("checkDlLibAvailable","=================failed1=================");
				rmFile(getDLLibPath());
				rmFile(getDLLibVersionPath());
				
				mDlLibVer = 0;
				ret = false;
			}
						
			
		} catch (Exception e) {
			e.printStackTrace();
			
			Log.e("checkDlLibAvailable","=================failed2=================");
			
			rmFile(getDLLibPath());
			rmFile(getDLLibVersionPath());
			
			mDlLibVer = 0;
			ret = false;
		}
		
		return ret;
	}
	
	public static void resetDlLibVersion()
	{
		mDlLibVer = getDlLibVersion();
	}
	
	public static String getDLLibPath()
	{
		// Resolves to the libs folder under the files directory; the version XML sits beside the
		// library.
		return mContext.getFilesDir() + DL_LIB_DIR + DL_LIB_NAME;
	}
	
	public static String getDLLibRoot()
	{
		return mContext.getFilesDir() + DL_LIB_DIR;
	}
	
	public static String getDLLibVersionPath()
	{
		return mContext.getFilesDir() + DL_LIB_DIR + DL_LIB_VERSION_FILE;
	}

	/**
	 * Marks the downloaded library executable with chmod 755; returns false only when chmod
	 * throws.
	 */
	static boolean makeLibFile(String src)
	{
		boolean ret = true;
		String path = getDLLibPath();
		try {
			chmod(path);
		} catch (IOException e1) {
			Log.d(TAG, e1.toString());
			ret = false;
		}
		
		return ret;
	}
	
	public static String getStorageRoot()
	{
		return mContext.getFilesDir().getAbsolutePath();
		
	}
	
	public static String getDownloadResRoot()
	{
		// An empty or "0" channel id uses the plain folder; any other is appended, so channel 12
		// gives .../aircraft_res12.
		String channel_id = ThirdSdk.getChannelId();
		if(channel_id.length() == 0)
			return getStorageRoot() + RES_DIR;
		else if(channel_id.equals("0"))
			return getStorageRoot() + RES_DIR;
		else
			return getStorageRoot() + RES_DIR + channel_id;
	}
	
	public static String getDownloadTempName(int version)
	{
		// For example, channel 12 and version 7 give .../aircraft_new.tmp12_7, and an empty
		// channel gives .../aircraft_new.tmp_7.
		String channel_id = ThirdSdk.getChannelId();
		return getStorageRoot() + RES_SAVE_NAME+channel_id + "_" +version;
	}
	
	/**
	 * Records the current set of downloaded files as the sorted list's toString, such as
	 * "[/r/a.png, /r/b.png]". filedesc.txt itself and anything under cfg folders are left out;
	 * isFileListComplete later compares against this.
	 */
	public static boolean saveFileList() {
		ArrayList<String> filelist = new ArrayList<String>();  
		refreshFileListSort(filelist,getDownloadResRoot());
		String writeFileName = getDownloadResRoot() + "/filedesc.txt";
		// The removal matches because the listed paths are absolute and built from the same root
		// string.
		filelist.remove(writeFileName);//去掉描述文档 
		File writeFile = new File(writeFileName);
		try {
			writeFile.createNewFile();
			try (FileWriter fw = new FileWriter(writeFile)) {
				fw.write(filelist.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Rebuilds the same list string and compares its MD5 with the MD5 of filedesc.txt. They match
	 * only when exactly the same paths exist; file contents are not compared.
	 */
	public static boolean isFileListComplete() {
		String writeFileName = getDownloadResRoot() + "/filedesc.txt";
		Log.d(TAG,"+++++++++++++++++isFileListComplete:writeFileName"+writeFileName+"+++++++++++++++++");
		File savedFile = new File(writeFileName);
		if (!savedFile.exists()) {
			Log.d(TAG,"+++++++++++++++++isFileListComplete:!savedFile.exists+++++++++++++++++");
			return false;
		}
		
		ArrayList<String> filelist = new ArrayList<String>();
		refreshFileListSort(filelist,getDownloadResRoot());
		filelist.remove(writeFileName);//去掉描述文档 
		String fileString = filelist.toString();
		return getStringMD5(fileString).equals(getFileMD5(savedFile));
	}
	
	  /**
	   * Depth-first walk that adds absolute paths of regular files; a directory that cannot be
	   * listed contributes nothing.
	   */
	  private static void refreshFileList(ArrayList<String> filelist,String strPath) {  
	        File dir = new File(strPath);
	        File[] files = dir.listFiles();
	        if(files != null){
		        for(int i = 0; i < files.length; i++){
	        	
		            if(files[i].isDirectory()){  
		            	if(files[i].getName().compareTo(CFG_DIR_NAME) != 0)
		            		refreshFileList(filelist, files[i].getAbsolutePath());  
		            }else{  
		            	filelist.add(files[i].getAbsolutePath());  
		            }
		        }
	        }
	    }
	  
	  private static void refreshFileListSort(ArrayList<String> filelist,String strPath) {  
	        refreshFileList(filelist,strPath);
	        // Sorting makes the string independent of the order in which directories are listed.
	        Collections.sort(filelist);
	  }
	
	/**
	 * Yields null, not an empty string, when the path is not a regular file or reading fails.
	 */
	private static String getFileMD5(String file_name) {
		String md5 = "";
		File file = new File(file_name);
		if (file != null) 
			md5 =  getFileMD5(file);
		
		return md5;
	}

	private static String getFileMD5(File file) {
		if(file.isFile()){  
	        MessageDigest digest=null;  
	        FileInputStream in=null;  
	        byte buffer[]=new byte[1024];  
	        int len;  
	        try {  
	            digest = MessageDigest.getInstance("MD5");  
	            in=new FileInputStream(file);  
	            while((len=in.read(buffer,0,1024))!=-1){  
	                digest.update(buffer,0,len);  
	            }  
	            in.close();  
	        } catch (Exception e) {  
	        	e.printStackTrace();  
	            return null;  
	        }    
	        BigInteger bigInt=new BigInteger(1,digest.digest());  
	        // %032x keeps leading zeros, so the result is always 32 lowercase hex digits.
	        return String.format("%032x", bigInt);  
	    }    
	    return null;    
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset, the same encoding FileWriter uses
	 * in saveFileList, so both hashes agree for equal lists.
	 */
	private static String getStringMD5(String string) { 
		MessageDigest digest=null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(string.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

		BigInteger bigInt=new BigInteger(1,digest.digest());  
        return String.format("%032x", bigInt);  
    }
	
	/**
	 * Waits for the chmod process; only an interrupt becomes an IOException, and the process is
	 * destroyed in every case.
	 */
	public static void chmod(String filename) throws IOException {
		String[] cmd = { "chmod", "755", filename };
		
		Runtime runtime = Runtime.getRuntime();  
		Process proc = runtime.exec(cmd);
		try {
			proc.waitFor();
		} catch (InterruptedException e) {
			throw new IOException(e.toString());
		} finally {
			proc.destroy(); // closes its streams
		}
	}
	
	/**
	 * Deletes only regular files; missing paths and directories are ignored.
	 */
	public static void rmFile(String file_path)
	{
		File f = new File(file_path);
		if(f.exists() && f.isFile())
			f.delete();
	}
	
	/**
	 * Returns null if the asset cannot be opened; the caller owns the stream and must close it.
	 */
	public static InputStream getFileInAssets(String file)
	{
		InputStream is = null;
		try {
			is = mContext.getResources().getAssets().open(file);
		} catch (Exception e) {
		}
		
		return is;
	}
	
	/**
	 * Opens and closes the asset only to test it; any exception counts as absent.
	 */
	public static boolean isFileExistsInAssets(String file)
	{
		InputStream is = null;
		boolean isExists = true;
		try {
			is = mContext.getResources().getAssets().open(file);
			is.close();
		} catch (Exception e) {
			isExists = false;
		}
		
		return isExists;
	}
	
	public static long getFileLength(String file_path)
	{
		// Returns 0 for missing paths and directories as well as for empty files.
		File f = new File(file_path);
		if(f.exists() && f.isFile())
			return f.length();
		else
			return 0;
	}
	//专门用来删除所有用到的文件夹
	public static void delFolder(String folderPath) {
		// Empties the folder, then deletes it; all errors are swallowed.
		try {
			//先删除里面有的所有文件
			delAllFile(folderPath); 
			java.io.File myFilePath = new java.io.File(folderPath);
			myFilePath.delete(); //最后在删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除指定文件夹下所有文件
	 */
	public static boolean delAllFile(String path) {
		// Removes everything below path but keeps path itself; a plain file is deleted directly.
		// Returns true only if at least one subdirectory was removed, so a folder holding only
		// files yields false.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			file.delete();
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Subfolders are emptied and then removed; delFolder empties them again before
				// deleting the folder itself.
				delAllFile(path+"/"+ tempList[i]);//先删除文件夹里面的文件
				delFolder(path+"/"+ tempList[i]);//再删除空文件夹
				 flag = true;
			}
		}
		return flag;
	}

	public static boolean DelDownload()
	{
		// Empties the current channel's download folder without removing the folder.
		return delAllFile(getDownloadResRoot());
	}
	
	public static void mvFolder(String src,String Dest) throws IOException
	{
		// Dest is removed first so mv gives src that name rather than moving it inside an existing
		// folder; a non-zero exit status throws.
		delFolder(Dest);
		
		String[] cmd = { "mv", src, Dest };
		
		Runtime runtime = Runtime.getRuntime();  
		Process proc = runtime.exec(cmd);
		try {
			if (proc.waitFor() != 0)
				throw new IOException("mv failed: " + src);
		} catch (InterruptedException e) {
			throw new IOException(e.toString());
		} finally {
			proc.destroy(); // closes its streams
		}
	}
	
	/**
	 * dest is a file name in the app's private files directory, not a path; an existing file with
	 * that name is replaced.
	 */
	static void copyFile(Context context,String src,String dest) throws IOException {
		
		try (FileInputStream fis = new FileInputStream(src);
				FileOutputStream fos = context.openFileOutput(dest, Context.MODE_PRIVATE)) {
			byte []buffer = new byte[8192];
			int len;
			while ((len = fis.read(buffer)) != -1)
				fos.write(buffer, 0, len);
		}
	}

	public static int getDlResVer() {
		return mDlResVer;
	}

	public static int getAssetsResVer() {
		return mAssetsResVer;
	}
	
	public static int getResVer(){
		// With a FullResource asset, the newer of the two counts (download 4 and assets 3 give 4);
		// without it, only the downloaded version counts.
		if(UpgradeUtils.isFileExistsInAssets("FullResource"))
		{
			return mDlResVer > mAssetsResVer ? mDlResVer : mAssetsResVer;
		}
		else
		{
			return mDlResVer;
		}
	}

	public static boolean isResInitFinish() {
		return mIsResInitFinish;
	}

	public static boolean IsNewResInAssets()
	{
		// Ties favour the assets; before the worker sets the versions both are 0, so this returns
		// true.
		return mAssetsResVer >= mDlResVer;
	}

	public static int getIsOffLineMode()
	{
		// Exposed as 1 or 0 rather than as a boolean.
		if(mIsOffLineMode)
			return 1;
		else
			return 0;
	}
	
	public static void setIsOffLineMode(boolean isOffLineMode)
	{
		mIsOffLineMode = isOffLineMode;
	}
	
	
}
