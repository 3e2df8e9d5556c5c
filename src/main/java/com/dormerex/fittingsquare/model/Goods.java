/*
 * Has both a no-arg and a full constructor, so it can be filled reflectively or built by hand. The
 * setters cover only id, price, name and image. num, pdt_desc and fav_id are fixed once
 * construction is done, and price is a double with the usual binary rounding.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

/**
 * One goods item as the goods lists, orders, checkout and fitting cart replies carry it (field names are the JSON keys).
 */
public class Goods implements Serializable {
	private static final long serialVersionUID = 1L;

	private int goods_id;
	private double price;
	private String goods_name;
	private String goods_image;
	private String pdt_desc;
	private int num;
	private int fav_id;

	/**
	 * Used for reflective creation; the fields then start at 0 or null until set.
	 */
	public Goods() {
	}

	/**
	 * All seven values are stored as given, without checks.
	 */
	public Goods(int goods_id, double price, String goods_name, String goods_image, String pdt_desc, int num, int fav_id) {
		this.goods_id = goods_id;
		this.price = price;
		this.goods_name = goods_name;
		this.goods_image = goods_image;
		this.pdt_desc = pdt_desc;
		this.num = num;
		this.fav_id = fav_id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public double getPrice() {
		return price;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public String getPdt_desc() {
		return pdt_desc;
	}

	public int getNum() {
		return num;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}
}
