/*
 * Builds DefaultErrorActivity from an intent carrying the extras CustomActivityOnCrash reads: its
 * config, a stack trace and an activity log. It then checks what the screen does to stored state
 * and what its two buttons do. The library's process kill is shadowed into a counter. That lets
 * the host survive, and each test checks that the kill is still reached exactly once.
 */
package misnew.collectingsilver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;

/** The crash screen CustomActivityOnCrash opens (with the config App.onCreate applied); reopen and close. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashScreenTest.ShadowCrashLibrary.class)
public class CrashScreenTest {

    /** The host can't end its own process: the library's last step is only counted. */
    @Implements(CustomActivityOnCrash.class)
    public static class ShadowCrashLibrary {
        /**
         * Static, so it is reset in setUp before each test.
         */
        static int kills;

        @Implementation
        protected static void killCurrentProcess() {
            kills++;
        }
    }

    private Activity crashScreen;

    @Before
    public void setUp() {
        // The shadow is shared across tests, so the count must start at zero each time.
        ShadowCrashLibrary.kills = 0;
        // A stored login, so the test can see the crash screen wipe it.
        Hawk.put("loginInfo", "stored login");
        PublicClass.GetNO();
        Intent crash = new Intent(RuntimeEnvironment.getApplication(), DefaultErrorActivity.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig())
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.NullPointerException")
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_ACTIVITY_LOG", "MainActivity created");
        // Building the screen runs its creation, which wipes the login and writes GetNo and ErrLog
        // before any click.
        crashScreen = Robolectric.buildActivity(DefaultErrorActivity.class, crash).setup().get();
    }

    @Test
    public void reopenStartsTheLauncherAfterTheLoginWasWiped() {
        assertNull(Hawk.get("loginInfo", null));
        assertEquals("1", Hawk.get("GetNo"));
        // ErrLog ends with ":" followed by the activity log passed in the intent.
        assertTrue(Hawk.get("ErrLog").toString().endsWith(":MainActivity created"));

        // Reopen starts the launcher activity, finishes this screen and reaches the kill, all in
        // one click.
        crashScreen.findViewById(R.id.reopen).performClick();
        Intent restart = shadowOf(crashScreen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(crashScreen.isFinishing());
        assertEquals(1, ShadowCrashLibrary.kills);
        // Because the login was wiped, the restarted launcher shows its form instead of forwarding
        // to the main screen.
        Activity login = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void closeFinishes() {
        // Close finishes without starting anything but still reaches the kill once.
        crashScreen.findViewById(R.id.close).performClick();
        assertTrue(crashScreen.isFinishing());
        assertNull(shadowOf(crashScreen).getNextStartedActivity());
        assertEquals(1, ShadowCrashLibrary.kills);
    }
}
