/*
 * Checks EMVKernel against ScriptedTerminal. startEMV sends a start signal that names the card
 * reader and carries the tag data. Kernel events pushed with deliver reach the handler only after
 * the main looper runs, and after transferEMV hands the transaction to another app, further events
 * no longer reach it.
 */
package com.landicorp.android.eptapi.emv.kernel;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import com.landicorp.android.eptapi.ScriptedTerminal;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.emv.process.data.CAPKey;
import com.landicorp.android.eptapi.emv.process.data.CVMData;
import com.landicorp.android.eptapi.emv.process.data.CandidateAIDInfo;
import com.landicorp.android.eptapi.emv.process.data.FinalSelectData;
import com.landicorp.android.eptapi.emv.process.data.RecordData;
import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.android.eptapi.emv.process.data.VerifyOfflinePinResult;
import com.landicorp.android.eptapi.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An EMV transaction: the start signal the kernel gets and the kernel's events reaching the
 * application's handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ScriptedTerminal.class, instrumentedPackages = ScriptedTerminal.PACKAGE)
public class EMVKernelTest {

    /**
     * The event id the test delivers on; deliver reaches only listeners installed for this id.
     */
    private static final int EMV_EVENT = 0x0602;

    private final List<String> handled = new ArrayList<>();

    @Before
    public void setUp() {
        ScriptedTerminal.reset();
    }

    @Test
    public void startSignalsTheCardAndHandsEventsToTheHandlerUntilTransferred() {
        EMVKernel kernel = EMVKernel.getInstance();

        // The unscripted reply of 0 lets startEMV return 0.
        assertEquals(0, kernel.startEMV("9F0206", new RFDriver("RF"), new RecordingHandler()));

        assertEquals(0xFF0003, (int) ScriptedTerminal.codes.get(0));
        Parcel start = ScriptedTerminal.sent(0);
        // The start request holds 24, EMV_SIGNAL_ACT, 1, the reader name RF in GBK, and then the
        // hex string "9F0206" as the three bytes 9F 02 06.
        assertEquals(24, start.readInt());
        assertEquals(EMVKernel.EMV_SIGNAL_ACT, start.readInt());
        assertEquals(1, start.readInt());
        assertArrayEquals(StringUtil.getGBK("RF"), start.createByteArray());
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x02, 0x06}, start.createByteArray());

        // With a first int of 8 the event reaches onEndProcess; the result 3 and the bytes [7]
        // pass through, giving "end 3 [7]".
        ScriptedTerminal.deliver(EMV_EVENT, p -> { p.writeInt(8); p.writeInt(3); p.writeByteArray(new byte[]{7}); });
        // deliver returns before the handler runs, because the event is posted to the main looper.
        assertTrue(handled.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("end 3 [7]", handled.get(0));

        // After the transfer an identical end event changes nothing, and handled keeps its single
        // entry.
        assertEquals(0, kernel.transferEMV("other.app"));
        ScriptedTerminal.deliver(EMV_EVENT, p -> { p.writeInt(8); p.writeInt(4); p.writeByteArray(new byte[]{8}); });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handled.size());
    }

    private class RecordingHandler implements EMVEventHandler {
        @Override
        public void onEndProcess(int result, TransactionData transactionData) {
            handled.add("end " + result + " " + Arrays.toString(transactionData.toBinary()));
        }

        @Override
        public void onWaitCard(int flag) {
        }

        @Override
        public void onAppSelection(boolean isReselect, List<CandidateAIDInfo> candList, byte[] selectedAid) {
        }

        @Override
        public void onFinalSelect(FinalSelectData finalData) {
        }

        @Override
        public void onReadRecord(RecordData recordData) {
        }

        @Override
        public void onCardHolderVerify(CVMData cvmData) {
        }

        @Override
        public void onOnlineProcess(TransactionData transactionData) {
        }

        @Override
        public void onSendOut(int ins, byte[] data) {
        }

        @Override
        public void onObtain(int ins, byte[] data) {
        }

        @Override
        public VerifyOfflinePinResult onVerifyOfflinePin(int flag, byte[] random, CAPKey capKey) {
            return null;
        }
    }
}
