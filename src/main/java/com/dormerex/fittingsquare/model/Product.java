/*
 * Describes one product parameter group: a spec_name and its list of KeySection key/value pairs.
 * The static json method parses a top-level JSON array string into one Product per element, each
 * holding the spec_key and spec_value pairs from that element's "keysection" array.
 */
package com.dormerex.fittingsquare.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品参数属性实体类
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 6678278889426787767L;

	public Product() {
		super();
	}

	public Product(String spec_name, List<KeySection> keysection) {
		super();
		this.spec_name = spec_name;
		this.keysection = keysection;
	}

	private String spec_name;

	private List<KeySection> keysection;

	public String getSpec_name() {
		return spec_name;
	}

	public void setSpec_name(String spec_name) {
		this.spec_name = spec_name;
	}

	public List<KeySection> getKeysection() {
		return keysection;
	}

	public void setKeysection(List<KeySection> keysection) {
		this.keysection = keysection;
	}

	public static ArrayList<Product> json(String jsString) {
		ArrayList<Product> products = new ArrayList<Product>();
		JSONArray array;
		try {
			// Only this constructor can throw JSONException here, so input that is not a JSON
			// array yields an empty list rather than a partial one.
			array = new JSONArray(jsString);
			for (int i = 0; i < array.length(); i++) {
				Product product = new Product();
				product.setSpec_name(array.optJSONObject(i).optString("spec_name"));
				JSONArray sectionArray = array.optJSONObject(i).optJSONArray("keysection");
				// Logs each group's pair count at error level under the tag "size".
				Log.e("size", sectionArray.length() + "");
				List<KeySection> sections = new ArrayList<KeySection>();
				for (int j = 0; j < sectionArray.length(); j++) {
					KeySection section = new KeySection();
					section.setSpec_key(sectionArray.optJSONObject(j).optString("spec_key"));
					section.setSpec_value(sectionArray.optJSONObject(j).optString("spec_value"));
					sections.add(section);
				}
				product.setKeysection(sections);
				products.add(product);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return products;
	}

}
