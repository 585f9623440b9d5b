// Stand-in for the payment terminal's thermal printer, 384 dots wide, reached through the
// stand-in MasterController. A Progress runs its doPrint and then its steps in order on the
// calling thread; what they print is laid out into text lines (character widths taken from the
// Format in dots, alignment done with spaces, a line longer than the paper cut off while
// auto-truncation is on and wrapped while it is off, an image shown as "[image WxH]"). The job is
// then sent as PRINTER_START_PRINT; when the service's event reports success the lines are
// appended, UTF-8, one per line, to the paper log printer-paper.txt in the files directory of the
// context given to DeviceService.login, and Progress.onFinish(0) runs on the main thread. A step
// that throws prints nothing and gets onFinish(1).
package com.landicorp.android.eptapi.device;

import android.content.Context;
import android.os.Parcel;
import android.util.Log;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.RequestCode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Printer {

    private static final String TAG = "Printer";
    private static final String PAPER_FILE = "printer-paper.txt";
    private static final int VALID_WIDTH = 384;
    private static final int ERROR_NONE = 0;
    private static final int ERROR_FAIL = 1;
    private static final int EVENT_ID = 0x0101;

    private static final Printer instance = new Printer();

    private Format format = new Format();
    private boolean autoTrunc = true;
    private List<String> lines = new ArrayList<String>();
    private final StringBuilder line = new StringBuilder();
    private int lineDots;
    private Alignment lineAlignment = Alignment.LEFT;
    private int lineSpaceDots;

    private Printer() {
    }

    public static Printer getInstance() {
        return instance;
    }

    /**
     * @return 0 when the printer is ready, else the printer's error code
     */
    public int getStatus() throws RequestException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            MasterController controller = MasterController.getInstance();
            controller.request(controller.getDefaultAppName(), RequestCode.PRINTER_GET_STATUS, data, reply);
            int result = reply.readInt();
            if (result != ERROR_NONE || reply.dataAvail() == 0) {
                return result;
            }
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * @return the printable width in dots
     */
    public int getValidWidth() {
        return VALID_WIDTH;
    }

    public void printText(String text) {
        print(Alignment.LEFT, format, text);
    }

    public void printText(Alignment alignment, String text) {
        print(alignment, format, text);
    }

    public void printMid(String text) {
        print(Alignment.CENTER, format, text);
    }

    /**
     * Prints text in the given format, leaving the printer's own format as it was.
     */
    public void printMixText(Format format, String text) {
        print(Alignment.LEFT, format, text);
    }

    /**
     * Prints a BMP image on a line of its own.
     */
    public void printImage(Alignment alignment, InputStream image) throws IOException {
        if (lineDots > 0) {
            endLine();
        }
        byte[] header = new byte[26];
        new DataInputStream(image).readFully(header);
        if (header[0] != 'B' || header[1] != 'M') {
            throw new IOException("not a BMP image");
        }
        int width = littleEndianInt(header, 18);
        int height = Math.abs(littleEndianInt(header, 22));
        addLine("[image " + width + "x" + height + "]", width, alignment, format.charWidth(' '));
    }

    public void feedLine(int count) {
        if (lineDots > 0) {
            endLine();
        }
        for (int i = 0; i < count; i++) {
            lines.add("");
        }
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public void setAutoTrunc(boolean autoTrunc) {
        this.autoTrunc = autoTrunc;
    }

    private void print(Alignment alignment, Format format, String text) {
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                endLine();
                continue;
            }
            int width = format.charWidth(c);
            if (lineDots + width > VALID_WIDTH) {
                if (autoTrunc) {
                    continue;
                }
                endLine();
            }
            if (lineDots == 0) {
                lineAlignment = alignment;
                lineSpaceDots = format.charWidth(' ');
            }
            line.append(c);
            lineDots += width;
        }
    }

    private void endLine() {
        addLine(line.toString(), lineDots, lineAlignment, lineSpaceDots);
        line.setLength(0);
        lineDots = 0;
    }

    private void addLine(String text, int dots, Alignment alignment, int spaceDots) {
        int free = Math.max(VALID_WIDTH - dots, 0);
        int pad = alignment == Alignment.CENTER ? free / 2 / spaceDots
                : alignment == Alignment.RIGHT ? free / spaceDots : 0;
        StringBuilder padded = new StringBuilder();
        while (pad-- > 0) {
            padded.append(' ');
        }
        lines.add(padded.append(text).toString());
    }

    private static int littleEndianInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8
                | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }

    /**
     * Runs the progress's doPrint and steps and returns the lines they printed.
     */
    private synchronized List<String> layOut(Progress progress) throws Exception {
        lines = new ArrayList<String>();
        line.setLength(0);
        lineDots = 0;
        progress.doPrint(this);
        for (Step step : progress.steps) {
            step.doPrint(this);
        }
        if (lineDots > 0) {
            endLine();
        }
        return lines;
    }

    private static boolean writePaper(List<String> printed) {
        Context context = MasterController.getInstance().getContext();
        if (context == null) {
            Log.e(TAG, "no paper: logged out");
            return false;
        }
        File paper = new File(context.getFilesDir(), PAPER_FILE);
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(paper, true), Charset.forName("UTF-8"));
            try {
                for (String text : printed) {
                    writer.write(text);
                    writer.write('\n');
                }
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "paper log " + paper, e);
            return false;
        }
    }

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    /**
     * Character size and scale, for ASCII characters and for Chinese (any other) characters.
     */
    public static class Format {

        public enum AscSize {
            DOT16x8(8), DOT24x12(12);

            final int width;

            AscSize(int width) {
                this.width = width;
            }
        }

        /** Width x height. */
        public enum AscScale {
            SC1x1(1), SC2x2(2);

            final int times;

            AscScale(int times) {
                this.times = times;
            }
        }

        public enum HzSize {
            DOT16x16(16), DOT24x24(24);

            final int width;

            HzSize(int width) {
                this.width = width;
            }
        }

        /** Width x height. */
        public enum HzScale {
            SC1x1(1), SC2x2(2), SC1x2(1);

            final int times;

            HzScale(int times) {
                this.times = times;
            }
        }

        public static final AscSize ASC_DOT16x8 = AscSize.DOT16x8;
        public static final AscSize ASC_DOT24x12 = AscSize.DOT24x12;
        public static final AscScale ASC_SC1x1 = AscScale.SC1x1;
        public static final AscScale ASC_SC2x2 = AscScale.SC2x2;
        public static final HzSize HZ_DOT24x24 = HzSize.DOT24x24;
        public static final HzScale HZ_SC1x1 = HzScale.SC1x1;
        public static final HzScale HZ_SC1x2 = HzScale.SC1x2;

        private AscSize ascSize = AscSize.DOT24x12;
        private AscScale ascScale = AscScale.SC1x1;
        private HzSize hzSize = HzSize.DOT24x24;
        private HzScale hzScale = HzScale.SC1x1;

        public void setAscSize(AscSize ascSize) {
            this.ascSize = ascSize;
        }

        public void setAscScale(AscScale ascScale) {
            this.ascScale = ascScale;
        }

        public void setHzSize(HzSize hzSize) {
            this.hzSize = hzSize;
        }

        public void setHzScale(HzScale hzScale) {
            this.hzScale = hzScale;
        }

        int charWidth(char c) {
            return c < 0x80 ? ascSize.width * ascScale.times : hzSize.width * hzScale.times;
        }
    }

    /**
     * One part of a print job.
     */
    public interface Step {
        void doPrint(Printer printer) throws Exception;
    }

    /**
     * A print job: doPrint, then the added steps in order.
     */
    public static abstract class Progress extends RemoteListener {

        private final List<Step> steps = new ArrayList<Step>();
        private List<String> printed;

        public abstract void doPrint(Printer printer) throws Exception;

        /**
         * Runs on the main thread when the job is done; error is 0 on success.
         */
        public abstract void onFinish(int error);

        public void addStep(Step step) {
            steps.add(step);
        }

        @Override
        public final int getEventId() {
            return EVENT_ID;
        }

        public void start() throws RequestException {
            try {
                printed = instance.layOut(this);
            } catch (Exception e) {
                Log.e(TAG, "print step failed", e);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onFinish(ERROR_FAIL);
                    }
                });
                return;
            }
            Parcel data = Parcel.obtain();
            data.writeStringList(printed);
            try {
                MasterController controller = MasterController.getInstance();
                controller.request(controller.getDefaultAppName(), RequestCode.PRINTER_START_PRINT, data, this);
            } finally {
                data.recycle();
            }
        }

        @Override
        protected final void onListened(Parcel event) {
            int error = event.readInt();
            if (error == ERROR_NONE && !writePaper(printed)) {
                error = ERROR_FAIL;
            }
            onFinish(error);
        }
    }
}
