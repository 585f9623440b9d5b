/*
 * A print job on the app's JobManager: hands one PrintInfo to one printer's startPrint. The jobs
 * are not persisted (they hold the printer objects of MainActivity) and share one group, so only
 * one runs at a time. App.printIsRun is true while a job runs. A job that throws is not run again,
 * since a second run could print the receipt twice.
 */
package misnew.collectingsilver.Utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import misnew.collectingsilver.Model.PrintInfo;
import misnew.collectingsilver.Printer.AbstractSample;
import misnew.collectingsilver.app.App;

public class PrintWorker extends Job {

    // 打印类型, compared with PrintInfoEvent.getPrintType()
    public static final String PRINT_NORMAL = "print_normal";
    public static final String CREATE_ORDER = "create_order";
    public static final String PRINT_PAY_RESULT = "print_pay_result";
    public static final String AUTO_ACCEPT_ORDER = "auto_accept_order";

    private static final int PRIORITY = 1;
    private static final String GROUP = "print";

    private final String printType;
    private final transient AbstractSample printer;
    private final transient PrintInfo printInfo;

    public PrintWorker(String printType, AbstractSample printer, PrintInfo printInfo) {
        super(new Params(PRIORITY).groupBy(GROUP));
        this.printType = printType;
        this.printer = printer;
        this.printInfo = printInfo;
    }

    @Override
    public void onAdded() {
    }

    /**
     * startPrint queues the receipt and starts the device; the result comes back later through the
     * printer's displayPrinterInfo.
     */
    @Override
    public void onRun() throws Throwable {
        App.printIsRun = true;
        try {
            printer.startPrint(printInfo);
        } finally {
            App.printIsRun = false;
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        App.printIsRun = false;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
