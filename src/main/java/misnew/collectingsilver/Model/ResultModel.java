/*
 * Result of one payment poll: the status code that decides whether polling goes on, and the
 * payment time.
 */
package misnew.collectingsilver.Model;

public class ResultModel {
    private int payStatus;//2:支付成功 3:支付失败 其他:继续查询
    private String payTime;

    public int getPayStatus() {
        return payStatus;
    }

    public String getPayTime() {
        return payTime;
    }
}
