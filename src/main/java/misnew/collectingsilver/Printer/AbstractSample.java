/*
 * Base of the receipt printers: keeps the Context the printer was made with, declares the
 * callbacks the printing code reports through (displayPrinterInfo, onDeviceServiceCrash) and the
 * startPrint entry point that PrintWorker calls, and holds the row type the multi-column
 * receipt helpers of PrinterImpl and PrinterPayImpl lay out.
 */
package misnew.collectingsilver.Printer;

import android.content.Context;

import java.util.List;

import misnew.collectingsilver.Model.PrintInfo;

public abstract class AbstractSample {

    /**
     * One printed row: texts holds one string per column, and the two format codes (0, 1 or 2)
     * pick glyph size and scale for ASCII and Chinese characters; any other code behaves like 1.
     */
    public static class ReceiptTextFormat {
        /**
         * Must have exactly as many entries as the column-width array it is printed with, or
         * checkReceiptDataValidity skips the row.
         */
        private List<String> texts;
        private int ascCharFormat;
        private int chineseCharFormat;

        public ReceiptTextFormat(List<String> texts, int ascCharFormat, int chineseCharFormat) {
            this.texts = texts;
            this.ascCharFormat = ascCharFormat;
            this.chineseCharFormat = chineseCharFormat;
        }

        public List<String> getTexts() {
            return texts;
        }

        public int getAscCharFormat() {
            return ascCharFormat;
        }

        public int getChineseCharFormat() {
            return chineseCharFormat;
        }
    }

    protected Context context;

    public AbstractSample(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Queues and starts one receipt; the outcome arrives later through displayPrinterInfo.
     */
    public abstract void startPrint(PrintInfo info);

    /**
     * Receives every status and error text of a print job, "ok" when it has finished. It is called
     * from the print job's thread and from the printer's callback thread, not the main thread.
     */
    protected abstract void displayPrinterInfo(String info);

    /**
     * Called when the device service dies while a job is printing.
     */
    protected abstract void onDeviceServiceCrash();
}
