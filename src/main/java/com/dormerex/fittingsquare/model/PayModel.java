/*
 * Immutable after construction: id and name come only from the constructor. It is Serializable, so
 * it can travel in an Intent.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

/**
 * One payment method.
 */
public class PayModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public PayModel(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
