/*
 * A coupon whose id, status, minimum spend, kind and discount value are all strings, so callers
 * must parse the numbers. The outer class and the nested info both implement Serializable, because
 * Java serialization of the outer object needs every field it writes to be serializable too.
 */
package misnew.collectingsilver.Model;

import java.io.Serializable;

public class TicketModel implements Serializable {
    private TicketInfoBean ticketInfo;

    public TicketInfoBean getTicketInfo() {
        return ticketInfo;
    }

    public static class TicketInfoBean implements Serializable {
        private String id;
        private String status;//1:未激活 2:可使用 3:已使用 4:已过期
        private String limit;//满多少可用
        private String action;//1:折扣券 2:代金券 3:数量不少于2的商品中单价最高者打折一份
        /**
         * For example, under the comment's rule a value of 85 on a 100.00 bill gives 85.00 as a
         * rate, or takes 85 off as a voucher amount.
         */
        private String discount;//折扣(85即8.5折)或代金金额

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getLimit() {
            return limit;
        }

        public String getAction() {
            return action;
        }

        public String getDiscount() {
            return discount;
        }
    }
}
