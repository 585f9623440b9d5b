/*
 * Jackson binding for an order list response. Each OrderListBean holds one order's amounts, status
 * and codes plus its GoodListBean lines, and each line may carry taste options as string maps.
 * Unknown JSON keys are skipped at every level. Each property is bound through its getter and
 * setter pair, so the JSON key is the property name as written. A key missing from the JSON leaves
 * its field null, or 0 for int fields.
 */
package misnew.collectingsilver.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FindOrderModel {
    /**
     * Null when the response has no orderList key; the getter returns the stored list itself, not
     * a copy.
     */
    private List<OrderListBean> orderList;

    public List<OrderListBean> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderListBean> orderList) {
        this.orderList = orderList;
    }

    /**
     * Nested classes are static because Jackson cannot create a non-static inner class without an
     * outer instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OrderListBean {
        private String orderId;
        private String orderTime;
        /**
         * Amounts arrive as strings, so callers must parse them before doing arithmetic.
         */
        private String discount;//优惠金额
        private String pay;//实付金额
        private String goodCount;//商品数量
        private String statusDesc;
        /**
         * Bound from a JSON key spelled stauts; when that key is absent the field reads 0, the
         * same value as the first listed status.
         */
        private int stauts;//0:待确认 1:已完成 2:已退款 3:已拒单 5:支付失败
        private String accessCode;//取单号
        private String remark;
        /**
         * payType and orderType hold their codes as text, such as "1", not as ints.
         */
        private String payType;//1:微信 2:支付宝 3:银联 4:现金
        private String orderType;//1:款台 2:堂食 3:外卖
        /**
         * Null when the order JSON has no goodList key.
         */
        private List<GoodListBean> goodList;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public String getPay() {
            return pay;
        }

        public void setPay(String pay) {
            this.pay = pay;
        }

        public String getGoodCount() {
            return goodCount;
        }

        public void setGoodCount(String goodCount) {
            this.goodCount = goodCount;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public void setStatusDesc(String statusDesc) {
            this.statusDesc = statusDesc;
        }

        /**
         * The getter and setter share the same spelling, which is what ties this property to the
         * stauts key.
         */
        public int getStauts() {
            return stauts;
        }

        public void setStauts(int stauts) {
            this.stauts = stauts;
        }

        public String getAccessCode() {
            return accessCode;
        }

        public void setAccessCode(String accessCode) {
            this.accessCode = accessCode;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getPayType() {
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public List<GoodListBean> getGoodList() {
            return goodList;
        }

        public void setGoodList(List<GoodListBean> goodList) {
            this.goodList = goodList;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class GoodListBean {
            private String id;
            private String name;
            private String image;
            private String num;
            private String total;
            /**
             * Boxed, so a missing or null price stays null rather than 0.0, and unboxing it then
             * throws.
             */
            private Double price;//单价
            private String specsId;
            private String specsName;
            /**
             * A primitive, so a missing specsCount reads as 0.
             */
            private int specsCount;
            /**
             * Jackson fills each element with a LinkedHashMap of string values keyed as listed.
             */
            private ArrayList<Map<String, String>> tasteList;//tasteId,num,tasteName

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public String getTotal() {
                return total;
            }

            public void setTotal(String total) {
                this.total = total;
            }

            public Double getPrice() {
                return price;
            }

            public void setPrice(Double price) {
                this.price = price;
            }

            public String getSpecsId() {
                return specsId;
            }

            public void setSpecsId(String specsId) {
                this.specsId = specsId;
            }

            public String getSpecsName() {
                return specsName;
            }

            public void setSpecsName(String specsName) {
                this.specsName = specsName;
            }

            public int getSpecsCount() {
                return specsCount;
            }

            public void setSpecsCount(int specsCount) {
                this.specsCount = specsCount;
            }

            public ArrayList<Map<String, String>> getTasteList() {
                return tasteList;
            }

            public void setTasteList(ArrayList<Map<String, String>> tasteList) {
                this.tasteList = tasteList;
            }
        }
    }
}
