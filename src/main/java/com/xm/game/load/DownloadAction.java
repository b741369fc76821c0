/*
 * Downloads one update package of a chosen kind (APK, resource zip or native library zip) from a
 * set URL into a temp file, resuming a partial temp file when the saved version matches, then
 * installs or unpacks it. Callers call init or setDownloadType, setDownloadVersion and
 * setDownloadUrl, then startDownload. The inner ResDownloaderSub receives loading callbacks,
 * writes bytes through a RandomAccessFile and feeds status codes back into handleMessage.
 * handleMessage turns those codes into Handler messages, running unzip work on its own thread.
 * mDownloadSub and mDownloadStatus are the shared state that endDownload resets.
 */
package com.xm.game.load;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.game.utils.RemoteObject;
import com.xm.game.utils.Utils;
import com.xm.game.utils.XZip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DownloadAction{
	/**
	 * Prefix of the save key that records which version the temp file belongs to, one key per
	 * download type.
	 */
	private static String DOWNLOAD_TAG = "DownloadingVer";
	/**
	 * These codes are both the input of handleMessage and the what value of messages sent to the
	 * view; DOWNLOAD_NO_MEMORY shares the same number space.
	 */
	public static final int DOWNLOAD_SATATUS_NULL = 0;
	public static final int DOWNLOAD_SATATUS_LOADING = 1;
	public static final int DOWNLOAD_SATATUS_UNZIPING = 2;
	public static final int DOWNLOAD_SATATUS_FINISH = 3;
	public static final int DOWNLOAD_SATATUS_ERR = 4;
	public static final int DOWNLOAD_NO_MEMORY = 5;
	/**
	 * Download kinds; 0 means no type is set, which startDownload refuses.
	 */
	public static final int DOWNLOAD_APK = 1;
	public static final int DOWNLOAD_RES = 2;
	public static final int DOWNLOAD_COCOS2DX_SO = 3;
	public static final int DOWNLOAD_MAX = DOWNLOAD_COCOS2DX_SO;
	private static String TAG = "DownloadAction";
	public Context mContext;
	private Handler mMessageHandler;
	private String RES_DOWNLOAD_URL;
	private ResDownloaderSub mDownloadSub;
	private int mDownloadStatus = DOWNLOAD_SATATUS_NULL;
	private int mCurrentDownloadType = 0; 
	/**
	 * Compared with the saved version when ResDownloaderSub is built, to decide whether the temp
	 * file can be resumed.
	 */
	private int mCurrentDownloadVersion = 0;

	public void init(Context c, Handler handle,int type){
		mContext = c;
		mMessageHandler = handle;
		mCurrentDownloadType = type;
	}

	/**
	 * Returns false only when no type is set; a low-memory refusal still returns true and is
	 * reported to the view as DOWNLOAD_NO_MEMORY.
	 */
	public boolean startDownload(){
		if(mCurrentDownloadType == 0){
			Log.d(TAG, "set mCurrentDownloadType first!");
			return false;
		}
		Log.d(TAG, "mCurrentDownloadType="+mCurrentDownloadType);
		Log.d(TAG, "url="+RES_DOWNLOAD_URL);
		//check memory size
		long size = Utils.getAvailableInternalMemorySize()/1024/1024;
		// Free space in whole megabytes is checked per type: RES needs 200, COCOS2DX_SO needs 50,
		// and APK has no check. For example, 150 free MB blocks a resource download but allows a
		// library download.
		switch(mCurrentDownloadType){
		case DOWNLOAD_RES:
			if(size < 200){
				notifyMessage2View(DOWNLOAD_NO_MEMORY);
				return true;
		    }
			break;
		case DOWNLOAD_COCOS2DX_SO:
			if(size < 50){
				notifyMessage2View(DOWNLOAD_NO_MEMORY);
				return true;
			}
			break;
		default:
			break;
		}
		//do download
		mDownloadStatus = DOWNLOAD_SATATUS_LOADING;
		// The constructor reads mCurrentDownloadVersion and the temp file length, so
		// setDownloadVersion and setDownloadUrl must be called before this.
		mDownloadSub = new ResDownloaderSub(UpgradeUtils.getDownloadTempName(mCurrentDownloadType), RES_DOWNLOAD_URL);
		mDownloadSub.tryToLoad();

		return true;
	}
	/**
	 * Cancels and drops any running download so that the getters report 0 again; it does nothing
	 * extra when idle.
	 */
	public boolean endDownload() {
	  if (mDownloadSub != null) {
	    mDownloadSub.cancelLoading();
	    mDownloadSub = null;
	    mDownloadStatus = DOWNLOAD_SATATUS_NULL;
	  }

	  return true;
	}

	/**
	 * Returns 0 before startDownload or after endDownload; otherwise the downloader's long count
	 * is narrowed to int.
	 */
	public int getLoadedBytes(){
		if (mDownloadSub==null)
			return 0;
		return (int)mDownloadSub.getLoadedBytes();
	}
	public int getTotalBytes(){
		if (mDownloadSub==null)
			return 0;
		return (int)mDownloadSub.getTotalBytes();
	}
	public int getDownloadStatus(){
		return mDownloadStatus;
	}
	/**
	 * Receives status codes from ResDownloaderSub and forwards them to the view. On FINISH it does
	 * the type-specific install or unpack work instead of forwarding at once.
	 */
	public void handleMessage(int msg){
		Log.d(TAG, "handleMessage "+msg);
		switch (msg) {
		case DOWNLOAD_SATATUS_NULL:{
			//starting
			notifyMessage2View(DOWNLOAD_SATATUS_NULL);
		}
			break;
		case DOWNLOAD_SATATUS_LOADING:{
			//downloading
			notifyMessage2View(DOWNLOAD_SATATUS_LOADING);
		}
			break;
		case DOWNLOAD_SATATUS_FINISH:{
			//downloaded
			if(mCurrentDownloadType == DOWNLOAD_APK){
				try {
					// A chmod failure is only logged; the install is still attempted.
					UpgradeUtils.chmod(mDownloadSub.getLocalFile());
				} catch (IOException e) {
					Log.d(TAG, e.toString());
				}
				Utils.installApk(mDownloadSub.getLocalFile(), mContext);
				notifyMessage2View(DOWNLOAD_SATATUS_FINISH);
			}
			else if(mCurrentDownloadType == DOWNLOAD_RES){
				//check memory size
				long size = Utils.getAvailableInternalMemorySize()/1024/1024;
				// The resource zip is unpacked only with at least 100 MB free; otherwise the view
				// gets DOWNLOAD_NO_MEMORY and the zip stays on disk.
				if(size < 100){
					notifyMessage2View(DOWNLOAD_NO_MEMORY);
					return;
				}

				Thread newThread = new Thread(new Runnable(){
					@Override
					public void run(){
						// unzipped stays false if UnZipFolder throws. The file list is saved only
						// after a full unpack, while the zip is deleted either way, and the view
						// then gets FINISH or ERR.
						boolean unzipped = false;
						try {
							//start unzip
							notifyMessage2View(DOWNLOAD_SATATUS_UNZIPING);
							XZip.UnZipFolder(mDownloadSub.getLocalFile(), UpgradeUtils.getDownloadResRoot());
							unzipped = true;
							Thread.sleep(1000);
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}
						//save list
						if (unzipped)
							UpgradeUtils.saveFileList();
						//delete temp file
						if( mDownloadSub != null && mDownloadSub.getLocalFile() != null)
							UpgradeUtils.rmFile(mDownloadSub.getLocalFile());
						notifyMessage2View(unzipped ? DOWNLOAD_SATATUS_FINISH : DOWNLOAD_SATATUS_ERR);
					}
				});
				newThread.start();
			}
		    else{
			//check memory size
		    	long size = Utils.getAvailableInternalMemorySize()/1024/1024;
			    // Library archives need only 25 MB free before unpacking.
			    if(size < 25){
				    notifyMessage2View(DOWNLOAD_NO_MEMORY);
				    return;
			    }

				Thread newThread = new Thread(new Runnable(){
					@Override
					public void run(){
						boolean result = false;
						boolean unzipped = false;
						try {
							//start unzip
							notifyMessage2View(DOWNLOAD_SATATUS_UNZIPING);
							XZip.UnZipFolder(mDownloadSub.getLocalFile(), UpgradeUtils.getDLLibRoot());
							unzipped = true;
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}
						// Success requires the unpack, makeLibFile and checkDlLibAvailable to all
						// pass; any failure sends ERR.
						result = unzipped && UpgradeUtils.makeLibFile(UpgradeUtils.getDLLibPath());
						if( result ){
						    if(!UpgradeUtils.checkDlLibAvailable())
						    	notifyMessage2View(DOWNLOAD_SATATUS_ERR);
						    else
								notifyMessage2View(DOWNLOAD_SATATUS_FINISH);
						}else{
						    notifyMessage2View(DOWNLOAD_SATATUS_ERR);
						}

						// The downloaded archive is removed after the result has been sent.
						if( mDownloadSub != null && mDownloadSub.getLocalFile() != null)
							UpgradeUtils.rmFile(mDownloadSub.getLocalFile());
					}
				});
				newThread.start();
		    }
		}
			break;
		case DOWNLOAD_SATATUS_ERR:{
			//failed
			notifyMessage2View(DOWNLOAD_SATATUS_ERR);
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Silently drops the message when no handler was given to init; arg1 and arg2 are always 0.
	 */
	private void notifyMessage2View(int msg){
		if(mMessageHandler != null)
			mMessageHandler.sendMessage(mMessageHandler.obtainMessage(msg, 0, 0));
	}
	public void setDownloadType(int type){
		mCurrentDownloadType = type;
	}
	public void setDownloadVersion(int ver){
		mCurrentDownloadVersion = ver;
	}
	public void setDownloadUrl(String downloadUrl){
		RES_DOWNLOAD_URL = downloadUrl;
	}
	public String getDownloadUrl(){
		return RES_DOWNLOAD_URL;
	}
	public int getCurrentDownloadType(){
		return mCurrentDownloadType;
	}
	/**
	 * Streams the remote file into getTemp() and renames it to the local path when the load
	 * succeeds.
	 */
	private class ResDownloaderSub extends RemoteObject{

		private String mLocalPath;
		private RandomAccessFile mTempRAF;
		private long mLastSendMessageTime;

		/**
		 * For example, a local path "a.zip" downloads into "a.zip.tmp".
		 */
		private String getTemp(){
			return mLocalPath+".tmp";
		}
		public String getLocalFile(){
			return mLocalPath;
		}
		private void saveVersion(){
			// For DOWNLOAD_RES the key is "DownloadingVer2".
			String key = DOWNLOAD_TAG+Integer.toString(mCurrentDownloadType);
			GameApplication.saveManager.updateData(key, mCurrentDownloadVersion);
			GameApplication.saveManager.writeDataToFile();
		}
		/**
		 * Returns the byte offset from which to resume, and the same value is used as the start
		 * position.
		 */
		private long initDownloadedLength(){
			long result = 0;
			String key = DOWNLOAD_TAG+Integer.toString(mCurrentDownloadType);
			int lastVer = GameApplication.saveManager.getData(key, 0);
			Log.d(TAG, "mCurrentDownloadVersion="+mCurrentDownloadVersion+" last="+lastVer);
			// Same version as last time: the existing temp length, if any, becomes the resume
			// point.
			if( mCurrentDownloadVersion == lastVer)
				result = UpgradeUtils.getFileLength(getTemp());
			else{
				// Different version: the stale temp is deleted and the new version is saved now,
				// so a later restart of this same version resumes instead of restarting.
				UpgradeUtils.rmFile(getTemp());
				saveVersion();
			}
			return result;
		}
		public ResDownloaderSub(String localPath, String remoteAddress){
			mLocalPath = localPath;
			//init download length
			long lastLength = initDownloadedLength();
			Log.d(TAG, "lastLength="+lastLength);

			setRemoteAddress(remoteAddress);
			tellAllowCompress(false);
			tellTimeForRead(3000);
			tellTimeForConnection(3000);
			tellStartPosition(lastLength);

		}

		
		/**
		 * Maps the downloader's loading states onto the temp file and onto this class's status
		 * codes.
		 */
		@Override
		protected void handleLoading(RemoteObjectLoadingState state)
		{
			switch (state)
			{
			case Prepare:
			{
				handleMessage(DOWNLOAD_SATATUS_NULL);
				try {
					// "rw" keeps existing bytes, and seeking to the start position makes new data
					// append after the resumed part.
					mTempRAF = new RandomAccessFile(getTemp(), "rw");
					if (getStartPosition()!=0)
					{
						try {
							mTempRAF.seek(getStartPosition());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
				break;
			case Load_Start:
				// The body starts at getLoadedBytes(), 0 when the server sent the whole file
				// instead of the rest: the file is cut there and written on from there.
				if (mTempRAF!=null)
				{
					try {
						mTempRAF.setLength(getLoadedBytes());
						mTempRAF.seek(getLoadedBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case Loading:
				
				if (mTempRAF!=null)
				{
					// Writes only the bytes filled in this round, not the whole buffer.
					long count = getBufferAvailable();
					byte[] buff = getBuffer();
					try {
						mTempRAF.write(buff, 0, (int)count);
					} catch (IOException e) {
						 e.printStackTrace();
					}
				}
				
				long now = System.currentTimeMillis();
				// Progress is reported at most once every 500 ms, to limit message traffic.
				if (now-mLastSendMessageTime>500)
				{
					mLastSendMessageTime = now;
					handleMessage(DOWNLOAD_SATATUS_LOADING);
				}
					
				
				break;
			case Load_Stop:
				handleMessage(DOWNLOAD_SATATUS_LOADING);
				if (mTempRAF!=null)
				{
					try {
						// If the bytes written do not match the count the downloader reports, the
						// file is out of step and the load is cancelled.
						if (mTempRAF.getFilePointer()!=getLoadedBytes())
							cancelLoading();
					} catch (IOException e) {
						cancelLoading();
						e.printStackTrace();
					}
				}
				break;
			case Finish:
			{
				// fileok is true only if the temp file closed, the load succeeded and the rename
				// worked. On failure the temp file is kept, so it can be resumed.
				boolean fileok = false;
				if (mTempRAF!=null)
				{
					try {
						mTempRAF.close();
						File tmp = new File(getTemp());
						if (getLoadResult())
						{
							File target = new File(mLocalPath);
							fileok = tmp.renameTo(target);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileok)
					handleMessage(DOWNLOAD_SATATUS_FINISH);
				else
					handleMessage(DOWNLOAD_SATATUS_ERR);
			}	
				
				break;
			default:
				break;
			}
			
		}
	
	}
}
