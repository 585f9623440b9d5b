/*
 * Plain bean for a held order: the cart lines, the custom and coupon discounts, the payable
 * amount, the order id and time, and a TicketModel, each stored and returned as given.
 */
package misnew.collectingsilver.Model;

import java.util.List;

public class HangUpModel {
    private List<ShoppingCart> shoppingCart;//挂单的购物车
    /**
     * The amounts are boxed Doubles, so an unset one is null and unboxing it into a double throws
     * NullPointerException.
     */
    private Double cheapenMoney;//自定义优惠
    private String orderId;
    private String orderTime;
    private Double payAmount;//应付金额
    private Double discount;//优惠券优惠
    private TicketModel ticketModel;

    /**
     * Returns the stored list itself, so changes made through it alter this model.
     */
    public List<ShoppingCart> getShoppingCart() {
        return shoppingCart;
    }

    public void setShoppingCart(List<ShoppingCart> shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    public Double getCheapenMoney() {
        return cheapenMoney;
    }

    public void setCheapenMoney(Double cheapenMoney) {
        this.cheapenMoney = cheapenMoney;
    }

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

    public Double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(Double payAmount) {
        this.payAmount = payAmount;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public TicketModel getTicketModel() {
        return ticketModel;
    }

    public void setTicketModel(TicketModel ticketModel) {
        this.ticketModel = ticketModel;
    }
}
