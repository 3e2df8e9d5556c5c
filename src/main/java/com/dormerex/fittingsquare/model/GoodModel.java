/*
 * Holds a cart listing, made of a total money amount and the Goods rows, built from a JSON object
 * string by the static json method.
 */
package com.dormerex.fittingsquare.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车列表类
 */
public class GoodModel {
	private float money;
	private ArrayList<Goods> list;

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public ArrayList<Goods> getList() {
		return list;
	}

	public void setList(ArrayList<Goods> list) {
		this.list = list;
	}

	public static GoodModel json(String jsString) {
		GoodModel goodModel = new GoodModel();
		try {
			JSONObject object = new JSONObject(jsString);
			// optDouble gives NaN when "money" is absent and the cast to float keeps NaN; any
			// present value is narrowed to float precision.
			goodModel.money = (float) object.optDouble("money");
			JSONArray array = object.optJSONArray("goods");
			goodModel.list = new ArrayList<Goods>();
			Goods goods;
			for (int i = 0; array != null && i < array.length(); i++) {
				// Each row maps goods_id, price, goods_name, goods_image, pdt_desc, num and fav_id
				// by position into the Goods constructor, so this argument order must match that
				// constructor.
				goods = new Goods(array.optJSONObject(i).optInt("goods_id"), array.optJSONObject(i).optDouble("price"),
						array.optJSONObject(i).optString("goods_name"), array.optJSONObject(i).optString("goods_image"),
						array.optJSONObject(i).optString("pdt_desc"), array.optJSONObject(i).optInt("num"),
						array.optJSONObject(i).optInt("fav_id"));
				goodModel.list.add(goods);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodModel;
	}

}
