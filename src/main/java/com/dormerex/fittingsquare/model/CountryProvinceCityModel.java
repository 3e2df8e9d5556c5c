/*
 * A read-only id and name pair for one level of the chooser. It is not Serializable, and region_id
 * is 0 when absent.
 */
package com.dormerex.fittingsquare.model;

/**
 * One region (country, province, city or district) of the region chooser.
 */
public class CountryProvinceCityModel {
	private int region_id;
	private String local_name;

	public int getRegion_id() {
		return region_id;
	}

	public String getLocal_name() {
		return local_name;
	}
}
