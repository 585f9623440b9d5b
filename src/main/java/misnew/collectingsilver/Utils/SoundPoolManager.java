/*
 * Loads six notification sounds into one SoundPool and plays them by number. getInstance builds
 * the single instance on its first call, and that fills the static pool and sample ids. The static
 * playRinging reads those statics, so it plays nothing until getInstance has run and the load
 * listener has set loaded. The pool holds one stream, so sounds never overlap.
 */
package misnew.collectingsilver.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import misnew.collectingsilver.R;

public class SoundPoolManager {

    private static SoundPoolManager instance;
    private AudioManager audioManager;
    private static float volume;
    private float actualVolume;
    private float maxVolume;
    /**
     * Set true by the load listener when any load completes. playRinging stays silent while it is
     * false.
     */
    private static boolean loaded;
    private static boolean playing;
    private static SoundPool soundPool;

    private static int ringingSoundId;
    private static int jdSoundId;
    private static int printSoundId;
    private static int dianSoundId;
    private static int printErrorId;
    private static int networkSoundId;


    private SoundPoolManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = actualVolume / maxVolume;

        // Builds a one-stream pool; older platforms without SoundPool.Builder use the constructor
        // with the music stream instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // 重载Android SoundPool 加载声音文件完毕事件
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;

            }
        });

        //初始化音频数据
        ringingSoundId = soundPool.load(context, R.raw.messagevoie, 1);
        jdSoundId = soundPool.load(context, R.raw.jdvoie, 1);
        printSoundId = soundPool.load(context, R.raw.printvoie, 1);
        dianSoundId = soundPool.load(context, R.raw.dianvoie, 1);
        printErrorId = soundPool.load(context, R.raw.printerror, 1);
        networkSoundId = soundPool.load(context,R.raw.network,1);
    }

    /**
     * Created lazily. Only the context of the first call is used to load the sounds; later
     * contexts are ignored.
     */
    public static SoundPoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolManager(context);
        }
        return instance;
    }



    /**
     * position picks the sound: 1 messagevoie, 2 jdvoie, 3 printvoie, 4 dianvoie, 5 printerror, 6
     * network. Any other value plays nothing.
     */
    public static void playRinging(int position) {
        //声音加载完毕后才播放
        if (loaded) {
           switch (position){
               // Arguments are full left and right volume, priority 1, no loop and normal rate.
               case 1: soundPool.play(ringingSoundId, 1.0f, 1.0f, 1, 0, 1); break;
               case 2: soundPool.play(jdSoundId, 1.0f, 1.0f, 1, 0, 1); break;
               case 3: soundPool.play(printSoundId, 1.0f, 1.0f, 1, 0, 1); break;
               case 4: soundPool.play(dianSoundId, 1.0f, 1.0f, 1, 0, 1); break;
               case 5: soundPool.play(printErrorId, 1.0f, 1.0f, 1, 0, 1); break;
               case 6: soundPool.play(networkSoundId,1.0f,1.0f,1,0,1); break;
           }
        }
    }

}
