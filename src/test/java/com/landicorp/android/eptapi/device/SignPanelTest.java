/*
 * Checks SignPanel against ScriptedTerminal: what the start request carries, how the pad's queued
 * answer is read and mapped to a listener callback, and when endSign may send a request. Each
 * answer is built as an int 0, the device name, a command field and the signature result.
 */
package com.landicorp.android.eptapi.device;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import com.landicorp.android.eptapi.ScriptedTerminal;
import com.landicorp.android.eptapi.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signature capture: the start request, the pad's answer, and ending the capture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ScriptedTerminal.class, instrumentedPackages = ScriptedTerminal.PACKAGE)
public class SignPanelTest {

    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        ScriptedTerminal.reset();
    }

    @Test
    public void signedAnswerIsReportedAndOnlyThenMayTheCaptureEnd() throws Exception {
        SignPanel panel = SignPanel.getInstance("SIGNPAD");
        // The command field holds START.ordinal() + 1, and EM_SUCCESS as the last int is reported
        // as signed.
        ScriptedTerminal.reply(p -> {
            p.writeInt(0);
            p.writeString("SIGNPAD");
            p.writeInt(SignPanel.ESP_RES_CMD.START.ordinal() + 1);
            p.writeInt(SignPanel.EM_SUCCESS);
        });

        // A timeout of -5 goes out as 0, as the third field of the start request shows.
        panel.startSign("order-1", -5, new Sign());
        Parcel start = ScriptedTerminal.sent(0);
        assertEquals(4099, (int) ScriptedTerminal.codes.get(0));
        assertArrayEquals(StringUtil.getGBK("SIGNPAD"), start.createByteArray());
        assertArrayEquals(StringUtil.getGBK("order-1"), start.createByteArray());
        assertEquals(0, start.readInt());

        // The start answer is still waiting on the looper, so endSign sends nothing and the
        // request count stays at 1.
        panel.endSign();
        assertEquals(1, ScriptedTerminal.codes.size());

        // endSign goes out, as request code 4100, only after the looper has delivered the signed
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[signed]", events.toString());
        panel.endSign();
        assertEquals(4100, (int) ScriptedTerminal.codes.get(1));
    }

    @Test
    public void aResultOtherThanSignedCancelledOrTimedOutIsAFailure() throws Exception {
        // A result of 7 is not success, cancel or timeout, so it reaches onFail with 7 unchanged.
        ScriptedTerminal.reply(p -> {
            p.writeInt(0);
            p.writeString("SIGNPAD");
            p.writeInt(SignPanel.ESP_RES_CMD.START.ordinal() + 1);
            p.writeInt(7);
        });
        SignPanel.getInstance("SIGNPAD").startSign("order-1", 30, new Sign());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail 7]", events.toString());
    }

    private class Sign extends SignPanel.OnSignListener {
        @Override
        public void onSigned() {
            events.add("signed");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onFail(int errorCode) {
            events.add("fail " + errorCode);
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }
    }
}
