/*
 * A read-only pair of brand id and name with no setters, so both are set reflectively; brand_id
 * stays 0 when absent.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

/**
 * One brand of the filter reply.
 */
public class BlandModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int brand_id;
	private String brand_name;

	public int getBrand_id() {
		return brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}
}
