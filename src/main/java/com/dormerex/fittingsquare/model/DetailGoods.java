/*
 * Carries one product's detail data, meaning name, bn, prices, the cuxiao fields, weight, several
 * integer fields and a list of image strings, and builds it from a JSON object string with the
 * static json method. The parser copies each JSON key into the field of the same name through the
 * setters and collects the "images" array as strings, so field names and JSON keys must stay in
 * step.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情数据实体
 */
public class DetailGoods implements Serializable{
	private String name;
	private double price;
	private String bn;
	private double weight;
	private int cuxiao;
	private double cx_price;
	private String cx_start_time;
	private String cx_end_time;
	private int favorite;
	private int cart;
	private int spec;
	private int store;
	private List<String> images;
	
	public DetailGoods() {
		super();
	}

	/**
	 * Parameter order differs from field order: weight and cuxiao come before cx_price and bn, so
	 * callers must follow this signature rather than the field list.
	 */
	public DetailGoods(String name, double price, double weight, int cuxiao, double cx_price, String bn,
			String cx_start_time, String cx_end_time, int favorite, int cart, int spec, int store, List<String> images) {
		super();
		this.name = name;
		this.price = price;
		this.weight = weight;
		this.cuxiao = cuxiao;
		this.cx_price = cx_price;
		this.bn = bn;
		this.cx_start_time = cx_start_time;
		this.cx_end_time = cx_end_time;
		this.favorite = favorite;
		this.cart = cart;
		this.spec = spec;
		this.store = store;
		this.images = images;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getCuxiao() {
		return cuxiao;
	}

	public void setCuxiao(int cuxiao) {
		this.cuxiao = cuxiao;
	}

	public double getCx_price() {
		return cx_price;
	}

	public void setCx_price(double cx_price) {
		this.cx_price = cx_price;
	}


	public String getBn() {
		return bn;
	}

	public void setBn(String bn) {
		this.bn = bn;
	}

	public String getCx_start_time() {
		return cx_start_time;
	}

	public void setCx_start_time(String cx_start_time) {
		this.cx_start_time = cx_start_time;
	}

	public String getCx_end_time() {
		return cx_end_time;
	}

	public void setCx_end_time(String cx_end_time) {
		this.cx_end_time = cx_end_time;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getCart() {
		return cart;
	}

	public void setCart(int cart) {
		this.cart = cart;
	}

	public int getSpec() {
		return spec;
	}

	public void setSpec(int spec) {
		this.spec = spec;
	}

	public int getStore() {
		return store;
	}

	public void setStore(int store) {
		this.store = store;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	/**
	 * Missing string keys give empty strings, missing int keys give 0 and missing double keys give
	 * NaN, following org.json opt semantics, and a missing "images" array leaves an empty list. If
	 * the string does not parse, every field keeps its default and images stays null, because the
	 * list is created only after parsing.
	 */
	public static DetailGoods json(String jsString){
		DetailGoods goods = new DetailGoods();
		try {
			JSONObject object = new JSONObject(jsString);
			goods.images = new ArrayList<String>();
			JSONArray array = object.optJSONArray("images");
			for(int i = 0 ;array != null && i< array.length();i++){
				goods.images.add(array.optString(i));
			}
			goods.setName(object.optString("name"));
			goods.setBn(object.optString("bn"));
			goods.setCx_start_time(object.optString("cx_start_time"));
			goods.setCx_end_time(object.optString("cx_end_time"));
			// For example, a JSON object without "price" yields a price of NaN rather than 0, so
			// any comparison against it is false.
			goods.setPrice(object.optDouble("price"));
			goods.setStore(object.optInt("store"));
			goods.setSpec(object.optInt("spec"));
			goods.setCuxiao(object.optInt("cuxiao"));
			goods.setCart(object.optInt("cart"));
			goods.setCx_price(object.optDouble("cx_price"));
			goods.setWeight(object.optDouble("weight"));
			goods.setFavorite(object.optInt("favorite"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goods;
	}

	
	
}
