/*
 * Carries the data of one return request: order id, the change_goods string, freight, final
 * amount, zhifu and the returned Goods. It offers only the full constructor, so every instance
 * starts with all six values supplied, and the setters change them afterwards.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 退货实体类
 *
 */
public class RefundModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized refunds readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String order_id;
    private String change_goods;
    private double cost_freight;
    private double final_amount;
    private String zhifu;
    /**
     * The Goods elements must be Serializable, or serializing a refund fails.
     */
    private ArrayList<Goods> order_item;

    /**
     * Arguments are stored as given, and the order_item list is kept by reference, so later
     * changes to the caller's list show up in this refund.
     */
    public RefundModel(String order_id, String change_goods,
                       double cost_freight, double final_amount, String zhifu,
                       ArrayList<Goods> order_item) {
        super();
        this.order_id = order_id;
        this.change_goods = change_goods;
        this.cost_freight = cost_freight;
        this.final_amount = final_amount;
        this.zhifu = zhifu;
        this.order_item = order_item;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getChange_goods() {
        return change_goods;
    }

    public void setChange_goods(String change_goods) {
        this.change_goods = change_goods;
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
