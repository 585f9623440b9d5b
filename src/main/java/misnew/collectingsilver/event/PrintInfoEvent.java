/*
 * Event carrying a PrintInfo, a print type string and an optional order number. The two-argument
 * constructor leaves orderNo null, so receivers must null-check getOrderNo.
 */
package misnew.collectingsilver.event;

import misnew.collectingsilver.Model.PrintInfo;

public class PrintInfoEvent {
    PrintInfo printInfo;
    String printType; //打印类型
    String orderNo;

    public PrintInfoEvent(PrintInfo printInfo, String printType) {
        this.printInfo = printInfo;
        this.printType = printType;
    }

    public PrintInfoEvent(PrintInfo printInfo, String printType, String orderNo) {
        this.printInfo = printInfo;
        this.printType = printType;
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPrintType() {
        return printType;
    }

    public PrintInfo getPrintInfo() {
        return printInfo;
    }


}
