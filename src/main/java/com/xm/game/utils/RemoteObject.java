/*
 * Downloads an HTTP resource on one worker thread per load and hands each state change and each
 * chunk read to a subclass callback. tryToLoad reports Prepare on the caller's thread, then starts
 * a TaskThread. The thread connects, resumes from the start position with a Range request, and
 * streams the body into a shared 100 KB buffer. The subclass gets Connected, Load_Start, one
 * Loading per chunk, Load_Stop and Finish from the worker thread, and reads each chunk through
 * getBuffer and getBufferAvailable inside the Loading callback. Both threads read the byte counts
 * and the final result, which are held in fields.
 */
package com.xm.game.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the content of a remote HTTP address on a background thread and
 * reports progress to subclasses through {@link #handleLoading}.
 */
public abstract class RemoteObject {

	/**
	 * Callback states in firing order. Loading repeats once per chunk. Finish fires even when the
	 * address is null or the connection fails, unless the object has been trashed.
	 */
	public enum RemoteObjectLoadingState {
		Prepare,
		Connected,
		Load_Start,
		Loading,
		Load_Stop,
		Finish
	}

	private TaskThread mTaskThread;
	private String mRemoteAddress;
	private long mLoadedBytes = 0;
	/**
	 * -1 means the length is unknown, which is always the case while compression is allowed and
	 * also when the server sends no length.
	 */
	private long mTotalBytes = -1;
	private boolean mAllowCompress = true;
	private long mStartPosition = 0;
	private byte[] mLoadBuffer;
	/**
	 * Timeouts in milliseconds; 0 leaves the connection's default in place.
	 */
	private int mTimeForConnect = 0, mTimeForRead = 0;
	private int mTimeForSleepOnNoData = 0;
	/**
	 * Byte count of the current chunk. It is meaningful only during a Loading callback, is reset
	 * to 0 right after it, and is -1 once the stream has ended.
	 */
	private long mBufferAvailable = 0;
	private boolean mLoadResult = false;
	public boolean mTrashed = false;

	private class TaskThread extends Thread {

		/**
		 * volatile so that a flag set from another thread is seen by the read loop, which checks
		 * it once per chunk.
		 */
		private volatile boolean mUserCanceled = false;

		private void cancel() {
			this.mUserCanceled = true;
		}

		@Override
		public void run() {
			mLoadResult = false;
			mLoadBuffer = null;
			if (mRemoteAddress != null) {
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					URL url = new URL(mRemoteAddress);
					// reconn is never cleared, so every pass of the loop opens a new connection;
					// the loop only repeats after a 416 at a nonzero position.
					boolean reconn = true;
					int code = 404;
					long testPosition = mStartPosition;
					while (true) {
						if (reconn) {
							conn = (HttpURLConnection) url.openConnection();
							if (!mAllowCompress) {
								conn.setRequestProperty("Accept-Encoding",
										"identity");
							}
							if (testPosition > 0) {
								conn.setRequestProperty("User-Agent", "NetFox");
								// Example: a resume position of 1000 sends the header RANGE:
								// bytes=1000-.
								conn.setRequestProperty("RANGE", "bytes="
										+ testPosition + "-");
							}
							if (mTimeForConnect > 0) {
								conn.setConnectTimeout(mTimeForConnect);
								System.out.println("set connect time:"
										+ mTimeForConnect);
							}
							if (mTimeForRead > 0) {
								conn.setReadTimeout(mTimeForRead);
								System.out.println("set read time:"
										+ mTimeForRead);
							}
							conn.connect();
							code = conn.getResponseCode();
							// The server rejected the resume range; retry from the start.
							if (code == 416) {
								System.out
										.println("warning!HTTP_UNSUPPORTED_RANGE:"
												+ testPosition
												+ ",reconnect with:0");
								conn.disconnect();
								conn = null;
								// A 416 at position 0 falls through with code 416, which the check
								// below treats as an error.
								if (testPosition != 0) {
									testPosition = 0;
									continue;
								}
							}
						}
						if (code < 400) {
							safeHandleLoading(RemoteObjectLoadingState.Connected);
							// Only a 206 answer holds the rest from testPosition on; any
							// other holds the whole file.
							if (code != HttpURLConnection.HTTP_PARTIAL)
								testPosition = 0;
							// Example: start 1000 answered by 206 with Content-Length 4000 gives
							// loaded 1000 and total 5000; a 200 resets the start to 0, so the
							// total is just the length.
							mLoadedBytes = Math.max(0, testPosition);
							mTotalBytes = (mAllowCompress ? -1 : conn
									.getContentLength());
							if (mTotalBytes != -1)
								mTotalBytes += mLoadedBytes;
							is = conn.getInputStream();
							mLoadBuffer = new byte[100 * 1024];
							if (is != null) {
								safeHandleLoading(RemoteObjectLoadingState.Load_Start);
								while (!mUserCanceled) {
									int available = is.available();
									// At least one byte: a read of none returns 0, never -1 at the
									// end, and does not wait for data.
									mBufferAvailable = is
											.read(mLoadBuffer, 0,
													Math.max(1, Math.min(available,
															mLoadBuffer.length)));
									// At the end of the stream, a known total makes the load
									// succeed only if every promised byte arrived.
									if (mBufferAvailable == -1) {
										if (mTotalBytes == -1) {
											mLoadResult = true;
											break;
										} else {
											mLoadResult = (mLoadedBytes == mTotalBytes);
											break;
										}
									} else if (mBufferAvailable > 0) {
										// The callback runs before mLoadedBytes grows, so during
										// it getLoadedBytes is the offset where this chunk
										// belongs.
										safeHandleLoading(RemoteObjectLoadingState.Loading);
										mLoadedBytes += mBufferAvailable;
										mBufferAvailable = 0;
									} else {
										if (mTimeForSleepOnNoData > 0) {
											Thread.sleep(mTimeForSleepOnNoData);
										}
									}
								}
							}
							safeHandleLoading(RemoteObjectLoadingState.Load_Stop);
							// A cancel once the loop has ended (Load_Stop found the file
							// short) fails the load too.
							if (mUserCanceled)
								mLoadResult = false;
							break;
						} else {
							Debug.show("error:" + code);
							break;
						}
					}
				} catch (Exception e) {
					// Any exception, including a timeout, an interrupted sleep or one thrown from
					// a callback, leaves mLoadResult false.
					Debug.show("read error");
					e.printStackTrace();
				} finally {
					try {
						if (conn != null)
							conn.disconnect();
						if (is != null)
							is.close();
					} catch (Exception e) {
					}
				}
			}
			safeHandleLoading(RemoteObjectLoadingState.Finish);
		}
	}

	public boolean getLoadResult() {
		// false until a load has been started; the value is final by the time Finish fires.
		return mTaskThread != null ? mLoadResult : false;
	}

	public boolean isInLoading() {
		return mTaskThread != null && mTaskThread.isAlive();
	}

	public void setRemoteAddress(String add) {
		this.mRemoteAddress = add;
	}

	public void tellStartPosition(long start) {
		this.mStartPosition = Math.max(0, start);
	}

	public long getStartPosition() {
		return this.mStartPosition;
	}

	public void tellTimeForConnection(int ms) {
		this.mTimeForConnect = Math.max(0, ms);
	}

	public void tellTimeForRead(int ms) {
		this.mTimeForRead = Math.max(0, ms);
	}

	public void tellAllowCompress(boolean result) {
		this.mAllowCompress = result;
	}

	public void setTimeForSleepOnNoData(int ms) {
		this.mTimeForSleepOnNoData = Math.max(0, ms);
	}

	public final String getRemoteAddress() {
		return this.mRemoteAddress;
	}

	public long getLoadedBytes() {
		return this.mLoadedBytes;
	}

	public long getTotalBytes() {
		return this.mTotalBytes;
	}

	public final byte[] getBuffer() {
		return this.mLoadBuffer;
	}

	public long getBufferAvailable() {
		return Math.max(0, this.mBufferAvailable);
	}

	protected abstract void handleLoading(RemoteObjectLoadingState state);

	public void cancelLoading() {
		if (this.isInLoading()) {
			Debug.show("warning!cancel loading?");
			// Only raises the flag; the thread stops at its next loop check, or once a blocked
			// read returns or times out.
			mTaskThread.cancel();
		}
	}

	public void tryToLoad() {
		Debug.show("try to load:" + this.mRemoteAddress);
		// Prepare is called directly, on the caller's thread, so it reaches the subclass even
		// after trash.
		this.handleLoading(RemoteObjectLoadingState.Prepare);
		try {
			// The previous thread is flagged but not waited for, so its last callbacks may still
			// arrive after the new thread starts.
			cancelLoading();
			mTaskThread = new TaskThread();
			mTaskThread.start();
		} catch (Exception e) {
			Debug.show("warning!unable to load");
			this.handleLoading(RemoteObjectLoadingState.Finish);
		}
	}

	public void trash() {
		// From now on safeHandleLoading drops every worker-thread callback, Finish included.
		this.mTrashed = true;
		this.cancelLoading();
	}

	private void safeHandleLoading(RemoteObjectLoadingState state) {
		if (!this.mTrashed) {
			this.handleLoading(state);
		} else {
			Debug.show("warning!object trashed:" + this);
		}
	}
}
