/*
 * Plain record of one received payment, holding message id, channel type, amount and time, with
 * getters for all of them except msgId.
 */
package misnew.collectingsilver.Model;

public class CollectPlay {
    public String msgId;
    public String type;//1:微信 其他:支付宝
    public String receivePrice;//收款金额
    public String time;

    public String getType() {
        return type;
    }

    public String getReceivePrice() {
        return receivePrice;
    }

    public String getTime() {
        return time;
    }
}
