/*
 * Hosts a full-screen camera preview for barcode scanning, reports the decoded text and lets the
 * caller leave by success, back key or timeout. onCreate resolves every resource id by name, reads
 * the develop-test and timeout extras and arms a timeout Timer. When isInitSelf is true, onResume
 * and onPause drive doInit and doUnInit; doInit reloads preferences, sets the layout and opens the
 * camera now or from surfaceCreated, which creates the CaptureActivityHandler. Each exit path
 * calls doUnInit, notifies the static resultCb and then exitCaptureActivity, which is synchronized
 * and finishes only once. The static instance, resultCb, isInitSelf and mFrontFaceCamera are
 * shared by all instances and by the static openCamera entry point.
 */
package com.landicorp.android.scan.scanDecoder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.landicorp.android.scan.camera.CameraManager;
import com.landicorp.android.scan.decode.CaptureActivityHandler;
import com.landicorp.android.scan.decode.Result;
import com.landicorp.android.scan.util.FileUtils;
import com.landicorp.android.scan.util.LogUtils;
import com.landicorp.android.scan.util.Util;
import com.landicorp.android.scanview.GifView;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(9)
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "ScanDecoder_CaptureActivity";
    
    public static final int REQUEST_CODE_SCAN_DECODE = 1001;
    /**
     * Extra key under which decodeSuccessful_Callback puts the decoded text in the RESULT_OK
     * intent.
     */
    public static final String RESULT_CODE_SCAN_DECODE_TEXT = "scan decode result text";
    
    /**
     * Reloaded from preferences in every doInit; when true a decode restarts the preview instead
     * of ending the activity.
     */
    boolean bContinuousScan = false;    
    
    /**
     * Created by initCamera only after the camera driver opens and nulled by doUnInit, so restart
     * and stop requests are dropped while it is null.
     */
    private CaptureActivityHandler mCaptureActivityHandler;  

    /**
     * False until surfaceCreated; doInit uses it to choose between opening the camera at once and
     * waiting for the surface callback.
     */
    private boolean hasSurface;

    private BeepManager beepManager;  
    
    private View resultView;
    private View buttonView;
    
    private GifView gifView;
    
    private TextView resultTextView;  
    /**
     * Text and length of the latest result, kept only to build the on-screen result text.
     */
    private String barcodeText = "";
    private int decodeLength = 0;
    /**
     * start is stamped when a display call sees preview_counts == 1, and end on every later call,
     * to give the frame rate.
     */
    private long start = 0, end = 0;    //just test
    /**
     * Image and outcome of the last result, written by displayDecodeResult and consumed by the
     * save button; both are read and written under mBitmapLock.
     */
    private Bitmap bitmap = null;
    private Boolean decodeSuccess = false;
    
    /**
     * Created anew in each doInit, so it exists only once doInit has run at least once.
     */
    private Lock mBitmapLock = null;
    
    /**
     * Read from the PAR_DEVELOP_TEST extra; the value 1 enables the settings menu and keeps the
     * save button for successful results.
     */
    private int iDevelopTest = 0;
    /**
     * Static so openCamera can set it before the activity exists; onCreate writes it into the
     * preferences.
     */
    private static Boolean mFrontFaceCamera = false;
    
    private Timer mScanTimeoutTimer = null;
    /**
     * Timeout in milliseconds from the PAR_SCAN_TIMEOUT extra; 0 means no timeout timer is
     * started.
     */
    private long mScanTimeout = 0;
    
    /**
     * createTime is taken at onCreate so displayDecodeResult can log how long it took to show the
     * first result.
     */
    private long createTime = 0, displayTime = 0;		//test
    /**
     * Set in onCreate and cleared in onDestroy; a newer activity overwrites it.
     */
    public static CaptureActivity instance = null;
    
	//注意module中布局文件中使用的R.id等是使用module中的R.java文件，甚至包括布局文件中的@drawable，也是module的gen中的R
	//文件定义的
    private int result_view_id;
    private int button_view_id;
    private int result_text_id;
    private int btnReScan_id;
    private int btnSaveIMG_id;
    private int scan_layout_id;
    private int capture_preview_id;
    private int gif_id;
    private int scan_raw_id;
    private int menu_settings_id;
    private int scan_decoder_settings_id;
    private int scan_decoder_setting_preference_id;
	
    /**
     * Static listener told onResult, onCancel or onTimeout; it is never cleared here, so it stays
     * set for later launches.
     */
    public static ScanDecoder.ResultCallback resultCb = null;
    /**
     * When true the lifecycle calls doInit and doUnInit; when false the caller must call them
     * itself.
     */
    public static boolean isInitSelf = true;
    
    /**
     * Sets up the window, ids, preferences, camera manager and timeout; content is not set here
     * but in doInit, which comes later, so requestWindowFeature still runs before any content is
     * added.
     */
    @Override
    public void onCreate(Bundle icicle) {
    	Log.i(TAG, Util.getMethodLine() + "begin");
    	createTime = System.currentTimeMillis();

        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        
        // Ids are looked up by name at runtime instead of through a compiled R class, so layouts
        // and resources are resolved against the running package.
        menu_settings_id = GlobalState.getResId(getApplicationContext(), "id", "menu_settings");
        btnReScan_id = GlobalState.getResId(getApplicationContext(), "id", "btnReScan");
        btnSaveIMG_id = GlobalState.getResId(getApplicationContext(), "id", "btnSaveIMG");  
        scan_decoder_setting_preference_id = GlobalState.getResId(getApplicationContext(), "xml", "scan_decoder_setting_preference");
        scan_decoder_settings_id = GlobalState.getResId(getApplicationContext(), "menu", "scan_decoder_settings");
        scan_layout_id = GlobalState.getResId(getApplicationContext(), "layout", "scan_layout");
        result_view_id = GlobalState.getResId(getApplicationContext(), "id", "result_view");
        button_view_id = GlobalState.getResId(getApplicationContext(), "id", "button_view");
        result_text_id = GlobalState.getResId(getApplicationContext(), "id", "result_text");
        capture_preview_id = GlobalState.getResId(getApplicationContext(), "id", "capture_preview");
        gif_id = GlobalState.getResId(getApplicationContext(), "id", "gif");
        scan_raw_id = GlobalState.getResId(getApplicationContext(), "raw", "scan");
        
        // With false, default values are written only the first time, so settings already saved by
        // the user are kept.
        PreferenceManager.setDefaultValues(this, scan_decoder_setting_preference_id, false);
        
		beepManager = new BeepManager(this);  
		
	    Intent intent = getIntent();
	    iDevelopTest = intent.getIntExtra("PAR_DEVELOP_TEST", 0);
	    Log.i(TAG, Util.getMethodLine() +",iDevelopTest=" +iDevelopTest);
	    
	    mScanTimeout = intent.getIntExtra(ScanDecoder.PAR_SCAN_TIMEOUT, 0);
	    Log.i(TAG, Util.getMethodLine() +",mScanTimeout=" +mScanTimeout);
	    
	    // Stores the static front-camera flag, which openCamera may have set before launch, so the
	    // preferences reflect the camera that was chosen.
	    PreferencesManager.writeFrontFaceCamera2XML(this, mFrontFaceCamera);
	    
	    // Must run before doInit, because initCamera and the settings helpers all go through
	    // CameraManager.get().
	    CameraManager.init(getApplication(), this);
	    
	    hasSurface = false;
	    
	    // The task runs on the Timer's own thread, not the UI thread; any older timer is cancelled
	    // first so only one can fire.
	    if (mScanTimeout != 0) {
	    	if (mScanTimeoutTimer != null) {
	    		mScanTimeoutTimer.cancel();
	    		mScanTimeoutTimer = null;
	    	}
	    	
	    	mScanTimeoutTimer = new Timer();
	    	mScanTimeoutTimer.schedule(new ScanTimeoutTask(), mScanTimeout);
	    }
		
        // super.onCreate is called last, after the timer is armed and instance is set.
        instance = this;
        super.onCreate(icicle);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	Log.i(TAG, Util.getMethodLine() +"begin");
    	
    	if (iDevelopTest == 1) {    //只有调试的时候才显示设置菜单
	        getMenuInflater().inflate(scan_decoder_settings_id, menu);
    	}
    	
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * The menu is cleared and rebuilt each time it opens so items are not added twice; outside
     * develop-test mode it stays empty.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	Log.i(TAG, Util.getMethodLine() +"begin");
    	menu.clear();
    	
    	if (iDevelopTest == 1) {    //只有调试的时候才显示设置菜单
	        getMenuInflater().inflate(scan_decoder_settings_id, menu);
    	}
    	
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Fixed list of two crop sizes offered to the settings screen, independent of the camera.
     */
    private CharSequence[] getSupportPreviewCutSizes() {
    	CharSequence[] cutSizes = new CharSequence[2];
    	
    	cutSizes[0] = "640x480";
    	cutSizes[1] = "400x400";
    	
    	return cutSizes;
    }
    
    /**
     * Returns the stored "preview_cut_size" value, or null when none has been saved.
     */
    private String getCurrentPreviewCutSize() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String currentPreviewCutSize = prefs.getString("preview_cut_size", null);

		LogUtils.i(TAG, Util.getMethodLine() +"CurrentPreviewCutSize=" +currentPreviewCutSize);
    	
    	return currentPreviewCutSize;
	}

    /**
     * Formats each supported camera preview size as "WIDTHxHEIGHT", for example 640 by 480 becomes
     * "640x480"; returns null when CameraManager has no open camera.
     */
    private CharSequence[] getSupportPreviewSize() {
        //支持的预览分辨率
		Camera camera = CameraManager.get().getCamera();

        if (camera != null) {
	    	List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
	    	int size = supportedPreviewSizes.size();

	    	CharSequence[] supportedPreviewSizeStrs = new CharSequence[size];
	    	
	    	for(int i=0; i<size; i++)
	    	{
	    		Camera.Size previewSize = supportedPreviewSizes.get(i);
	    		StringBuilder previewSizeStr = new StringBuilder();
	    	    previewSizeStr.append(String.valueOf(previewSize.width)).append("x").append(String.valueOf(previewSize.height));
	    	    //只以宽和高表示分辨率
	    	    supportedPreviewSizeStrs[i] = previewSizeStr.toString();
	    	}
	    	
	    	return supportedPreviewSizeStrs;
        }
        else {
        	LogUtils.e(TAG, Util.getMethodLine() +"camera=null");
        	
        	return null;
        }
    }

    /**
     * Same "WIDTHxHEIGHT" format for the default preview point; null when CameraManager returns no
     * point.
     */
    private String getDefaultPreviewSize() {
    	String defaultPreviewSizeStr = null;
    	Point defaultPreviewSize = CameraManager.get().getDefaultPreviewSize();
    	
    	if (defaultPreviewSize == null) {
        	LogUtils.e(TAG, Util.getMethodLine() +"point=null");
        	
        	return null;
    	}
    	
		StringBuilder previewSizeStr = new StringBuilder();
	    previewSizeStr.append(String.valueOf(defaultPreviewSize.x)).append("x").append(String.valueOf(defaultPreviewSize.y));
	    //只以宽和高表示分辨率
	    defaultPreviewSizeStr = previewSizeStr.toString();
    	return defaultPreviewSizeStr;
    }
    
    /**
     * Same format for the best preview point chosen by CameraManager; null when none is available.
     */
    private String getBestPreviewSize() {
    	String bestPreviewSizeStr = null;
    	Point bestPreviewSize = CameraManager.get().getBestPreviewSize();
    	
    	if (bestPreviewSize == null) {
        	LogUtils.e(TAG, Util.getMethodLine() +"point=null");
        	
        	return null;
    	}
    	
		StringBuilder previewSizeStr = new StringBuilder();
	    previewSizeStr.append(String.valueOf(bestPreviewSize.x)).append("x").append(String.valueOf(bestPreviewSize.y));
	    //只以宽和高表示分辨率
	    bestPreviewSizeStr = previewSizeStr.toString();
    	return bestPreviewSizeStr;
    }
    
    /**
     * Logs the platform focus mode constants, then copies the camera's supported modes into an
     * array; null without a camera.
     */
    private CharSequence[] getSupportFocusModes() {
			LogUtils.i(TAG, Util.getMethodLine() +"FOCUS_MODE_AUTO=" +Camera.Parameters.FOCUS_MODE_AUTO
					+",FOCUS_MODE_INFINITY=" +Camera.Parameters.FOCUS_MODE_INFINITY
					+",FOCUS_MODE_MACRO=" +Camera.Parameters.FOCUS_MODE_MACRO
					+",FOCUS_MODE_FIXED=" +Camera.Parameters.FOCUS_MODE_FIXED
					+",FOCUS_MODE_EDOF=" +Camera.Parameters.FOCUS_MODE_EDOF
					+",FOCUS_MODE_CONTINUOUS_VIDEO=" +Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    	
        //支持的聚焦模式
		Camera camera = CameraManager.get().getCamera();
        if (camera != null) {
	    	List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
	    	int size = supportedFocusModes.size();

	    	CharSequence[] supportedFocusModeStrs = new CharSequence[size];
	    	
	    	for(int i=0; i<size; i++) {
	    		supportedFocusModeStrs[i] = supportedFocusModes.get(i);
	    	}
	    	
	    	return supportedFocusModeStrs;
        }
        else {
        	LogUtils.e(TAG, Util.getMethodLine() +"camera=null");
        	
        	return null;
        }
    }
    
    private String getCurrentFocusMode() {
    	Camera camera = CameraManager.get().getCamera();
    	
    	if (camera != null) {
    		String focusMode = camera.getParameters().getFocusMode();
    		LogUtils.i(TAG, Util.getMethodLine() +"CurrentFocusMode=" +focusMode);

    		return focusMode;
    	}
    	else {
    		LogUtils.e(TAG, Util.getMethodLine() +"camera=null");

    		return null;
    	}
    }

    /**
     * Lists every integer exposure index from min to max inclusive as strings; for min -2 and max
     * 2 it returns "-2","-1","0","1","2" (5 entries).
     */
    private CharSequence[] getSupportExposureCompensationIndexs() {
    	Camera camera = CameraManager.get().getCamera();
        if (camera != null) {
            int minExposureCompensationIndex = camera.getParameters().getMinExposureCompensation();	// e.g:-1
            int maxExposureCompensationIndex = camera.getParameters().getMaxExposureCompensation();	// e.g:1
            int indexs = maxExposureCompensationIndex - minExposureCompensationIndex + 1;	//e.g:3
            float exposureCompensationStep = camera.getParameters().getExposureCompensationStep();	// e.g:0.5
            int currentExposureCompensationIndex = camera.getParameters().getExposureCompensation();	// returns index. e.g:-2
            LogUtils.i(TAG, Util.getMethodLine()
            		+"CurrentExposureCompensationIndex=" +currentExposureCompensationIndex
            		+",ExposureCompensationStep=" +exposureCompensationStep
            		+",MinExposureCompensationIndex=" +minExposureCompensationIndex
    				+",MaxExposureCompensationIndex=" +maxExposureCompensationIndex
    				+",CurrentExposureValue=" +(currentExposureCompensationIndex*exposureCompensationStep));
            
            // Both bounds 0 is how the camera reports no exposure compensation, so null is
            // returned and the settings screen gets no exposure entry.
            if (maxExposureCompensationIndex == 0 && minExposureCompensationIndex == 0) {
            	LogUtils.i(TAG, Util.getMethodLine() +"phone not support Exposure Compensation");
            	//只要说是终端不支持，那么setting中没有曝光项
            	
            	return null;
            }
            
	    	CharSequence[] supportExposureCompensationIndex = new CharSequence[indexs];

    		for (int m = minExposureCompensationIndex, n = 0; n < indexs; m++, n++) {
    			supportExposureCompensationIndex[n] = Integer.toString(m);
    		}
	    	
	    	return supportExposureCompensationIndex;
        }
        else {
        	LogUtils.e(TAG, Util.getMethodLine() +"camera=null");

        	return null;
        }
	}
    
    /**
     * Returns the current index as a string, or "0" when no camera is open.
     */
    private String getCurrentExposureCompensationIndex() {
    	Camera camera = CameraManager.get().getCamera();
    	int currentExposureCompensation = 0;
    	
    	if (camera != null) {
    		currentExposureCompensation = camera.getParameters().getExposureCompensation();
    		LogUtils.i(TAG, Util.getMethodLine() +"CurrentExposureCompensationIndex=" +currentExposureCompensation);
    	}
    	else {
    		LogUtils.e(TAG, Util.getMethodLine() +"camera=null");
    	}
    	
    	return Integer.toString(currentExposureCompensation);
    }

    /**
     * 处理菜单项，打开设置界面
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Log.i(TAG, Util.getMethodLine() +"begin");
    	
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The settings activity is removed from the task when the task is reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        if(item.getItemId() == menu_settings_id )    //菜单布局显示
        {
            intent.setClassName(this, SettingsActivity.class.getName());
            
            // Keys are prefixed front_ or back_ by the front-camera preference, so the settings
            // screen stores sizes for the camera actually in use.
            if (PreferencesManager.getFrontFaceCamera()) {
    	        intent.putExtra("front_camera_support_preview_sizes",getSupportPreviewSize());
    	    	intent.putExtra("front_camera_default_preview_size",getDefaultPreviewSize());
    	    	intent.putExtra("front_camera_best_preview_size",getBestPreviewSize());
            }
            else {
    	        intent.putExtra("back_camera_support_preview_sizes",getSupportPreviewSize());
    	    	intent.putExtra("back_camera_default_preview_size",getDefaultPreviewSize());
    	    	intent.putExtra("back_camera_best_preview_size",getBestPreviewSize());
            }
            intent.putExtra("support_preview_cut_size",getSupportPreviewCutSizes());
            intent.putExtra("current_preview_cut_size",getCurrentPreviewCutSize());

            intent.putExtra("support_focus_modes",getSupportFocusModes());
            intent.putExtra("current_focus_mode",getCurrentFocusMode());
            intent.putExtra("support_ExposureCompensationIndexs",getSupportExposureCompensationIndexs());
            intent.putExtra("current_ExposureCompensationIndex",getCurrentExposureCompensationIndex());
            
            startActivity(intent);
            return true;
        }
        
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    	Log.i(TAG, Util.getMethodLine() +"begin");
    	
    	if (isInitSelf) {
	        Log.i(TAG, Util.getMethodLine() + "isInitSelf=true, sdk doInit");
	        doInit();
    	}
    	else {
    		Log.i(TAG, Util.getMethodLine() + "isInitSelf=false, user init it");
    	}
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    	   Log.i(TAG, Util.getMethodLine() +"begin");
    }
    
   @Override
   protected void onStop() {
	   super.onStop();
	   
       Log.i(TAG, Util.getMethodLine() +"begin");
   }
   
   @Override
   protected void onRestart() {
	   super.onRestart();

       Log.i(TAG, Util.getMethodLine() +"begin");
   }
    
    @Override
    protected void onPause() {
        super.onPause();
    	Log.i(TAG, Util.getMethodLine() +"begin");
    	
    	if (isInitSelf) {
	        Log.i(TAG, Util.getMethodLine() + "isInitSelf=true, sdk doUnInit");
	        doUnInit();
    	}
    	else {
    		Log.i(TAG, Util.getMethodLine() + "isInitSelf=false, user uninit it");
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        Log.i(TAG, Util.getMethodLine() +"begin");

    	beepManager.release();

    	if (mScanTimeoutTimer != null) {
    		mScanTimeoutTimer.cancel();
    		mScanTimeoutTimer = null;
    	}
    	
    	instance = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.i(TAG, Util.getMethodLine() +"begin");
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Log.i(TAG, Util.getMethodLine() +"KEYCODE_BACK");
        	
        	// The timer is cancelled first so a timeout cannot fire after the cancel has been
        	// reported.
        	if (mScanTimeoutTimer != null) mScanTimeoutTimer.cancel();
        	doUnInit();
        	if (resultCb != null) {
        		resultCb.onCancel();
        	}
        	exitCaptureActivity(Activity.RESULT_CANCELED, null);
        	
        	return true;
    	}
    	
    	return super.onKeyDown(keyCode, event);
	}
    
    //只能执行一次退出CaptureActivity
    private synchronized void exitCaptureActivity(int resultCode, Intent intent) {
    	if (isFinishing()) {
        	Log.i(TAG, Util.getMethodLine() +"CaptureActivity is finishing, so do nothing");
        }
        else {
        	Log.i(TAG, Util.getMethodLine() +"begin finish CaptureActivity");

    		setResult(resultCode, intent);
    		
        	finish();
        }
    }
    
    /**
     * In continuous or save-once mode the save and rescan buttons share the screen with the
     * results, so they are left visible.
     */
    private void resetStatusView() {
    	if (!bContinuousScan && !PreferencesManager.getSaveBitmapJustOnce()) {	//连扫或者保存一次时，保存结果与扫描结果呈现视图重叠
    		buttonView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Posts message 101 to the handler after the delay; if the handler is null nothing is posted,
     * but the button view is still reset.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (mCaptureActivityHandler != null) {
            mCaptureActivityHandler.sendEmptyMessageDelayed(MSG_RESTART_PREVIEW,
                    delayMS);
        }
        resetStatusView();
    }
    
    /**
     * Posts message 102 to the handler; nothing happens when the handler is null.
     */
    public void stopPreviewAfterDelay(long delayMS) {
        if (mCaptureActivityHandler != null) {
            mCaptureActivityHandler.sendEmptyMessageDelayed(MSG_STOP_PREVIEW,
                    delayMS);
        }
    }

    /**
     * Plays the beep in speaker mode, records and shows the result, then either keeps scanning or
     * ends the activity.
     */
    public void decodeSuccessful_Callback(Result result, int preview_counts, int success_counts, int fail_counts, int decodeTime, int scanAndDecodeTime) {
    	if (ScanDecoderParameter.getBeepMode() == ScanDecoderParameter.USE_SPEAKER) {
    		LogUtils.i(TAG, Util.getMethodLine() +"BeepMode=USE_SPEAKER, so call beepManager.playBeepSoundAndVibrate()");
      beepManager.playBeepSoundAndVibrate();
    	}
      
        barcodeText = result.getmBarcodeText();
        decodeLength = result.getmDecodeLenght();
        displayDecodeResult(true, result.getmBitmap(), preview_counts, success_counts, fail_counts, decodeTime, scanAndDecodeTime);
        
        // Continuous scan restarts the preview at once and never exits or calls resultCb.
        if (bContinuousScan) {
        	restartPreviewAfterDelay(0L);
        }
        else {		//don't show result view
            // Test mode stays on the result screen without returning anything to the caller.
            if (PreferencesManager.getTestMode()) {
                return;
            }    	
            
        	// The timer is cancelled and the handler quit before the caller is notified, so no
        	// timeout or further decode follows a delivered result.
        	if (mScanTimeoutTimer != null) mScanTimeoutTimer.cancel();
        	doUnInit();
    		if (resultCb != null) {
    			resultCb.onResult(result.getmBarcodeText());
    		}
    		
    		Intent intent = new Intent();
            intent.putExtra(RESULT_CODE_SCAN_DECODE_TEXT, result.getmBarcodeText());
    		
    		exitCaptureActivity(Activity.RESULT_OK, intent);
        }
    }
    
    /**
     * If opening the driver throws an IOException or a RuntimeException, no handler is created, so
     * no decoding takes place and getHandler stays null.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
        	ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
            // Barcode Scanner has seen crashes in the wild of this variety:
            // java.?lang.?RuntimeException: Fail to connect to camera service
        	e.printStackTrace();
            return;
        }
        // The null check keeps one handler per doInit cycle; doUnInit clears it so the next cycle
        // creates a fresh one.
        if (mCaptureActivityHandler == null) {
            mCaptureActivityHandler = new CaptureActivityHandler(this);
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes a repeated surfaceCreated leave the camera untouched.
        if (!hasSurface) {  // initCamera() will be called in here
            hasSurface = true;
            initCamera(holder);
        }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag; the camera driver is not closed here.
        hasSurface = false;
    }
    
    /**
     * Returns null before the camera opens or after doUnInit.
     */
    public Handler getHandler() {
        return mCaptureActivityHandler;
    }

    /**
     * In save-once mode every result is kept for saving; otherwise only successful single-scan
     * results in develop-test mode are kept.
     */
    public void displayDecodeResult(Boolean bDecodeSuccess, Bitmap barcode, int preview_counts, int success_counts, int fail_counts, int decodeTime, int scanAndDecodeTime) {
    displayTime = System.currentTimeMillis();
    LogUtils.i(TAG, Util.getMethodLine() +"startActivity time=" +(displayTime-createTime));
        
    if (PreferencesManager.getSaveBitmapJustOnce()) {
    	buttonView.setVisibility(View.VISIBLE);
    	
        // The lock pairs with the save button, which reads, saves and recycles the same bitmap.
        mBitmapLock.lock();
        bitmap = barcode;
        decodeSuccess = bDecodeSuccess;
        mBitmapLock.unlock();
    }
    else if (!bContinuousScan && iDevelopTest == 1 && bDecodeSuccess) {	//只分享给开发者
		buttonView.setVisibility(View.VISIBLE);
		
        mBitmapLock.lock();
        bitmap = barcode;
        decodeSuccess = bDecodeSuccess;
        mBitmapLock.unlock();
	}

    if (PreferencesManager.getShowResult()) {
	    resultView.setVisibility(View.VISIBLE);
	
	    long timeElapse = 0;
	    float frameSpeed = 0;
	    // Frame rate is (count - 1) frames over the time since count 1; for example count 31 seen
	    // 1500 ms after the first gives 30 / 1500 * 1000 = 20 fps.
	    if (preview_counts == 1) start = System.currentTimeMillis();
	    if (preview_counts > 1) {
	    	end = System.currentTimeMillis();
	
	    	timeElapse = end - start;
	        frameSpeed = (float)((preview_counts * 1.0 - 1.0)/timeElapse * 1000);
	    }
	    
	    resultTextView.setText("text=" +barcodeText
	    		+"\nlenght=" +decodeLength
	    		+"\nDecodeTime=" +decodeTime+" ms"
	    		+"\nscanAndDecodeTime=" +scanAndDecodeTime+" ms"
	    		+"\nsuccess_counts=" +success_counts
	    		+"\nfail_counts=" +fail_counts
	    		+"\npreview_counts=" + preview_counts
	    		+"\ntimeElapse=" +timeElapse + " ms"
	    		+"\nFramSpeed=" +frameSpeed +" fps");
    }
    }

    /**
     * Shows only the frame counters, using the same start and end fields and the same frame-rate
     * formula as displayDecodeResult.
     */
    public void displayPreveiwCounts(int preview_counts) {
        resultView.setVisibility(View.VISIBLE);

        long timeElapse = 0;
        float frameSpeed = 0;
        if (preview_counts == 1) start = System.currentTimeMillis();
        if (preview_counts > 1) {
        	end = System.currentTimeMillis();

        	timeElapse = end - start;
            frameSpeed = (float)((preview_counts * 1.0 - 1.0)/timeElapse * 1000);
        }
        
        resultTextView.setText("preview_counts=" + preview_counts
        		+"\ntimeElapse=" +timeElapse + " ms"
        		+"\nFramSpeed=" +frameSpeed +" fps");
    }
    
    /**
     * Message codes posted to CaptureActivityHandler by restartPreviewAfterDelay and
     * stopPreviewAfterDelay.
     */
    private static final int MSG_RESTART_PREVIEW = 101;
    private static final int MSG_STOP_PREVIEW = 102;
    
    /**
     * Static, so it applies to the next launched activity and to any later ones until replaced.
     */
    public static void setResultCallback(ScanDecoder.ResultCallback cb)	//should be set before startActivity()
    {
    	resultCb = cb;
    }
    
    /**
     * Runs on the Timer thread and follows the same order as the back key: uninit, notify
     * onTimeout, then the single guarded exit.
     */
    private class ScanTimeoutTask extends TimerTask {
        @Override
        public void run() {
        	Log.i(TAG, Util.getMethodLine() +"ScanTimeout, ScanTimeoutTask run, begin ExitCaptureActivity");
        	
        	doUnInit();
    		if (resultCb != null) {
    			resultCb.onTimeout();
    		}
    		exitCaptureActivity(Activity.RESULT_CANCELED, null);
        }
    }
    
    /**
     * Records the camera choice for the next onCreate and returns CameraManager's code, or 1 when
     * opening throws an IOException.
     */
    public static int openCamera(boolean front) {
    	int ret = 0;
    	
    	mFrontFaceCamera = front;
    	
    	try {
			ret = CameraManager.openCamera(front);
		} catch (IOException e) {
			e.printStackTrace();
			ret = 1;
		}
    	
    	return ret;
    }

    /**
     * Static wrapper that closes the driver through CameraManager.
     */
    public static void closeCamera() {
    	CameraManager.closeDriver();
    }

    /**
     * Set at the end of doInit and cleared by doUnInit, so a second doUnInit, such as back key
     * followed by onPause, returns early.
     */
    public boolean inited = false;
    
    /**
     * Each call re-reads every preference, applies the beep settings and continuous flag, and
     * replaces the content view, so all views are looked up again.
     */
    public void doInit() {
    	PreferencesManager.readTestModeFromXML(this);
    	PreferencesManager.readShouldPlayBeepFromXML(this);
    	PreferencesManager.readShouldVibrateFromXML(this);
    	PreferencesManager.readContinuousScanFromXML(this);
    	PreferencesManager.readFlashLightFromXML(this);
    	PreferencesManager.readFrontFaceCameraFromXML(this);
    	PreferencesManager.readUseGifPictureFromXML(this);
    	PreferencesManager.readNoPreviewFromXML(this);
    	PreferencesManager.readOnlyPreviewFromXML(this);
    	PreferencesManager.readShowResultFromXML(this);
    	PreferencesManager.readSaveBitmapJustOnceFromXML(this);
    	PreferencesManager.readSaveBitmapContinuousFromXML(this);
    	PreferencesManager.readFrontCameraPreviewSizeFromXML(this);
    	PreferencesManager.readBackCameraPreviewSizeFromXML(this);
    	PreferencesManager.readPreviewCutSizeFromXML(this);
    	PreferencesManager.readFocusModeFromXML(this);
    	PreferencesManager.readExposureCompensationIndexFromXML(this);
    	
    	beepManager.updatePrefs();
    	bContinuousScan = PreferencesManager.getContinuousScan(); 
    	
        Log.i(TAG, Util.getMethodLine() + "continuousScan=" +bContinuousScan);
        
        setContentView(scan_layout_id);
        
        // A gif stands in for the preview only for the front camera with the no-preview and gif
        // options both set.
        if (PreferencesManager.getFrontFaceCamera()) {
        	Log.d(TAG, "front camera do not open preview default");
            if (PreferencesManager.getNoPreview()) {
            	if (PreferencesManager.getUseGifPicture()) {
            		gifView = findViewById(gif_id);
            		gifView.setMovieResource(scan_raw_id);
            	}
        	}
        }
        else {
        	Log.d(TAG, "back camera open preview default");
        }
        
        // A fresh lock is created here together with the views that use it.
        mBitmapLock = new ReentrantLock();
        resultView = findViewById(result_view_id);
        buttonView = findViewById(button_view_id);
        resultTextView = findViewById(result_text_id);
	    
        Button btnClick = findViewById(btnReScan_id);  
        btnClick.setOnClickListener(buttonClickListener);
	    btnClick = findViewById(btnSaveIMG_id);
	    btnClick.setOnClickListener(buttonClickListener);  

	    SurfaceView surfaceView = findViewById(capture_preview_id);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
	    // With no surface yet, the callback is registered and the camera opens from
	    // surfaceCreated.
	    if (hasSurface) {  
            // The activity was paused but not stopped, so the surface still exists. Therefore  
            // surfaceCreated() won't be called, so init the camera here.  
            initCamera(surfaceHolder);  
        } else {  
            // Install the callback and wait for surfaceCreated() to init the camera.  
	        surfaceHolder.addCallback(this);  
	        // Push-buffer type is set for the camera preview surface.
	        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  
        }
	    
	    inited = true;
    }
    
    /**
     * Stops the decode handler and waits for it through quitSynchronously, then marks the activity
     * uninitialized; the camera driver is closed separately by closeCamera.
     */
    public void doUnInit() {
    	Log.i(TAG, Util.getMethodLine() +"doUnInit begin");
    	
    	if (!inited) {
    		Log.i(TAG, Util.getMethodLine() +"no inited, return");
    		
    		return ;
    	}
    	
    	if (mCaptureActivityHandler != null) {
            mCaptureActivityHandler.quitSynchronously();
            mCaptureActivityHandler = null;
        }
    	
        inited = false;
    }

    /**
     * Rescan restarts the preview; save stops it, then under the lock writes the kept bitmap with
     * the "JustOnce" tag, recycles it and clears it, so a second tap saves nothing until a new
     * result is stored.
     */
    private View.OnClickListener  buttonClickListener = new View.OnClickListener()   
	{  
		@Override  
		public void onClick(View view) {
			if (view.getId() == btnReScan_id) {
				LogUtils.i(TAG, Util.getMethodLine() + "btnReScan");
				
				restartPreviewAfterDelay(0L);
			}
			else if (view.getId() == btnSaveIMG_id) {
				LogUtils.i(TAG, Util.getMethodLine() + "btnSaveIMG");
				
                stopPreviewAfterDelay(0L);
                
                mBitmapLock.lock();
                if (bitmap != null) {
                	FileUtils.saveBitmap(bitmap, "JustOnce", decodeSuccess);
                	bitmap.recycle();
                	bitmap = null;
                }
                mBitmapLock.unlock();
			}
		}  
	};

}
