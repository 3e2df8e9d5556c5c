/*
 * A read-only pair of id and label, set reflectively; price_id stays 0 and price null when the
 * reply lacks them.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

/**
 * One price range of the filter reply; price is the label shown.
 */
public class AllPriceModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int price_id;
	private String price;

	public int getPrice_id() {
		return price_id;
	}

	public String getPrice() {
		return price;
	}
}
