/*
 * Builds and prints an order receipt on a Landi card-terminal printer. startPrint first checks the
 * device status, then calls init() and queues Printer.Step lambdas in a fixed order into the
 * shared stepList: logo, header, item rows and tastes, totals, remark, paper feeds and the pickup
 * number. Nothing reaches paper while the steps are queued; each lambda reads its data when the
 * device runs it. toPrint hands the queue to a Printer.Progress in batches of at most sixteen
 * steps, and onFinish starts the next batch until the queue is empty. The multi-column helpers lay
 * text out by dot width and pad each column with 8-dot spaces.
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

public abstract class PrinterImpl extends AbstractSample {

    /**
     * Queue of pending print steps that every add* method appends to and toPrint drains by
     * removing from the front. It is null until init() runs, and each init() replaces it, so a new
     * job drops anything an earlier job left behind.
     */
    private List<Printer.Step> stepList;


    public PrinterImpl(Context context) {
        super(context);
    }

    /**
     * A non-zero status, including the 0xff returned when the status query itself throws, is
     * reported and nothing is queued. Otherwise every add* call returns false only when stepList
     * is null or a receipt block cannot be queued, and the first failure returns before toPrint,
     * so a partly built job is never printed.
     */
    public void startPrint(PrintInfo printInfo) {
        int status = getPrinterStatus();
        if (status != 0) {
            displayPrinterInfo(getErrorDescription(status));
        } else {
            init();

            if (!addLogo()) {
                displayPrinterInfo("打印logo失败");
                return;
            }
            if (!addHeader(printInfo)) {
                displayPrinterInfo("add text fail");
                return;
            }
            if (!addContent(printInfo)) {
                displayPrinterInfo("打印菜单内容失败");
                return;
            }
            if (!addDashLine()) {
                displayPrinterInfo("打印底部虚线失败");
                return;
            }
            if (!addPayAmount(printInfo)) {
                displayPrinterInfo("打印总金额失败");
                return;
            }
            if (!addRemark(printInfo)) {
                displayPrinterInfo("打印总金额失败");
                return;
            }
            if (!feedLine(2)) {
                displayPrinterInfo("填充5行空白失败");
                return;
            }
//如果有取单号要打印
            if (!addOrderNo(printInfo)) {
                displayPrinterInfo("打印取单号失败");
                return;
            }
            if (!feedLine(3)) {
                displayPrinterInfo("填充5行空白失败");
                return;
            }
            toPrint();
        }
    }

    /**
     * 备注
     */
    private boolean addRemark(final PrintInfo printInfo) {
        if (stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        // The remark is read and tested when the step runs, so an empty remark adds nothing to the
        // paper even though a step is always queued.
        stepList.add(printer -> {
            if (!TextUtils.isEmpty(printInfo.getPrintRemark())) {
                printer.printText("备注：" + printInfo.getPrintRemark() + "\n");
            }
        });
        return true;
    }

    /**
     * 取单号
     */
    private boolean addOrderNo(final PrintInfo printInfo) {
        if (stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        // The lambda runs at print time, so it sees App.PrintAccessCode, App.PrinterOrderType and
        // Hawk as they are then, not as they were when startPrint ran. The 1x2 Chinese and 2x2
        // ASCII scale makes the pickup number larger than the body text.
        stepList.add(printer -> {
            Printer.Format format = new Printer.Format();
            format.setHzScale(Printer.Format.HZ_SC1x2);
            format.setAscScale(Printer.Format.ASC_SC2x2);
            printer.setFormat(format);
            // Type 1 prints the passed code and clears App.PrintAccessCode; with no code it falls
            // back to the "GetNo" value in Hawk and prints only if that is non-empty. Type 2 prints
            // the passed code, and after printing it resets the global to 1 as well as clearing the code.
            if (printInfo.getPrinterOrderType() == 1) {
                if (!printInfo.getPrintAccessCode().isEmpty()) {
                    printer.printMid("取单号:" + printInfo.getPrintAccessCode() + "\n");
                    //打印完成后清除全局值
                    App.PrintAccessCode = "";
                } else {//如果没有传入取单号，尝试从Hawk中拿值
                    if (Hawk.contains("GetNo")) {
                        String getNo = Hawk.get("GetNo", "");
                        if (!getNo.isEmpty()) {
                            printer.printMid("取单号:" + getNo + "\n");
                        }
                    }
                }
            } else if (printInfo.getPrinterOrderType() == 2) {//是否是提单状态
                if (!printInfo.getPrintAccessCode().isEmpty()) {
                    printer.printMid("取单号:" + printInfo.getPrintAccessCode() + "\n");
                    //打印完成后清除全局值
                    App.PrintAccessCode = "";
                    //打印完成后标记变为非提单
                    App.PrinterOrderType = 1;
                }
            }
        });
        return true;
    }

    //计算订单总金额
    private boolean addPayAmount(PrintInfo printInfo) {
        // The total is rebuilt from the cart as the sum of num times unitPrice, added through
        // PublicClass.DoubleAdd. For example 2 × 12.5 plus 1 × 8 gives 33.0, printed as "¥33.0".
        // The discount and paid-amount rows are added only when their strings are non-empty, and
        // the paid amount also only when it parses above zero; both are shown to one decimal.
        List<ShoppingCart> cartList = printInfo.getShoppingCarts();
        Double payAmount = 0d;
        for (ShoppingCart item : cartList) {
            payAmount = PublicClass.DoubleAdd(payAmount, item.getNum() * item.getUnitPrice());
        }
        List<ReceiptTextFormat> receiptData = new ArrayList<>();
        List<String> textData = new ArrayList<>();
        textData.add("总金额");
        textData.add("¥" + String.format("%.1f", payAmount) + "");
        receiptData.add(new ReceiptTextFormat(textData, 1, 1));
        if (!TextUtils.isEmpty(printInfo.getPrintCountYh())) {
            List<String> textDataYh = new ArrayList<>();
            textDataYh.add("优惠打折");
            textDataYh.add("¥" + String.format("%.1f", Double.parseDouble(printInfo.getPrintCountYh())) + "");
            receiptData.add(new ReceiptTextFormat(textDataYh, 1, 1));
        }
        if (!TextUtils.isEmpty(printInfo.getPrintCountPayMoney()))
            if (Double.parseDouble(printInfo.getPrintCountPayMoney()) > 0.0d) {
                List<String> textDataPay = new ArrayList<>();
                textDataPay.add("实收金额");
                textDataPay.add("¥" + String.format("%.1f", Double.parseDouble(printInfo.getPrintCountPayMoney())) + "");
                receiptData.add(new ReceiptTextFormat(textDataPay, 1, 1));
            }
        // The widths 280 and 90 sum to 370 dots, within the 384-dot default width that
        // checkReceiptDataValidity checks against when the step runs.
        return addMultiColumnReceipt(receiptData, new int[]{280, 90});
    }

    private boolean addDashLine() {
        if (stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        // Uses the same 32-dash text as the header's closing line.
        stepList.add(printer -> printer.printText("--------------------------------\n"));
        return true;
    }

    /**
     * Each cart item becomes one three-column row (name, quantity, unit price) and, when it has
     * tastes, a following taste line. The method fails only when a step cannot be queued, which
     * happens only if stepList is null.
     */
    private boolean addContent(PrintInfo printInfo) {
        List<ShoppingCart> cartList = printInfo.getShoppingCarts();
        for (ShoppingCart item : cartList) {

            // 200 + 100 + 70 = 370 dots. The same total as the totals block keeps the price column
            // and the amount column ending at the same right edge.
            if (!addMultiColumnReceipt(createReceiptData(item), new int[]{200, 100, 70})) {
                displayPrinterInfo("add receipt data fail");
                return false;
            }
            //如果有口味就打印口味
            if (item.getTasteList() != null && !item.getTasteList().isEmpty()) {
                if (!addTaste(item.getTasteList())) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean addTaste(ArrayList<Map<String, String>> tasteList) {
        if (stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        // All tastes go on one line as bracketed tasteName values, e.g. "[a][b]". A single taste
        // is followed by two spaces, "[a]  ", before the newline.
        stepList.add(printer -> {
            StringBuffer results = new StringBuffer();
            for (Map<String, String> item : tasteList) {
                results.append("[");
                results.append(item.get("tasteName"));
                if (tasteList.size() - 1 == 0) {
                    results.append("]  ");
                } else {
                    results.append("]");
                }
            }
            printer.printText(results.toString() + "\n");
        });
        return true;
    }

    private int getPrinterStatus() {
        try {
            // The caller treats 0 as ready. Any exception is turned into 0xff, which
            // getErrorDescription reports as "unknown error (255)".
            return Printer.getInstance().getStatus();
        } catch (RequestException e) {
            e.printStackTrace();
            return 0xff;
        }
    }

    private void init() {
        // Must run before any add* method: they all check stepList for null and refuse to queue
        // without it.
        stepList = new ArrayList<>();
    }

    private boolean addHeader(PrintInfo printInfo) {
        if (stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        // The format is set to 24-dot ASCII and 24-dot Chinese at 1x1 at print time. Each
        // following line printed with printText uses it, so the 32-character dash line is 32 × 12
        // = 384 dots wide.
        stepList.add(printer -> {
            Printer.Format format = new Printer.Format();
            format.setAscScale(Printer.Format.ASC_SC1x1);
            format.setAscSize(Printer.Format.ASC_DOT24x12);
            format.setHzScale(Printer.Format.HZ_SC1x1);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);
            Printer.Alignment alignment = Printer.Alignment.CENTER;
            // Square name and store name come from the LoginModel cached in Hawk under
            // "loginInfo". Each line is skipped when the model, its store info or the name is
            // missing or empty.
            LoginModel loginModel = Hawk.get("loginInfo", null);
            if (loginModel != null) {
                if (loginModel.getStoreInfo() != null) {
                    if (!loginModel.getStoreInfo().getSquareName().isEmpty()) {
                        printer.printText(alignment, loginModel.getStoreInfo().getSquareName() + "\n");
                    }
                }
            }
            if (loginModel != null) {
                if (loginModel.getStoreInfo() != null) {
                    if (!loginModel.getStoreInfo().getStoreName().isEmpty()) {
                        printer.printText(alignment, loginModel.getStoreInfo().getStoreName() + "(点菜单)" + "\n");
                    }
                }
            }
            // An empty order time falls back to the device clock at the moment this step runs.
            if (printInfo.getPrintOrderTime().isEmpty()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = dateFormat.format(new Date(System.currentTimeMillis()));
                printer.printText("时  间:" + date + "\n");
            } else {
                printer.printText("时  间:" + printInfo.getPrintOrderTime() + "\n");
            }
            printer.printText("--------------------------------\n");
        });
        return true;
    }

    private boolean addLogo() {
        if (stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        // The logo resource is decoded, converted by SignBitmapUtil.convert2BitBmp into a byte
        // stream and printed centered. A bitmap that fails to decode is skipped without error, and
        // the finally block closes the converted stream even when printImage throws.
        stepList.add(printer -> {
            ByteArrayOutputStream baos = null;
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.pay);
                if (bitmap != null) {
                    baos = SignBitmapUtil.convert2BitBmp(bitmap);
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    printer.printImage(Printer.Alignment.CENTER, bais);
                }
            } finally {
                if (null != baos) {
                    baos.close();
                }
            }
        });
        return true;
    }

    private boolean feedLine(final int nLine) {
        if (stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false; // 必须先调用init()
        }
        // The line count is captured in the lambda; startPrint queues 2 lines before the pickup
        // number and 3 after it.
        stepList.add(printer -> printer.feedLine(nLine));
        return true;
    }

    private void toPrint() {
        if (stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return;
        }
        // Steps are moved from stepList into one Progress and removed from the queue as they go. A
        // batch starts after step index 15, i.e. 16 steps, or at the last step when fewer than 15
        // remain. For example, with 20 steps the first call starts steps 0..15 and returns, and
        // onFinish calls toPrint again for the remaining 4, which start when k reaches 3. A start
        // that throws is reported and the loop keeps adding steps.
        if (stepList.isEmpty())
            return;
        final Printer.Progress progress = createProgress();
        int k = 0;
        int size = stepList.size();
        Iterator<Printer.Step> stepIterator = stepList.iterator();
        while (stepIterator.hasNext()) {
            progress.addStep(stepIterator.next());
            stepIterator.remove();
            if (k > 0 && k % 15 == 0 || (size - k) < 15 && k == (size - 1)) {
                try {
                    progress.start();
                    return;
                } catch (RequestException e) {
                    e.printStackTrace();
                    displayPrinterInfo("打印异常");
                }
            }
            k++;
        }
    }

    private Printer.Progress createProgress() {
        return new Printer.Progress() {
            // Empty because every drawing action lives in the steps added with addStep.
            @Override
            public void doPrint(Printer printer) {
            }

            @Override
            public void onFinish(int error) {
                // On success the next batch is sent while steps remain. Only after the last batch
                // are App.ClearPrinter() and the "ok" message called. On an error the remaining
                // steps stay queued until the next init() replaces the list.
                if (error == 0) {
                    if (stepList != null && !stepList.isEmpty()) {
                        toPrint();
                    } else {
                        App.ClearPrinter();
                        displayPrinterInfo("ok");
                    }

                } else {
                    displayPrinterInfo(getErrorDescription(error));
                }
            }

            @Override
            public void onCrash() {
                // Clearing the queue stops any further batch from being started after the device
                // service crashes.
                stepList.clear();
                onDeviceServiceCrash();
            }
        };
    }

    private int getPrinterWidth() {
        // 384 dots is used whenever the device reports a width of zero or less.
        int printerWidth = Printer.getInstance().getValidWidth();
        if (printerWidth <= 0) {
            printerWidth = 384;
        }
        return printerWidth;
    }

    /**
     * Maps the device's status and error codes to Chinese messages. Any other value, including
     * 0xff from getPrinterStatus, falls through to the default text with the raw number.
     */
    public String getErrorDescription(int error) {
        switch (error) {
            case 224:
                return "打印头抬起 ";
            case 225:
                return "低压保护";
            case 227:
                return "低温保护或AD出错";
            case 230:
                return "T打印机电源处于打开状态";
            case 238:
                return "卡纸";
            case 240:
                return "缺纸无法打印";
            case 242:
                return "硬件错误";
            case 243:
                return "打印头过热,请稍后打印";
            case 244:
                return "纸张将要用尽";
            case 245:
                return "缓冲模式下所操作的位置超出范围";
            case 246:
                return "没有找到黑标";
            case 247:
                return "打印机处于忙状态";
            case 248:
                return "黑标探测器检测到黑色信号";
            case 251:
                return "打印机芯故障(过快或者过慢)";
            case 252:
                return "自动定位没有找到对齐位置,纸张回到原来位置";
            default:
                return "unknown error (" + error + ")";
        }
    }

    /**
     * 生成收据打印列表值
     */
    private List<ReceiptTextFormat> createReceiptData(ShoppingCart data) {
        // Non-empty specs are appended to the name in parentheses, e.g. name "Tea" with specs "L"
        // becomes "Tea(L)". Both format codes are 1, i.e. 12-dot ASCII and 24-dot Chinese in
        // getAscCharWidth and getChineseCharWidth.
        List<ReceiptTextFormat> receiptData = new ArrayList<>();
        List<String> textData = new ArrayList<>();
        String name = data.getName();
        if (!TextUtils.isEmpty(data.getSpecs())) {
            name = name + "(" + data.getSpecs() + ")";//如果有尺寸进行拼接
        }
        textData.add(name);
        textData.add("X" + data.getNum());
        textData.add(String.valueOf(data.getUnitPrice()));
        receiptData.add(new ReceiptTextFormat(textData, 1, 1));

        return receiptData;
    }

    private boolean addMultiColumnReceipt(final List<ReceiptTextFormat> receiptData, final int[] columnWidths) {
        if (stepList == null) {
            displayPrinterInfo("未初始化打印机");
            return false;
        }
        // Validation runs inside the step at print time. An invalid block is reported and skipped
        // while the step still returns normally, so the rest of the receipt keeps printing.
        stepList.add(printer -> {
            if (!checkReceiptDataValidity(receiptData, columnWidths)) {
                return;
            }
            // Turns off the device's automatic truncation before the manually positioned columns
            // are printed.
            printer.setAutoTrunc(false);
            printReceipt(receiptData, columnWidths, printer);
        });
        return true;
    }

    /**
     * 打印收据
     */
    private void printReceipt(List<ReceiptTextFormat> receiptData, final int[] columnWidths, Printer printer) throws Exception {
        for (ReceiptTextFormat receiptLineData : receiptData) {
            printOneLineOfReceipt(receiptLineData.getTexts(), receiptLineData.getAscCharFormat(),
                    receiptLineData.getChineseCharFormat(), columnWidths, printer);
        }
    }

    /**
     * 打印每一行
     */
    private void printOneLineOfReceipt(List<String> texts, int ascCharFormat, int chineseCharFormat, final int[] columnWidths, Printer printer) throws Exception {
        // nextTextOffset carries the dot gap left over from the previous column. For
        // ["宫保鸡丁","X2","28.0"] with widths {200,100,70}: the name is 4 × 24 = 96 dots, leaving
        // 104. "X2" is preceded by 13 spaces (104/8) and leaves 100 − 24 = 76. "28.0" (48 dots)
        // gets 9 spaces and, as the last column, a newline.
        int nextTextOffset = 0;

        for (int i = 0; i < texts.size(); i++) {
            int textWidth = calcTextWidth(texts.get(i), ascCharFormat, chineseCharFormat);
            String text = texts.get(i);

            if (isOverflowOneline(textWidth, i, columnWidths)) {
                nextTextOffset = printOverflowOneLineText(nextTextOffset, text, i, columnWidths, ascCharFormat, chineseCharFormat, printer);
            } else {
                printSpace(nextTextOffset, printer);
                nextTextOffset = calcNextTextOffset(i, textWidth, columnWidths);

                // A newline is added after the last column, or after text wider than its own
                // column that still fits in the remaining width.
                if (textWidth > columnWidths[i]
                        || i == texts.size() - 1) {
                    text += "\n";
                }

                printReceiptText(text, ascCharFormat, chineseCharFormat, printer);
            }
        }
    }

    /**
     * Returns the width from the start of columnNo to the right end of the line, e.g. 170 for
     * column 1 of {200,100,70}.
     */
    private int getLeftColumnWidth(int columnNo, int[] columnWidths) {
        int width = 0;

        for (int i = columnNo; i < columnWidths.length; i++) {
            width += columnWidths[i];
        }

        return width;
    }

    /**
     * Returns the sum of the widths before columnNo, i.e. the column's x position; column 2 of
     * {200,100,70} starts at 300.
     */
    private int getColumnOffset(int columnNo, int[] columnWidths) {
        int offset = 0;

        for (int i = columnNo; i > 0; i--) {
            offset += columnWidths[i - 1];
        }

        return offset;
    }

    private boolean isOverflowOneline(int textWidth, int columnNo, int[] columnWidths) {
        // Overflow means the text is wider than all the space from this column to the end of the
        // line, not just wider than this column.
        return textWidth > getLeftColumnWidth(columnNo, columnWidths);
    }

    private int printOverflowOneLineText(int nextTextOffset, String text, int columnNo, int[] columnWidths,
                                         int ascCharFormat, int chineseCharFormat, Printer printer) throws Exception {
        // Wrapped pieces after the first are indented to the column's own start, so continuation
        // lines stay aligned under that column.
        int leftWidth = getLeftColumnWidth(columnNo, columnWidths);
        int nextLineOffset = getColumnOffset(columnNo, columnWidths);
        List<String> splitTexts = getSplitTexts(text, leftWidth, ascCharFormat, chineseCharFormat);

        if (splitTexts == null || splitTexts.isEmpty()) {
            return getColumnOffset(columnNo, columnWidths);
        }

        return printSplitText(nextTextOffset, nextLineOffset, splitTexts, columnNo, columnWidths, ascCharFormat, chineseCharFormat, printer);
    }

    private int printSplitText(int nextTextOffset, int nextLineOffset, List<String> splitTexts, int columnNo, int[] columnWidths,
                               int ascCharFormat, int chineseCharFormat, Printer printer) throws Exception {
        // The first piece continues after the previous column's gap; later pieces start after a
        // newline and are indented by nextLineOffset.
        for (int i = 0; i < splitTexts.size(); i++) {
            if (i == 0) {
                printSpace(nextTextOffset, printer);
            } else {
                printSpace(nextLineOffset, printer);
            }

            String text = splitTexts.get(i);

            if (i != splitTexts.size() - 1) {
                text += "\n";
            }

            printReceiptText(text, ascCharFormat, chineseCharFormat, printer);
        }

        boolean isLastColumn = columnNo == columnWidths.length - 1;

        // A wrapped last column ends its own row, because its final piece gets no newline inside
        // the loop.
        if (isLastColumn) {
            printReceiptText("\n", ascCharFormat, chineseCharFormat, printer);
        }

        String lastLineText = splitTexts.get(splitTexts.size() - 1);

        // The offset for the next column is computed from the last piece alone, since that is the
        // line the cursor is on.
        return calcNextTextOffset(columnNo, calcTextWidth(lastLineText, ascCharFormat, chineseCharFormat), columnWidths);
    }

    private List<String> getSplitTexts(String text, int maxLineWidth, int ascCharFormat, int chineseCharFormat) {
        int ascCharWidth = getAscCharWidth(ascCharFormat);
        int chineseCharWidth = getChineseCharWidth(chineseCharFormat);
        List<String> splitTexts = new ArrayList<>();

        // Greedy split: characters are appended while the running width is below maxLineWidth. The
        // check comes before the add, so a piece can exceed the limit by one character: with a
        // 370-dot limit and 24-dot characters, 15 characters reach 360 and the 16th is still
        // added, giving 384. Every piece holds at least one character because validated widths are
        // positive, so the loop always ends.
        while (text.length() > 0) {
            int width = 0;
            char[] chars = text.toCharArray();
            StringBuilder lineString = new StringBuilder();

            for (char aChar : chars) {
                if (width >= maxLineWidth) {
                    break;
                }

                lineString.append(aChar);

                if (StringUtil.isChinese(aChar) || StringUtil.isChinesePunctuation(aChar)) {
                    width += chineseCharWidth;
                } else {
                    width += ascCharWidth;
                }
            }

            splitTexts.add(lineString.toString());
            text = text.substring(lineString.toString().length());
        }

        return splitTexts;
    }

    /**
     * When the text fits, the result is the gap to the column's end, e.g. 200 − 96 = 104. When it
     * is wider, the result is the sum of widths from column 0 through this column, e.g. 300 for
     * column 1 of {200,100,70}.
     */
    private int calcNextTextOffset(int currentColumn, int currentTextWidth, int[] columnWidths) {
        int columnWidth = columnWidths[currentColumn];
        if (currentTextWidth <= columnWidth) {
            return columnWidth - currentTextWidth;
        }

        int offset = 0;

        for (int i = currentColumn; i >= 0; i--) {
            offset += columnWidths[i];
        }

        return offset;
    }

    /**
     * Rejects an empty block, missing or non-positive widths, a width total above the printer
     * width, and any line whose text count differs from the number of columns. Each failure is
     * reported through displayPrinterInfo.
     */
    private boolean checkReceiptDataValidity(List<ReceiptTextFormat> receiptData, final int[] columnWidths) {
        if (receiptData == null || receiptData.isEmpty()) {
            displayPrinterInfo("receipt hasn't any data");
            return false;
        }

        if (columnWidths == null || columnWidths.length == 0) {
            displayPrinterInfo("columnWidths is invalid");
            return false;
        }

        int printerWidth = getPrinterWidth();
        int widthSum = 0;

        for (int columnWidth : columnWidths) {
            if (columnWidth <= 0) {
                displayPrinterInfo("columnWidths is invalid");
                return false;
            }

            widthSum += columnWidth;
        }

        if (widthSum > printerWidth) {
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
     * Chinese characters and Chinese punctuation, as StringUtil classifies them, count the Chinese
     * width; every other char counts the ASCII width. With codes 1 and 1, "X2" is 24 dots and "宫保"
     * is 48.
     */
    private int calcTextWidth(String text, int ascCharFormat, int chineseCharFormat) {
        int ascCharWidth = getAscCharWidth(ascCharFormat);
        int chineseCharWidth = getChineseCharWidth(chineseCharFormat);
        int width = 0;
        char[] chars = text.toCharArray();

        for (char aChar : chars) {
            if (StringUtil.isChinese(aChar) || StringUtil.isChinesePunctuation(aChar)) {
                width += chineseCharWidth;
            } else {
                width += ascCharWidth;
            }
        }

        return width;
    }

    private void printSpace(int offset, Printer printer) throws Exception {
        // Spaces are printed in the 8-dot 16x8 ASCII font, so the dot offset becomes a space count
        // and the remainder is dropped: 76 dots give 9 spaces, i.e. 72 dots.
        if ((offset /= 8) <= 0) { // ASC_DOT16x8的字符宽度是8
            return;
        }

        StringBuilder spaceString = new StringBuilder();

        while (offset-- > 0) {
            spaceString.append(" ");
        }

        Printer.Format format = new Printer.Format();
        format.setAscSize(Printer.Format.ASC_DOT16x8);
        format.setAscScale(Printer.Format.AscScale.SC1x1);
        printer.printMixText(format, spaceString.toString());
    }

    private void printReceiptText(String text, int ascCharFormat, int chineseCharFormat, Printer printer) throws Exception {
        printer.printMixText(getReceiptTextFormat(ascCharFormat, chineseCharFormat), text);
    }

    /**
     * Codes 0, 1 and 2 choose the font size and scale, and anything else behaves like 1. These
     * choices must stay in step with getAscCharWidth and getChineseCharWidth, or the measured
     * widths will not match the printed text.
     */
    private Printer.Format getReceiptTextFormat(int ascCharFormat, int chineseCharFormat) {
        Printer.Format receiptTextFormat = new Printer.Format();

        switch (ascCharFormat) {
            case 0:
                receiptTextFormat.setAscSize(Printer.Format.AscSize.DOT16x8);
                receiptTextFormat.setAscScale(Printer.Format.AscScale.SC1x1);
                break;

            case 1:
                receiptTextFormat.setAscSize(Printer.Format.AscSize.DOT24x12);
                receiptTextFormat.setAscScale(Printer.Format.AscScale.SC1x1);
                break;

            case 2:
                receiptTextFormat.setAscSize(Printer.Format.AscSize.DOT16x8);
                receiptTextFormat.setAscScale(Printer.Format.AscScale.SC2x2);
                break;

            default:
                receiptTextFormat.setAscSize(Printer.Format.AscSize.DOT24x12);
                receiptTextFormat.setAscScale(Printer.Format.AscScale.SC1x1);
                break;
        }

        switch (chineseCharFormat) {
            case 0:
                receiptTextFormat.setHzSize(Printer.Format.HzSize.DOT16x16);
                receiptTextFormat.setHzScale(Printer.Format.HzScale.SC1x1);
                break;

            case 1:
                receiptTextFormat.setHzSize(Printer.Format.HzSize.DOT24x24);
                receiptTextFormat.setHzScale(Printer.Format.HzScale.SC1x1);
                break;

            case 2:
                receiptTextFormat.setHzSize(Printer.Format.HzSize.DOT16x16);
                receiptTextFormat.setHzScale(Printer.Format.HzScale.SC2x2);
                break;

            default:
                receiptTextFormat.setHzSize(Printer.Format.HzSize.DOT24x24);
                receiptTextFormat.setHzScale(Printer.Format.HzScale.SC1x1);
                break;
        }

        return receiptTextFormat;
    }

    /**
     * 8 and 12 are the widths of the 16x8 and 24x12 fonts, and 16 is the 16x8 font doubled by
     * SC2x2. Unknown codes fall back to 12, like code 1.
     */
    private int getAscCharWidth(int ascCharFormat) {
        switch (ascCharFormat) {
            case 0:
                return 8;

            case 1:
                return 12;

            case 2:
                return 16;

            default:
                return 12;
        }
    }

    /**
     * 16 and 24 are the DOT16x16 and DOT24x24 widths, and 32 is 16x16 at SC2x2. Unknown codes fall
     * back to 24, matching the default in getReceiptTextFormat.
     */
    private int getChineseCharWidth(int chineseCharFormat) {
        switch (chineseCharFormat) {
            case 0:
                return 16;

            case 1:
                return 24;

            case 2:
                return 32;

            default:
                return 24;
        }
    }
}
