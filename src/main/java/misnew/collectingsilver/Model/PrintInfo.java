/*
 * Carries everything needed to print one order receipt: cart lines, order number and time, money
 * amounts, payment type, remark, order type, pickup number, access code and an optional list of
 * formatted receipt lines. The single constructor sets every field except receiptTextFormatList
 * and countPay, which stay null and 0.0 until their setters run. It also keeps a second cart list,
 * newShoppingCarts, as a copy of the cart. That copy is refreshed only by the constructor and
 * setShoppingCarts.
 */
package misnew.collectingsilver.Model;

import java.util.ArrayList;
import java.util.List;

import misnew.collectingsilver.Printer.AbstractSample;

public class PrintInfo {
    /**
     * Must be non-null when passed to the constructor or setShoppingCarts, because the ArrayList
     * copy constructor throws NullPointerException on null.
     */
    List<ShoppingCart> shoppingCarts;
    //shoppingCarts的副本
    List<ShoppingCart> newShoppingCarts;
    String printOrderNo;
    String printOrderTime;
    /**
     * The "0" defaults on these money fields, and the 1 on printerOrderType, are always
     * overwritten by the constructor, so a null argument leaves null rather than "0".
     */
    String printCouponMoney = "0";//优惠金额
    String printCheapenMoney = "0";//优惠金额
    String printDiscountMoney = "0";//优惠金额
    String printCountPayMoney = "0";//支付金额
    String printPayType;//支付方式
    String printRemark;
    int printerOrderType = 1;//订单类型
    String printGetNo;//取餐号
    String printAccessCode;//口令码
    String printCountYh; //优惠总金额
    String printUpOrderCode;
    List<AbstractSample.ReceiptTextFormat> receiptTextFormatList;
    /**
     * A numeric total kept apart from printCountPayMoney; neither value is derived from the other
     * anywhere in this class.
     */
    double countPay;

    public PrintInfo(List<ShoppingCart> shoppingCarts, String printOrderNo,
                     String printOrderTime, String printCouponMoney,
                     String printCheapenMoney, String printDiscountMoney, String printCountPayMoney,
                     String printPayType, String printRemark, int printerOrderType, String printGetNo, String printAccessCode, String printCountYh, String printUpOrderCode) {
        this.shoppingCarts = shoppingCarts;
        // Copies the list rather than sharing it, so later edits to the copy do not reorder or
        // shrink the caller's cart list.
        this.newShoppingCarts = new ArrayList<ShoppingCart>(shoppingCarts);
        this.printOrderNo = printOrderNo;
        this.printOrderTime = printOrderTime;
        this.printCouponMoney = printCouponMoney;
        this.printCheapenMoney = printCheapenMoney;
        this.printDiscountMoney = printDiscountMoney;
        this.printCountPayMoney = printCountPayMoney;
        this.printPayType = printPayType;
        this.printRemark = printRemark;
        this.printerOrderType = printerOrderType;
        this.printGetNo = printGetNo;
        this.printAccessCode = printAccessCode;
        this.printCountYh = printCountYh;
        this.printUpOrderCode = printUpOrderCode;

    }

    public List<ShoppingCart> getNewShoppingCarts() {
        return newShoppingCarts;
    }

    /**
     * Replaces the copy with the given list as-is, without copying, so it may then be the same
     * object the caller still holds.
     */
    public void setNewShoppingCarts(List<ShoppingCart> newShoppingCarts) {
        this.newShoppingCarts = newShoppingCarts;
    }

    public String getPrintUpOrderCode() {
        return printUpOrderCode;
    }

    public void setPrintUpOrderCode(String printUpOrderCode) {
        this.printUpOrderCode = printUpOrderCode;
    }

    public String getPrintCountYh() {
        return printCountYh;
    }

    public void setPrintCountYh(String printCountYh) {
        this.printCountYh = printCountYh;
    }

    public String getPrintPayType() {
        return printPayType;
    }

    public void setPrintPayType(String printPayType) {
        this.printPayType = printPayType;
    }

    public List<AbstractSample.ReceiptTextFormat> getReceiptTextFormatList() {
        return receiptTextFormatList;
    }

    public void setReceiptTextFormatList(List<AbstractSample.ReceiptTextFormat> receiptTextFormatList) {
        this.receiptTextFormatList = receiptTextFormatList;
    }

    public List<ShoppingCart> getShoppingCarts() {
        return shoppingCarts;
    }

    public void setShoppingCarts(List<ShoppingCart> shoppingCarts) {
        this.shoppingCarts = shoppingCarts;
        // Re-copies on every set, so newShoppingCarts again mirrors the new cart and any earlier
        // edits to the old copy are discarded.
        this.newShoppingCarts = new ArrayList<ShoppingCart>(shoppingCarts);
    }

    public String getPrintOrderNo() {
        return printOrderNo;
    }

    public void setPrintOrderNo(String printOrderNo) {
        this.printOrderNo = printOrderNo;
    }

    public String getPrintOrderTime() {
        return printOrderTime;
    }

    public void setPrintOrderTime(String printOrderTime) {
        this.printOrderTime = printOrderTime;
    }

    public String getPrintCouponMoney() {
        return printCouponMoney;
    }

    public void setPrintCouponMoney(String printCouponMoney) {
        this.printCouponMoney = printCouponMoney;
    }

    public String getPrintCheapenMoney() {
        return printCheapenMoney;
    }

    public void setPrintCheapenMoney(String printCheapenMoney) {
        this.printCheapenMoney = printCheapenMoney;
    }

    public String getPrintDiscountMoney() {
        return printDiscountMoney;
    }

    public void setPrintDiscountMoney(String printDiscountMoney) {
        this.printDiscountMoney = printDiscountMoney;
    }

    public String getPrintCountPayMoney() {
        return printCountPayMoney;
    }

    public void setPrintCountPayMoney(String printCountPayMoney) {
        this.printCountPayMoney = printCountPayMoney;
    }

    public double getCountPay() {
        return countPay;
    }

    public void setCountPay(double countPay) {
        this.countPay = countPay;
    }

    public String getPrintRemark() {
        return printRemark;
    }

    public void setPrintRemark(String printRemark) {
        this.printRemark = printRemark;
    }

    public int getPrinterOrderType() {
        return printerOrderType;
    }

    public void setPrinterOrderType(int printerOrderType) {
        this.printerOrderType = printerOrderType;
    }

    public String getPrintGetNo() {
        return printGetNo;
    }

    public void setPrintGetNo(String printGetNo) {
        this.printGetNo = printGetNo;
    }

    public String getPrintAccessCode() {
        return printAccessCode;
    }

    public void setPrintAccessCode(String printAccessCode) {
        this.printAccessCode = printAccessCode;
    }

    @Override
    public String toString() {
        // Includes both cart lists and the receipt format list, so its output grows with the
        // number of cart lines.
        return "PrintInfo{" +
                "shoppingCarts=" + shoppingCarts +
                ", newShoppingCarts=" + newShoppingCarts +
                ", printOrderNo='" + printOrderNo + '\'' +
                ", printOrderTime='" + printOrderTime + '\'' +
                ", printCouponMoney='" + printCouponMoney + '\'' +
                ", printCheapenMoney='" + printCheapenMoney + '\'' +
                ", printDiscountMoney='" + printDiscountMoney + '\'' +
                ", printCountPayMoney='" + printCountPayMoney + '\'' +
                ", printPayType='" + printPayType + '\'' +
                ", printRemark='" + printRemark + '\'' +
                ", printerOrderType=" + printerOrderType +
                ", printGetNo='" + printGetNo + '\'' +
                ", printAccessCode='" + printAccessCode + '\'' +
                ", receiptTextFormatList=" + receiptTextFormatList +
                ", countPay=" + countPay +
                '}';
    }
}
