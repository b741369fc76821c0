/*
 * Drives one resource or APK download at a time through static state. startDownload builds a
 * ResDownloaderSub, which writes the body into a .tmp file beside the target and renames it on
 * success. The subclass turns RemoteObject callbacks into messages for a shared Handler: 0 for
 * prepare, 1 for progress, and 2 for done, with arg1 as the success flag. On a successful done
 * message the Handler either installs the APK or unzips the archive on a new thread, and
 * mDownloadStatus moves from loading through unzipping to finish or error. The download type and
 * the version used to resume must be set before startDownload.
 */
package com.xm.game.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.game.load.UpgradeUtils;
import com.xm.game.third.ThirdSdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ResDownloader {
	public static Context mContext;
	static String TAG = "ResDownloader";
	static ResDownloaderSub mDownloadSub;
	private static Handler mMessageHandler;
	private static int DOWNLOAD_SATATUS_NULL = 0;
	private static int DOWNLOAD_SATATUS_LOADING = 1;
	static int DOWNLOAD_SATATUS_UNZIPING = 2;
	static int DOWNLOAD_SATATUS_FINISH = 3;
	static int DOWNLOAD_SATATUS_ERR = 4;
	/**
	 * volatile because the Handler thread and the unzip threads write it while getDownloadStatus
	 * reads it.
	 */
	static volatile int mDownloadStatus = DOWNLOAD_SATATUS_NULL;

	public static boolean IsReadDownload = false;

	static int DOWNLOAD_APK = 1;
	private static int DOWNLOAD_RES = 2;
	/**
	 * 0 means unset, and startDownload refuses to run until setDownloadType gives it a value. It
	 * also suffixes the save key, so type 2 uses DownloadingVer2.
	 */
	static int mCurrentDownloadType = 0;
	private static int mCurrentDownloadVersion = 0;
	private static String DOWNLOAD_TAG = "DownloadingVer";

	private static String RES_DOWNLOAD_URL = "http://download.example/resources.zip";

	static class ResDownloaderSub extends RemoteObject {
		private String mLocalPath;
		private RandomAccessFile mTempRAF;
		private long mLastSendMessageTime;
		private Handler mMessageHandler;

		public ResDownloaderSub(String localPath, String downloadPath) {
			this.mLocalPath = localPath;

			// Reads the saved version and the temp file length, so the download type and version
			// must already be set when this runs.
			long lastLength = initDownloadedLength();
			Log.d(TAG, "lastLength=" + lastLength);

			this.setRemoteAddress(downloadPath);
			// Without compression the server's Content-Length gives a total that the end of the
			// stream can be checked against.
			this.tellAllowCompress(false);
			this.tellTimeForRead(3 * 1000);
			this.tellTimeForConnection(3 * 1000);
			this.tellStartPosition(lastLength);
		}

		private String getTemp() {
			return mLocalPath + ".tmp";
		}

		public String getLocalFile() {
			return this.mLocalPath;
		}

		private void saveVersion() {
			String key = DOWNLOAD_TAG + Integer.toString(mCurrentDownloadType);
			GameApplication.saveManager.updateData(key,
					mCurrentDownloadVersion);
			GameApplication.saveManager.writeDataToFile();
		}

		// Resumes a partial download only if it belongs to the same version.
		private long initDownloadedLength() {
			String key = DOWNLOAD_TAG + Integer.toString(mCurrentDownloadType);
			int lastVer = GameApplication.saveManager.getData(key, 0);
			
			Log.d(TAG, "mCurrentDownloadVersion=" + mCurrentDownloadVersion
					+ " last=" + lastVer);
			
			// Example: saved version 5 and current version 5 resume from the temp file's length.
			// Current version 6 deletes the temp file, stores 6 and starts from 0.
			if (mCurrentDownloadVersion == lastVer) {
				return UpgradeUtils.getFileLength(getTemp());
			} else {
				UpgradeUtils.rmFile(getTemp());
				saveVersion();
				return 0;
			}
		}

		@Override
		protected void handleLoading(RemoteObjectLoadingState state) {
			switch (state) {
			case Prepare:
				this.notifyMessage(0, 0, 0);
				try {
					// If the open fails, mTempRAF stays null and every later case skips the file
					// work, so Finish reports failure.
					this.mTempRAF = new RandomAccessFile(getTemp(), "rw");
					if (this.getStartPosition() != 0) {
						try {
							this.mTempRAF.seek(this.getStartPosition());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case Load_Start:
				// The body starts at getLoadedBytes(), 0 when the server sent the whole file
				// instead of the rest: the file is cut there and written on from there.
				if (this.mTempRAF != null) {
					try {
						this.mTempRAF.setLength(this.getLoadedBytes());
						this.mTempRAF.seek(this.getLoadedBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case Load_Stop:
				// One last progress message goes out before the size check.
				this.notifyMessage(1, 0, 0);
				if (this.mTempRAF != null) {
					try {
						// A write failure in Loading leaves the pointer short of the byte count.
						// Cancelling here, while the thread is still alive, makes the load fail,
						// and Finish then deletes the temp file.
						if (this.mTempRAF.getFilePointer() != this
								.getLoadedBytes()) {
							this.cancelLoading();
						}
					} catch (IOException e) {
						this.cancelLoading();
						e.printStackTrace();
					}
				}
				break;
			case Finish:
				boolean fileok = false;
				if (this.mTempRAF != null) {
					try {
						// The file is closed before it is deleted or renamed.
						this.mTempRAF.close();
						File tmp = new File(getTemp());
						boolean readOK = getLoadResult();
						if (!readOK) {
							// A failed or cancelled load discards the partial data instead of
							// keeping it for a resume.
							tmp.delete();
						} else {
							File target = new File(this.mLocalPath);
							fileok = tmp.renameTo(target);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// arg1 is 1 only when the load succeeded and the rename worked.
				this.notifyMessage(2, fileok ? 1 : 0, 0);
				break;
			case Loading:
				if (this.mTempRAF != null) {
					long count = this.getBufferAvailable();
					byte[] buff = this.getBuffer();
					try {
						mTempRAF.write(buff, 0, (int) count);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				long now = System.currentTimeMillis();
				// Limits progress messages to at most one per 500 ms.
				if (now - this.mLastSendMessageTime > 500) {
					this.mLastSendMessageTime = now;
					this.notifyMessage(1, 0, 0);
				}
			default:
				break;
			}
		}

		private void notifyMessage(int what, int arg1, int arg2) {
			if (mMessageHandler != null) {
				mMessageHandler.sendMessage(mMessageHandler.obtainMessage(what,
						arg1, arg2));
			}
		}

		public void setMessageHandler(Handler handler) {
			this.mMessageHandler = handler;
		}
	}

	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * A FullResource entry in the assets counts as a complete set without checking the file list.
	 */
	public static boolean checkResValid() {
		boolean ret;
		if (UpgradeUtils.isFileExistsInAssets("FullResource")) {
			ret = true;
		} else {
			ret = UpgradeUtils.isFileListComplete();
		}
		return ret;
	}

	public static boolean checkSdcardResValid() {
		return UpgradeUtils.isFileListComplete();
	}

	public static boolean startDownload(String url) {
		boolean ret = false;
		if (mCurrentDownloadType == 0) {
			Log.d(TAG, "set mCurrentDownloadType first!");
			ret = false;
		} else {
			Log.d(TAG, "mCurrentDownloadType=" + mCurrentDownloadType);
			Log.d(TAG, "url=" + url);
			// The URL is stored in the static field and passed to the new downloader.
			RES_DOWNLOAD_URL = url;
			mDownloadStatus = DOWNLOAD_SATATUS_LOADING;
			mDownloadSub = new ResDownloaderSub(getDownloadResName(),
					RES_DOWNLOAD_URL);
			Log.i(TAG, "getMessageHandler() = " + getMessageHandler());
			// The Handler is created here on first use and bound to the calling thread's Looper.
			// That thread must have a Looper, and it receives every message.
			mDownloadSub.setMessageHandler(getMessageHandler());
			mDownloadSub.tryToLoad();
			ret = true;
		}
		return ret;
	}

	public static boolean endDownload() {
		if (mDownloadSub != null) {
			// Detaching the handler first means the cancelled load posts no done message and
			// cannot set the error state. Its Finish still deletes the temp file.
			mDownloadSub.setMessageHandler(null);
			mDownloadSub.cancelLoading();
			mDownloadSub = null;
			mDownloadStatus = DOWNLOAD_SATATUS_NULL;
		}
		return true;
	}

	public static int getLoadedBytes() {
		// Truncated to int. A total of -1 means the server gave no length.
		return mDownloadSub == null ? 0 : (int) mDownloadSub.getLoadedBytes();
	}

	public static int getTotalBytes() {
		return mDownloadSub == null ? 0 : (int) mDownloadSub.getTotalBytes();
	}

	public static int getDownloadStatus() {
		return mDownloadStatus;
	}

	public static String getResRoot() {
		return IsReadDownload ? UpgradeUtils.getDownloadResRoot() : "";
	}

	public static String getDownloadResName() {
		String channel_id = ThirdSdk.getChannelId();
		// An empty channel id and "0" share the base name; any other id is appended, so channel 12
		// gives the base name followed by 12.
		if (channel_id.length() == 0) {
			return UpgradeUtils.getStorageRoot() + UpgradeUtils.RES_SAVE_NAME;
		} else if (channel_id.equals("0")) {
			return UpgradeUtils.getStorageRoot() + UpgradeUtils.RES_SAVE_NAME;
		} else {
			return UpgradeUtils.getStorageRoot() + UpgradeUtils.RES_SAVE_NAME
					+ channel_id;
		}
	}

	private static Handler getMessageHandler() {
		if (mMessageHandler == null) {
			mMessageHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					Log.d(TAG, "hanlde msg " + msg.what);
					// Only message 2 changes state; 0 and 1 are just logged.
					switch (msg.what) {
					case 2:
						if (msg.arg1 == 1) {
							mDownloadStatus = DOWNLOAD_SATATUS_UNZIPING;
							if (mCurrentDownloadType == DOWNLOAD_APK) {
								try {
									// A chmod failure is only logged, and the install still runs.
									UpgradeUtils.chmod(mDownloadSub.getLocalFile());
								} catch (IOException e) {
									Log.d(TAG, e.toString());
								}
								Utils.installApk(mDownloadSub.getLocalFile(),
										mContext);
								mDownloadStatus = DOWNLOAD_SATATUS_FINISH;
							} else {
								// Unzipping runs off the Handler thread. The file list is saved
								// only after a full extract, so a failed extract sets ERR without
								// saving it.
								Thread newThread = new Thread(new Runnable() {
									public void run() {
										try {
											XZip.UnZipFolder(mDownloadSub.getLocalFile(), UpgradeUtils.getDownloadResRoot());
										} catch (Exception e) {
											Log.d(TAG, e.toString());
											mDownloadStatus = DOWNLOAD_SATATUS_ERR;
											return;
										}
										UpgradeUtils.saveFileList();
										mDownloadStatus = DOWNLOAD_SATATUS_FINISH;
									}
								});
								newThread.start();
							}
						} else {
							mDownloadStatus = DOWNLOAD_SATATUS_ERR;
						}
						break;
					}
				}
			};
		}
		return mMessageHandler;
	}

	public static void setDownloadType(int tp) {
		mCurrentDownloadType = tp;
	}

	public static void setDownloadVersion(int ver) {
		mCurrentDownloadVersion = ver;
	}

	/**
	 * Returns at once; callers poll getDownloadStatus for FINISH or ERR.
	 */
	public static boolean UnzipAssets() {
		mDownloadStatus = DOWNLOAD_SATATUS_UNZIPING;

		Thread newThread = new Thread(new Runnable() {
			public void run() {
				try {
					Log.d("cocos unzip", "start unzip");
					// Extracts the packaged assets into the storage root, then moves the storage
					// root's assets folder to the download root. Any failure sets ERR and skips
					// saving the file list.
					XZip.UnZipFolder(Utils.getAppPath(), "assets",
							UpgradeUtils.getStorageRoot());
					Log.d("cocos unzip", "unzip success");
					UpgradeUtils.mvFolder(UpgradeUtils.getStorageRoot()
							+ "/assets", UpgradeUtils.getDownloadResRoot());
				} catch (Exception e) {
					Log.d(TAG, e.toString());
					mDownloadStatus = DOWNLOAD_SATATUS_ERR;
					return;
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d("cocos unzip", "move success");
				UpgradeUtils.saveFileList();
				Log.d("cocos unzip", "save success");

				mDownloadStatus = DOWNLOAD_SATATUS_FINISH;
			}
		});

		newThread.setPriority(Thread.MIN_PRIORITY);
		newThread.start();
		return true;
	}
}
