package misnew.collectingsilver.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.Fragment.FindOrderFragment;
import misnew.collectingsilver.Fragment.HomePageFragment;
import misnew.collectingsilver.Fragment.UserPageFragment;
import misnew.collectingsilver.R;
import standin.server.StandInServer;

/** The main screen's three tabs and the update check on resume with its download; the double back press that leaves it, its wake lock released. */
@RunWith(RobolectricTestRunner.class)
public class MainJobTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppJobs.start();
        AppJobs.login("admin", "123456");
        // setup() runs create, start and resume, so the update check begins here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        AppJobs.stop();
    }

    /**
     * Runs pending transactions first so the last tab click has taken effect. Asserts that at most
     * one fragment is visible. Returns null if none is.
     */
    private Fragment shown() {
        FragmentManager fm = main.getSupportFragmentManager();
        fm.executePendingTransactions();
        Fragment visible = null;
        for (Fragment f : fm.getFragments())
            if (f.isAdded() && !f.isHidden()) {
                assertEquals(null, visible);
                visible = f;
            }
        return visible;
    }

    @Test
    public void theTabsSwitchFragmentsAndTheOfferedUpdateDownloads() throws Exception {
        // The update popup appears only after the server answers, so the test polls for it.
        AppJobs.idleUntil(() -> {
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        PopupWindow upgrade = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("V1.1", ((TextView) upgrade.getContentView().findViewById(R.id.tv_version)).getText().toString());
        // 立即升级: the package is downloaded whole and handed to the installer
        upgrade.getContentView().findViewById(R.id.bt_upgrade).performClick();
        AppJobs.idleUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertArrayEquals(Files.readAllBytes(new File(StandInServer.DATA_DIR, "update.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        Fragment home = shown();
        assertTrue(home instanceof HomePageFragment);
        main.findViewById(R.id.ll_tab_second).performClick();
        assertTrue(shown() instanceof FindOrderFragment);
        // The selected tab's label turns #FF4B2B.
        assertEquals(Color.parseColor("#FF4B2B"), ((TextView) main.findViewById(R.id.tv_order)).getCurrentTextColor());
        main.findViewById(R.id.ll_tab_three).performClick();
        assertTrue(shown() instanceof UserPageFragment);
        main.findViewById(R.id.ll_tab_first).performClick();
        // Switching back shows the same HomePageFragment instance, so tabs are hidden and shown,
        // not recreated.
        assertSame(home, shown());
        // Unselected labels, here 我的 after leaving that tab, return to #999999.
        assertEquals(Color.parseColor("#999999"), ((TextView) main.findViewById(R.id.tv_my)).getCurrentTextColor());
    }

    @Test
    public void aSecondBackPressWithinThreeSecondsLeaves() {
        // With the clock 10 s on, the first press only shows the hint.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // 4 s later is beyond the three-second window, so this press counts as a new first press.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // An immediate press falls within the window and finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The wake lock is still held while the activity is finishing. Only destroy releases it.
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
