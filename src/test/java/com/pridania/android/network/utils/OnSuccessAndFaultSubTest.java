package com.pridania.android.network.utils;

import static com.pridania.android.network.StandInCalls.await;
import static com.pridania.android.network.StandInCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Looper;

import com.orhanobut.hawk.Hawk;
import com.pridania.android.network.StandInCalls;
import com.pridania.android.network.subscribe.PublicSubscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import misnew.collectingsilver.Model.LoginModel;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnSuccessAndFaultSubTest {

    private static final String ADMIN = "{\"account\":\"admin\",\"passwd\":\"e14fcd72fc01736928c70c08a0328de5\",\"deviceUid\":\"SN1\",\"appVersion\":\"1\"}";

    @Before
    public void setUp() throws Exception {
        StandInCalls.setUp();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void successPassesDataOnTheMainThreadAndResetsTheNetworkCounter() {
        // Seeds the network counter file with "5". The final assertion can then show that a
        // success deletes num.txt rather than leaving it in place.
        FileNum.writeFile("5");
        // A one-element array, because the anonymous Reply can only write to an effectively final
        // local.
        final Thread[] thread = new Thread[1];
        StandInCalls.Reply reply = new StandInCalls.Reply() {
            @Override
            public void onSuccess(String result) {
                thread[0] = Thread.currentThread();
                super.onSuccess(result);
            }
        };
        // Built by hand rather than through call(), because the listener is the thread-recording
        // subclass; await then drives the main looper until it is done.
        PublicSubscribe.Login(new OnSuccessAndFaultSub(reply), ADMIN);
        await(reply);

        assertEquals(200, reply.code);
        // The request runs off the main thread, yet onSuccess must run on the main looper's
        // thread.
        assertEquals(Looper.getMainLooper().getThread(), thread[0]);
        // data alone, as the login screen parses it (strict Jackson would fail on code/msg)
        LoginModel login = JacksonUtil.readValue(reply.data, LoginModel.class);
        assertNotNull(login);
        assertEquals("U001", login.getUserInfo().getUserId());
        assertEquals("S001", login.getStoreInfo().getStoreId());
        assertEquals(2, login.getStoreList().size());
        // A missing num.txt is how a reset counter shows.
        assertFalse(new File(FileNum.FILE_PATH, "num.txt").exists());
    }

    @Test
    public void faultCodeComesWithMessageAndNonNullBody() {
        StandInCalls.Reply reply = call(sub -> PublicSubscribe.Login(sub, ADMIN.replace("e10adc", "000000")));

        assertEquals(500, reply.code);
        assertEquals("帐号或密码错误", reply.msg);
        // A fault body is the empty string, never null, so callers can use it without a null
        // check.
        assertEquals("", reply.data);
    }

    @Test
    public void invalidSessionClearsTheStoredLogin() {
        // Any LoginModel will do; only the presence of the key is checked afterwards.
        Hawk.put("loginInfo", new LoginModel());
        StandInCalls.Reply reply = call(sub -> PublicSubscribe.getPosmenu(sub, "S001", "U001", "expired-token"));

        assertEquals(555, reply.code);
        assertFalse(Hawk.contains("loginInfo"));
    }

    @Test
    public void transportErrorBecomesAClientFault() {
        // With the server gone the connection itself fails, and the subscriber reports it as code
        // -1 with a non-empty message.
        StandInServer.stop();
        StandInCalls.Reply reply = call(sub -> PublicSubscribe.Login(sub, ADMIN));

        assertEquals(-1, reply.code);
        assertFalse(reply.msg.isEmpty());
        assertEquals("", reply.data);
    }

    @Test
    public void contextFormShowsAProgressDialogUntilTheReply() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInCalls.Reply reply = new StandInCalls.Reply();
        PublicSubscribe.Login(new OnSuccessAndFaultSub(reply, activity), ADMIN);
        // The dialog is already showing before any reply, so it is opened when the call starts.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        await(reply);
        // One more idle runs main-looper work queued after the listener was called, before the
        // dialog's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, reply.code);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingTheProgressDialogDisposesTheCall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInCalls.Reply reply = new StandInCalls.Reply();
        OnSuccessAndFaultSub<String> sub = new OnSuccessAndFaultSub<>(reply, activity);
        // The call waits on this scheduler, so the cancel comes before any answer could.
        TestScheduler io = new TestScheduler();
        // Installed before Login subscribes, so that Schedulers.io() yields the TestScheduler for
        // this call.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            PublicSubscribe.Login(sub, ADMIN);
            // Cancelling the dialog is what must dispose the subscriber.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(sub.isDisposed());

            // Runs the queued request only now. The subscriber is already disposed, so the
            // listener must stay uncalled.
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(reply.done);
        } finally {
            // Done in finally so that later tests get the real schedulers back, even when an
            // assertion fails.
            RxJavaPlugins.reset();
        }
    }
}
