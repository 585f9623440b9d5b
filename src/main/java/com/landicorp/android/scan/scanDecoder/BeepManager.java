/*
 * Plays a short beep and vibrates to confirm a scan, following user preferences. The constructor
 * reads the preferences through updatePrefs, which builds the MediaPlayer lazily on the first call
 * that finds beeping enabled. playBeepSoundAndVibrate uses that shared player and the vibrate
 * flag. release frees the player, and a later updatePrefs can build a new one.
 */
package com.landicorp.android.scan.scanDecoder;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.landicorp.android.scan.util.LogUtils;
import com.landicorp.android.scan.util.Util;

import java.io.IOException;

final class BeepManager {
	private static final String TAG = "ScanDecoder_" + BeepManager.class.getSimpleName();
	private static final float BEEP_VOLUME = 0.90f;
	private static final long VIBRATE_DURATION = 200L;
	private final Activity activity;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	BeepManager(Activity activity) {
		this.activity = activity;
		this.mediaPlayer = null;
		updatePrefs();
	}

	void updatePrefs() {
		this.playBeep = shouldBeep(this.activity);
		this.vibrate = PreferencesManager.getShouldVibrate();
		LogUtils.i(TAG, Util.getMethodLine() + "vibrate=" + vibrate);
		if (this.playBeep && this.mediaPlayer == null) {
			// Points the volume keys at the music stream, the same stream the player uses.
			this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			this.mediaPlayer = buildMediaPlayer(this.activity);
		}
	}

	void playBeepSoundAndVibrate() {
		if (this.playBeep && this.mediaPlayer != null) {
			// A beep already in progress is restarted from the beginning instead of being left to
			// finish.
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.pause();
				this.mediaPlayer.seekTo(0);
			}
			this.mediaPlayer.start();
		}
		if (this.vibrate) {
			((Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
		}
	}

	// beep only when the ringer is in normal mode
	private static boolean shouldBeep(Context activity) {
		boolean shouldPlayBeep = PreferencesManager.getShouldPlayBeep();
		if ((shouldPlayBeep)
				&& (((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL)) {
			shouldPlayBeep = false;
		}
		return shouldPlayBeep;
	}

	private static MediaPlayer buildMediaPlayer(Context activity) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Rewinds after each play so the next start begins at the start of the sound.
				mp.seekTo(0);
			}
		});
		// The sound is the raw resource named zxbeep, looked up by name at runtime.
		AssetFileDescriptor file = activity.getResources().openRawResourceFd(
				GlobalState.getResId(activity.getApplicationContext(),
						"raw", "zxbeep")
		);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			mediaPlayer.prepare();
		} catch (IOException e) {
			LogUtils.w(TAG, Util.getMethodLine() + e);
			// A player that cannot be loaded is dropped; playBeep may stay true, but
			// playBeepSoundAndVibrate then skips the sound and can still vibrate.
			mediaPlayer = null;
		}
		return mediaPlayer;
	}

	public void release() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
			// Clearing the field lets updatePrefs build a fresh player later.
			this.mediaPlayer = null;
		}
	}
}
