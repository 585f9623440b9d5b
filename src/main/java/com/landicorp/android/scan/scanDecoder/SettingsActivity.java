/*
 * Builds the scanner settings screen from an XML preference resource looked up by name, then
 * enables or disables its entries according to flags read from PreferencesManager. The camera list
 * preferences for preview size, preview cut size, focus mode and exposure compensation get their
 * choices from arrays and strings passed as extras in the launching Intent. When an array extra is
 * absent, the list falls back to a single "NO Support" choice. Each of these lists has this
 * activity as its change listener, so a new selection replaces the list's summary text.
 */
package com.landicorp.android.scan.scanDecoder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.landicorp.android.scan.util.LogUtils;
import com.landicorp.android.scan.util.Util;

/**
 * Implements both listener interfaces, but the init methods only register it as the per-preference
 * listener, so onPreferenceChange is the callback that updates the screen.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceChangeListener {
	/**
	 * Log tag passed to LogUtils together with the calling method's line info.
	 */
	private static final String TAG = "ScanDecoder_SettingsActivity";
	/**
	 * Checkbox references are filled in onCreate by looking up their keys, and only where a field
	 * is needed to change its enabled state.
	 */
	private CheckBoxPreference mPlay_beep;
	private CheckBoxPreference mPlay_vibrate;
	private CheckBoxPreference mContinuous_scan;
	private CheckBoxPreference mOnlyPreview;
	private CheckBoxPreference mFlashLight;
	private CheckBoxPreference mSaveBitmapJustOnce;
	private CheckBoxPreference mSaveBitmapContinuous;
	private CheckBoxPreference mFrontFaceCamera;
	/**
	 * Only one of the two preview size lists is filled with camera data per onCreate; the other is
	 * disabled and keeps whatever its XML declares.
	 */
	private ListPreference mFrontCameraPreViewSizePreference;
	private ListPreference mBackCameraPreViewSizePreference;
	private ListPreference mPreviewCutSizePreference;	
	private ListPreference mFocusModesPreference;
	private ListPreference mExposureCompensationPreference;
	/*
	 * additional preference 
	 */
	private ListPreference mGainPreference;
	/**
	 * Like mGainPreference, these lists are disabled unconditionally in onCreate, so users see
	 * them but cannot change them.
	 */
	private ListPreference mZoomPreference;
	private ListPreference mColorEffectPreference;
	private ListPreference mSceneModePreference;
	private ListPreference mWhiteBalancePreference;
	private ListPreference mAntiBandingPreference;
	
	/**
	 * Holds the resource id resolved at runtime by type "xml" and resource name, rather than taken
	 * from a generated constant.
	 */
	private int scan_decoder_setting_preference_id;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i(TAG,Util.getMethodLine()+"begin");
		scan_decoder_setting_preference_id = GlobalState.getResId(getApplicationContext(),"xml", "scan_decoder_setting_preference");
		// Must run before getPreferenceScreen and findPreference, because the screen and its keyed
		// entries only exist once the resource has been inflated.
		addPreferencesFromResource(scan_decoder_setting_preference_id);
		PreferenceScreen preferenceScreen = this.getPreferenceScreen();
		
		// The keys must match those in the XML; a missing key makes findPreference return null,
		// and the later setEnabled call would throw NullPointerException.
		mPlay_beep = (CheckBoxPreference)preferenceScreen.findPreference("play_beep");
		// When the only-preview flag is true, these entries stay visible but are greyed out so
		// their stored values cannot be edited here.
		if(PreferencesManager.getOnlyPreview()){
			mPlay_beep.setEnabled(false);
		}
		mPlay_vibrate = (CheckBoxPreference)preferenceScreen.findPreference("play_vibrate");
		if(PreferencesManager.getOnlyPreview()){
			mPlay_vibrate.setEnabled(false);
		}
		mContinuous_scan = (CheckBoxPreference)preferenceScreen.findPreference("continuous_scan");
		if(PreferencesManager.getOnlyPreview()){
			mContinuous_scan.setEnabled(false);
		}
		
		// This checkbox is locked by a different flag, getNoPreview, not by the only-preview flag.
		mOnlyPreview = (CheckBoxPreference)preferenceScreen.findPreference("onlyPreview");
		if(PreferencesManager.getNoPreview()){
			mOnlyPreview.setEnabled(false);
		}
		
		// The two save-bitmap checkboxes lock each other: with continuous=true and justOnce=false,
		// only the just-once box is disabled. Each field is assigned only inside its branch, so it
		// stays null when that flag is false.
		if(PreferencesManager.getSaveBitmapContinuous()){
			// 取消 只保存一次
			mSaveBitmapJustOnce = (CheckBoxPreference)preferenceScreen.findPreference("saveBitmapJustOnce");
			mSaveBitmapJustOnce.setEnabled(false);
		}
		if(PreferencesManager.getSaveBitmapJustOnce()){
			// 取消 连续保存
			mSaveBitmapContinuous = (CheckBoxPreference)preferenceScreen.findPreference("saveBitmapContinuous");
			mSaveBitmapContinuous.setEnabled(false);
		}
		
		mFrontCameraPreViewSizePreference = (ListPreference) preferenceScreen.findPreference("frontCamera_preview_size");
		
		mBackCameraPreViewSizePreference = (ListPreference) preferenceScreen.findPreference("BackCamera_preview_size");
		
		mPreviewCutSizePreference = (ListPreference) preferenceScreen.findPreference("preview_cut_size");
		if(PreferencesManager.getOnlyPreview()){
			mPreviewCutSizePreference.setEnabled(false);
		}
		mFocusModesPreference = (ListPreference) preferenceScreen.findPreference("focusMode");
		if(PreferencesManager.getOnlyPreview()){
			mFocusModesPreference.setEnabled(false);
		}
		mExposureCompensationPreference = (ListPreference) preferenceScreen.findPreference("exposureCompensation");
		if(PreferencesManager.getOnlyPreview()){
			mExposureCompensationPreference.setEnabled(false);
		}
		
		// Disabled regardless of any flag, and never given a listener by this class.
		mGainPreference = (ListPreference) preferenceScreen.findPreference("gain");
		mGainPreference.setEnabled(false);
		
		mZoomPreference = (ListPreference) preferenceScreen.findPreference("zoom");
		mZoomPreference.setEnabled(false);
		
		mColorEffectPreference = (ListPreference) preferenceScreen.findPreference("colorEffect");
		mColorEffectPreference.setEnabled(false);
		
		mSceneModePreference = (ListPreference) preferenceScreen.findPreference("sceneMode");
		mSceneModePreference.setEnabled(false);
		
		mWhiteBalancePreference = (ListPreference) preferenceScreen.findPreference("whiteBalance");
		mWhiteBalancePreference.setEnabled(false);
		
		mAntiBandingPreference = (ListPreference) preferenceScreen.findPreference("antiBanding");
		mAntiBandingPreference.setEnabled(false);
		
		// Both branches test the same flag with opposite sense, so exactly one runs: the unused
		// camera's list is disabled and the active camera's list is filled from the Intent.
		if(!PreferencesManager.getFrontFaceCamera()){
			// 使用the back camera 激活 后置摄像头分辨率设置  
			mFrontCameraPreViewSizePreference.setEnabled(false);
			initBackCameraPreviewSize();
		}
		if(PreferencesManager.getFrontFaceCamera()){
			// 使用the front camera 激活 前置摄像头分辨率设置
			mBackCameraPreViewSizePreference.setEnabled(false);
			initFrontCameraPreviewSize();
		}
		// These three fill lists regardless of which camera is active, and they rely on the fields
		// assigned above, so they must stay after the lookups.
		this.initPreviewCutSize();
		this.initFocusMode();
		this.initExposureCompensationIndexs();		
	}
	
	/**
	 * Reads the supported sizes, the current size and a best size from the Intent extras that the
	 * caller supplies.
	 */
	private void initBackCameraPreviewSize(){
		CharSequence[] array = this.getIntent().getCharSequenceArrayExtra("back_camera_support_preview_sizes");
		String default_value = this.getIntent().getStringExtra("back_camera_default_preview_size");
		String best_value = this.getIntent().getStringExtra("back_camera_best_preview_size");
		// Entries and entry values use the same array, so the value stored on selection is the
		// displayed text itself. Example: array {"1280x720","640x480"}, default "640x480", best
		// "1280x720" gives the summary "current:640x480,best:1280x720".
		if(array != null){
			mBackCameraPreViewSizePreference.setEntries(array);
			mBackCameraPreViewSizePreference.setEntryValues(array);
			mBackCameraPreViewSizePreference.setValue(default_value);
			// If either string extra is missing, the concatenation shows the text "null" in its
			// place.
			mBackCameraPreViewSizePreference.setSummary("current:"+default_value+",best:"+best_value);
			mBackCameraPreViewSizePreference.setOnPreferenceChangeListener(this);
		}else {
			// Fallback used when the array extra is absent: a single choice that is both label and
			// value, selected so the dialog still has a valid entry.
			CharSequence[] NoSupport = new CharSequence[1];
			NoSupport[0] = "NO Support";
			mBackCameraPreViewSizePreference.setEntries(NoSupport);
			mBackCameraPreViewSizePreference.setEntryValues(NoSupport);
			mBackCameraPreViewSizePreference.setValue("NO Support");
			mBackCameraPreViewSizePreference.setSummary("NO Support");
			mBackCameraPreViewSizePreference.setOnPreferenceChangeListener(this);
		}
	}
	/**
	 * Same flow as initBackCameraPreviewSize, reading the front_camera_ extra keys and filling the
	 * front list.
	 */
	private void initFrontCameraPreviewSize(){
		CharSequence[] array = this.getIntent().getCharSequenceArrayExtra("front_camera_support_preview_sizes");
		String default_value = this.getIntent().getStringExtra("front_camera_default_preview_size");
		String best_value = this.getIntent().getStringExtra("front_camera_best_preview_size");
		if(array != null){
			mFrontCameraPreViewSizePreference.setEntries(array);
			mFrontCameraPreViewSizePreference.setEntryValues(array);
			mFrontCameraPreViewSizePreference.setValue(default_value);
			mFrontCameraPreViewSizePreference.setSummary("current:"+default_value+",best:"+best_value);
			mFrontCameraPreViewSizePreference.setOnPreferenceChangeListener(this);
		}else {
			CharSequence[] NoSupport = new CharSequence[1];
			NoSupport[0] = "NO Support";
			mFrontCameraPreViewSizePreference.setEntries(NoSupport);
			mFrontCameraPreViewSizePreference.setEntryValues(NoSupport);
			mFrontCameraPreViewSizePreference.setValue("NO Support");
			mFrontCameraPreViewSizePreference.setSummary("NO Support");
			mFrontCameraPreViewSizePreference.setOnPreferenceChangeListener(this);
		}
	}
	
	/**
	 * Unlike the preview size lists, there is no best value here, so the summary reads only
	 * "current:" plus the current cut size.
	 */
	private void initPreviewCutSize(){
		CharSequence[] array = this.getIntent().getCharSequenceArrayExtra("support_preview_cut_size");
		String default_value = this.getIntent().getStringExtra("current_preview_cut_size");
		if(array != null){
			mPreviewCutSizePreference.setEntries(array);
			mPreviewCutSizePreference.setEntryValues(array);
			mPreviewCutSizePreference.setValue(default_value);
			mPreviewCutSizePreference.setSummary("current:"+default_value);
			mPreviewCutSizePreference.setOnPreferenceChangeListener(this);
		}else {
			CharSequence[] NoSupport = new CharSequence[1];
			NoSupport[0] = "NO Support";
			mPreviewCutSizePreference.setEntries(NoSupport);
			mPreviewCutSizePreference.setEntryValues(NoSupport);
			mPreviewCutSizePreference.setValue("NO Support");
			mPreviewCutSizePreference.setSummary("NO Support");
			mPreviewCutSizePreference.setOnPreferenceChangeListener(this);
		}
	}
	
	/**
	 * Focus modes come in as plain strings, so whatever the caller places in the array is shown
	 * and stored as is.
	 */
	private void initFocusMode(){
		CharSequence[] array = this.getIntent().getCharSequenceArrayExtra("support_focus_modes");
		String default_value = this.getIntent().getStringExtra("current_focus_mode");
		if(array != null){
			mFocusModesPreference.setEntries(array);
			mFocusModesPreference.setEntryValues(array);
			mFocusModesPreference.setValue(default_value);
			mFocusModesPreference.setSummary("current:"+default_value);
			mFocusModesPreference.setOnPreferenceChangeListener(this);
		}else {
			CharSequence[] NoSupport = new CharSequence[1];
			NoSupport[0] = "NO Support";
			mFocusModesPreference.setEntries(NoSupport);
			mFocusModesPreference.setEntryValues(NoSupport);
			mFocusModesPreference.setValue("NO Support");
			mFocusModesPreference.setSummary("NO Support");
			mFocusModesPreference.setOnPreferenceChangeListener(this);
		}
	}
	/**
	 * Exposure compensation indexes arrive as text entries, so a stored selection is a string such
	 * as the one in current_ExposureCompensationIndex, not an int.
	 */
	private void initExposureCompensationIndexs(){
		CharSequence[] array = this.getIntent().getCharSequenceArrayExtra("support_ExposureCompensationIndexs");
		String default_value = this.getIntent().getStringExtra("current_ExposureCompensationIndex");
		if(array != null){
			mExposureCompensationPreference.setEntries(array);
			mExposureCompensationPreference.setEntryValues(array);
			mExposureCompensationPreference.setValue(default_value);
			mExposureCompensationPreference.setSummary("current:"+default_value);
			mExposureCompensationPreference.setOnPreferenceChangeListener(this);
		}else {
			CharSequence[] NoSupport = new CharSequence[1];
			NoSupport[0] = "NO Support";
			mExposureCompensationPreference.setEntries(NoSupport);
			mExposureCompensationPreference.setEntryValues(NoSupport);
			mExposureCompensationPreference.setValue("NO Support");
			mExposureCompensationPreference.setSummary("NO Support");
			mExposureCompensationPreference.setOnPreferenceChangeListener(this);
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		
	}
	/**
	 * Compares the changed preference's key against each known list key and sets that list's
	 * summary to the raw new value. Example: choosing "640x480" on the back camera list turns the
	 * summary "current:1280x720,best:1280x720" into just "640x480".
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if("frontCamera_preview_size".equals(preference.getKey())){
			// The cast relies on list preferences passing their new value as a String.
			mFrontCameraPreViewSizePreference.setSummary((String)newValue);
		}
		if("BackCamera_preview_size".equals(preference.getKey())){
			mBackCameraPreViewSizePreference.setSummary((String)newValue);
		}
		if("preview_cut_size".equals(preference.getKey())){
			mPreviewCutSizePreference.setSummary((String)newValue);
		}
		if("focusMode".equals(preference.getKey())){
			mFocusModesPreference.setSummary((String)newValue);
		}
		if("exposureCompensation".equals(preference.getKey())){
			mExposureCompensationPreference.setSummary((String)newValue);
		}
		if("gain".equals(preference.getKey())){
			mGainPreference.setSummary((String)newValue);
		}
		if("zoom".equals(preference.getKey())){
			mZoomPreference.setSummary((String)newValue);
		}
		if("colorEffect".equals(preference.getKey())){
			mColorEffectPreference.setSummary((String)newValue);
		}
		if("sceneMode".equals(preference.getKey())){
			mSceneModePreference.setSummary((String)newValue);
		}
		if("whiteBalance".equals(preference.getKey())){
			mWhiteBalancePreference.setSummary((String)newValue);
		}
		if("antiBanding".equals(preference.getKey())){
			mAntiBandingPreference.setSummary((String)newValue);
		}
		// Returning true lets the preference accept and save the new value. Returning false would
		// reject the change, even though the summary has already been set.
		return true;
	}
}
