/*
 * Holds the home screen's advertisement entries plus new and hot product lists, parsed from one
 * JSON object by jsonFrom. The constructor creates all three lists empty, so a parse failure or a
 * missing key still yields non-null empty lists unless a setter replaces them. jsonFrom reads
 * "adver", "new_goods" and "hot_goods" in turn, turning each element into an AdvModel or a Goods.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 主页推荐、新品数据实体类
 */
public class HomePageModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<AdvModel> advModels;
	private List<Goods> newProducts;
	private List<Goods> hotProducts;

	public HomePageModel() {
		super();
		advModels = new ArrayList<AdvModel>();
		newProducts = new ArrayList<Goods>();
		hotProducts = new ArrayList<Goods>();
		
	}

	public List<AdvModel> getAdvModels() {
		return advModels;
	}

	public void setAdvModels(List<AdvModel> advModels) {
		this.advModels = advModels;
	}

	public List<Goods> getNewProducts() {
		return newProducts;
	}

	public void setNewProducts(List<Goods> newProducts) {
		this.newProducts = newProducts;
	}

	public List<Goods> getHotProducts() {
		return hotProducts;
	}

	public void setHotProducts(List<Goods> hotProducts) {
		this.hotProducts = hotProducts;
	}
	public static HomePageModel jsonFrom(String jsonString) {

		HomePageModel homePageModel = new HomePageModel();
		try {
			JSONObject object = new JSONObject(jsonString);
			JSONArray advArray = object.optJSONArray("adver");
			JSONArray newProdArray = object.optJSONArray("new_goods");
			JSONArray hotProdArray = object.optJSONArray("hot_goods");
			
			if(advArray!=null){
				homePageModel.advModels.clear();
				for(int i =0;i<advArray.length();i++){
					AdvModel advModel = new AdvModel();
					// The advertisement's goods_id is read as a string into setId, whereas product
					// goods_id values are read with optInt, so a non-numeric product id becomes 0.
					advModel.setId(advArray.optJSONObject(i).optString("goods_id"));
					advModel.setUrl(advArray.optJSONObject(i).optString("url"));
					advModel.setAd_image(advArray.optJSONObject(i).optString("ad_image"));
					homePageModel.advModels.add(advModel);
				}
			}
			if(newProdArray!=null){	
				homePageModel.newProducts.clear();
				for(int i =0;i<newProdArray.length();i++){
					// Only id, price, image and name are set on these Goods; any other Goods
					// fields keep whatever its no-argument constructor leaves.
					Goods goods = new Goods();
					goods.setGoods_id(newProdArray.optJSONObject(i).optInt("goods_id"));
					goods.setPrice(newProdArray.optJSONObject(i).optDouble("price"));
					goods.setGoods_image(newProdArray.optJSONObject(i).optString("goods_image"));
					goods.setGoods_name(newProdArray.optJSONObject(i).optString("goods_name"));
					homePageModel.newProducts.add(goods);
				}
			}
			// Hot products repeat the new-product mapping in a separate block, so a change to one
			// block's keys does not carry over to the other.
			if(hotProdArray!=null){
				homePageModel.hotProducts.clear();
				for(int i =0;i<hotProdArray.length();i++){
					Goods goods = new Goods();
					goods.setGoods_id(hotProdArray.optJSONObject(i).optInt("goods_id"));
					goods.setPrice(hotProdArray.optJSONObject(i).optDouble("price"));
					goods.setGoods_image(hotProdArray.optJSONObject(i).optString("goods_image"));
					goods.setGoods_name(hotProdArray.optJSONObject(i).optString("goods_name"));
					homePageModel.hotProducts.add(goods);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homePageModel;
	}
}
