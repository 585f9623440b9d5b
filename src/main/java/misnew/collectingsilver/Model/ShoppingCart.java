/*
 * One line of the shopping cart: a product with its chosen spec and tastes, its quantity and its
 * money total. Unlike the read-only menu models, every field has a setter, so cart code builds and
 * updates these lines. For products with specs, amount holds the count of the product over all its
 * spec lines, while num counts only this line.
 */
package misnew.collectingsilver.Model;

import java.util.ArrayList;
import java.util.Map;

public class ShoppingCart {
    private String id;//商品ID
    private String name;
    private String image;
    private int num;//本行数量
    private double total;//本行金额
    /**
     * A boxed Double, so it is null until set, and unboxing it to double before then throws
     * NullPointerException.
     */
    private Double unitPrice;//单价(含规格和口味)
    private String specsId;//规格ID
    private String specs;//规格名称
    private boolean isSpecs;//有规格时按amount计数
    private int amount;//同一商品各规格的总数量
    /**
     * Starts as an empty list, not null. setTasteList replaces it, and getTasteList returns the
     * list itself, so a caller that adds to it changes this cart line.
     */
    private ArrayList<Map<String, String>> tasteList = new ArrayList<>();//口味 tasteId,num,tasteName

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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getSpecsId() {
        return specsId;
    }

    public void setSpecsId(String specsId) {
        this.specsId = specsId;
    }

    public String getSpecs() {
        return specs;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    public boolean isSpecs() {
        return isSpecs;
    }

    /**
     * An overload of setSpecs(String): a String argument sets the spec name and a boolean argument
     * sets isSpecs, so the argument type picks the field.
     */
    public void setSpecs(boolean specs) {
        isSpecs = specs;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ArrayList<Map<String, String>> getTasteList() {
        return tasteList;
    }

    public void setTasteList(ArrayList<Map<String, String>> tasteList) {
        this.tasteList = tasteList;
    }
}
