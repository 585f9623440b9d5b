/*
 * Checks the synchronous Digled and VBTSerialPort calls against ScriptedTerminal. Each test reads
 * the request parcel back field by field, in the order the device class wrote it, and scripts
 * replies to see how results are parsed. An unscripted reply is a lone 0, which the calls treat as
 * success; an empty reply is used to reach the failure path.
 */
package com.landicorp.android.eptapi.device;

import android.app.Application;
import android.os.Parcel;

import com.landicorp.android.eptapi.ScriptedTerminal;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the LED display and the Bluetooth-base serial port write to the terminal, and how they read
 * its replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ScriptedTerminal.class, instrumentedPackages = ScriptedTerminal.PACKAGE)
public class SyncDeviceRequestTest {

    @Before
    public void setUp() {
        ScriptedTerminal.reset();
    }

    @Test
    public void digledShowsAmountAndSucceedsOnlyOnResultZero() {
        Digled digled = Digled.getInstance();

        // No reply is queued, so the default 0 makes dispaly succeed.
        assertTrue(digled.dispaly(2, Digled.ALIGN_RIGHT_POSITIVE, "%10.2f", 12.5f));
        assertEquals(3587, (int) ScriptedTerminal.codes.get(0));
        Parcel sent = ScriptedTerminal.sent(0);
        // The request holds the first argument 2, then the int 0xb2, the GBK bytes of the format
        // string and the float itself.
        assertEquals(2, sent.readInt());
        assertEquals(0xb2, sent.readInt());
        assertArrayEquals(StringUtil.getGBK("%10.2f"), sent.createByteArray());
        assertEquals(12.5f, sent.readFloat(), 0f);

        // A nonzero result makes dispaly return false, and so does a reply with no fields at all.
        ScriptedTerminal.reply(p -> p.writeInt(Digled.EM_digled_OVERFLOW));
        assertFalse(digled.dispaly(2, Digled.ALIGN_RIGHT_POSITIVE, "%10.2f", 123456789f));
        ScriptedTerminal.reply(p -> { });
        assertFalse(digled.dispaly(1, Digled.ALIGN_LEFT, "%d", 1f));
    }

    @Test
    public void digledAsksForOneTypePerLight() {
        // The first reply answers a first request. The second reply answers the type request with
        // a result of 0, a count of 2 and one type per light.
        ScriptedTerminal.reply(p -> { p.writeInt(0); p.writeInt(1); p.writeInt(2); });
        ScriptedTerminal.reply(p -> {
            p.writeInt(0);
            p.writeInt(2);
            p.writeInt(Digled.LIGHT_AMOUT);
            p.writeInt(Digled.LIGHT_BALANCE);
        });

        assertArrayEquals(new int[]{Digled.LIGHT_AMOUT, Digled.LIGHT_BALANCE}, Digled.getInstance().getLightType());

        Parcel typeRequest = ScriptedTerminal.sent(1);
        assertEquals(3592, (int) ScriptedTerminal.codes.get(1));
        // The type request carries the ints 4, 0 and 2.
        assertEquals(4, typeRequest.readInt());
        assertEquals(0, typeRequest.readInt());
        assertEquals(2, typeRequest.readInt());
    }

    @Test
    public void serialPortRefusesIoUntilOpenSucceeds() {
        VBTSerialPort port = new VBTSerialPort("BTBASE");

        // open returns a refusal such as BTBASE_UNPAIRED unchanged. Its request carries the port
        // name in GBK, the baud rate, the parity as the character 'N' and 8 data bits.
        ScriptedTerminal.reply(p -> p.writeInt(VBTSerialPort.BTBASE_UNPAIRED));
        assertEquals(VBTSerialPort.BTBASE_UNPAIRED, port.open(VBTSerialPort.BPS_115200, VBTSerialPort.PAR_NONE, VBTSerialPort.DBS_8));
        Parcel open = ScriptedTerminal.sent(0);
        assertEquals(4865, (int) ScriptedTerminal.codes.get(0));
        assertArrayEquals(StringUtil.getGBK("BTBASE"), open.createByteArray());
        assertEquals(VBTSerialPort.BPS_115200, open.readInt());
        assertEquals('N', open.readInt());
        assertEquals(8, open.readInt());

        // Without a successful open, write returns ERROR_HANDLE and never reaches the terminal.
        assertEquals(VBTSerialPort.ERROR_HANDLE, port.write(new byte[]{1}, 100));
        assertEquals(1, ScriptedTerminal.codes.size());

        // The unscripted reply of 0 makes this open succeed.
        assertEquals(VBTSerialPort.ERROR_NONE, port.open(VBTSerialPort.BPS_9600, VBTSerialPort.PAR_EVEN, VBTSerialPort.DBS_7));
        ScriptedTerminal.reply(p -> { p.writeInt(0); p.writeByteArray(new byte[]{5, 6}); });
        BytesBuffer received = new BytesBuffer();
        // read copies the reply's byte array into the buffer. Its request starts with a byte
        // array, skipped here, followed by the length 2 and the timeout 300.
        assertEquals(VBTSerialPort.ERROR_NONE, port.read(2, received, 300));
        assertArrayEquals(new byte[]{5, 6}, received.getData());
        Parcel read = ScriptedTerminal.sent(2);
        assertEquals(4868, (int) ScriptedTerminal.codes.get(2));
        read.createByteArray();
        assertEquals(2, read.readInt());
        assertEquals(300, read.readInt());

        // An empty reply makes clearBuffer return ERROR_FAIL.
        ScriptedTerminal.reply(p -> { });
        assertEquals(VBTSerialPort.ERROR_FAIL, port.clearBuffer());
    }
}
