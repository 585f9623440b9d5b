package misnew.collectingsilver.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.FileUtils;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.activity.LogActivity;
import misnew.collectingsilver.activity.LoginActivity;
import misnew.collectingsilver.activity.MainActivity;
import misnew.collectingsilver.service.CollectPlayService;
import misnew.collectingsilver.service.TimeTaskService;

/** The home page with its dine-in badge, the store change, the my page, the log and the logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndUserJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private MainActivity main;
    /**
     * The first popup MainActivity shows after opening, kept so a test can prove that no later
     * popup appeared.
     */
    private PopupWindow upgrade;

    @Before
    public void setUp() throws Exception {
        AppJobs.start();
    }

    @After
    public void tearDown() {
        AppJobs.stop();
    }

    private void openMain(String account, String password) throws Exception {
        AppJobs.login(account, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The popup comes asynchronously, so it is waited for before being taken as the latest.
        AppJobs.idleUntil(() -> shadowApp.getLatestPopupWindow() != null);
        upgrade = shadowApp.getLatestPopupWindow();
    }

    private void myPage() {
        main.findViewById(R.id.ll_tab_three).performClick();
        // Runs the page switch queued by the click, before the page's views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsStoreAndUserAndTheBadgeOfPendingDineInOrders() throws Exception {
        openMain("admin", "123456");
        assertEquals("示例餐厅(万达店)", text(R.id.tv_name));
        assertEquals("张店长", text(R.id.tv_username));
        assertEquals("店长", text(R.id.tv_userjob));

        // getNextStartedService consumes intents in start order: CollectPlayService first, then
        // TimeTaskService.
        assertEquals(CollectPlayService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        Intent timeTask = shadowApp.getNextStartedService();
        // Built and started by hand, since the recorded intent alone runs nothing; its work is
        // what shows the badge.
        ServiceController<TimeTaskService> service = Robolectric.buildService(TimeTaskService.class, timeTask).create().startCommand(0, 1);
        View badge = main.findViewById(R.id.tv_ts_num);
        AppJobs.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", text(R.id.tv_ts_num));
        service.destroy();
    }

    @Test
    public void changingTheStoreRestartsTheServicesWithTheNewStore() throws Exception {
        openMain("admin", "123456");
        myPage();
        // Drops the intents from the login, so only the services started by the change are read.
        shadowApp.clearStartedServices();
        main.findViewById(R.id.rl_1).performClick();
        PopupWindow popup = shadowApp.getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView stores = popup.getContentView().findViewById(R.id.recyclerView);
        // Runs posts delayed up to 100 ms, after which the store list has a holder at position 1,
        // the second store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        stores.findViewHolderForAdapterPosition(1).itemView.performClick();
        popup.getContentView().findViewById(R.id.tv_ok).performClick();
        // The change is done once the stored login carries S002.
        AppJobs.idleUntil(() -> "S002".equals(((LoginModel) Hawk.get("loginInfo")).getStoreInfo().getStoreId()));

        assertEquals("示例餐厅(银泰店)", text(R.id.tv_mystoreName));
        assertEquals(CollectPlayService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        Intent timeTask = shadowApp.getNextStartedService();
        assertEquals(TimeTaskService.class.getName(), timeTask.getComponent().getClassName());
        assertEquals("S002", timeTask.getStringExtra("StoreId"));
        // The services restart with the new store but the same user.
        assertEquals("U001", timeTask.getStringExtra("UserId"));
    }

    @Test
    public void aUserWithOneStoreIsNotOfferedAChange() throws Exception {
        openMain("cashier", "888888");
        myPage();
        main.findViewById(R.id.rl_1).performClick();
        assertEquals("只有一个门店，不需要切换", ShadowToast.getTextOfLatestToast());
        // Still the first popup, so no store list was opened.
        assertSame(upgrade, shadowApp.getLatestPopupWindow());
    }

    @Test
    public void myPageTheLogAndLoggingOut() throws Exception {
        openMain("admin", "123456");
        myPage();
        assertEquals("张店长", text(R.id.tv_myname));
        assertEquals("店长", text(R.id.tv_myposition));
        assertEquals("admin", text(R.id.tv_myphone));
        assertEquals("示例餐厅(万达店)", text(R.id.tv_mystoreName));
        assertEquals("V1.0", text(R.id.tv_versionName));

        // Writes a log line that LogActivity must show at the end of its text.
        FileUtils.writeFile("打印成功");
        main.findViewById(R.id.rl_log).performClick();
        Intent log = shadowOf(main).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), log.getComponent().getClassName());
        TextView shown = Robolectric.buildActivity(LogActivity.class, log).setup().get().findViewById(R.id.tv_log);
        assertTrue(shown.getText().toString().trim().endsWith("打印成功"));

        // Called before the logout, which is expected to leave GetNo in Hawk as "1" while
        // loginInfo is removed.
        PublicClass.GetNO();
        main.findViewById(R.id.bt_loginout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出登录？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted before the results of the logout are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(Hawk.get("loginInfo", null));
        assertEquals("1", Hawk.get("GetNo"));
        assertEquals(CollectPlayService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        // Both services are stopped, CollectPlayService first.
        assertEquals(TimeTaskService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
