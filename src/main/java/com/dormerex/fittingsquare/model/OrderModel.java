/*
 * Carries one order's data: its id, freight, amounts, zhifu and delivery details, status, the
 * integer shenqing and the ordered Goods list. It has no parser, so values arrive only through the
 * full constructor or the setters.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单数据实体类
 *
 */
public class OrderModel implements Serializable {
    private String order_id;//生成的订单ID
    private double cost_freight;//运费
    /**
     * money is a float while the other amounts are doubles, so values copied between them lose
     * precision.
     */
    private float money;
    private double final_amount;
    private String zhifu;
    private String delivery;//发货方式
    private String logi_no;//物流编号
    private String type;//快递公司类型
    private String status;//订单状态
    private int shenqing;
    /**
     * Serializing an order also serializes each Goods in this list, so Goods must be Serializable
     * or writing the order throws NotSerializableException.
     */
    private ArrayList<Goods> order_item;

    /**
     * The no-argument constructor leaves every string and the list null and every number 0, so
     * callers must fill them through the setters before use.
     */
    public OrderModel() {
        super();
    }

    /**
     * Parameter order differs from field order: money comes third, and order_item precedes status
     * and shenqing, so argument lists must follow this signature.
     */
    public OrderModel(String order_id, double cost_freight, float money, double final_amount, String zhifu, String delivery, String logi_no, String type, ArrayList<Goods> order_item, String status, int shenqing) {
        super();
        this.order_id = order_id;
        this.cost_freight = cost_freight;
        this.final_amount = final_amount;
        this.zhifu = zhifu;
        this.delivery = delivery;
        this.logi_no = logi_no;
        this.type = type;
        this.money = money;
        this.order_item = order_item;
        this.status = status;
        this.shenqing = shenqing;
    }

    public int getShenqing() {
        return shenqing;
    }

    public void setShenqing(int shenqing) {
        this.shenqing = shenqing;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getLogi_no() {
        return logi_no;
    }

    public void setLogi_no(String logi_no) {
        this.logi_no = logi_no;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public double getCost_freight() {
        return cost_freight;
    }

    public void setCost_freight(double cost_freight) {
        this.cost_freight = cost_freight;
    }

    public double getFinal_amount() {
        return final_amount;
    }

    public void setFinal_amount(double final_amount) {
        this.final_amount = final_amount;
    }

    public String getZhifu() {
        return zhifu;
    }

    public void setZhifu(String zhifu) {
        this.zhifu = zhifu;
    }

    public ArrayList<Goods> getOrder_item() {
        return order_item;
    }

    public void setOrder_item(ArrayList<Goods> order_item) {
        this.order_item = order_item;
    }

}
