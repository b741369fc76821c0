/*
 * Downloads a package from a URL into a ".tmp" file beside the target path and renames it to the
 * target only when the load succeeds. RemoteObject drives handleLoading through the Prepare,
 * Loading, Load_Stop and Finish states. Messages go to the Handler: what 0 marks the start, 1
 * progress, and 2 the end, with arg1 1 on success. Set the handler before loading starts, or no
 * messages arrive.
 */
package com.xm.game.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PkgDownloader extends RemoteObject {
	private String mLocalPath;
	
	private RandomAccessFile mTempRAF;
	
	public PkgDownloader(String path, String url) {
		super();
		
		mLocalPath = path;
		
		setRemoteAddress(url);
		tellAllowCompress(false);
	}
	
	private String getTemp() {
		return mLocalPath + ".tmp";
	}
	
	public String getLocalFile() {
		return mLocalPath;
	}

	@Override
	protected void handleLoading(RemoteObjectLoadingState state) {
		
		switch ( state)
		{
		case Prepare:
			notifyMessage(0, 0, 0);
			try {
				// With "rw" an existing temp file is opened and not truncated.
				mTempRAF = new RandomAccessFile(getTemp(), "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case Loading:
			if(mTempRAF != null){
				long count = getBufferAvailable();
				byte[] buff = getBuffer();
				try {
					mTempRAF.write(buff, 0, (int)count);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			long now = System.currentTimeMillis();
			// Throttles progress messages to about one every 500 ms. Starting from 0, the first
			// Loading step always sends one.
			if (now - mLastSendMessageTime > 500) {
				mLastSendMessageTime = now;
				notifyMessage(1, 0, 0);
			}
			
			break;
		case Load_Stop:
			notifyMessage(1, 0, 0);
			
			if (mTempRAF != null) {
				try {
					// The file pointer counts the bytes written. If 4096 bytes were loaded but
					// only 2048 were written, the two differ and the load is cancelled.
					if (mTempRAF.getFilePointer() != getLoadedBytes()) {
						cancelLoading();
					}
				} catch (IOException e) {
					cancelLoading();
					e.printStackTrace();
				}
			}
			break;
		case Finish:
			boolean fileok = false;
			if(mTempRAF != null){
				try {
					
					mTempRAF.close();
					
					File temp = new File(getTemp());
	
					// On a failed load the temp file is deleted and fileok stays false.
					if (!getLoadResult()) {
						temp.delete();
					} else {
						File dstFile = new File(mLocalPath);
						
						// fileok is true only when the rename to the target succeeds.
						fileok = temp.renameTo(dstFile);
					}
				}catch (IOException e){
					e.printStackTrace();
				}
			}
			
			notifyMessage(2, fileok ? 1 : 0, 0);

			break;
		default:
			break;
		}
	}
	
	private long mLastSendMessageTime;
		
	private void notifyMessage( int what, int arg1, int arg2 ){
		if( mMessageHandler != null ){
			mMessageHandler.sendMessage( mMessageHandler.obtainMessage( what, arg1, arg2 ) );
		}
	}
	
	private Handler mMessageHandler;
	
	public void setMessageHandler( Handler handler ){
		mMessageHandler = handler;
	}

}
