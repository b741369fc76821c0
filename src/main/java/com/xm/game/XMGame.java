/*
 * Runs the Cocos2d-x game activity and links it to Android services and SDKs. Static entry points
 * such as sendMessageFromJni, login and payFee post message codes to one Handler made in onCreate,
 * which runs login, pay and resource-download work on the main thread. onCreate also starts crash
 * reporting and analytics, registers battery and signal listeners that feed Utils, and reports the
 * device model through Cocos2dxMessages. Those entry points depend on onCreate having run first.
 */
package com.xm.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;
import com.xm.dragonflight.mi.R;
import com.xm.dragonflight.mi.SDKWeixinShare;
import com.xm.game.load.LogoXMActivity;
import com.xm.game.load.UpgradeUtils;
import com.xm.game.third.ThirdSdk;
import com.xm.game.utils.ResDownloader;
import com.xm.game.utils.Utils;
import com.xm.game.utils.VideoView;
import com.xsj.crasheye.Crasheye;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMessages;

import elsavio.ThirdXmPay;

public class XMGame extends Cocos2dxActivity implements VideoView.OnFinishListener
{
	/**
	 * Set to the running activity in onCreate and null before it; the static entry points and
	 * UmengCount rely on them.
	 */
	public static Context mContext = null;
	public static XMGame mXMGame = null;
	/**
	 * Created in onCreate on the main thread, so every message it gets runs there; the static
	 * posting methods need onCreate to have run first.
	 */
	static JniHandlerListener jnihandlerListener;
	/**
	 * Tokens of the last payFee string; each payFee call replaces the array.
	 */
	public static String[] sUserInfo = new String[6];
	public static String sUserInfoJsonMsg = "";
	/**
	 * Read by payFee to choose between posting a pay request and a login; nothing in this class
	 * sets it.
	 */
	public static boolean bLoginSdk = false;
	public static boolean bIsPay = false;
	public static int DESTORY_ACTIVITY = 24;

	ViewGroup group;

	/**
	 * Message.what codes handled by JniHandlerListener; code 0 (initSdkMessage) and
	 * DESTORY_ACTIVITY (24) share this space, so a new code must differ from both.
	 */
	private static final int SDK_LOGIN = 1;
	private static final int SDK_LOGIN_SUCCESS = 2;
	private static final int SDK_LOGIN_FAIL = 3;
	private static final int SDK_LOGIN_OUT = 4;
	private static final int SDK_PAY = 5;
	private static final int SDK_PAY_SUCCESS = 6;
	private static final int SDK_PAY_FAIL = 7;

	private static final int START_RES_DOWNLOAD = 8;
	private static final int END_RES_DOWNLOAD = 9;
	private static final int SET_DOWNLOAD_TYPE = 10;
	private static final int SET_DOWNLOAD_VERSION = 11;

	/**
	 * Holds the sMessage of the latest sendJniMessage call.
	 */
	static String sTag = "";
	private TelephonyManager mTel;
	private BroadcastReceiver mBatteryLevelRcvr;
	private IntentFilter mBatteryLevelFilter;
	private PhoneStateListener mMobielStateListener;

	private static final String Tag = "XMGameActivity";

	/**
	 * Runs once, when the class is first loaded. The native libraries are loaded here, before any
	 * instance or native call exists: the built-in game library when no usable one was downloaded
	 * (a fresh install) or the built-in one is as new. Any Exception in this block ends in
	 * LogoXMActivity.finishMe().
	 */
	static
	{
		try
		{
			System.loadLibrary("CrasheyeNDK");
			System.loadLibrary("fmod");
			if (!UpgradeUtils.checkDlLibAvailable())
			{
				System.loadLibrary("dfj");
				LogoXMActivity.finishMe();
			}
			else
			{
				if (UpgradeUtils.isLoadLibInAssets())
				{
					System.loadLibrary("dfj");
				}
				else
				{
					String filePath = UpgradeUtils.getDLLibPath();
					File soFile = new File(filePath);
					if (soFile.exists())
					{
						try
						{
							Log.i(Tag, "load lib in files");
							// The status is set to success before System.load runs; if load throws
							// (an Exception, or UnsatisfiedLinkError for a file that is no loadable
							// library), it is changed to fail and the built-in library is loaded.
							UpgradeUtils.setDlLibFileLoadStatus_Succ();
							System.load(soFile.getAbsolutePath());
							Log.i(Tag, "load lib in Success");
						}
						catch (Exception | UnsatisfiedLinkError e)
						{
							Log.d(Tag, e.toString());
							UpgradeUtils.setDlLibFileLoadStatus_Fail();
							System.loadLibrary("dfj");
						}
					}
					else
					{
						Log.i(Tag, "error: no lib file");
						UpgradeUtils.setDlLibFileLoadStatus_Start();
					}
				}
			}
		}
		catch (Exception e)
		{
			LogoXMActivity.finishMe();
		}
	}

	/**
	 * Inner, not static, so it calls the methods of the XMGame that created it; a what with no
	 * branch is ignored.
	 */
	public class JniHandlerListener extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 0)
			{
				initSDK();
			}
			else if (msg.what == SDK_LOGIN)
			{
				sdkLogin();
			}
			else if (msg.what == SDK_PAY)
			{
				sdkPay();
			}
			else if (msg.what == START_RES_DOWNLOAD)
			{
				// obj is null when sendMessageFromJni got empty content, so url may be null here.
				String url = (String) msg.obj;
				startResLoad(url);
			}
			else if (msg.what == END_RES_DOWNLOAD)
			{
				endResLoad();
			}
			else if (msg.what == SET_DOWNLOAD_TYPE)
			{
				String str = (String) msg.obj;
				// obj must be a decimal string: "2" gives 2, while null or text throws
				// NumberFormatException on the main thread.
				setDownloadType(Integer.valueOf(str));
			}
			else if (msg.what == SET_DOWNLOAD_VERSION)
			{
				String str = (String) msg.obj;
				setDownloadVersion(Integer.valueOf(str));
			}
			else if (msg.what == DESTORY_ACTIVITY)
			{
				LogoXMActivity.finishMe();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(Tag, "onCreate");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final String apiKey = "YOUR_CRASHEYE_APP_KEY"; // Crasheye API Key used as
		// an identifier to collect your
		// data
		Crasheye.init(this, apiKey);
		// Crasheye.init comes before super.onCreate, so crash reporting is set up before the
		// Cocos2d-x setup runs.
		super.onCreate(savedInstanceState);
		mContext = this;
		mXMGame = this;
		TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", "0");
		// The handler must exist before any static posting method is called; ResDownloader.init
		// then gets the context set just above.
		jnihandlerListener = new JniHandlerListener();
		ResDownloader.init(mContext);
		MobclickAgent.updateOnlineConfig(this);
		// Sends message 18 to native code with 1 or 0, from the device model.
		getDeviceModel();
		monitorBatteryState();
		monitorMobileState();
		monitorWifiStatus();
		// The decor view, into which showVideo adds the video view and from which onVideoFinish
		// removes it.
		group = (ViewGroup) getWindow().getDecorView();

		// Passes the app name and icon resource ids to ThirdXmPay before its initxmMiSdk call.
		ThirdXmPay.mThirdXmPay.initxmSdk(mXMGame, mContext, R.string.app_name, R.drawable.icon,"0", false);
		ThirdXmPay.mThirdXmPay.initxmMiSdk();
		
		/*weixin share*/
		SDKWeixinShare.initWeixinSdk();
	}

	@Override
	public void onDestroy()
	{
		// 销毁监听手机电量的广播
		unregisterReceiver(mBatteryLevelRcvr);
		// mTel stays null when no telephony service was found, and then no listener was
		// registered.
		if (mTel != null)
		{
			mTel.listen(mMobielStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	public static Context getInstance()
	{
		return mContext;
	}

	@Override
	protected void onStop()
	{
		Log.i(Tag, "onStop");
		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		Log.i(Tag, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(mContext);
		TalkingDataGA.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(mContext);
		TalkingDataGA.onPause(this);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// XMGame should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	public static void sendJniMessage(String sCallInfo, String sMessage)
	{
		// Only logs both strings and keeps sMessage in sTag; nothing is posted to the handler.
		Log.e("test", "sCallInfo = " + sCallInfo);
		Log.e("test", "sMessage = " + sMessage);
		sTag = sMessage;
	}

	public static void initSdkMessage()
	{
		// Runs initSDK through the handler as what 0.
		jnihandlerListener.sendEmptyMessage(0);
	}

	public static void sendMessageFromJni(int event, String content)
	{
		// Null or empty content posts an empty message whose obj is null; otherwise content goes
		// in obj, so (11, "3") reaches the handler as what 11 with obj "3" and calls
		// setDownloadVersion(3).
		if (content == null || content.length() == 0)
		{
			jnihandlerListener.sendEmptyMessage(event);
		}
		else
		{
			jnihandlerListener.sendMessage(jnihandlerListener.obtainMessage(event, content));
		}
	}

	public void endResLoad()
	{
		ResDownloader.endDownload();
	}

	public void startResLoad(String url)
	{
		ResDownloader.startDownload(url);
	}

	public void setDownloadType(int type)
	{
		ResDownloader.setDownloadType(type);
	}

	public void setDownloadVersion(int ver)
	{
		ResDownloader.setDownloadVersion(ver);
	}

	private void initSDK()
	{

		Log.i(Tag, "initSdk");
	}

	public static void login()
	{
		// Posts rather than calls, so ThirdSdk.thirdSdkLogin runs on the main thread whichever
		// thread called login.
		jnihandlerListener.sendEmptyMessage(SDK_LOGIN);
	}

	private void sdkLogin()
	{
		Log.i("SDK", "sdkLogin");
		ThirdSdk.thirdSdkLogin();
	}

	public static void payFee(final String userInfo)
	{
		// StringTokenizer splits on each '_' and '$' character, not on the three-character string,
		// and skips empty tokens: "a_$_b" gives a and b, but "my_id_$_10" gives my, id and 10.
		StringTokenizer tokens = new StringTokenizer(userInfo, "_$_");

		int i = 0;
		int iTokenNum = tokens.countTokens();
		// A fresh array each call, so no field is left from an earlier one: room for every token,
		// and six slots at least, as before (the pay code reads the first ones).
		sUserInfo = new String[Math.max(6, iTokenNum)];
		// With fewer than six tokens the last slots stay null; "a_$_b" fills slots 0 and 1 only.
		while (tokens.hasMoreTokens())
		{
			String s = tokens.nextToken();
			sUserInfo[i] = s;
			i++;
		}

		if (!bLoginSdk)
		{
			// If the SDK is not logged in, a login is posted instead of the pay request.
			login();
		}
		else
		{
			// Only reached when bLoginSdk is true; the pay itself runs in sdkPay on the main
			// thread.
			jnihandlerListener.sendEmptyMessage(SDK_PAY);
		}
	}

	private void sdkPay()
	{
		ThirdSdk.thirdSdkPay();
	}

	private void sdkGoToCenter()
	{
	}
	
	/**
	 * Sends message 18 with 1 when the first five characters of the model, trimmed, equal "MiBOX",
	 * else 0: "MiBOX3" gives 1, and a model shorter than five characters gives 0.
	 */
	private void getDeviceModel()
	{
		String sDitModel = Utils.getDeviceInfo(Utils.DEVICE_MODEL);
		if (sDitModel.length() >= 5)
		{
			if (sDitModel.substring(0, 5).trim().equals("MiBOX"))
			{
				Cocos2dxMessages.SendMessgesI(18, 1);

			}
			else
			{
				Cocos2dxMessages.SendMessgesI(18, 0);
			}
		}
		else
		{
			Cocos2dxMessages.SendMessgesI(18, 0);
		}
	}

	private void monitorBatteryState()
	{
		mBatteryLevelRcvr = new BroadcastReceiver()
		{
			public void onReceive(Context context, Intent intent)
			{
				StringBuilder sb = new StringBuilder();
				// Extras missing from the intent read as -1.
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int status = intent.getIntExtra("status", -1);
				int health = intent.getIntExtra("health", -1);
				int level = -1; // percentage, or -1 for unknown
				if (rawlevel >= 0 && scale > 0)
				{
					// Integer percentage: level 45 of scale 50 gives 90, and 199 of 200 gives 99
					// since the division truncates.
					level = (rawlevel * 100) / scale;
				}
				Utils.setBatteryLevel(level);
				Utils.setBatteryStatus(status);
			}
		};
		mBatteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBatteryLevelRcvr, mBatteryLevelFilter);
	}

	private void monitorWifiStatus()
	{
	}

	private void monitorMobileState()
	{
		// Kept in a field so onDestroy can unregister this same listener.
		mMobielStateListener = new MyPhoneStateListener();
		mTel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mTel != null)
		{
			mTel.listen(mMobielStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	private class MyPhoneStateListener extends PhoneStateListener
	{
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			super.onSignalStrengthsChanged(signalStrength);
			Utils.setMobileSignalLevel(signalStrength);
		}
	}

	private VideoView videoView;

	/**
	 * Must run on the main thread since it adds a view; playVideo posts it there. name is a path
	 * inside the app's assets.
	 */
	private void showVideo(String name)
	{
		Log.i("XMDdz", "name=" + name);
		videoView = new VideoView(this);
		videoView.setOnFinishListener(this);

		try
		{
			AssetFileDescriptor afd = getAssets().openFd(name);
			videoView.setVideo(afd);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		group.addView(videoView);
		videoView.setZOrderMediaOverlay(true);
	}

	public static void playVideo(final String name)
	{
		// Does nothing before onCreate has set mXMGame.
		if (mXMGame != null)
		{
			mXMGame.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mXMGame.showVideo(name);
				}
			});
		}
	}

	@Override
	public void onVideoFinish()
	{
		// Removes the view, drops the reference, then sends message 30 with 1 to native code.
		group.removeView(videoView);
		videoView = null;
		Log.i("XMDdz", "onCompletion");
		Cocos2dxMessages.SendMessgesI(30, 1);
	}

	public static void pauseCocos2dx()
	{
		// When dirty, frames are drawn only on requestRender, so continuous drawing stops;
		// resumeCocos2dx restores it.
		Cocos2dxGLSurfaceView.getInstance().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public static void resumeCocos2dx()
	{
		Cocos2dxGLSurfaceView.getInstance().setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded after the base class, so ThirdXmPay sees every activity result.
		ThirdXmPay.mThirdXmPay.activityResult(requestCode, resultCode, data);
	}
}
