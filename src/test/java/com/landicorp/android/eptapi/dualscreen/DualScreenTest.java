/*
 * Checks DualScreen.connect in two cases. Without the second-screen service package installed, the
 * listener receives NullDualSceen at once; with the package installed and bound, it receives
 * DualScreenProxy after the main looper runs. Every ready manager is collected in ready, and
 * tearDown disconnects so the next test starts unconnected.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry to the customer's second screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DualScreenTest {

    private static final String SERVICE_PACKAGE = "com.android.dualscreenmanager";

    private final List<DualScreenManager> ready = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DualScreen.disconnect();
    }

    @Test
    public void terminalWithoutSecondScreenServiceGetsTheNullScreenAtOnce() {
        DualScreen.connect(app, new Listener());

        // The null screen is handed over synchronously, and sendData on it answers 0xFF02.
        assertSame(NullDualSceen.me(), ready.get(0));
        assertEquals(0xFF02, ready.get(0).sendData("misnew.collectingsilver", new byte[]{1}));
    }

    @Test
    public void boundServiceIsReachedThroughTheHandedOutManager() {
        PackageInfo info = new PackageInfo();
        info.packageName = SERVICE_PACKAGE;
        // Installing the package makes connect try to bind; the binder registered for the service
        // component then receives the proxy's calls.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(SERVICE_PACKAGE, SERVICE_PACKAGE + ".DualScreenManagerService"),
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // Every call succeeds; transaction FIRST_CALL_TRANSACTION + 5 answers 2
                        // and all others answer 0.
                        reply.writeNoException();
                        reply.writeInt(code == FIRST_CALL_TRANSACTION + 5 ? 2 : 0);
                        return true;
                    }
                });

        DualScreen.connect(app, new Listener());
        // Binding completes on the main looper, so onReady is only called once it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(DualScreenProxy.getInstance(), ready.get(0));
        // getCurrentMode goes through the binder and returns the 2 scripted above.
        assertEquals(2, ready.get(0).getCurrentMode());
    }

    private class Listener implements DSMConnectListener {
        @Override
        public void onReady(DualScreenManager manager) {
            ready.add(manager);
        }

        @Override
        public void onError() {
        }

        @Override
        public void onDisconnect() {
        }
    }
}
