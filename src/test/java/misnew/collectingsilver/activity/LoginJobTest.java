package misnew.collectingsilver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.orhanobut.hawk.Hawk;
import com.pridania.android.network.StandInCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.R;
import standin.server.StandInServer;

/** The start through the launcher, the password login and the SMS login with its image-code round. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Collects the server's messages. last() returns the most recent one matching a text, or null
     * if none does.
     */
    private StandInCalls.ServerLog serverLog;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Opened before the server starts so that no early message is missed. Closed after the
        // server stops.
        serverLog = new StandInCalls.ServerLog();
        AppJobs.start();
    }

    @After
    public void tearDown() {
        AppJobs.stop();
        serverLog.close();
    }

    private Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Guards the manifest: every test here assumes the launcher is LoginActivity.
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private static String startedActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started. Otherwise the class name of the started activity.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theLauncherShowsTheFormOrForwardsAStoredLogin() throws Exception {
        // With no stored login, the form shows the password row, stays open and starts nothing.
        Activity form = launch();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_pwd).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_code).getVisibility());
        assertFalse(form.isFinishing());
        assertNull(startedActivity(form));

        AppJobs.login("admin", "123456");
        // Once a login is stored, a new launch forwards straight to the main screen and finishes.
        Activity forwarding = launch();
        assertEquals(MainActivity.class.getName(), startedActivity(forwarding));
        assertTrue(forwarding.isFinishing());
    }

    @Test
    public void passwordLoginOpensTheMainScreenAndAWrongPasswordIsRefused() {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.et_count)).setText("admin");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("654321");
        login.findViewById(R.id.bt_login).performClick();
        // The refusal comes back from the server as a toast. Nothing is started and no login is
        // stored.
        AppJobs.idleUntil(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(startedActivity(login));
        assertNull(Hawk.get("loginInfo", null));

        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        AppJobs.idleUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), startedActivity(login));
        // The stored model carries the user and store ids the other tests use: U001 and S001.
        LoginModel stored = Hawk.get("loginInfo");
        assertEquals("U001", stored.getUserInfo().getUserId());
        assertEquals("S001", stored.getStoreInfo().getStoreId());
        assertEquals("admin", Hawk.get("LoginName"));
    }

    @Test
    public void smsLoginWithTheImageCodeRound() throws Exception {
        Activity login = launch();
        // The type switch swaps the password row for the SMS row.
        login.findViewById(R.id.tv_login_type).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_code).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_pwd).getVisibility());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        View getCode = login.findViewById(R.id.tv_getcode);
        View imageRow = login.findViewById(R.id.rl_img_code);
        // The first three code requests succeed without the image row.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            getCode.performClick();
            AppJobs.idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(View.GONE, imageRow.getVisibility());

        // The fourth request is answered by asking for an image code. The row shows with a decoded
        // bitmap.
        getCode.performClick();
        AppJobs.idleUntil(() -> imageRow.getVisibility() == View.VISIBLE);
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) login.findViewById(R.id.iv_img_getcode)).getDrawable();
        assertNotNull(image.getBitmap());

        ((EditText) login.findViewById(R.id.et_img_code)).setText(serverLog.last("image code"));
        ShadowToast.reset();
        // With the image code filled in, the fourth request succeeds.
        getCode.performClick();
        AppJobs.idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.et_code)).setText(serverLog.last(": code"));
        login.findViewById(R.id.bt_login).performClick();
        AppJobs.idleUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), startedActivity(login));
        assertEquals("U001", ((LoginModel) Hawk.get("loginInfo")).getUserInfo().getUserId());
    }

    @Test
    public void fieldsAreCheckedBeforeAnyRequest() throws Exception {
        Activity login = launch();
        // The checks run in order: account first, then password, each with its own toast.
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_count)).setText("admin");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.tv_login_type).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText("2380000000");
        login.findViewById(R.id.tv_getcode).performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        login.findViewById(R.id.bt_login).performClick();
        // A valid phone number without a code stops at the code check.
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to reach the server before the log is checked for a sent
        // code.
        Thread.sleep(200);
        assertNull(serverLog.last(": code"));
        assertNull(startedActivity(login));
    }

    /** A call answered 555 (here the day statistics after the server lost its sessions) asks for a new login. */
    @Test
    public void anExpiredSessionOpensTheLoginFormWhichThenJustReturns() throws Exception {
        AppJobs.login("admin", "123456");
        StandInServer.stop();
        StandInServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        Activity stats = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        AppJobs.idleUntil(() -> shadowOf(stats).peekNextStartedActivity() != null);
        Intent relogin = shadowOf(stats).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        // IsFirst 2 marks the relogin, and the stored login is wiped when it is started.
        assertEquals(2, relogin.getIntExtra("IsFirst", 1));
        assertNull(Hawk.get("loginInfo", null));

        Activity login = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
        // Unlike a launcher start, the relogin form does not forward on creation and keeps the
        // account name.
        assertNull(startedActivity(login));
        assertEquals("admin", ((EditText) login.findViewById(R.id.et_count)).getText().toString());
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        AppJobs.idleUntil(login::isFinishing);
        // After a successful relogin the form only finishes and stores the login, so control
        // returns to the screen below.
        assertNull(startedActivity(login));
        assertNotNull(Hawk.get("loginInfo", null));
    }
}
