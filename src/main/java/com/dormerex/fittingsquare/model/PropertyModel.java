/*
 * Read-only and Serializable. prop_value_id stays 0 and prop_value null when the reply lacks them.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

/**
 * One value of a filter attribute (field names are the JSON keys).
 */
public class PropertyModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int prop_value_id;
	private String prop_value;

	public int getProp_value_id() {
		return prop_value_id;
	}

	public String getProp_value() {
		return prop_value;
	}
}
