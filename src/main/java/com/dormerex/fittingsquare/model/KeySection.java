/*
 * A mutable pair filled by setters or reflectively. The two setters are independent, so a caller
 * must set both before using the pair, because an unset side reads null.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

/**
 * One value of a goods spec: the key sent to the server and the label shown.
 */
public class KeySection implements Serializable {
	private static final long serialVersionUID = 1L;

	private String spec_key;
	private String spec_value;

	public String getSpec_key() {
		return spec_key;
	}

	public String getSpec_value() {
		return spec_value;
	}

	public void setSpec_key(String spec_key) {
		this.spec_key = spec_key;
	}

	public void setSpec_value(String spec_value) {
		this.spec_value = spec_value;
	}
}
