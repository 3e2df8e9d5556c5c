/*
 * Read-only and not Serializable. price is a double, so it carries binary rounding (0.1 is not
 * exact), and image stays the reply's text.
 */
package com.dormerex.fittingsquare.model;

/**
 * One favourite of the my_favorite reply (field names are the JSON keys).
 */
public class CollectModel {
	private int fav_id;
	private int goods_id;
	private String name;
	private double price;
	private String image;

	public int getFav_id() {
		return fav_id;
	}

	public int getGoods_id() {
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
}
