/*
 * A read-only cart row set reflectively. Here goods_id is a String, while Goods holds an int, so
 * matching a row to a Goods needs a conversion. price is a double.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

/**
 * One cart row of the shop_cart reply; goods_id comes as a string.
 */
public class ShoppingGoods implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * cart_id is separate from goods_id, so two rows can carry the same goods.
	 */
	private int cart_id;
	private String goods_id;
	private String name;
	private double price;
	private String image;
	private String pdt_desc;
	private int num;

	public int getCart_id() {
		return cart_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public String getImage() {
		return image;
	}

	public String getPdt_desc() {
		return pdt_desc;
	}

	public int getNum() {
		return num;
	}
}
