/*
 * Checks the payment announcement service end to end under Robolectric. setUp logs in, stores the
 * service ids in Hawk, and installs a media-info provider that copies collect_play.wav into spoken
 * whenever the app's player is given that path. The test fires the first alarm by hand and
 * restarts the service from the receiver's intent. It then compares each captured announcement
 * with the joined samples of the expected raw voice clips. Finally it checks the stored message
 * id, the server's query, the single notification and the vibration pattern.
 */
package misnew.collectingsilver.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.orhanobut.hawk.Hawk;
import com.pridania.android.network.StandInCalls;
import com.pridania.android.network.subscribe.PublicSubscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.R;

/** CollectPlayService speaks each new QR payment, marks it broadcast, notifies and vibrates. */
@RunWith(RobolectricTestRunner.class)
public class CollectPlayJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The WAV files the app's media player was given, as they were when handed over. */
    private final List<byte[]> spoken = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppJobs.start();
        AppJobs.login("admin", "123456");
        // as TimeTaskService keeps them for the services
        Hawk.put("ServiceStoreId", "S001");
        Hawk.put("ServiceUserId", "U001");
        // Only a data source equal to this path is recorded, and any other file still gets the
        // same media info.
        File composed = new File(app.getCacheDir(), "collect_play.wav");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                if (source.equals(DataSource.toDataSource(composed.getPath()))) {
                    // The file is copied at the moment the player is given it, since the next
                    // announcement is written to the same path.
                    spoken.add(Files.readAllBytes(composed.toPath()));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Each source reports a 1000 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void tearDown() {
        AppJobs.stop();
    }

    @Test
    public void newQrPaymentsAreSpokenMarkedNotifiedAndVibrated() throws Exception {
        ServiceController<CollectPlayService> service = Robolectric.buildService(CollectPlayService.class).create().startCommand(0, 1);
        // the first start only arms the 10 s alarm; CollectPlayReceiver starts the service again
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // This intent comes from the receiver's start, and start id 2 runs the second command on
        // the same service instance.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        AppJobs.idleUntil(() -> spoken.size() == 1);
        // The clip names give the amounts: ten, 2, dot, 5 reads 12.5 by WeChat, and 3, ten reads
        // 30 by Alipay, which matches the 30.00 in the notification.
        assertArrayEquals(speech(R.raw.voice_wechat, R.raw.voice_ten, R.raw.voice_2, R.raw.voice_dot, R.raw.voice_5, R.raw.voice_yuan), samples(spoken.get(0)));
        // Advancing the main looper 2 s passes the 1000 ms duration, so the current playback can
        // complete before the next one is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppJobs.idleUntil(() -> spoken.size() == 2);
        assertArrayEquals(speech(R.raw.voice_alipay, R.raw.voice_3, R.raw.voice_ten, R.raw.voice_yuan), samples(spoken.get(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("2", Hawk.get("msgId"));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Once both payments are marked, the server's query with "0" up to now is expected to
        // return an empty JSON array.
        assertEquals("[]", StandInCalls.call(sub -> PublicSubscribe.GetCollectPaly(sub, "S001", "0", now, "", "")).data);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two payments leave one notification, and it holds the later Alipay payment.
        assertEquals(1, shown.size());
        assertEquals("到账提醒", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Only the prefix is compared, because the text ends with a time.
        assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("收款方式:支付宝金额:30.00时间:"));
        // The pattern alternates off and on times in ms: start at once, vibrate 180, pause 80,
        // vibrate 120.
        assertArrayEquals(new long[]{0, 180, 80, 120}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    /** The samples of a WAV file with a plain 44-byte header. */
    private static byte[] samples(byte[] wav) {
        // Assumes the header is exactly 44 bytes. A longer header would leave header bytes in
        // front of the samples.
        return Arrays.copyOfRange(wav, 44, wav.length);
    }

    /** The clips' samples one after another. */
    private byte[] speech(int... clips) throws Exception {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int clip : clips) {
            try (InputStream in = app.getResources().openRawResource(clip)) {
                ByteArrayOutputStream wav = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    wav.write(buffer, 0, n);
                }
                // Headers are dropped before joining. The expected announcement is the clips'
                // samples back to back, and it is compared with the captured file minus its own
                // 44-byte header.
                joined.write(samples(wav.toByteArray()));
            }
        }
        return joined.toByteArray();
    }
}
