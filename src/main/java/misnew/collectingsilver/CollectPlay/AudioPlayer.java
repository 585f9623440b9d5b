/*
 * Plays the app's voice messages one after another: each startPlay queues an AudioPlayerRunnable
 * on a single worker thread, and a runnable keeps that thread until its sound has finished.
 */
package misnew.collectingsilver.CollectPlay;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPlayer {

    private static AudioPlayer instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * playType "0" speaks the amount money received by type ("1" WeChat, else Alipay); playType
     * "1" plays the fixed sound numbered playFile. msgId is handed on to the runnable.
     */
    public void startPlay(Context ctx, String playType, String playFile, String type, String money, String msgId) {
        executor.execute(new AudioPlayerRunnable(ctx, playType, playFile, type, money, msgId));
    }
}
