/*
 * Holds an order's payment state: a status code, the order id and the payment time, read only
 * through getters.
 */
package misnew.collectingsilver.Model;

public class PayStatusModel {
    private int payStatus;//1:等待用户支付 2:支付成功 其他:支付失败
    private String orderId;
    private String payTime;//未支付时为""

    public int getPayStatus() {
        return payStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayTime() {
        return payTime;
    }
}
