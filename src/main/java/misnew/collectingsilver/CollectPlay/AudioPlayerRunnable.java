/*
 * Plays one voice prompt on its own thread. run builds a MediaPlayer from one of two sources,
 * prepares it synchronously and starts it: an audio file composed from a money type and amount, or
 * one of six raw sound resources. The loop in run keeps the thread alive while running is true.
 * The completion and error listeners release the player and clear running, which lets run return.
 * releasePlayer tears the player down from outside, and upDataCollectPlay reports a played message
 * id to the server.
 */
package misnew.collectingsilver.CollectPlay;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.orhanobut.hawk.Hawk;

import java.io.File;

import misnew.collectingsilver.R;

public class AudioPlayerRunnable  implements Runnable {

	private Context mContext;
	private String mMsgId;
	private String mPlayType;
	private String mPlayFile;
	private String mType;
	private String mMoney;

	private MediaPlayer mMediaPlayer;
	/**
	 * Volatile because the player callbacks clear it from a thread other than the one looping in
	 * run.
	 */
	private volatile boolean running ;
	
	
	public AudioPlayerRunnable(Context context, String playType, String playFile, String type, String money, String msgId){
		mContext = context;
		mPlayType = playType;
		mPlayFile = playFile;
		mMoney = money;
		mType = type;
		mMsgId = msgId;
		mMediaPlayer = null;
		running = true;
	}
	
	@Override
	public void run() {
		try {
			while (running) {
				// The player is built only on the first pass; later passes just recheck running
				// until a listener stops the loop.
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.reset();
					if(mPlayType.equals("0")){
						AudioComposeHelper audioComposeHelper = new AudioComposeHelper(mContext, NumberToMoneyUtils.toMoneyUnit(mType,mMoney));
						File audioFile = audioComposeHelper.getAudioFile();
						// If composition yields no file, run returns before prepare, so nothing
						// plays.
						if(audioFile == null) {
							return;
						}
						Log.i("getPath","========="+audioFile.getPath());
						mMediaPlayer.setDataSource(audioFile.getPath());
					}else if(mPlayType.equals("1")){
						// A play file other than "1" to "6" leaves audioId at 0.
						int audioId = 0;
						if(mPlayFile.equals("1")) {
							audioId = R.raw.messagevoie;
						} else if(mPlayFile.equals("2")) {
							audioId = R.raw.jdvoie;
						} else if(mPlayFile.equals("3")) {
							audioId = R.raw.printvoie;
						} else if(mPlayFile.equals("4")) {
							audioId = R.raw.dianvoie;
						} else if(mPlayFile.equals("5")) {
							audioId = R.raw.printerror;
						} else if(mPlayFile.equals("6")) {
							audioId = R.raw.network;
						}
						Uri assetFileUri = Uri.parse("android.resource://misnew.collectingsilver/" + audioId);
						mMediaPlayer.setDataSource(mContext, assetFileUri);
					}
					// prepare blocks until the source is ready. A play type other than "0" or "1"
					// sets no source, so the exception thrown here is caught at the bottom of run
					// and ends it.
					mMediaPlayer.prepare();
					// 设置音乐停放时的监听器
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										mp.reset();
										mp.release();
									} catch (Throwable ex) {
										ex.printStackTrace();
									} finally {
										running = false;
									}
								}
							});
					//音频播放出错监听器
					mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							try {
								mp.reset();
								mp.release();
							} catch (Throwable ex) {
								ex.printStackTrace();
							} finally {
								running = false;
							}
							return false;
						}
					});
					mMediaPlayer.start();
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resets and releases the current player, then clears the field so a repeated call does
	 * nothing.
	 */
	public void releasePlayer(){
		try{
			if(mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	//回传语音播放成功id
	private void upDataCollectPlay(String msgId){
		OnSuccessAndFaultListener listener = new OnSuccessAndFaultListener() {
			@Override
			public void onSuccess(String result) {
				Log.e("upDataCollect",result.toString());

			}
			@Override
			public void onFault(int errorNo, String errorMsg,String responseBody) {
				Log.e("upDataCollect",responseBody.toString());
			}
		};
		try{
			Log.e("getMsgId",msgId);
			// Sends the message id with the store id read from Hawk under "ServiceStoreId", which
			// is empty when none is stored. The listener only logs the reply, and an exception
			// thrown by the call is dropped.
			PublicSubscribe.UpdataCollectPaly(new OnSuccessAndFaultSub(listener), Hawk.<String>get("ServiceStoreId",""), msgId);
		}catch (Exception e){

		}
	}
}
