/*
 * Shows a screen that downloads, in order, the native library and then the resource zip from the
 * base URL in R.string.download_url, with one progress bar and label per step. download builds a
 * PkgDownloader for a fresh temp file and gives it the Handler from getMessageHandler. That
 * handler drives the sequence by message what: 0 resets the current bar, 1 shows progress, 2 ends
 * a step, 3 launches the game and 4 reports an unzip failure. mCurrentDownLoad indexes the URL,
 * bar and label arrays, so it must stay below DOWNLOAD_MAX.
 */
package com.xm.game.load;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.dragonflight.mi.R;
import com.xm.game.XMGame;
import com.xm.game.utils.PkgDownloader;
import com.xm.game.utils.XZip;

import java.io.File;
import java.io.IOException;

public class DownloadActivity extends Activity{

	PkgDownloader mPkgDownloader;
	// Files on the package server that R.string.download_url names.
	private static String[] mDownLoadUrls = {
			"/libcocos2dcpp.so",
			"/ximi_res.zip"
	};
	/**
	 * Index of the current step: DOWNLOAD_LIB first, then DOWNLOAD_RES.
	 */
	private int mCurrentDownLoad = 0;
	static int DOWNLOAD_LIB = 0;
	static int DOWNLOAD_RES = 1;
	static int DOWNLOAD_MAX = 2;
	/**
	 * Bar and label ids are listed in step order, matching mDownLoadUrls.
	 */
	static int [] mProgressRes = new int []{
		R.id.progressBarLoading1,
		R.id.progressBarLoading2
	};
	static int [] mTextRes = new int []{
		R.id.textViewLoading1,
		R.id.textViewLoading2
	};

	protected static final String TAG = "DownloadActivity";
	private static String RES_ROOT = "ximi_res8";
	TextView mTextViewURL;
	ProgressBar[] mProgressBarLoading;
	TextView[] mTextViewLoading;
	Handler mMessageHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		mProgressBarLoading = new ProgressBar[DOWNLOAD_MAX];
		mTextViewLoading = new TextView[DOWNLOAD_MAX];
		mTextViewURL = (TextView)findViewById(R.id.textViewURL);
		mTextViewURL.setVisibility(View.INVISIBLE);
		// Each bar gets its own Drawable instance and starts at 0.
		for(int i=0;i<mProgressRes.length; i++){
			mProgressBarLoading[i] = (ProgressBar)findViewById(mProgressRes[i]);
			Drawable progressDrawable = getResources().getDrawable(R.drawable.icon);
			progressDrawable.setBounds(0, 5, 806, 30);
			mProgressBarLoading[i].setProgressDrawable(progressDrawable);
			mProgressBarLoading[i].setProgress(0);
		}
		for(int i=0;i<mTextRes.length; i++){
			mTextViewLoading[i] = (TextView)findViewById(mTextRes[i]);
		}
		// The first step fetches the library, i.e. the base URL plus "/libcocos2dcpp.so".
		download(getString(R.string.download_url) + mDownLoadUrls[mCurrentDownLoad]);
	}
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; the URL travels under
	 * the "APK_URL" extra.
	 */
	public static  void  startActivity(Context c, String strUrl)
	   {
	      Intent intent = new Intent();
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	      intent.setClass(c,DownloadActivity.class);
	      intent.putExtra("APK_URL", strUrl);
	      c.startActivity(intent);
	
	   }
	/**
	 * Uses external storage when it is mounted, and the app's private files directory otherwise.
	 */
	public String getStoragePath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		String path = sdDir != null ? sdDir.getAbsolutePath() : getFilesDir().getAbsolutePath();
		Log.d(TAG, path);
		return path;
	}
	/**
	 * Any earlier downloader is trashed first. The temp name carries the current time in
	 * milliseconds, so each step writes to a new file.
	 */
	private void download(String fullUrl) {
		if (mPkgDownloader!=null)
		{
			mPkgDownloader.trash();
			mPkgDownloader = null;
		}
		mPkgDownloader = new PkgDownloader(getStoragePath()+"/"+System.currentTimeMillis()+".tmp", fullUrl);
		mPkgDownloader.setMessageHandler(getMessageHandler());
		mPkgDownloader.tryToLoad();
	}
	
	private void startCocos(){
	  Intent intent = new Intent(this, XMGame.class);
	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  startActivity(intent);
	  finish();
	}

	/**
	 * Creates the handler once and reuses it for every step. It is built on the thread that first
	 * calls this, which is onCreate's thread.
	 */
	private Handler getMessageHandler(){
		if (mMessageHandler==null)
			mMessageHandler = new Handler()
			{
	
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
	
					case 0:{ // start
						mProgressBarLoading[mCurrentDownLoad].setProgress(0);
						mTextViewLoading[mCurrentDownLoad].setText("");
						mTextViewURL.setText(mPkgDownloader.getRemoteAddress());
						break;
					}
	
					case 1: // progress
						
						// With a known size, the bar shows a percentage: 512 of 2048 bytes gives
						// 25. With an unknown size, it shows kilobytes instead, so 5120 bytes
						// reads "5KB".
						if (mPkgDownloader.getTotalBytes()>0)
						{
							int progress = (int)(mPkgDownloader.getLoadedBytes() * 100 / mPkgDownloader.getTotalBytes());
							mProgressBarLoading[mCurrentDownLoad].setProgress(progress);
							mTextViewLoading[mCurrentDownLoad].setText(progress+"%");
						}else
						{
							mProgressBarLoading[mCurrentDownLoad].setProgress(0);
							mTextViewLoading[mCurrentDownLoad].setText(mPkgDownloader.getLoadedBytes()/1024+"KB");
						}
					
						break;
	
					case 2: // finished
						boolean fileok = false;
						// arg1 == 1 marks a successful download; any other value shows the failure
						// text on the current label.
						if (msg.arg1 == 1)
							fileok = true;
						System.out.println("==finish:"+fileok+":"+mPkgDownloader.getLocalFile());
						if (fileok)
						{
							if(mCurrentDownLoad == DOWNLOAD_RES){
								// The zip is unpacked into RES_ROOT under the storage path and
								// then deleted whether or not the unpack worked.
								final String zipFile = mPkgDownloader.getLocalFile();
								final String resRoot = getStoragePath()+"/"+RES_ROOT;
								// unzip off the UI thread; message 3 starts the game, 4 shows the failure
								new Thread(new Runnable(){
									@Override
									public void run(){
										int what = 3;
										try {
											//start unzip
											XZip.UnZipFolder(zipFile, resRoot);
										} catch (Exception e) {
											Log.d(TAG, e.toString());
											what = 4;
										}
										UpgradeUtils.rmFile(zipFile);
										// Posts back to the handler from the worker thread, so
										// startCocos and the UI updates run on the handler's
										// thread.
										mMessageHandler.sendEmptyMessage(what);
									}
								}).start();
							}
							else if(mCurrentDownLoad == DOWNLOAD_LIB){
								// The downloaded library is copied into place and its temp file
								// removed. If the copy fails, no further step starts.
								boolean result = makeLibFile(mPkgDownloader.getLocalFile());
								UpgradeUtils.rmFile(mPkgDownloader.getLocalFile());
								if( result ){
									// Moves to DOWNLOAD_RES, starts the zip download and reveals
									// the second bar and label.
									mCurrentDownLoad++;
									download(getString(R.string.download_url) + mDownLoadUrls[mCurrentDownLoad]);
									mProgressBarLoading[mCurrentDownLoad].setVisibility(View.VISIBLE);
									mTextViewLoading[mCurrentDownLoad].setVisibility(View.VISIBLE);
								}
							}
						}
						else
						{
							mTextViewLoading[mCurrentDownLoad].setText("下载文件失败");
							Toast.makeText(DownloadActivity.this, "下载文件失败", Toast.LENGTH_SHORT).show();
						}
	
						break;

					case 3: // unzipped
						startCocos();
						break;

					case 4: // unzip failed
						mTextViewLoading[mCurrentDownLoad].setText("解压文件失败");
						Toast.makeText(DownloadActivity.this, "解压文件失败", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
	
			};
			return mMessageHandler;
	}
	
	void chmod(String filename) throws IOException{
		UpgradeUtils.chmod(filename);
	}
	void copyFile(Context context, String oldPath$Name, String newPath$Name) throws IOException {
		UpgradeUtils.copyFile(context, oldPath$Name, newPath$Name);
	    }
	/**
	 * Returns true only when both the copy and the chmod finish without IOException.
	 */
	boolean makeLibFile(String oldPath$Name){
		File path = getFilesDir();
		String fileNewName = "libcocos2dcpp.so";
		String fileName = path+"/"+fileNewName;
		boolean result = false;
		try {
			// Passes the bare file name to UpgradeUtils.copyFile, while chmod gets the same name
			// joined to getFilesDir().
			copyFile(this, oldPath$Name, fileNewName);
			chmod(fileName);
			result = true;
		} catch (IOException e) {
			Log.d("yang", e.toString());
		}
		return result;
	}
}
