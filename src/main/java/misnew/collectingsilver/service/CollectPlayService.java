/*
 * Polls a backend for newly received payments and announces each one with audio, a status-bar
 * notification, vibration and the default notification tone. Each time it is started, it arms an
 * alarm that broadcasts to CollectPlayReceiver ten seconds later. On every start except the first
 * one handled by this instance, onStartCommand also calls GetCollectPlay. That query sends the
 * stored store and user ids with the last seen message id; each returned record is marked played
 * through upDataCollectPlay, spoken through AudioPlayer and passed to showNotification, which in
 * turn calls vibrateAndPlayTone. The ids are read from Hawk storage, where TimeTaskService writes
 * them.
 */
package misnew.collectingsilver.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import misnew.collectingsilver.CollectPlay.AudioPlayer;
import misnew.collectingsilver.Model.CollectPlay;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Receiver.CollectPlayReceiver;
import misnew.collectingsilver.Utils.FileUtils;
import misnew.collectingsilver.activity.MainActivity;

public class CollectPlayService extends Service {
    /**
     * Time of the last sound or vibration in milliseconds; being static, the five-second throttle
     * in vibrateAndPlayTone applies across every instance of the service.
     */
    protected static long lastNotifyTime;
    /**
     * Shared id for the next notification: showNotification cancels the id one below it, posts
     * with it, then increments it, e.g. the first call cancels -1 and posts 0, the second cancels
     * 0 and posts 1, so only the newest payment stays visible.
     */
    private static int notifyID = 0;
    AlarmManager mAlarmManager = null;
    PendingIntent mPendingIntent = null;
    /**
     * Fetched again on every onStartCommand; vibrateAndPlayTone uses both, so it relies on at
     * least one start having run on this instance.
     */
    protected AudioManager audioManager;
    protected Vibrator vibrator;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; all work happens in onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("onStartCommand", "dddddd");
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Trigger is 10 000 ms after now on the elapsed clock, e.g. an elapsedRealtime of 500 000
        // gives 510 000.
        long triggerAtTime = SystemClock.elapsedRealtime() + 10 * 1000;
        Log.e("CollectPlayService--", "onStartCommand: " + triggerAtTime);
        Intent alarmIntent = new Intent(CollectPlayService.this, CollectPlayReceiver.class);
        // Request code 0 and an equal intent yield the same PendingIntent on every call, so
        // AlarmManager.set replaces the pending alarm instead of adding a second one.
        mPendingIntent = PendingIntent.getBroadcast(CollectPlayService.this, 0, alarmIntent, 0);
        //ELAPSED_REALTIME：闹钟在手机睡眠状态下不可用，该状态下闹钟使用相对时间（相对于系统启动开始），状态值为3；
        //ELAPSED_REALTIME_WAKEUP：闹钟在手机睡眠状态下会唤醒系统并执行提示功能，该状态下闹钟也使用相对时间，状态值为2；
        //RTC：闹钟在手机睡眠状态下不可用，该状态下闹钟使用绝对时间，即当前系统时间，状态值为1；
        //RTC_WAKEUP：闹钟在手机睡眠状态下会唤醒系统并执行提示功能，该状态下闹钟使用绝对时间，状态值为0；
        //注意：绝对时间会受系统时间的影响，而相对时间不会。
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mPendingIntent);
        // The first start on this instance only arms the alarm; querying begins with the next
        // start. Because started is an instance field, a recreated service skips one round again.
        if (!started) {
            started = true;
            Log.e("CollectPlayService--", "第一次");
        } else {
            Log.e("CollectPlayService--", "获取美食流收钱到账金额 并播放");
            GetCollectPlay();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean started = false;
    /**
     * Cached by vibrateAndPlayTone after the first successful lookup and reused by later calls.
     */
    Ringtone ringtone = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 查询收款信息
     */
    private void GetCollectPlay() {
        // Receives the query answer, a JSON array of CollectPlay records.
        OnSuccessAndFaultListener listener = new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                Log.e("GetCollectPlay--success", result.toString());
                List<CollectPlay> collectPlays = new Gson().fromJson(result,
                        new TypeToken<List<CollectPlay>>() {
                        }.getType());
                // A null or empty list does nothing. Records are handled in response order and
                // msgId is overwritten each time, so after the loop Hawk holds the last record's
                // id, which the next query sends as its cursor.
                if (collectPlays != null && collectPlays.size() > 0) {
                    for (int i = 0; i < collectPlays.size(); i++) {
                        Log.e("msgId", collectPlays.get(i).msgId);
                        Hawk.put("msgId", collectPlays.get(i).msgId);
                        // The played report is sent before the record is announced; its outcome is
                        // only logged.
                        upDataCollectPlay(collectPlays.get(i).msgId);
                        AudioPlayer.getInstance().startPlay(getApplicationContext(), "0", "",
                                collectPlays.get(i).type,
                                collectPlays.get(i).receivePrice.toString(),
                                collectPlays.get(i).msgId
                        );
                        //弹窗
                        showNotification(collectPlays.get(i));
                    }
                }
            }

            @Override
            public void onFault(int errCode, String errMsg, String responseBody) {
                // A failed query is only written to the log file; the cursor in Hawk is unchanged,
                // so a later query asks for the same records.
                FileUtils.writeFile("请求失败:" + errMsg.toString());
            }
        };
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String pastr = "当前时间=" + dateFormat.format(curDate)
                    + "ServiceStoreId=" + Hawk.get("ServiceStoreId", "")
                    + "ServiceUserId=" + Hawk.get("ServiceUserId", "");

            Log.e("GetCollectPlay--pastr", pastr);
            FileUtils.writeFile("请求参数:" + pastr);
            // Defaults to "0" when no message id has been stored yet.
            String lastMsgId = Hawk.get("msgId", "0");
            Log.e("getMsgId", lastMsgId);
            // The request is skipped while either id is empty, that is before they have been
            // stored; any exception while building it is swallowed.
            if (!Hawk.get("ServiceStoreId", "").isEmpty() && !Hawk.get("ServiceUserId", "").isEmpty()) {
                PublicSubscribe.GetCollectPaly(new OnSuccessAndFaultSub(listener), Hawk.get("ServiceStoreId", ""), lastMsgId, dateFormat.format(curDate), Hawk.get("ServiceUserId", ""), "123");
            }
        } catch (Exception e) {
        }

    }

    /**
     * 修改为已播放状态
     */
    private void upDataCollectPlay(String msgId) {
        OnSuccessAndFaultListener listener = new OnSuccessAndFaultListener() {
            @Override
            public void onSuccess(String result) {
                Log.e("upDataCollect", result.toString());
            }

            @Override
            public void onFault(int errCode, String errMsg, String responseBody) {
                Log.e("upDataCollect", responseBody.toString());
            }
        };
        try {
            Log.e("getMsgId", msgId);
            // Marks the record as played using the stored store id; success and failure are only
            // logged.
            PublicSubscribe.UpdataCollectPaly(new OnSuccessAndFaultSub(listener),
                    Hawk.get("ServiceStoreId", ""), msgId);
        } catch (Exception e) {
        }

    }


    /**
     * 显示通知
     */
    public void showNotification(CollectPlay listBean) {
        // Tapping the notification opens MainActivity, reusing an existing instance at the top of
        // the stack rather than adding another.
        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 新建显式的意图
        PendingIntent contentIntent = PendingIntent.getActivity(this, notifyID, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // 创建Notification.Builder新实例
        android.app.Notification.Builder builder = null;
        String contentText = "";
        // Type "1" selects the first payment label and any other value the second; amount and time
        // are copied from the record as they are.
        contentText = new StringBuffer().append("收款方式:")
                .append("1".equals(listBean.getType()) ? "微信" : "支付宝")
                .append("金额:").append(listBean.getReceivePrice())
                .append("时间:").append(listBean.getTime()).toString();
        builder = new android.app.Notification.Builder(this);
        builder.setContentTitle("到账提醒")
                // 标题
                .setContentText(contentText).setSmallIcon(R.mipmap.ic_launcher)
                // 设置状态栏内的小图标
                .setLargeIcon(
                        BitmapFactory.decodeResource(getResources(),
                                R.mipmap.ic_launcher)) // 设置大图标
                .setWhen(System.currentTimeMillis())// 发送时间
                .setContentIntent(contentIntent) // 设置PendingIntent
                .setAutoCancel(true); // 单击后自动取消
        // 获取Notification
        android.app.Notification notification = builder.getNotification();
        // 发送通知
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 先取消上一条通知再发送
        nm.cancel(notifyID - 1);
        // 发送(在配置各项参数后记得发送通知)
        nm.notify(notifyID++, notification);
        // Sound and vibration follow each notification, subject to the throttle in
        // vibrateAndPlayTone.
        vibrateAndPlayTone();
    }

    /**
     * 播放声音
     */
    public void vibrateAndPlayTone() {
        // Calls within 5000 ms of the last one return at once, e.g. a second payment 3 s after the
        // first gets its notification but no sound or vibration.
        if ((System.currentTimeMillis() - lastNotifyTime) < 5000) { // 还不到5秒
            return;
        }
        try {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The timestamp is updated before the silent-mode check, so a call in silent mode
            // still opens a new five-second window.
            lastNotifyTime = System.currentTimeMillis();
            // 播放声音
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) { // 静音模式
                return;
            }
            //震动
            long[] pattern = {0, 180, 80, 120};
            // Pattern {0,180,80,120} means no delay, vibrate 180 ms, pause 80 ms, vibrate 120 ms;
            // repeat index -1 plays it once.
            vibrator.vibrate(pattern, -1);
            //查找铃声
            if (ringtone == null) {
                // If the lookup fails the field stays null, so the next call tries again.
                ringtone = RingtoneManager.getRingtone(this, defaultUri);
                if (ringtone == null) {
                    return;
                }
            }
            // A tone that is still playing is left running rather than restarted.
            if (!ringtone.isPlaying()) {
                final String brand = Build.MANUFACTURER;
                ringtone.play();
                // When the manufacturer name contains "samsung", a background thread stops the
                // tone after 3 s if it is still playing; on other devices the tone runs to its own
                // end.
                if (brand != null && brand.toLowerCase().contains("samsung")) {
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if (ringtone.isPlaying()) {
                                    ringtone.stop();
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                    t.start();
                }
            }
        } catch (Exception e) {
            // Any failure in sound or vibration is printed and ignored; the notification already
            // posted stands.
            e.printStackTrace();
        }
    }
}
