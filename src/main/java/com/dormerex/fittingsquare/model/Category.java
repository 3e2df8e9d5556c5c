/*
 * A read-only model that, unlike most here, is not Serializable, so it cannot be put in an Intent
 * as one.
 */
package com.dormerex.fittingsquare.model;

/**
 * One goods category of the category reply (field names are the JSON keys).
 */
public class Category {
	private int cat_id;
	private String cat_name;
	private String image;

	public int getCat_id() {
		return cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public String getImage() {
		return image;
	}
}
