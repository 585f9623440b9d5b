/*
 * A plain holder for one sales summary labelled by dayName, covering order counts per channel and
 * type and several money totals. Every value is a String with a matching getter and setter, and
 * the class has no logic of its own.
 */
package misnew.collectingsilver.Model;

public class InventoryModel {
    /**
     * All fields are kept as text exactly as set, including the counts and amounts, so any
     * arithmetic or formatting has to parse them elsewhere.
     */
    private String dayName;
    private String totalReceive;
    private String hereOrderNum;//堂食单数
    private String outOrderNum;//外卖单数
    /**
     * orderNum is stored independently; nothing here sums it from the per-type or per-channel
     * counts.
     */
    private String orderNum;//接单总数
    private String posOrderNum;//款台单数
    private String wxOrderNum;//微信单数
    private String aliOrderNum;//支付宝单数
    /**
     * discountMoney, customDiscountMoney and totalDiscountMoney are three separate fields;
     * totalDiscountMoney is not computed from the other two.
     */
    private String discountMoney;//活动金额
    private String customDiscountMoney;//会员卷优惠金额
    private String refundMoney;//退款金额
    private String orderMoney;//订单总额
    private String totalDiscountMoney;//优惠

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public String getTotalReceive() {
        return totalReceive;
    }

    public void setTotalReceive(String totalReceive) {
        this.totalReceive = totalReceive;
    }

    public String getHereOrderNum() {
        return hereOrderNum;
    }

    public void setHereOrderNum(String hereOrderNum) {
        this.hereOrderNum = hereOrderNum;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getTotalDiscountMoney() {
        return totalDiscountMoney;
    }

    public void setTotalDiscountMoney(String totalDiscountMoney) {
        this.totalDiscountMoney = totalDiscountMoney;
    }

    public String getOutOrderNum() {
        return outOrderNum;
    }

    public void setOutOrderNum(String outOrderNum) {
        this.outOrderNum = outOrderNum;
    }

    public String getPosOrderNum() {
        return posOrderNum;
    }

    public void setPosOrderNum(String posOrderNum) {
        this.posOrderNum = posOrderNum;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public String getCustomDiscountMoney() {
        return customDiscountMoney;
    }

    public void setCustomDiscountMoney(String customDiscountMoney) {
        this.customDiscountMoney = customDiscountMoney;
    }

    public String getRefundMoney() {
        return refundMoney;
    }

    public void setRefundMoney(String refundMoney) {
        this.refundMoney = refundMoney;
    }

    public String getWxOrderNum() {
        return wxOrderNum;
    }

    public void setWxOrderNum(String wxOrderNum) {
        this.wxOrderNum = wxOrderNum;
    }

    public String getAliOrderNum() {
        return aliOrderNum;
    }

    public void setAliOrderNum(String aliOrderNum) {
        this.aliOrderNum = aliOrderNum;
    }
}
