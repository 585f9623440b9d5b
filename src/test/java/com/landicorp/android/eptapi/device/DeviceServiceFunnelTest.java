/*
 * Drives the device classes with no shadows configured, to check how login state decides whether
 * requests succeed. Each test logs in before and logs out after; some tests log out midway to see
 * requests fail. Asynchronous results are recorded into events by the Command and Sign listeners,
 * and only once the main looper runs.
 */
package com.landicorp.android.eptapi.device;

import android.app.Application;
import android.os.Looper;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.emv.kernel.EMVKernel;
import com.landicorp.android.eptapi.exception.RequestException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device classes joined to the terminal's device service (the stand-in) as the app joins them:
 * log in, then use the device of the app's package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceServiceFunnelTest {

    /**
     * Both listener classes share this list, so its string form shows the order in which the
     * callbacks of different devices ran.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void login() throws Exception {
        DeviceService.login(RuntimeEnvironment.getApplication());
    }

    @After
    public void logout() {
        DeviceService.logout();
    }

    @Test
    public void requestsSucceedWhileLoggedInAndFailAfterLogout() {
        Digled digled = Digled.getInstance();
        VBTSerialPort port = new VBTSerialPort("BTBASE");
        EMVKernel kernel = EMVKernel.getInstance();

        // While logged in, each call reports success: true, ERROR_NONE, ERROR_NONE and 0.
        assertTrue(digled.dispaly(1, Digled.ALIGN_RIGHT_POSITIVE, "%10.2f", 8.8f));
        assertEquals(VBTSerialPort.ERROR_NONE, port.open(VBTSerialPort.BPS_9600, VBTSerialPort.PAR_NONE, VBTSerialPort.DBS_8));
        assertEquals(VBTSerialPort.ERROR_NONE, port.write(new byte[]{1, 2}, 100));
        assertEquals(0, kernel.initEMV());

        // After logout the same calls return their failure values, so initEMV gives 1 instead of
        // 0.
        DeviceService.logout();
        assertFalse(digled.dispaly(1, Digled.ALIGN_RIGHT_POSITIVE, "%10.2f", 8.8f));
        assertEquals(VBTSerialPort.ERROR_FAIL, port.write(new byte[]{1, 2}, 100));
        assertEquals(1, kernel.initEMV());
    }

    @Test
    public void pendingAsyncOperationBlocksOnlyItsOwnDeviceUntilItsEventArrives() throws Exception {
        FelicaReader reader = FelicaReader.getInstance();
        SignPanel panel = SignPanel.getInstance("SIGNPAD");

        // The second command on the same reader is sent while the first is still pending; it does
        // not throw, yet its listener never shows up in events.
        reader.felicaCommand(100, new byte[]{0x06}, new Command("first"));
        reader.felicaCommand(100, new byte[]{0x06}, new Command("refused"));
        // A different device is not held up by the reader's pending command.
        panel.startSign("order", 30, new Sign());
        // Callbacks are posted rather than run inside the calls, so nothing is recorded until the
        // looper runs.
        assertTrue(events.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        // The service's event carries no card response and no device name: both fail.
        assertEquals("[first error 1, sign fail 1]", events.toString());

        // Once the first event has arrived, the reader accepts a new command.
        reader.felicaCommand(100, new byte[]{0x06}, new Command("again"));
        panel.startSign("order", 30, new Sign());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first error 1, sign fail 1, again error 1, sign fail 1]", events.toString());
    }

    @Test
    public void aRefusedAsyncRequestIsThrownAndLeavesItsDeviceFree() throws Exception {
        FelicaReader reader = FelicaReader.getInstance();
        SignPanel panel = SignPanel.getInstance("SIGNPAD");
        // Logging out first makes both asynchronous requests throw RequestException instead of
        // reporting through their listeners.
        DeviceService.logout();
        try {
            reader.felicaCommand(100, new byte[]{0x06}, new Command("refused"));
            fail();
        } catch (RequestException expected) {
        }
        try {
            panel.startSign("order", 30, new Sign());
            fail();
        } catch (RequestException expected) {
        }

        // Neither refused request left its device busy: after logging back in, both new requests
        // go through and each yields exactly one callback.
        DeviceService.login(RuntimeEnvironment.getApplication());
        reader.felicaCommand(100, new byte[]{0x06}, new Command("again"));
        panel.startSign("order", 30, new Sign());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[again error 1, sign fail 1]", events.toString());
    }

    /**
     * Records each reader callback as its name plus the outcome, for example "first error 1".
     */
    private class Command extends FelicaReader.OnCommandListener {
        private final String name;

        Command(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(byte[] data) {
            events.add(name + " success");
        }

        @Override
        public void onError(int reason) {
            events.add(name + " error " + reason);
        }
    }

    private class Sign extends SignPanel.OnSignListener {
        @Override
        public void onSigned() {
            events.add("sign ok");
        }

        @Override
        public void onCancel() {
            events.add("sign cancel");
        }

        @Override
        public void onFail(int errorCode) {
            events.add("sign fail " + errorCode);
        }

        @Override
        public void onTimeout() {
            events.add("sign timeout");
        }
    }
}
