/*
 * Runs the loading screen that checks for updates before the game starts. It waits until
 * UpgradeUtils reports that resource setup is finished, then asks a version server whether the
 * app, the native library or the resources need an upgrade. Any needed downloads run one after
 * another, and then control passes to LoadingManager for the next screen. Control moves in this
 * order: onCreate, initFinish, sendCheckVersion, the socket reply, message 100, checkUpgrade,
 * startDownload or startDownloadNext, and finally startNext. The socket and the background-image
 * thread reach the UI only by posting messages to mMessageHandler.
 */
package com.xm.game.load;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.dragonflight.mi.R;
import com.xm.game.log.XMLog;
import com.xm.game.utils.ClearMemoryActivity;
import com.xm.version.CheckVersion;
import com.xm.version.CheckVersionCallBack;
import com.xm.version.Nets;
import com.xm.version.XmSocketClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Serves as the callback for both the version check and resource setup. checkUpgrade fills the
 * mDownLoadAction slots in order from index 0, and mDownloadCount counts the filled slots.
 */
public class LogoXMActivity extends ClearMemoryActivity implements CheckVersionCallBack,ResourceInitCallBack{
	protected static final String TAG = "LogoXMActivity";
	/**
	 * Set in onCreate and cleared by finishMe. The delayed runnable and the retry dialog pass this
	 * instance on through it.
	 */
	public static LogoXMActivity me;
	public static String FILE_NAME = "java_res/loading_bg.jpg";
	public static String FILE_NAME1 = "java_res/loading_bg1.jpg";
	public static String FILE_NAME2 = "java_res/loading_bg2.jpg";
	/**
	 * Cached place of the loading images, where -1 means not yet looked up. It is resolved once
	 * from whichever file is asked for first, and all three background images are then loaded from
	 * that same place.
	 */
	public static int m_Place = -1;
	/**
	 * Values of m_shVersionCheckRes that checkUpgrade treats as "upgrade recommended" (89) and
	 * "upgrade required" (90).
	 */
	private static int Err_RecommendToUpgrade = 89;
	private static int Err_HaveToUpgrade = 90;
	
	/**
	 * Set on the UNZIPING status and cleared on FINISH. While it is true, showExitGameAlert shows
	 * the warning about unpacking.
	 */
	public static boolean mbUnzipping = false;
	/**
	 * Volatile because the background-image thread reads it while the UI thread sets it.
	 */
	private volatile boolean mbExiting = false;
	/**
	 * Keeps a second network-failure dialog from opening on top of the first one. The retry button
	 * clears it.
	 */
	private boolean mbAlertNetFailed = false;
	
	ProgressBar mProgressBarLoading;
	TextView mTextViewLoading;
	TextView mTextViewLeft;
	TextView mTextViewUpdateTip;
	
    private boolean bIsApkNeedUpgrade = false;
    private boolean bIsRecommendApk = false;
    
    private int mLoadingBgStep = 0;
    private int mLoadingCount = 0;
    /**
     * At 50 ms per tick, 400 ticks keep each background image on screen for about 20 seconds.
     */
    private int mLoadingCountMax = 400;
    private volatile boolean mbChangeLoadingBg = true;
    private ImageView mLoadingImage = null ;
    
    /**
     * One slot per possible download. checkUpgrade fills at most three of them: apk, so and res.
     */
    private DownloadAction mDownLoadAction[] ;
    
    /**
     * 1-based index of the slot that is downloading, so the slot in use is mCurrentDownload - 1.
     */
    private int mCurrentDownload ; 
    private int mDownloadCount ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler must exist before anything posts to it, because getMessageHandler polls
		// until it is set.
		initMessageHandler();
		me = this;
		XMLog.Clear();
		setContentView(R.layout.xm_loading);
		// 这里找到ProgressBar 的ID
		mProgressBarLoading = (ProgressBar) findViewById(R.id.progressBar);
		mTextViewLoading = (TextView) findViewById(R.id.text_percent);
		mTextViewLoading.setTextColor(Color.rgb(255,255,255));
		mTextViewLeft = (TextView) findViewById(R.id.textView_left);
		
		mTextViewLoading.setVisibility(View.INVISIBLE);
		mProgressBarLoading.setVisibility(View.INVISIBLE);
		
		mTextViewUpdateTip = (TextView) findViewById(R.id.text_updatetip);
		mTextViewUpdateTip.setTextColor(Color.rgb(255,255,255));
		mTextViewUpdateTip.setTextSize(24);
		mTextViewUpdateTip.setText(R.string.str_checkupdate);
		
		
		LoadingManager.setSequence(LoadingManager.SEQ_XM_PNG);
		mLoadingImage = (ImageView) findViewById(R.id.image_view);
		// The first image load also resolves m_Place if isNeedShow has not already done so.
		updateImage(FILE_NAME);
		
		// Every slot gets an object, even unused ones, because exit() calls endDownload on each of
		// them.
		mDownLoadAction = new DownloadAction[DownloadAction.DOWNLOAD_MAX] ;   
		for (int i = 0; i < mDownLoadAction.length; i++) {
			mDownLoadAction[i] = new DownloadAction(); 
		}
		
		// If setup is already done, the version check starts at once. Otherwise UpgradeUtils calls
		// initFinish later through the callback.
		if (UpgradeUtils.isResInitFinish()) {
			Log.d(TAG, "res init finish");
			initFinish() ;
		} else {
			Log.d(TAG, "res init not finish, set cb");
			UpgradeUtils.setResInitFinishCb (this) ;
		}
		
		// Cycles the loading background image every mLoadingCountMax ticks of 50 ms, until the
		// screen exits, goes on after its downloads or is destroyed
		Thread newThread = new Thread(new Runnable(){
			public void run() {
				while (!mbExiting && mbChangeLoadingBg) {
					try {
						mLoadingCount ++ ;
						// The step cycles 0, 1, 2, 0. The thread only posts message 1001, and the
						// handler swaps the image on its own thread.
						if ( mLoadingCount >= mLoadingCountMax) {
							mLoadingCount = 0 ;
							mLoadingBgStep++ ;
							if (mLoadingBgStep >= 3 ) {
								mLoadingBgStep = 0 ;
							}
							if (mMessageHandler != null) { 
								mMessageHandler.sendEmptyMessage(1001);
							}
						}
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}});
		newThread.start();
	}
	
	/**
	 * Decodes the image according to m_Place. FIND_IN_DOWNLOAD reads it from the download root,
	 * FIND_NULL decodes the bare relative path and FIND_IN_ASSETS reads it from the APK assets.
	 * Any other value leaves the image unchanged.
	 */
	private void updateImage(String file) {
		if (mLoadingImage != null) {
			if (m_Place == -1) {
				m_Place = LoadingManager.getFilePlace(file);
			}
			if (m_Place == LoadingManager.FIND_IN_DOWNLOAD) {
				Bitmap bm = BitmapFactory.decodeFile(UpgradeUtils.getDownloadResRoot()+ File.separator + file);
				mLoadingImage.setImageBitmap(bm);
			} else if (m_Place == LoadingManager.FIND_NULL) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// A sample size of 4 decodes at a quarter of the width and height, so a 1280x720
				// file becomes 320x180.
				option.inSampleSize = 4;
				Bitmap bm = BitmapFactory.decodeFile(file, option);
				mLoadingImage.setImageBitmap(bm);
			} else if (m_Place == LoadingManager.FIND_IN_ASSETS) {
				AssetManager am = getResources().getAssets();
				Bitmap bm = null;
				try {
					InputStream is = am.open(file);
					bm = BitmapFactory.decodeStream(is);
					// The stream is closed only after a successful decode. On IOException, bm
					// stays null and the view is given null.
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mLoadingImage.setImageBitmap(bm);
			}
		}
	}
	
	/**
	 * Looks up and caches the place of the first background image. It returns false only when that
	 * image is FIND_NULL, and as a side effect it sets the m_Place that updateImage reuses.
	 */
	public static boolean isNeedShow() {
		m_Place = LoadingManager.getFilePlace(FILE_NAME);
		if (m_Place == LoadingManager.FIND_NULL) {
			return false;
		} else {
			return true;
		}
	}
	
	Handler handler = new Handler();
	/**
	 * Uses the static me rather than the enclosing instance, so it acts on whichever instance
	 * onCreate stored last.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				LoadingManager.startNext(me) ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private void startNext(){
		LoadingManager.startNext(this) ;
	}
	/**
	 * Used when updates are turned off or when nothing needs downloading. The next screen then
	 * starts after 2 seconds.
	 */
	private void startNextDelay() {
		handler.postDelayed(runnable, 2 * 1000);
	}
	
	static {
		// Loads the native library when the class loads, before any of CheckVersion's JNI methods
		// are called.
		System.loadLibrary ("CheckVersion") ;
	}
	
	XmSocketClient pXmSocket;
	CheckVersion chv ; 
	@Override
	public void ReceivDataFinishCallBack() {
		Vector<Nets> recVec = pXmSocket.GetRecVec() ;
		if(!recVec.isEmpty())
		{
			Nets tempNets = recVec.firstElement();
			pXmSocket.StopThread();
			pXmSocket.CloseSocket();
			Log.d("XMDdz", "receiv data length = " + tempNets.length);
			chv.SetDecodeNotifyCheckVerJNI(tempNets.data, tempNets.length);
			getMessageHandler().sendMessage(
					getMessageHandler().obtainMessage(100,0,0));

		}
	}
	
	/**
	 * Queues downloads in the fixed order apk, so, res. A required apk upgrade with a URL starts
	 * the downloads at once. A required apk upgrade with no URL only shows the store dialog,
	 * although so and res are still queued. A recommended apk upgrade waits for the user's answer
	 * in a dialog. Example: apk required with a URL plus a so upgrade gives mDownloadCount 2, with
	 * slots [apk, so], and slot 0 starts.
	 */
	public void checkUpgrade() {
		boolean toStartDownload = true ;
		
		if (CheckVersion.m_ApkUpGrade.m_shVersionCheckRes == Err_HaveToUpgrade )
		{
			Log.d (TAG, "update app must") ;
			Log.d (TAG, "apk url:" + CheckVersion.m_ApkUpGrade.m_szDownloadURL);
			Log.d (TAG, "apk version:" + CheckVersion.m_ApkUpGrade.m_uiTargetVersion);
			
			if (CheckVersion.m_ApkUpGrade.m_szDownloadURL.length()==0) {
				AlertDownloadInStore() ;
				toStartDownload = false ;
			} else {
				bIsApkNeedUpgrade = true ;
				mDownLoadAction[mDownloadCount].init(me,getMessageHandler(),DownloadAction.DOWNLOAD_APK) ;
				mDownLoadAction[mDownloadCount].setDownloadVersion(CheckVersion.m_ApkUpGrade.m_uiTargetVersion) ;
				mDownLoadAction[mDownloadCount].setDownloadUrl(CheckVersion.m_ApkUpGrade.m_szDownloadURL) ; 
				mDownloadCount ++ ;
			}
		} else if (CheckVersion.m_ApkUpGrade.m_shVersionCheckRes == Err_RecommendToUpgrade )  { 
			Log.d (TAG, "update app recommend") ;
			Log.d (TAG, "1apk url:" + CheckVersion.m_ApkUpGrade.m_szDownloadURL);
			Log.d (TAG, "1apk version:" + CheckVersion.m_ApkUpGrade.m_uiTargetVersion);
			
			toStartDownload = false ;
			
			// With no URL, the apk is not queued, so the dialog's continue button starts with the
			// so or res slots, if any were queued.
			if (CheckVersion.m_ApkUpGrade.m_szDownloadURL.length()==0) {
				AlertDownloadInStoreForChose() ;
			} else {
				// The dialog is non-blocking, so its buttons act only after the apk slot below has
				// been filled.
				AlertDownloadChose();
				mDownLoadAction[mDownloadCount].init(me,getMessageHandler(),DownloadAction.DOWNLOAD_APK) ; 
				mDownLoadAction[mDownloadCount].setDownloadVersion(CheckVersion.m_ApkUpGrade.m_uiTargetVersion) ;
				mDownLoadAction[mDownloadCount].setDownloadUrl(CheckVersion.m_ApkUpGrade.m_szDownloadURL); 
				mDownloadCount ++;
			}
		}
		
		if ( CheckVersion.m_SoUpGrade.m_shVersionCheckRes == Err_RecommendToUpgrade ||
				CheckVersion.m_SoUpGrade.m_shVersionCheckRes == Err_HaveToUpgrade ) {
			Log.d (TAG, "Update so ...") ;
			Log.d (TAG, "so url:" + CheckVersion.m_SoUpGrade.m_szDownloadURL);
			Log.d (TAG, "so version:" + CheckVersion.m_SoUpGrade.m_uiTargetVersion);
			 
			mDownLoadAction[mDownloadCount].init(me, getMessageHandler(), DownloadAction.DOWNLOAD_COCOS2DX_SO);
			mDownLoadAction[mDownloadCount].setDownloadVersion(CheckVersion.m_SoUpGrade.m_uiTargetVersion) ;
			mDownLoadAction[mDownloadCount].setDownloadUrl(CheckVersion.m_SoUpGrade.m_szDownloadURL);
			mDownloadCount ++;
		}
	
		if ( CheckVersion.m_ResUpGrade.m_shVersionCheckRes == Err_RecommendToUpgrade ||
				CheckVersion.m_ResUpGrade.m_shVersionCheckRes == Err_HaveToUpgrade ) {
			Log.d (TAG, "Update resource ...") ;
			Log.d (TAG, "res url:" + CheckVersion.m_ResUpGrade.m_szDownloadURL);
			Log.d (TAG, "res version:" + CheckVersion.m_ResUpGrade.m_uiTargetVersion);
			 
			mDownLoadAction[mDownloadCount].init(me, getMessageHandler(), DownloadAction.DOWNLOAD_RES);
			mDownLoadAction[mDownloadCount].setDownloadVersion(CheckVersion.m_ResUpGrade.m_uiTargetVersion) ;
			mDownLoadAction[mDownloadCount].setDownloadUrl(CheckVersion.m_ResUpGrade.m_szDownloadURL);
			mDownloadCount ++;
		}
		
		if (toStartDownload) {
			startDownload() ;
		}
	}
	
	@Override
	public void SocketErro(int erroCode) {
		XMLog.Add("SocketErro: : socket erro code = "+erroCode);
		if (erroCode < 0) {
			getMessageHandler().sendMessage(
					getMessageHandler().obtainMessage(101,0,0));
		}
	}
	
	@Override
	public void initFinish() {
		Log.d(TAG, "initFinish, start check version");
		// The update check runs only when the app_is_can_update string resource ends with "1".
		// Otherwise the screen moves on after 2 seconds.
		boolean bIsApp_Can_Update = GameApplication.gGameApplication.getString(R.string.app_is_can_update).endsWith("1") ;
		if (bIsApp_Can_Update) {
			sendCheckVersion () ;
		} else {
			startNextDelay();
		}
	}
	
	private void sendCheckVersion () {
		chv = new CheckVersion () ;
		// The native call builds the request into CheckVersion.nets. If it returns false, no
		// socket is opened and no reply message ever arrives.
		boolean ret = chv.DecodeCheckVersionJNI() ; 
	
		if (ret) {
			pXmSocket = new XmSocketClient(this);
			pXmSocket.SendMsg(CheckVersion.nets.data,CheckVersion.nets.length);
			// The request is queued before the thread starts. The result comes back through
			// ReceivDataFinishCallBack or SocketErro.
			pXmSocket.StartThread(); 
		}
	}
	
	private void AlertNetwrokFailed() {
		// Returns early while exiting or while a failure dialog is already open.
		if (mbExiting || mbAlertNetFailed) {
			return;
		}
		Log.d(TAG, "AlertNetwrokFailed");
		AlertDialog mAlertDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.str_error)
		.setMessage(R.string.str_net_error)
		.setPositiveButton(R.string.str_detail, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Sets the private mShowing field of the dialog's superclass through
					// reflection. If the field is missing, the exception is only printed and the
					// log is still shown.
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing变量设为false，表示对话框已关闭
					field.set(dialog, false);

				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace(); 
				}  
				XMLog.Show();
			}
		})
		.setNegativeButton(R.string.str_retry, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry follows the same path as onCreate: it checks for the version at once if
				// setup is done, or registers the callback again.
				mbAlertNetFailed = false;
				if (UpgradeUtils.isResInitFinish()) {
					Log.d(TAG, "res init finish");
					initFinish() ;
				} else {
					Log.d(TAG, "res init not finish, set cb");
					UpgradeUtils.setResInitFinishCb (me) ;
				}
			}
		})
		.show();
		// Focus goes to Retry, so a key confirm defaults to retrying.
		mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
		mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back on this dialog exits the whole screen. Returning false still lets the
				// dialog handle the key itself.
				if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){ 
					exit();
	        	} 
				return false;
			}
		});
		mbAlertNetFailed = true;
	}
	
	  /**
	   * OK closes the activity. The details button shows XMLog, which by now holds the failing URL
	   * that the error handler added.
	   */
	  public void AlertDownloadFailed(){
     	 if (mbExiting ) {
    		 return ;
    	 }
	    	new AlertDialog.Builder(this)
	        .setTitle(R.string.str_new_version_title)//设置对话框标题
	        .setMessage(R.string.str_download_fail)
			.setNeutralButton(R.string.str_detail, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为false，表示对话框已关闭
						field.set(dialog, false);
						
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} 
					XMLog.Show();
				}
			})
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {//添加确定按钮
	         @Override
	         public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
	        	 dialog.dismiss();
	        	 finish();
	         } 

	        }).show();
	    }

	  public void AlertNoMemory(){
     	 if (mbExiting ) {
    		 return ;
    	 }
	    	// Shown for the DOWNLOAD_NO_MEMORY status. OK closes the activity.
	    	new AlertDialog.Builder(this)
	        .setTitle(R.string.str_tip)//设置对话框标题
	        .setMessage(R.string.str_no_memory)
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {//添加确定按钮
	         @Override
	         public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
	        	 dialog.dismiss();
	        	 finish();
	         } 

	        }).show();
	    }
	  
	  
	  /**
	   * Its only button closes the activity, so a required upgrade with no URL cannot continue
	   * from here.
	   */
	  private void AlertDownloadInStore(){
	    	 new AlertDialog.Builder(this)
		        .setTitle(R.string.str_new_version_title)//设置对话框标题
		        .setMessage(R.string.str_new_apk_in_store)
		        .setPositiveButton(R.string.str_download_in_app_store, new DialogInterface.OnClickListener() {//添加确定按钮
		         @Override
		         public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
		        	 dialog.dismiss();
		        	 finish() ;
		         } 
		        }).show();
	    }
	    
	  /**
	   * Continue starts whatever so or res downloads checkUpgrade queued. If none were queued, it
	   * goes to the next screen after 2 seconds.
	   */
	  private void AlertDownloadInStoreForChose()  {
	    	new AlertDialog.Builder(this)
	    	.setTitle(R.string.str_new_version_title)//设置对话框标题
	        .setMessage(R.string.str_new_apk_in_store_for_chose)
	        .setPositiveButton(R.string.str_download_in_app_store, new DialogInterface.OnClickListener() {//添加确定按钮
		         @Override
		         public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
		        	 dialog.dismiss();
		        	 finish() ;
		         } 
		    }).setNegativeButton(R.string.str_continue, new DialogInterface.OnClickListener() {//添加取消按钮

	         @Override
	         public void onClick(DialogInterface dialog, int which) {//响应事件
		           startDownload () ; 
	         }
	        }).show();
	    }
	  
	  
	    /**
	     * Download starts slot 0, which holds the apk. Continue sets mCurrentDownload to 1 and
	     * advances, which skips the apk. Example: with slots [apk, so, res], continue starts slot
	     * 1 and the label shows "(2/3)".
	     */
	    private void AlertDownloadChose()  {
	    	new AlertDialog.Builder(this)
	    	.setTitle(R.string.str_new_version_title)//设置对话框标题
	        .setMessage(R.string.str_new_apk_for_chose)
	        .setPositiveButton(R.string.str_download, new DialogInterface.OnClickListener() {//添加确定按钮
		         @Override
		         public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
		        	 dialog.dismiss();
		        	 startDownload () ;
		         } 
	        }).setNegativeButton(R.string.str_continue, new DialogInterface.OnClickListener() {//添加取消按钮
	         @Override
	         public void onClick(DialogInterface dialog, int which) {//响应事件
		          dialog.dismiss();
		          mCurrentDownload = 1 ;
		          startDownloadNext () ; 
	         }
	        }).show();
	    }
	    
	    private void showExitGameAlert() {
	    	// While unzipping, warn the user before exiting with a dedicated message.
	    	if(mbUnzipping){
	    		// In this branch the positive button is Cancel and the negative button is OK,
	    		// which exits.
	    		new AlertDialog.Builder(this)
		        .setTitle(R.string.str_tip)//设置对话框标题
		        .setMessage(R.string.str_unzip_exit_tip)
		        .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
		        	 dialog.dismiss();
		         }
		        })
		        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
		        	 dialog.dismiss();
		        	 exit();
		         }
		        }).show();
	    	} else {
		    	new AlertDialog.Builder(this)
		        .setTitle(R.string.str_tip)//设置对话框标题
		        .setMessage(R.string.str_exit_tip)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {//添加确定按钮
		         @Override
		         public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
		        	 dialog.dismiss();
		        	 exit();
		         } 
	
		        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {//添加返回按钮
		         @Override
		         public void onClick(DialogInterface dialog, int which) {//响应事件
	
		         dialog.dismiss();
		         }
		        }).show();//在按键响应事件中显示此对话框
	    	}
	    }
	    
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Back and Home both open the exit prompt, and returning true consumes the key.
		  if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			  showExitGameAlert();
			  return true;
		  } 
		  return super.onKeyDown(keyCode, event);
	  }

	  /**
	   * Stops the image thread, and sets mbExiting so that later alerts are skipped. It ends every
	   * download slot before finishing.
	   */
	  public void exit() {
		mbChangeLoadingBg = false;
		mbExiting = true;
		for (int i = 0; i < mDownLoadAction.length; i++) {
			mDownLoadAction[i].endDownload();
		}
		finish();
	}

	  @Override
	  protected void onDestroy() {
		mbChangeLoadingBg = false; // ends the loading-background thread
		super.onDestroy();
	  }
	  
	  public static void finishMe(){
		  Log.d(TAG, "LogoXMActivity finish me");
		  // updateVersion runs even when no instance is stored.
		  UpgradeUtils.updateVersion();
		  if(me != null){
			  me.finish();
			  me = null;
		  }
	  }
	  
	    public void toOffLineMode() {
	    	Log.d(TAG, "to off_line_mode");
	    	// Marks offline mode, then goes to the next screen at once, without the 2-second
	    	// delay.
	    	UpgradeUtils.setIsOffLineMode(true);
	    	startNext();
	    }
	    
	    private void startDownload() {
	    	// Starts slot 0 and shows the progress views. With nothing queued, it hands off after
	    	// the 2-second delay instead.
	    	if (mDownloadCount > 0) {
	    		mCurrentDownload = 1 ;
	    		mDownLoadAction[mCurrentDownload -1].startDownload() ;
	    		mTextViewLoading.setVisibility(View.VISIBLE);
		    	mProgressBarLoading.setVisibility(View.VISIBLE) ;
	    	} else {
	    		startNextDelay () ;
	    	}
	    }
	    
	    private void startDownloadNext () {
	    	// Advances to the next slot that has a URL and starts it, skipping slots whose URL is
	    	// null. Example: count 2 and current 1 gives current 2, and slot 1 starts. When that
	    	// slot finishes, current equals count and the loop ends.
	    	while (( mDownloadCount) > mCurrentDownload ) {
	    		mCurrentDownload ++ ;
	    		if ( mDownLoadAction[mCurrentDownload -1 ].getDownloadUrl() != null ) {
	    			mDownLoadAction[mCurrentDownload -1].startDownload() ;
	    			mTextViewLoading.setVisibility(View.VISIBLE);
	    	    	mProgressBarLoading.setVisibility(View.VISIBLE) ;
	    			return ;
	    		}
	    	} 
    		// All downloads done: clean up temp files and enter the game
	    	mbChangeLoadingBg = false ;
	    	
	    	// Removes the temporary files of all three download types before the next screen
	    	// starts.
	    	UpgradeUtils.rmFile(UpgradeUtils.getDownloadTempName(DownloadAction.DOWNLOAD_APK));
			UpgradeUtils.rmFile(UpgradeUtils.getDownloadTempName(DownloadAction.DOWNLOAD_RES));
			UpgradeUtils.rmFile(UpgradeUtils.getDownloadTempName(DownloadAction.DOWNLOAD_COCOS2DX_SO));
			
	    	mTextViewUpdateTip.setText(R.string.str_willenter);
			startNext() ;
	    }
	    
    	private Handler getMessageHandler() {
    		// Polls every 200 ms until the handler exists. onCreate creates it first, so this
    		// normally returns at once.
    		while (mMessageHandler==null) {
    			try {
    				Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
			return mMessageHandler ;
    	}
    	
		private Handler mMessageHandler = null;
		private Handler initMessageHandler() {
			if ( mMessageHandler == null ) {
				// Created once, and bound to the looper of the thread that calls it, which is the
				// UI thread in onCreate.
				mMessageHandler = new Handler() {
					public void handleMessage(Message msg) {
						Log.d(TAG, "handleMessageView " + msg.what);
						switch (msg.what) {
						case DownloadAction.DOWNLOAD_SATATUS_NULL:
							mProgressBarLoading.setProgress(0);
							break;
						case DownloadAction.DOWNLOAD_SATATUS_LOADING:
							// Checking for a positive total avoids dividing by zero before the
							// size is known.
							if (mDownLoadAction[mCurrentDownload -1 ].getTotalBytes()>0)
							{
								// The long multiply keeps large files from overflowing: 1,500,000
								// of 3,000,000 bytes gives 50.
								int progress = (int) (mDownLoadAction[mCurrentDownload -1 ].getLoadedBytes() * 100L / mDownLoadAction[mCurrentDownload -1 ].getTotalBytes());
								mProgressBarLoading.setProgress(progress);
								// With more than one download, the position is appended, for
								// example " 50% (2/3)".
								if(mDownloadCount>1) {
									mTextViewLoading.setText(" " + progress + "% ("+ mCurrentDownload +"/" + mDownloadCount + ")");
								} else {
									mTextViewLoading.setText(" " + progress + "%");
								}
								// At 100% the tip switches to the unpacking text.
								if (progress >=100) {
									mTextViewUpdateTip.setText(R.string.str_unzip);
								} else {
									mTextViewUpdateTip.setText(R.string.str_downloading);
								}
							} else {
								mProgressBarLoading.setProgress(0);
								if(mDownloadCount>1) {
									mTextViewLoading.setText(" " + 0 + "% ("+ mCurrentDownload +"/" + mDownloadCount + ")");
								} else {
									mTextViewLoading.setText(" " + 0 + "%");
								}
							}
							mTextViewLeft.setText(mTextViewLoading.getText());
							break;
						case DownloadAction.DOWNLOAD_SATATUS_UNZIPING:
							mbUnzipping = true;
							break;
						case DownloadAction.DOWNLOAD_SATATUS_FINISH:
							mbUnzipping = false;
							// A finished apk download closes the activity after 2 seconds and
							// starts no further slots. Other download types move on to the next
							// slot.
							if (mDownLoadAction[mCurrentDownload -1].getCurrentDownloadType() == DownloadAction.DOWNLOAD_APK) {
								// finish two seconds later, without blocking the UI thread
								postDelayed(new Runnable() {
									@Override
									public void run() {
										mTextViewUpdateTip.setText("");
										finish();
									}
								}, 2000);
							} else {
								mTextViewUpdateTip.setText("");
								startDownloadNext () ;
							}
							
							break;
						case DownloadAction.DOWNLOAD_SATATUS_ERR:
							// Records the failing URL in XMLog, where the details button of the
							// failure dialog shows it.
							XMLog.Add("error:[" + mDownLoadAction[mCurrentDownload -1].getDownloadUrl() +"]");
							AlertDownloadFailed () ;
							break;	
						case DownloadAction.DOWNLOAD_NO_MEMORY:
							AlertNoMemory () ;
							break;
						// Posted by ReceivDataFinishCallBack; 101 comes from SocketErro and 1001
						// from the background-image thread.
						case 100:
							checkUpgrade();
							break;
						case 101:
							AlertNetwrokFailed();
							break;
						case 1001:
							// Checked again here because the screen may have started exiting after
							// the message was posted.
							if ((!mbExiting) && mbChangeLoadingBg ) {
								switch (mLoadingBgStep) {
								case 0: updateImage(FILE_NAME); break;
								case 1: updateImage(FILE_NAME1); break;
								case 2: updateImage(FILE_NAME2); break;
								}
							}
							break;
						}
					}
				};
			}
			return mMessageHandler ;
		}

}
