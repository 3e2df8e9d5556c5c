/*
 * A plain Serializable holder with neither setters nor constructor arguments, so its fields are
 * only set reflectively or by deserialization. Because it is Serializable it can travel in Intent
 * extras between screens. The int fields read 0 and the strings read null when a reply leaves them
 * out.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

/**
 * One delivery address: region names for display, region ids for requests; def_addr 0 marks the default.
 */
public class AddressModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved or passed instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private int addr_id;
	private String name;
	private String mobile;
	private String email;
	private String zip;
	private String addr;
	private String country;
	private String province;
	private String city;
	private String district;
	/**
	 * The four region ids pair with the four names above, country through district in the same
	 * order.
	 */
	private int country_id;
	private int province_id;
	private int city_id;
	private int district_id;
	private int def_addr;

	public int getAddr_id() {
		return addr_id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getZip() {
		return zip;
	}

	public String getAddr() {
		return addr;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public int getCountry_id() {
		return country_id;
	}

	public int getProvince_id() {
		return province_id;
	}

	public int getCity_id() {
		return city_id;
	}

	public int getDistrict_id() {
		return district_id;
	}

	public int getDef_addr() {
		return def_addr;
	}
}
