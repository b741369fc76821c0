/*
 * Plays an asset video on a SurfaceView through a MediaPlayer. setVideo builds the player from an
 * asset descriptor. surfaceCreated, reached through the holder callback registered in the
 * constructor, binds the player to the surface, prepares it and starts it. Playback completion, a
 * failed start, or a surface created with no player all go through finish, which calls the
 * listener at most once.
 */
package com.xm.game.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays one video from the app's assets over the game, with MediaPlayer, once its surface is
 * there; tells the OnFinishListener when the video has ended (or could not start).
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
	public interface OnFinishListener {
		public void onVideoFinish();
	}

	private static final String TAG = "VideoView";
	private MediaPlayer mPlayer;
	private OnFinishListener mListener;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mListener = listener;
	}

	public void setVideo(AssetFileDescriptor afd) throws java.io.IOException {
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		// The descriptor is closed as soon as setDataSource has taken its file, offset and length,
		// so callers hand it over and must not use it again.
		afd.close();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayer == null) {
			finish();
			return;
		}
		try {
			mPlayer.setDisplay(holder);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mPlayer != null) {
			// Nulling the player after release means a later surfaceCreated finds no player and
			// ends at once through finish, instead of using a released one.
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	private void finish() {
		if (mListener != null) {
			mListener.onVideoFinish();
			// Clearing the listener makes finish report only once, for example when a failed start
			// is followed by a completion.
			mListener = null;
		}
	}
}
