/*
 * Holds an order's totals, namely goods amount, order amount, freight, total weight and item
 * count, set through the constructor or the setters.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

public class TotalModel implements Serializable {
    private double price;//商品的总金额
    private double order_amount;//该订单的总金额
    /**
     * yunfei is a String while the other amounts are doubles, so it must be parsed before any
     * arithmetic with them.
     */
    private String yunfei;//该订单的运费
    private double weight;//该订单商品总重量
    private int itemnum;//该订单商品种类

    public TotalModel() {
        super();
    }

    /**
     * Arguments map one-to-one onto the fields in declaration order.
     */
    public TotalModel(double price, double order_amount, String yunfei, double weight, int itemnum) {
        super();
        this.price = price;
        this.order_amount = order_amount;
        this.yunfei = yunfei;
        this.weight = weight;
        this.itemnum = itemnum;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(double order_amount) {
        this.order_amount = order_amount;
    }

    public String getYunfei() {
        return yunfei;
    }

    public void setYunfei(String yunfei) {
        this.yunfei = yunfei;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getItemnum() {
        return itemnum;
    }

    public void setItemnum(int itemnum) {
        this.itemnum = itemnum;
    }
}
