/*
 * Drives the scanning library end to end in Robolectric. A caller activity creates a ScanDecoder
 * and starts the capture screen for a result; the test builds that screen, fires its surface
 * callbacks and feeds the shadow camera synthetic NV21 frames. Frames are decoded on a background
 * looper and the result is posted to the main looper, so showCamera idles every other looper
 * before the main one. Further tests cover the develop-test settings menu and DecodeEngine used
 * directly, which must be initialised before it decodes.
 */
package com.landicorp.android.scan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.landicorp.android.scan.camera.CameraManager;
import com.landicorp.android.scan.decode.DecodeEngine;
import com.landicorp.android.scan.scanDecoder.CaptureActivity;
import com.landicorp.android.scan.scanDecoder.ScanDecoder;
import com.landicorp.android.scan.scanDecoder.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import misnew.collectingsilver.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner library driven as SettlementActivity drives it, with the host's camera and the stand-in decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerTest {

    /** A caller like SettlementActivity: creates the decoder, starts the scan, destroys it when the result returns. */
    public static class CallerActivity extends Activity implements ScanDecoder.ResultCallback {
        /**
         * The decoder is built when the activity is constructed, but Create must still run before
         * startScanDecode.
         */
        final ScanDecoder decoder = new ScanDecoder(this);
        String scanned;
        int requestCode = -1;
        int resultCode;

        /**
         * Returns the status from startScanDecode, which the tests expect to be 0;
         * PAR_DEVELOP_TEST is added only when a value is given.
         */
        int openScan(String developTest) {
            decoder.Create(ScanDecoder.CAMERA_ID_BACK, this);
            Map<String, String> param = new HashMap<>();
            param.put("PAR_SCAN_TIMEOUT", "20000");
            if (developTest != null) {
                param.put("PAR_DEVELOP_TEST", developTest);
            }
            return decoder.startScanDecode(this, param);
        }

        @Override public void onResult(String code) { scanned = code; }
        @Override public void onCancel() { }
        @Override public void onTimeout() { }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Destroy runs for every returned result, before the codes are stored, so after
            // receiveResult the decoder is already released.
            decoder.Destroy();
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    private CallerActivity caller;
    private ShadowActivity.IntentForResult started;
    private ActivityController<CaptureActivity> capture;

    @Before
    public void hostCameraAndCaller() {
        // Registers one back-facing camera at id 0, rotated 90 degrees, so CAMERA_ID_BACK finds a
        // camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // the host's media player takes the beep
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // setup takes the caller through create, start and resume, so it can start activities for
        // a result.
        caller = Robolectric.buildActivity(CallerActivity.class).setup().get();
    }

    @After
    public void closeScanner() {
        // The decoder is destroyed here even when onActivityResult already did so, so Destroy has
        // to accept a second call.
        if (capture != null) {
            capture.pause().stop().destroy();
        }
        caller.decoder.Destroy();
    }

    /** Opens the scan screen as the caller's startActivityForResult would, and lets its surface appear. */
    private CaptureActivity openScanScreen(String developTest) {
        assertEquals(0, caller.openScan(developTest));
        // Robolectric only records the start request; the test takes the recorded intent and
        // builds CaptureActivity from it.
        started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.REQUEST_CODE_SCAN_DECODE, started.requestCode);
        capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
        SurfaceView preview = capture.get().findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder never calls surfaceCreated by itself, so each registered callback is
        // called by hand; toArray copies the list so a callback may change it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        return capture.get();
    }

    /** The camera delivers one preview frame; the decode thread and then the main thread handle what it caused. */
    private static void showCamera(byte[] frame) {
        // The frame is handed synchronously to the preview callback the camera currently holds.
        shadowOf(CameraManager.get().getCamera()).invokePreviewCallback(frame);
        // The decode looper must run first, because its result is only posted to the main looper,
        // which is idled last.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An NV21 frame of the camera's preview size: white paper, with the code (if any) printed in black in the middle. */
    private static byte[] frame(BarcodeFormat format, String text, int codeWidth, int codeHeight) throws Exception {
        // The frame takes its size from the camera's current preview size, so it matches the
        // frames the decoder gets from that camera.
        Camera.Size size = CameraManager.get().getCamera().getParameters().getPreviewSize();
        return nv21(size.width, size.height,
                format == null ? null : new MultiFormatWriter().encode(text, format, codeWidth, codeHeight));
    }

    private static byte[] nv21(int width, int height, BitMatrix code) {
        // NV21 holds width*height luma bytes followed by width*height/2 interleaved chroma bytes;
        // 320x240 gives 76800 + 38400 = 115200. Luma 235 with chroma 128 is plain white.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 235);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        if (code != null) {
            // The code is centred: a 160x160 matrix in a 320x240 frame starts at column 80, row
            // 40. Set modules get luma 16, black, and only the luma plane is written.
            int left = (width - code.getWidth()) / 2;
            int top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        frame[(top + y) * width + left + x] = 16;
                    }
                }
            }
        }
        return frame;
    }

    @Test
    public void aFrameShowingACodeReturnsItsTextToTheCaller() throws Exception {
        CaptureActivity screen = openScanScreen(null);

        // The decoded text reaches the caller through onResult while the screen finishes.
        // receiveResult then passes the screen's result back, so onActivityResult sees the request
        // code and RESULT_OK.
        showCamera(frame(BarcodeFormat.QR_CODE, "134567890123456789", 160, 160));

        assertEquals("134567890123456789", caller.scanned);
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(CaptureActivity.REQUEST_CODE_SCAN_DECODE, caller.requestCode);
        assertEquals(Activity.RESULT_OK, caller.resultCode);
    }

    @Test
    public void aFrameWithoutACodeReturnsNothingAndTheNextFrameIsScanned() throws Exception {
        CaptureActivity screen = openScanScreen(null);

        // A blank frame yields no result and leaves the screen open for the next frame.
        showCamera(frame(null, null, 0, 0));

        assertNull(caller.scanned);
        assertFalse(screen.isFinishing());

        // A wide, short CODE_128 code shows that one-dimensional formats are decoded too.
        showCamera(frame(BarcodeFormat.CODE_128, "6901234567892", 260, 80));
        assertEquals("6901234567892", caller.scanned);
    }

    @Test
    public void developTestModeOpensTheSettingsFromTheMenu() {
        // Passing "1" as PAR_DEVELOP_TEST makes the settings item appear in the options menu.
        CaptureActivity screen = openScanScreen("1");

        screen.openOptionsMenu();
        // The menu is built on the looper, so the looper is idled before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(screen).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.menu_settings));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_settings));

        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        PreferenceActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // The back camera offers 320x240 and 640x480, with 320x240 selected, while the front
        // camera preference is disabled.
        ListPreference sizes = (ListPreference) settingsScreen.findPreference("BackCamera_preview_size");
        assertArrayEquals(new CharSequence[] {"320x240", "640x480"}, sizes.getEntryValues());
        assertEquals("320x240", sizes.getValue());
        assertFalse(settingsScreen.findPreference("frontCamera_preview_size").isEnabled());
    }

    @Test
    public void decodeEngineDecodesAFrame() throws Exception {
        DecodeEngine engine = DecodeEngine.getInstance();
        byte[] frame = nv21(320, 240, new MultiFormatWriter().encode("COUPON-2024-0042", BarcodeFormat.QR_CODE, 160, 160));
        // Before init, decode returns null even for a readable frame.
        assertNull(engine.decode(frame, 320, ImageFormat.NV21));

        // init returns 0 on the first call and 2 on a second one.
        assertEquals(0, engine.init());
        assertEquals(2, engine.init());
        assertEquals("COUPON-2024-0042", engine.decode(frame, 320, ImageFormat.NV21));
        // Once initialised, a blank frame still decodes to null.
        assertNull(engine.decode(nv21(320, 240, null), 320, ImageFormat.NV21));
        engine.exit();
    }
}
