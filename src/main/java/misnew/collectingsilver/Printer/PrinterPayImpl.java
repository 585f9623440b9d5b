/*
 * Builds a payment receipt as a queue of deferred printer steps and then sends them to the device
 * printer in batches. startPrint checks the printer status, resets the queue and appends, in a
 * fixed order, steps for the logo, header, items, tastes, remark, totals and pickup number.
 * Nothing touches paper until toPrint moves queued steps into a Printer.Progress and starts it.
 * The progress callback calls toPrint again while steps remain. Multi-column rows are laid out in
 * printer dots: each column's leftover width becomes space padding before the next column, and
 * text too wide for the remaining columns is split across lines.
 */
package misnew.collectingsilver.Printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.orhanobut.hawk.Hawk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.Model.PrintInfo;
import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.Utils.SignBitmapUtil;
import misnew.collectingsilver.Utils.StringUtil;
import misnew.collectingsilver.app.App;

/**
 * displayPrinterInfo, getContext and onDeviceServiceCrash come from AbstractSample. Failures while
 * building the queue are reported through displayPrinterInfo and a false return, not thrown.
 */
public abstract class PrinterPayImpl extends AbstractSample {

    // 打印任务列表
    private List<Printer.Step> stepList;

    public PrinterPayImpl(Context context) {
        super(context);
    }

    /**
     * Steps only capture info and run later on the printer, so anything they read (login data,
     * Hawk values, the clock) is read at print time, not when this method is called.
     */
    public void startPrint(PrintInfo info) {
        // 获取打印状态
        int status = getPrinterStatus();
        // A non-zero status, including the 0xff returned when the status query throws, aborts
        // before anything is queued.
        if (status != 0) {
            displayPrinterInfo(getErrorDescription(status));
            return;
        }
        // 初始化打印
        init();
        // 打印logo
        if (!addLogo()) {
            displayPrinterInfo("打印logo失败");
            return;
        }

        // Each add returns false only when stepList is null, which cannot happen after init here.
        // The order of these calls is the order of sections on the paper.
        if (!addHeader(info)) {
            displayPrinterInfo("add text fail");
            return;
        }
        if (!addContent(info)) {
            displayPrinterInfo("打印菜单内容失败");
            return;
        }
        if (!addDashLine()) {
            displayPrinterInfo("打印底部虚线失败");
            return;
        }
        if (!addRemark(info)) {
            displayPrinterInfo("打印备注失败");
            return;
        }
        // The extra separator is decided now from the remark, while addRemark's step decides again
        // at print time whether to print the remark text.
        if (!TextUtils.isEmpty(info.getPrintRemark())) {
            if (!addDashLine()) {
                displayPrinterInfo("打印底部虚线失败");
                return;
            }
        }

        // addPayAmount relies on addMultiColumnReceipt for the null-queue check and fails only
        // through it.
        if (!addPayAmount(info)) {
            displayPrinterInfo("打印总金额失败");
            return;
        }

        if (!addDashLine()) {
            displayPrinterInfo("打印底部虚线失败");
            return;
        }
        // The three blank lines queued after this push the last printed text clear of the printer
        // before the paper is torn.
        if (!addOrderNo(info)) {
            displayPrinterInfo("打印取单号失败");
            return;
        }

        // 填充3行空行
        if (!feedLine(3)) {
            displayPrinterInfo("填充5行空白失败");
            return;
        }
        // 启动打印
        toPrint();
    }


    /**
     * Always queues a step, even with no remark; the step itself prints nothing when the remark is
     * empty.
     */
    private boolean addRemark(PrintInfo info) {
        if (this.stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        this.stepList.add(printer -> {
            if (!TextUtils.isEmpty(info.getPrintRemark())) {
                printer.printText("备注：" + info.getPrintRemark() + "\n");
            }
        });
        return true;
    }

    // 打印底部信息
    private boolean addOrderNo(PrintInfo info) {
        if (this.stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        // Prints the payment type, feeds two lines, then switches to double-size ASCII (and
        // double-height Chinese) before printing the pickup number centered.
        this.stepList.add(printer -> {

            printer.printText("收款方式:" + info.getPrintPayType() + "\n");

            printer.feedLine(2);
            Printer.Format format = new Printer.Format();
            format.setHzScale(Printer.Format.HZ_SC1x2);
            format.setAscScale(Printer.Format.ASC_SC2x2);
            printer.setFormat(format);
            // Order type 1 prints the access code from info, or falls back to the value stored
            // under "GetNo" in Hawk when that code is empty. Type 3 uses the up-order code. Any
            // other type prints no pickup number.
            if (info.getPrinterOrderType()==1){
                if (!info.getPrintAccessCode().isEmpty()) {
                    printer.printMid("取单号:" + info.getPrintAccessCode() + "\n");
                    // Clears the shared App field only after the code has been sent to the printer
                    // inside this step.
                    App.PrintAccessCode = "";
                }else{
                    // The contains check plus the "" default means a missing or empty stored value
                    // prints nothing.
                    if (Hawk.contains("GetNo")){
                        String getNo = Hawk.get("GetNo", "");
                        if (!getNo.isEmpty()) {
                            printer.printMid("取单号:" + getNo + "\n");
                        }
                    }
                }
            }
            if (info.getPrinterOrderType()==3){
                if (!info.getPrintUpOrderCode().isEmpty()) {
                    printer.printMid("取单号:" + info.getPrintUpOrderCode() + "\n");
                    App.PrintUpOrderCode = "";
                }
            }
        });
        return true;
    }

    /**
     * The total is recomputed from the cart as the sum of num × unitPrice, e.g. 2 × 3.5 plus 1 ×
     * 4.0 gives 11.0, printed as "¥11.0". The discount and received amounts are taken as strings
     * from info.
     */
    private boolean addPayAmount(PrintInfo info) {
        Double amount = 0.0;
        for (ShoppingCart item : info.getShoppingCarts()
        ) {
            amount = PublicClass.DoubleAdd(amount, (item.getNum() * item.getUnitPrice()));
        }
        List<ReceiptTextFormat> receiptData = new ArrayList<>();
        List<String> text = new ArrayList<>();
        text.add("总金额");
        // %.1f rounds to one decimal, so 12.25 prints as 12.3 (half-up is the Formatter rule).
        text.add("¥" + String.format("%.1f", amount));
        ReceiptTextFormat format = new ReceiptTextFormat(text, 1, 1);
        receiptData.add(format);

        text = new ArrayList<>();
        text.add("优惠打折");
        // A non-numeric string here makes parseDouble throw before any step is queued.
        text.add("¥" + String.format("%.1f", Double.parseDouble(info.getPrintCountYh())));
        format = new ReceiptTextFormat(text, 1, 1);
        receiptData.add(format);

        text = new ArrayList<>();
        text.add("实收金额");
        text.add("¥" + String.format("%.1f", Double.parseDouble(info.getPrintCountPayMoney())));
        format = new ReceiptTextFormat(text, 1, 1);
        receiptData.add(format);

        // Two columns of 280 and 90 dots put each label on the left and its amount in the last 90
        // dots; the 370-dot total must fit the printer width or the rows are skipped.
        return addMultiColumnReceipt(receiptData, new int[]{280, 90});
    }

    // 打印底部线
    private boolean addDashLine() {
        // The 32 dashes are sent in the printer's current format, so their printed width depends
        // on whatever format the previous step left set.
        if (this.stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        this.stepList.add(printer -> {
            printer.printText("--------------------------------\n");
        });
        return true;
    }


    /**
     * Each cart item becomes its own queued row step, followed by a taste step when the item has
     * tastes. A failure stops the loop, leaving earlier item steps already in the queue.
     */
    private boolean addContent(PrintInfo info) {

        List<ShoppingCart> shoppingCarts = info.getShoppingCarts();
        for (ShoppingCart item : shoppingCarts
        ) {
            // 创建菜单名称，数量等数据
            List<ReceiptTextFormat> receiptDatas = createReceiptData(item);
            // 打印数据
            if (!addMultiColumnReceipt(receiptDatas, new int[]{200, 100, 70})) {
                // Reached only when stepList is null, because addMultiColumnReceipt never returns
                // false otherwise.
                displayPrinterInfo("add receipt data fail");
                return false;
            }
            //口味属性设置
            if (item.getTasteList() != null && !item.getTasteList().isEmpty()) {
                // addTaste reports its own null-queue message, so nothing more is shown here.
                if (!addTaste(item.getTasteList())) {
                    return false;
                }
            }
        }
        return true;
    }

    // 打印口味
    private boolean addTaste(ArrayList<Map<String, String>> tasteList) {
        if (this.stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        this.stepList.add(printer -> {
            //口味设置
            StringBuffer tasteStr = new StringBuffer();
            // Builds one line such as "[a][b]". A map without "tasteName" appends "null", as
            // StringBuffer does for a null String.
            for (Map<String, String> taste : tasteList
            ) {
                tasteStr.append("[");
                tasteStr.append(taste.get("tasteName"));
                // True only for a one-entry list, which gets two trailing spaces after its
                // bracket. Longer lists get none.
                if ((tasteList.size() - 1) == 0) {
                    tasteStr.append("]");
                    tasteStr.append("  ");
                } else {
                    tasteStr.append("]");
                }
            }
            printer.printText(tasteStr.toString() + "\n");
        });
        return true;
    }

    // 查询打印机状态
    private int getPrinterStatus() {
        // The Printer singleton's status; 0 means ready, as startPrint treats it.
        try {
            return Printer.getInstance().getStatus();
        } catch (RequestException e) {
            e.printStackTrace();
            // A failed query is turned into a non-zero code, so startPrint stops and
            // getErrorDescription reports it as an unknown error.
            return 0xff;
        }
    }

    // 初始化
    private void init() {
        // Replaces the list outright, so steps from an earlier receipt that were never printed are
        // dropped.
        this.stepList = new ArrayList<>();
    }

    // 打印logo
    private boolean addLogo() {

        if (this.stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        // An anonymous class is used instead of a lambda, as in the other steps, but it behaves
        // the same way: the body runs only when the progress executes it.
        this.stepList.add(new Printer.Step() {
            public void doPrint(Printer printer) throws Exception {

                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    // Decoded at print time from the app resources. If decoding returns null, the
                    // step prints nothing and the receipt continues without a logo.
                    Bitmap logo= BitmapFactory.decodeResource(getContext().getResources(),R.mipmap.pay);
                    if (logo != null) {
                        // 转换bitmap
                        byteArrayOutputStream = SignBitmapUtil.convert2BitBmp(logo);
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                        printer.printImage(Printer.Alignment.CENTER, inputStream);
                    }
                } finally {
                    // The finally block closes the converted stream even when printImage throws.
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }
                }
            }
        });
        return true;
    }

    // 打印头部
    private boolean addHeader(PrintInfo info) {
        if (this.stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        // Sets 24-dot, unscaled fonts for the whole header, then prints the store lines centered
        // and the order lines left-aligned, ending with its own separator.
        this.stepList.add(printer -> {
            Printer.Format format = new Printer.Format();
            format.setAscScale(Printer.Format.ASC_SC1x1);
            format.setAscSize(Printer.Format.ASC_DOT24x12);
            format.setHzScale(Printer.Format.HZ_SC1x1);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);

            Printer.Alignment position = Printer.Alignment.CENTER;
            // Each login field is printed only when the stored login, its nested object and the
            // name are all present and non-empty. Missing parts just drop that line.
            LoginModel loginInfo = Hawk.get("loginInfo", null);
            if (loginInfo != null && loginInfo.getStoreInfo() != null && !loginInfo.getStoreInfo().getSquareName().isEmpty()) {
                printer.printText(position, loginInfo.getStoreInfo().getSquareName() + "\n");
            }
            if (loginInfo != null && loginInfo.getStoreInfo() != null && !loginInfo.getStoreInfo().getStoreName().isEmpty()) {
                printer.printText(position, loginInfo.getStoreInfo().getStoreName()+"(结账单)\n");
            }

            position = Printer.Alignment.LEFT;
            printer.printText(position, "账单号:" + info.getPrintOrderNo() + "\n");
            if (loginInfo != null && loginInfo.getUserInfo() != null && !loginInfo.getUserInfo().getUserName().isEmpty()) {
                printer.printText(position, "收银员:" + loginInfo.getUserInfo().getUserName() + "\n");
            }

            // The timestamp is taken when the step runs on the printer, so it is the print time,
            // not the time the order was built.
            printer.printText(position,
                    "时  间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()))
                            + "\n");

            // 添加虚线
            printer.printText("--------------------------------\n");
        });
        return true;
    }

    // 填充空白
    private boolean feedLine(final int lines) {
        if (this.stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        // lines is captured final and fed as one command when the step runs.
        this.stepList.add(printer -> printer.feedLine(lines));
        return true;
    }

    // 启动打印
    private void toPrint() {
        if (this.stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return;
        }

        // An empty queue starts no progress, so no onFinish callback follows and "ok" is never
        // shown.
        if (this.stepList.isEmpty()) {
            return;
        }

        // A new progress per batch; its onFinish is what continues with any remaining steps.
        Printer.Progress progress = createProgress();
        //cur用于标识每加入到Progress的Step数量，total是所有stepList的size。
        int cur = 0;
        int total = this.stepList.size();
        // Each step is moved from stepList into the progress, so after a batch starts, stepList
        // holds only the steps not yet sent.
        for (Iterator<Printer.Step> iter = this.stepList.iterator(); iter.hasNext(); ) {
            Printer.Step step = iter.next();
            progress.addStep(step);
            iter.remove();
            //加入Progress的task会从stepList中移除，stepList中仍有task时，打印完成后会继续调用toPrint
            //每15个task进行一次打印，或者不够15个但是最后一个task，也会进行一次打印
            if ((cur > 0 && cur % 15 == 0) || ((total - cur) < 15 && cur == total - 1)) {
                // A batch starts when index cur reaches a non-zero multiple of 15, or at the last
                // step when fewer than 15 remain counting from cur. With 10 steps it starts at cur
                // 9 with all 10. With 20 steps it starts at cur 15 with 16 steps, leaving 4, which
                // the next call starts at cur 3.
                try {
                    progress.start();
                    return;
                } catch (RequestException e) {
                    e.printStackTrace();
                    displayPrinterInfo("打印异常");
                }
            }
            cur++;
        }
    }


    /**
     * Callbacks come from the printer service after a batch is executed; the steps themselves were
     * added through addStep, so doPrint has nothing to add.
     */
    private Printer.Progress createProgress() {
        return new Printer.Progress() {
            @Override
            public void onFinish(int code) {
                //每个Progress执行完毕或者中断后，都可以获取一个成功或者出错码，可以根据情况进行设置
                if (code == 0) {
                    // Only an empty queue means the whole receipt is done. Otherwise the next
                    // batch is started from here, which makes printing a chain of progress runs.
                    if (stepList == null || stepList.isEmpty()) {
                        App.ClearPrinter();
                        displayPrinterInfo("ok");
                    } else {
                        toPrint();
                    }
                } else {
                    // On a non-zero code the unsent steps stay in stepList and nothing continues
                    // them until init replaces the list.
                    displayPrinterInfo(getErrorDescription(code));
                }
            }

            @Override
            public void doPrint(Printer printer) {
            }

            @Override
            public void onCrash() {
                // Discards all pending steps so a later call cannot resume a half-printed receipt.
                stepList.clear();
                onDeviceServiceCrash();
            }
        };
    }

    // 有效宽度
    private int getPrinterWidth() {
        // The device width in dots; a non-positive report falls back to 384, which is the limit
        // checkReceiptDataValidity compares column sums against.
        int printerWidth = Printer.getInstance().getValidWidth();
        if (printerWidth <= 0) {
            printerWidth = 384;
        }
        return printerWidth;
    }

    // 打印错误信息
    public String getErrorDescription(int code) {
        // Maps known printer status and result codes to readable messages; any other code,
        // including 0xff from a failed status query, yields "unknown error (code)".
        String errDsp;
        switch (code) {
            case 224:
                errDsp = "打印头抬起 ";
                break;
            case 225:
                errDsp = "低压保护";
                break;
            case 227:
                errDsp = "低温保护或AD出错";
                break;
            case 230:
                errDsp = "T打印机电源处于打开状态";
                break;
            case 238:
                errDsp = "卡纸";
                break;
            case 240:
                errDsp = "缺纸无法打印";
                break;
            case 242:
                errDsp = "硬件错误";
                break;
            case 243:
                errDsp = "打印头过热,请稍后打印";
                break;
            case 244:
                errDsp = "纸张将要用尽";
                break;
            case 245:
                errDsp = "缓冲模式下所操作的位置超出范围";
                break;
            case 246:
                errDsp = "没有找到黑标";
                break;
            case 247:
                errDsp = "打印机处于忙状态";
                break;
            case 248:
                errDsp = "黑标探测器检测到黑色信号";
                break;
            case 251:
                errDsp = "打印机芯故障(过快或者过慢)";
                break;
            case 252:
                errDsp = "自动定位没有找到对齐位置,纸张回到原来位置";
                break;
            default:
                errDsp = "unknown error (" + code + ")";
                break;
        }
        return errDsp;

    }


    /**
     * Produces a single three-column row: name with specs in parentheses when present, "X" plus
     * the quantity, and the unit price as Java prints a double (3.5 becomes "3.5").
     */
    private List<ReceiptTextFormat> createReceiptData(ShoppingCart item) {
        List<ReceiptTextFormat> list = new ArrayList<ReceiptTextFormat>();
        List<String> values = new ArrayList<String>();
        String itemName;
        if (TextUtils.isEmpty(item.getSpecs())) {
            itemName = item.getName();
        } else {
            itemName = item.getName() + "(" + item.getSpecs() + ")";
        }

        values.add(itemName);
        values.add("X" + item.getNum());
        values.add(String.valueOf(item.getUnitPrice()));
        list.add(new ReceiptTextFormat(values, 1, 1));
        return list;
    }


    /**
     * Validation runs inside the step, at print time, so a bad row is skipped with a message
     * instead of failing startPrint. Auto truncation is turned off so that long text is not
     * truncated by the printer; splitting is handled by the column logic below.
     */
    private boolean addMultiColumnReceipt(final List<ReceiptTextFormat> receiptData, final int[] columnWidths) {
        if (this.stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        this.stepList.add(printer -> {
            if (!checkReceiptDataValidity(receiptData, columnWidths)) {
                return;
            }
            printer.setAutoTrunc(false);
            printReceipt(receiptData, columnWidths, printer);
        });
        return true;
    }

    /**
     * Rows are printed one after another, each with its own format codes but the same column
     * widths.
     */
    private void printReceipt(List<ReceiptTextFormat> receiptDatas, int[] columnWidths, Printer printer)
            throws Exception {
        for (ReceiptTextFormat receiptLineData : receiptDatas) {
            printOneLineOfReceipt(receiptLineData.getTexts(), receiptLineData.getAscCharFormat(), receiptLineData.getChineseCharFormat(), columnWidths,
                    printer);
        }
    }

    /**
     * Walks the columns left to right while tracking nextTextOffset, the space still owed before
     * the next column's text. Example with widths 200, 100, 70 at format 1 (ASCII 12 dots): "Tea"
     * is 36 wide, leaving 164. "X2" is then preceded by 164/8 = 20 spaces and leaves 76. "3.5" is
     * preceded by 9 spaces and, being the last column, ends the line.
     */
    private void printOneLineOfReceipt(List<String> texts, int ascCharFormat, int chineseCharFormat, int[] columnWidths,
                                       Printer printer) throws Exception {
        int nextTextOffset = 0;
        int curPrintColumnNo = 0;
        while (curPrintColumnNo < texts.size()) {
            int textWidth = calcTextWidth(texts.get(curPrintColumnNo), ascCharFormat, chineseCharFormat);
            String text = texts.get(curPrintColumnNo);
            // Overflow is measured against all columns from this one to the right edge, not just
            // this column.
            if (isOverflowOneline(textWidth, curPrintColumnNo, columnWidths)) {
                nextTextOffset = printOverflowOneLineText(nextTextOffset, text, curPrintColumnNo, columnWidths,
                        ascCharFormat, chineseCharFormat, printer);
            } else {
                // The padding is emitted before the text, so the first column, with offset 0, gets
                // none.
                printSpace(nextTextOffset, printer);
                nextTextOffset = calcNextTextOffset(curPrintColumnNo, textWidth, columnWidths);
                // Text wider than its own column but still fitting in the remaining width ends the
                // line, and calcNextTextOffset then pads the next column from the left margin.
                if (textWidth > columnWidths[curPrintColumnNo]
                        || curPrintColumnNo == texts.size() - 1) {
                    text += "\n";
                }
                printReceiptText(text, ascCharFormat, chineseCharFormat, printer);
            }
            curPrintColumnNo++;
        }
    }


    /**
     * Room from the start of this column to the right edge: for 200, 100, 70, column 1 gives 170.
     */
    private int getLeftColumnWidth(int curPrintColumnNo, int[] columnWidths) {
        int ret = 0;
        for (int i = curPrintColumnNo; i < columnWidths.length; i++) {
            ret += columnWidths[i];
        }
        return ret;
    }


    /**
     * X position where this column starts: for 200, 100, 70, column 2 gives 300 and column 0 gives
     * 0.
     */
    private int getColumnOffset(int curPrintColumnNo, int[] columnWidths) {
        int ret = 0;
        for (int i = curPrintColumnNo; i > 0; i--) {
            ret += columnWidths[i - 1];
        }
        return ret;
    }


    /**
     * True when the text needs more dots than every remaining column together.
     */
    private boolean isOverflowOneline(int textWidth, int curPrintColumnNo, int[] columnWidths) {
        int vacantWidth = getLeftColumnWidth(curPrintColumnNo, columnWidths);
        if (textWidth > vacantWidth) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Splits the text into chunks that fit the remaining width and prints them, returning the
     * padding owed to the next column.
     */
    private int printOverflowOneLineText(int nextTextOffset, String text, int curPrintColumnNo, int[] columnWidths,
                                         int ascCharFormat, int chineseCharFormat, Printer printer) throws Exception {
        int vacantWidth = getLeftColumnWidth(curPrintColumnNo, columnWidths);
        int columnOffset = getColumnOffset(curPrintColumnNo, columnWidths);

        // Validated widths are positive, so vacantWidth is at least one column wide here and the
        // split loop always makes progress.
        List<String> textLines = getSplitTexts(text, vacantWidth, ascCharFormat, chineseCharFormat);
        if (textLines != null && !textLines.isEmpty()) {
            nextTextOffset = printSplitText(nextTextOffset, columnOffset, textLines, curPrintColumnNo, columnWidths,
                    ascCharFormat, chineseCharFormat, printer);
        } else {
            // Only an empty chunk list leads here, and then the next column is padded from this
            // column's start.
            nextTextOffset = getColumnOffset(curPrintColumnNo, columnWidths);
        }
        return nextTextOffset;
    }


    /**
     * The first chunk continues where the previous column left off; later chunks start on new
     * lines indented to this column's start.
     */
    private int printSplitText(int nextTextOffset, int columnOffset, List<String> textLines, int curPrintColumnNo,
                               int[] columnWidths, int ascCharFormat, int chineseCharFormat, Printer printer) throws Exception {
        for (int i = 0; i < textLines.size(); i++) {
            if (i == 0) {
                printSpace(nextTextOffset, printer);
            } else {
                printSpace(columnOffset, printer);
            }
            String text = textLines.get(i);
            // Newlines go between chunks only, so the last chunk stays on the current line for any
            // following column.
            if (i != textLines.size() - 1) {
                text += "\n";
            }
            printReceiptText(text, ascCharFormat, chineseCharFormat, printer);
        }
        // The last column must end the printed line itself, since no later column will add a
        // newline.
        if (curPrintColumnNo == columnWidths.length - 1) {
            printReceiptText("\n", ascCharFormat, chineseCharFormat, printer);
        }
        // The padding for the next column is computed from the width of the last chunk only,
        // because that is what shares its line.
        nextTextOffset = calcNextTextOffset(curPrintColumnNo,
                calcTextWidth(textLines.get(textLines.size() - 1), ascCharFormat,
                        chineseCharFormat),
                columnWidths);
        return nextTextOffset;
    }


    /**
     * The width test runs before each append, so a chunk ends with the first character that brings
     * it to or past vacantWidth. At 24 dots per Chinese character and 370 dots of room, a chunk
     * takes 16 characters (384 dots). substring then removes exactly the consumed characters.
     */
    private List<String> getSplitTexts(String text, int vacantWidth, int ascCharFormat, int chineseCharFormat) {
        List<String> ret = new ArrayList<String>();
        int printWidthInEachlineOfAsc = getAscCharWidth(ascCharFormat);
        int printWidthInEachlineOfChinese = getChineseCharWidth(chineseCharFormat);
        while (text.length() > 0) {
            char[] chars = text.toCharArray();
            StringBuilder textLine = new StringBuilder();
            int textWidth = 0;
            for (char c : chars) {
                if (textWidth >= vacantWidth) {
                    break;
                }
                textLine.append(c);
                if (StringUtil.isChinese(c) || StringUtil.isChinesePunctuation(c)) {
                    textWidth += printWidthInEachlineOfChinese;
                } else {
                    textWidth += printWidthInEachlineOfAsc;
                }
            }
            ret.add(textLine.toString());
            text = text.substring(textLine.toString().length());
        }
        return ret;
    }


    /**
     * If the text overran its column, a newline was printed, so the padding is the sum of columns
     * 0..cur, reaching the next column's start from the margin; e.g. an overrun in column 0 of
     * 200, 100, 70 gives 200. Otherwise it is the unused part of this column.
     */
    private int calcNextTextOffset(int curPrintColumnNo, int textWidth, int[] columnWidths) {
        int nextTextOffset;
        if (textWidth > columnWidths[curPrintColumnNo]) {
            nextTextOffset = 0;
            for (int i = curPrintColumnNo; i >= 0; i--) {
                nextTextOffset += columnWidths[i];
            }
        } else {
            int columnWidth = columnWidths[curPrintColumnNo];
            nextTextOffset = columnWidth - textWidth;
        }
        return nextTextOffset;
    }


    /**
     * Checks that the rows are non-empty, that every width is positive, that the widths fit the
     * printer, and that every row has one text per column. Each failure shows a message and makes
     * the step print nothing.
     */
    private boolean checkReceiptDataValidity(List<ReceiptTextFormat> receiptData, int[] columnWidths) {
        if (receiptData == null || receiptData.isEmpty()) {
            displayPrinterInfo("receipt hasn't any data");
            return false;
        }
        if (columnWidths == null || columnWidths.length == 0) {
            displayPrinterInfo("columnWidths is invalid");
            return false;
        }

        int printerWidth = getPrinterWidth();
        int sum = 0;
        for (int width : columnWidths) {
            if (width <= 0) {
                displayPrinterInfo("columnWidths is invalid");
                return false;
            }
            sum += width;
        }

        // With the 384 fallback, both layouts used here (370 dots) pass.
        if (sum > printerWidth) {
            displayPrinterInfo("data width is more than paper width");
            return false;
        }

        for (ReceiptTextFormat receiptLineData : receiptData) {

            List<String> texts = receiptLineData.getTexts();
            if (texts == null || texts.size() != columnWidths.length) {
                displayPrinterInfo("line text num is not match with column num");
                return false;
            }


        }
        return true;
    }


    /**
     * Width in dots: each Chinese character or Chinese punctuation mark counts the Chinese glyph
     * width, and any other char counts the ASCII width.
     */
    private int calcTextWidth(String text, int ascCharFormat, int chineseCharFormat) {
        int printWidthInEachlineOfAsc = getAscCharWidth(ascCharFormat);
        int printWidthInEachlineOfChinese = getChineseCharWidth(chineseCharFormat);
        char[] chars = text.toCharArray();
        int ret = 0;
        for (char c : chars) {
            if (StringUtil.isChinese(c) || StringUtil.isChinesePunctuation(c)) {
                ret += printWidthInEachlineOfChinese;
            } else {
                ret += printWidthInEachlineOfAsc;
            }
        }
        return ret;
    }


    /**
     * Padding is always printed in the 16x8 ASCII font, so one space is 8 dots. The division drops
     * any remainder, so 164 dots become 20 spaces (160 dots).
     */
    private void printSpace(int pixels, Printer printer) throws Exception {

        // 一个空格为8个像素
        int spaceCount = pixels / 8;
        StringBuilder spaceStr = new StringBuilder();
        while (spaceCount-- > 0) {
            spaceStr.append(" ");
        }
        // Zero or fewer than 8 dots prints nothing, so no format change is sent.
        if (spaceStr.length() <= 0)
            return;
        Printer.Format format = new Printer.Format();
        format.setAscSize(Printer.Format.ASC_DOT16x8);
        format.setAscScale(Printer.Format.AscScale.SC1x1);
        printer.printMixText(format, spaceStr.toString());
    }


    /**
     * Text is printed with the row's format codes so that its printed width matches what
     * calcTextWidth measured.
     */
    private void printReceiptText(String text, int ascCharFormat, int chineseCharFormat, Printer printer)
            throws Exception {

        Printer.Format format = getReceiptTextFormat(ascCharFormat, chineseCharFormat);
        printer.printMixText(format, text);

    }


    /**
     * Codes 0, 1 and 2 select 16x8, 24x12 and double-scaled 16x8 for ASCII, and 16x16, 24x24 and
     * double-scaled 16x16 for Chinese. Any other code falls back to the 24-dot pair, matching code
     * 1.
     */
    private Printer.Format getReceiptTextFormat(int ascCharFormat, int chineseCharFormat) {
        Printer.Format format = new Printer.Format();
        switch (ascCharFormat) {
            case 0:
                format.setAscSize(Printer.Format.AscSize.DOT16x8);
                format.setAscScale(Printer.Format.AscScale.SC1x1);
                break;
            case 1:
                format.setAscSize(Printer.Format.AscSize.DOT24x12);
                format.setAscScale(Printer.Format.AscScale.SC1x1);
                break;
            case 2:
                format.setAscSize(Printer.Format.AscSize.DOT16x8);
                format.setAscScale(Printer.Format.AscScale.SC2x2);
                break;
            default:
                format.setAscSize(Printer.Format.AscSize.DOT24x12);
                format.setAscScale(Printer.Format.AscScale.SC1x1);
                break;
        }
        switch (chineseCharFormat) {
            case 0:
                format.setHzSize(Printer.Format.HzSize.DOT16x16);
                format.setHzScale(Printer.Format.HzScale.SC1x1);
                break;
            case 1:
                format.setHzSize(Printer.Format.HzSize.DOT24x24);
                format.setHzScale(Printer.Format.HzScale.SC1x1);
                break;
            case 2:
                format.setHzSize(Printer.Format.HzSize.DOT16x16);
                format.setHzScale(Printer.Format.HzScale.SC2x2);
                break;
            default:
                format.setHzSize(Printer.Format.HzSize.DOT24x24);
                format.setHzScale(Printer.Format.HzScale.SC1x1);
                break;
        }
        return format;
    }


    /**
     * Returns the character widths of the fonts getReceiptTextFormat selects: 8, 12 and 16 dots
     * for codes 0, 1 and 2, with 12 for any other code. The layout math depends on these two
     * methods staying in step.
     */
    private int getAscCharWidth(int ascCharFormat) {
        int printWidth = 0;
        switch (ascCharFormat) {
            case 0:
                printWidth = 8;
                break;
            case 1:
                printWidth = 12;
                break;
            case 2:
                printWidth = 16;
                break;
            default:
                printWidth = 12;
                break;
        }
        return printWidth;
    }


    /**
     * Chinese glyph widths for the same codes: 16, 24 and 32 dots, with 24 for any other code,
     * matching the Chinese font choices in getReceiptTextFormat.
     */
    private int getChineseCharWidth(int chineseCharFormat) {
        int printWidth;
        switch (chineseCharFormat) {
            case 0:
                printWidth = 16;
                break;
            case 1:
                printWidth = 24;
                break;
            case 2:
                printWidth = 32;
                break;
            default:
                printWidth = 24;
                break;
        }
        return printWidth;
    }

}
