/*
 * Runs the background order service through two cycles under Robolectric. setUp starts AppJobs,
 * logs in and brings MainActivity up, and the test takes the TimeTaskService start out of the
 * application's started-service queue. After each cycle it polls the paper log and the server's
 * order statuses. Between cycles it fires the scheduled alarm by hand and runs the service from
 * the intent that follows. runCycle keeps one ServiceController, so every cycle reaches the same
 * service instance.
 */
package misnew.collectingsilver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.Receiver.AlarmReceiver;
import misnew.collectingsilver.activity.MainActivity;

/** TimeTaskService accepts pending dine-in orders in the background, prints them and confirms them. */
@RunWith(RobolectricTestRunner.class)
public class AutoAcceptJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private ServiceController<TimeTaskService> service;
    /**
     * Counts start commands, so the ids sent are 1, then 2.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        AppJobs.start();
        AppJobs.login("admin", "123456");
        // setup() takes the activity through create, start and resume, and the test expects a
        // TimeTaskService start among the services started from here on.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        AppJobs.stop();
    }

    @Test
    public void pendingDineInOrdersArePrintedWithTheirPickupNumberAndConfirmedOnePerCycle() throws Exception {
        Intent started;
        // Started intents are consumed in order, and any that are not for TimeTaskService are
        // skipped.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!TimeTaskService.class.getName().equals(started.getComponent().getClassName()));
        runCycle(started);
        // one order per cycle, printed after the service's 3 s delay, then confirmed
        AppJobs.idleUntil(() -> paper().contains("取单号:10") && !TimeTaskService.isProcessing);
        assertTrue(paper().contains("(点菜单)"));
        // Adding both statuses counts the confirmed orders without depending on which order came
        // first.
        assertEquals(1, status("D0001") + status("D0002"));

        // the next cycle comes from the 15 s alarm through AlarmReceiver
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Integer division drops the remainder, so 14 999 ms left gives 14. The lower bound leaves
        // room for time already spent in the first cycle.
        long inSeconds = (alarm.triggerAtTime - System.currentTimeMillis()) / 1000;
        assertTrue(inSeconds > 10 && inSeconds <= 15);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        // Idling the main looper delivers the broadcast to AlarmReceiver, and the service start it
        // makes is read next.
        shadowOf(Looper.getMainLooper()).idle();
        runCycle(shadowOf(app).getNextStartedService());
        AppJobs.idleUntil(() -> paper().contains("取单号:101") && paper().contains("取单号:102") && !TimeTaskService.isProcessing);
        assertEquals(2, status("D0001") + status("D0002"));
    }

    private void runCycle(Intent intent) {
        assertEquals(TimeTaskService.class.getName(), intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(TimeTaskService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private static String paper() {
        try {
            return AppJobs.paper();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int status(String orderId) {
        return Integer.parseInt(AppJobs.serverOrder(orderId, "stauts"));
    }
}
