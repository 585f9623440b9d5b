/*
 * Keeps an in-memory copy of scanner settings that live in the app's default SharedPreferences,
 * all in static fields shared by every caller. Each read...FromXML method loads one key into its
 * field, using a fixed default when the key is absent. Each getter returns only that cached field
 * and never touches storage. Each write...2XML method persists a value but leaves the cached field
 * as it was, so a getter shows the new value only after the matching read method runs again.
 * Callers must therefore call a read before its getter: booleans start false and strings start
 * null.
 */
package com.landicorp.android.scan.scanDecoder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * 操作到各项软件配置
 *
 */
public final class PreferencesManager {

	/**
	 * Log tag made of the "ScanDecoder_" prefix plus this class's simple name; only the TestMode
	 * and NoPreview reads log with it.
	 */
	private static final String				TAG						=
			"ScanDecoder_"+ PreferencesManager.class.getSimpleName();

	/**
	 * Symbology preference keys. SharedPreferences matches keys as exact strings, so changing any
	 * spelling, including its underscores and spaces, stops values already stored under the old
	 * string from being found.
	 */
	public static final String			KEY_CODE_UPC_EAN_JAN	= "UPC_EAN_JAN";
	public static final String			KEY_CODE_AZTEC			= "Aztec";
	public static final String			KEY_CODE_CODABAR		= "Codabar";
	public static final String			KEY_CODE_CODABLOCK		= "Codablock";
	public static final String			KEY_CODE_CODE_11		= "Code_11";
	public static final String			KEY_CODE_CODE_128		= "Code_128";
	public static final String			KEY_CODE_CODE_39		= "Code_39";
	public static final String			KEY_CODE_CODE_93		= "Code_93";
	public static final String			KEY_CODE_COMPOSITE_CODE	= "Composite_Code";
	public static final String			KEY_CODE_DATA_MATRIX	= "Data_Matrix";
	public static final String			KEY_CODE_HANXIN			= "Hanxin";
	public static final String			KEY_CODE_HONG_KONG_2_OF_5= "Hong_Kong_2_of_5";
	public static final String			KEY_CODE_INTERLEAVED_2_OF_5= "Interleaved_2_of 5";
	public static final String			KEY_CODE_KOREA_POST		= "Korea_Post";
	public static final String			KEY_CODE_LINEAR_SYMBOLOGY_GROUP= "Linear_Symbology_Group";
	public static final String			KEY_CODE_MATRIX_2_OF_5	= "Matrix_2_of_5";
	public static final String			KEY_CODE_MAXICODE		= "MaxiCode";
	public static final String			KEY_CODE_MICRO_PDF417	= "MicroPDF417";
	public static final String			KEY_CODE_MSI_PLESSEY	= "MSI_Plessey";
	public static final String			KEY_CODE_NEC_2_OF_5		= "NEC_2_of_5";
	public static final String			KEY_CODE_PDF417			= "PDF417";
	public static final String			KEY_CODE_PHARMACODE		= "Pharmacode";
	public static final String			KEY_CODE_POSTAL			= "Postal";
	public static final String			KEY_CODE_QR_CODE		= "QR_Code";
	public static final String			KEY_CODE_REDUCED_SPACE_SYMBOLOGY= "Reduced_Space_Symbology";
	public static final String			KEY_CODE_STRAIGHT_2_OF_5= "Straight_2_of_5";
	public static final String			KEY_CODE_TELEPEN		= "Telepen";
	public static final String			KEY_CODE_TRIOPTIC_CODE_39= "Trioptic_Code_39";

	/**
	 * Key string for the decode library choice; no read or write method in this class uses it.
	 */
	public static final String			KEY_DECODE_LIBRARY		= "decodeLibrary";

	public static final String			KEY_CONTINUOUS_SCAN		= "continuous_scan";
	public static final String			KEY_TEST_MODE			= "test_mode";
	public static final String			KEY_PLAY_BEEP			= "play_beep";
	/**
	 * The stored key is "play_vibrate", not "vibrate"; only the string value matters for lookups.
	 */
	public static final String			KEY_VIBRATE				= "play_vibrate";
	public static final String			KEY_NO_PREVIEW			= "NoPreview";
	/**
	 * Each private boolean that follows a key holds the last value its read method loaded and
	 * stays false until then.
	 */
	private static boolean				NoPreview				= false;
	public static final String			KEY_ONLY_PREVIEW		= "onlyPreview";
	private static boolean				OnlyPreview				= false;
	public static final String			KEY_SHOW_RESULT			= "showResult";
	private static boolean				ShowResult				= false;
	public static final String			KEY_SAVE_BITMAP_JUST_ONCE= "saveBitmapJustOnce";
	private static boolean				SaveBitmapJustOnce		= false;
	public static final String			KEY_SAVE_BITMAP_CONTINUOUS= "saveBitmapContinuous";
	private static boolean				SaveBitmapContinuous	= false;

	public static final String			KEY_FRONT_FACE_CAMERA	= "frontFaceCamera";
	private static boolean				FrontFaceCamera			= false;
	public static final String			KEY_USE_GIF_PICTURE		= "UseGifPicture";
	private static boolean				UseGifPicture			= false;

	public static final String			KEY_FLASH_LIGHT			= "flashLight";
	private static boolean				FlashLight				= false;

	/**
	 * Starts false until readShouldPlayBeepFromXML runs, even though that read defaults to true
	 * when the key is missing.
	 */
	private static boolean shouldPlayBeep;
	private static boolean shouldVibrate;
	private static boolean TestMode = false;
	private static boolean ContinuousScan = false;

	/**
	 * Preview size values are "WIDTHxHEIGHT" strings, as in the two cut-size constants below, for
	 * example 640 wide by 480 high.
	 */
	public static final String KEY_FRONT_CAMERA_PREVIEW_SIZE = "frontCamera_preview_size";
	public static final String KEY_BACK_CAMERA_PREVIEW_SIZE = "BackCamera_preview_size";
	public static final String KEY_PREVIEW_CUT_SIZE = "preview_cut_size";
	public static final String VALUE_PREVIEW_CUT_SIZE_640x480 = "640x480";
	public static final String VALUE_PREVIEW_CUT_SIZE_400x400 = "400x400";

	/**
	 * Camera parameter keys; of these, only KEY_FOCUS_MODE and KEY_EXPOSURE_COMPENSATION are read
	 * here, and only KEY_FOCUS_MODE is written.
	 */
	public static final String KEY_SCENE_MODE = "sceneMode";
	public static final String KEY_COLOR_EFFECT = "colorEffect";
	public static final String KEY_ANTI_BANDING = "antiBanding";
	public static final String KEY_WHITE_BALANCE = "whiteBalance";
	public static final String KEY_FOCUS_MODE = "focusMode";
	public static final String KEY_EXPOSURE_COMPENSATION = "exposureCompensation";
	public static final String KEY_GAIN = "gain";
	public static final String KEY_ZOOM = "zoom";

	/**
	 * Key names for current, supported, default and best values; no method in this class reads or
	 * writes them.
	 */
	public static final String CURRENT_PREVIEW_CUT_SIZE 		= "current_preview_cut_size";
	public static final String CURRENT_FOCUS_MODE 				= "current_focus_mode";
	public static final String CURRENT_EXPOSURE_COMPENSATION_INDEX= "current_ExposureCompensationIndex";
	public static final String CURRENT_DECODE_LIBRARY 				= "current_DecodeLibrary";

	public static final String FRONT_CAMERA_SUPPORT_PREVIEW_SIZES= "front_camera_support_preview_sizes";
	public static final String BACK_CAMERA_SUPPORT_PREVIEW_SIZES = "back_camera_support_preview_sizes";
	public static final String FRONT_CAMERA_DEFAULT_PREVIEW_SIZES= "front_camera_default_preview_size";
	public static final String BACK_CAMERA_DEFAULT_PREVIEW_SIZES = "back_camera_default_preview_size";
	public static final String FRONT_CAMERA_BEST_PREVIEW_SIZES = "front_camera_best_preview_size";
	public static final String BACK_CAMERA_BEST_PREVIEW_SIZES = "back_camera_best_preview_size";

	public static final String SUPPORT_PREVIEW_CUT_SIZES			= "support_preview_cut_size";
	public static final String SUPPORT_FOCUS_MODES 				= "support_focus_modes";
	public static final String SUPPORT_EXPOSURE_COMPENSATION_INDEXS = "support_ExposureCompensationIndexs";
	public static final String SUPPORT_DECODE_LIBRARYS 			= "support_DecodeLibrarys";

	public static final String NO_SUPPORT = "NO Support";

	/**
	 * String caches: null until their read runs, and still null afterwards if the key was never
	 * stored, because every string read passes null as its default.
	 */
	private static String PreviewCutSize;
	private static String FocusMode;
	private static String ExposureCompensationIndex;
	private static String FrontCameraPreviewSize;
	private static String BackCameraPreviewSize;

	/**
	 * Returns the cached flag without reading storage; it stays false until readTestModeFromXML
	 * has run.
	 */
	public static boolean getTestMode() {
		return TestMode;
	}

	public static void readTestModeFromXML(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// A missing key yields false; a key stored as a non-boolean type makes getBoolean throw
		// ClassCastException.
		TestMode = sharedPref.getBoolean(KEY_TEST_MODE, false);
		Log.d(TAG, "TestMode="+TestMode);
	}

	/**
	 * The parameter hides the static TestMode field, so only storage changes; getTestMode keeps
	 * the old value until the next readTestModeFromXML.
	 */
	public static void writeTestMode2XML(Activity activity, boolean TestMode) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean(KEY_TEST_MODE, TestMode);
		// commit() writes to storage before returning, unlike apply(), so it blocks the calling
		// thread for the disk write.
		edit.commit();
	}

	/**
	 * Return the shouldPlayBeep 
	 *
	 * @return the shouldPlayBeep
	 */
	public static boolean getShouldPlayBeep() {
		return shouldPlayBeep;
	}

	public static void readShouldPlayBeepFromXML(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// The only boolean read here whose absent-key default is true, so beep is on until a false
		// value is stored.
		shouldPlayBeep = sharedPref.getBoolean(KEY_PLAY_BEEP, true);
	}

	/**
	 * Persists only; shouldPlayBeep is refreshed by the next readShouldPlayBeepFromXML.
	 */
	public static void writeShouldPlayBeep2XML(Activity activity, boolean Play_Beep) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean(KEY_PLAY_BEEP, Play_Beep);
		edit.commit();
	}


	/**
	 * Return the shouldVibrate 
	 *
	 * @return the shouldVibrate
	 */
	public static boolean getShouldVibrate() {
		return shouldVibrate;
	}

	public static void readShouldVibrateFromXML(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// A missing key leaves vibration off.
		shouldVibrate = sharedPref.getBoolean(KEY_VIBRATE, false);
	}

	public static boolean getContinuousScan() {
		return ContinuousScan;
	}
	public static void readContinuousScanFromXML(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// A missing key leaves continuous scanning off.
		ContinuousScan = sharedPref.getBoolean(KEY_CONTINUOUS_SCAN, false);
	}


	public static boolean getFlashLight() {
		return FlashLight;
	}

	public static void readFlashLightFromXML(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		FlashLight = sharedPref.getBoolean(KEY_FLASH_LIGHT, false);
	}

	/**
	 * The parameter hides the static FlashLight field, so getFlashLight keeps the old value until
	 * readFlashLightFromXML runs again.
	 */
	public static void writeFlashLight2XML(Activity activity, boolean FlashLight) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean(KEY_FLASH_LIGHT, FlashLight);
		edit.commit();
	}

	/**
	 * Return the FrontFaceCamera 
	
	 * @return the FrontFaceCamera
	 */
	public static boolean getFrontFaceCamera() {
		return FrontFaceCamera;
	}

	public static void readFrontFaceCameraFromXML(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// A missing key selects false.
		FrontFaceCamera = sharedPref.getBoolean(KEY_FRONT_FACE_CAMERA, false);
	}
	/**
	 * Updates storage only; the cached FrontFaceCamera changes on the next
	 * readFrontFaceCameraFromXML.
	 */
	public static void writeFrontFaceCamera2XML(Activity activity, boolean FrontFaceCamera) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean(KEY_FRONT_FACE_CAMERA, FrontFaceCamera);
		edit.commit();
	}

	/**
	 * Return the UseGifPicture 
	
	 * @return the UseGifPicture
	 */
	public static boolean getUseGifPicture() {
		return UseGifPicture;
	}
	public static void readUseGifPictureFromXML(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		UseGifPicture = sharedPref.getBoolean(KEY_USE_GIF_PICTURE, false);
	}
	/**
	 * Updates storage only; the cached UseGifPicture changes on the next read.
	 */
	public static void writeUseGifPicture2XML(Activity activity, boolean UseGifPicture) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean(KEY_USE_GIF_PICTURE, UseGifPicture);
		edit.commit();
	}

	/**
	 * Return the NoPreview 
	
	 * @return the NoPreview
	 */
	public static boolean getNoPreview() {
		return NoPreview;
	}
	public static void readNoPreviewFromXML(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Logged along with TestMode; these two reads are the only ones that log.
		NoPreview = sharedPref.getBoolean(KEY_NO_PREVIEW, false);
		Log.d(TAG, "NoPreview="+NoPreview);
	}
	/**
	 * Updates storage only; getNoPreview keeps returning the cached value until
	 * readNoPreviewFromXML runs.
	 */
	public static void writeNoPreview2XML(Activity activity, boolean NoPreview) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean(KEY_NO_PREVIEW, NoPreview);
		edit.commit();
	}

	/**
	 * Return the OnlyPreview 
	
	 * @return the OnlyPreview
	 */
	public static boolean getOnlyPreview() {
		return OnlyPreview;
	}
	public static void readOnlyPreviewFromXML(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// A missing key yields false.
		OnlyPreview = sharedPref.getBoolean(KEY_ONLY_PREVIEW, false);
	}

	
	/**
	 * Return the ShowResult 
	
	 * @return the ShowResult
	 */
	public static boolean getShowResult() {
		return ShowResult;
	}
	public static void readShowResultFromXML(Activity activity) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// A missing key yields false.
		ShowResult = sharedPref.getBoolean(KEY_SHOW_RESULT, false);
	}

	/**
	 * Return the SaveBitmapJustOnce 
	
	 * @return the SaveBitmapJustOnce
	 */
	public static boolean getSaveBitmapJustOnce() {
		return SaveBitmapJustOnce;
	}
	public static void readSaveBitmapJustOnceFromXML(Activity activity) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// A missing key yields false.
		SaveBitmapJustOnce = sharedPref.getBoolean(KEY_SAVE_BITMAP_JUST_ONCE, false);
	}


	public static boolean getSaveBitmapContinuous() {
		return SaveBitmapContinuous;
	}
	public static void readSaveBitmapContinuousFromXML(Activity activity) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// A missing key yields false.
		SaveBitmapContinuous = sharedPref.getBoolean(KEY_SAVE_BITMAP_CONTINUOUS, false);
	}

	/**
	 * Return the PreviewCutSize 
	 * @return the PreviewCutSize
	 */
	public static String getPreviewCutSize() {
		return PreviewCutSize;
	}
	public static void readPreviewCutSizeFromXML(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Returns null when the key is absent; a value stored as a non-String type makes getString
		// throw ClassCastException.
		PreviewCutSize = sharedPref.getString(KEY_PREVIEW_CUT_SIZE, null);
	}

	/**
	 * Return the FrontCameraPreviewSize 
	
	 * @return the FrontCameraPreviewSize
	 */
	public static String getFrontCameraPreviewSize() {
		return FrontCameraPreviewSize;
	}
	public static void readFrontCameraPreviewSizeFromXML(Activity activity) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Null when absent, so callers of getFrontCameraPreviewSize must handle null.
		FrontCameraPreviewSize = sharedPref.getString(KEY_FRONT_CAMERA_PREVIEW_SIZE, null);
	}

	/**
	 * Return the BackCameraPreviewSize 
	
	 * @return the BackCameraPreviewSize
	 */
	public static String getBackCameraPreviewSize() {
		return BackCameraPreviewSize;
	}
	public static void readBackCameraPreviewSizeFromXML(Activity activity) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Null when absent, so callers of getBackCameraPreviewSize must handle null.
		BackCameraPreviewSize = sharedPref.getString(KEY_BACK_CAMERA_PREVIEW_SIZE, null);
	}
	
	/**
	 * Return the FocusMode 
	 * @return the FocusMode
	 */
	public static String getFocusMode() {
		return FocusMode;
	}
	public static void readFocusModeFromXML(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Null when no focus mode has been stored.
		FocusMode = sharedPref.getString(KEY_FOCUS_MODE, null);
	}
	/**
	 * Passing null for FocusMode makes putString remove the key, so a later read returns null; the
	 * cached FocusMode field is not changed here.
	 */
	public static void writeFocusMode2XML(Activity activity, String FocusMode) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putString(KEY_FOCUS_MODE, FocusMode);
		edit.commit();
	}
	
	/**
	 * Return the ExposureCompensationIndex 
	 * @return the ExposureCompensationIndex
	 */
	public static String getExposureCompensationIndex() {
		return ExposureCompensationIndex;
	}
	public static void readExposureCompensationIndexFromXML(Activity activity) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// The index is stored and read as a String under KEY_EXPOSURE_COMPENSATION, so any parsing
		// to a number is left to the caller.
		ExposureCompensationIndex = sharedPref.getString(KEY_EXPOSURE_COMPENSATION, null);
	}
}
