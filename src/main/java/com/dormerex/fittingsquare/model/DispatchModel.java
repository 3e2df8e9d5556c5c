/*
 * Read-only and Serializable. Because yunfei is text, any freight sum must parse it first; ship_id
 * is the int that tells the methods apart.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

/**
 * One shipping method of the ship_list reply; yunfei is the freight as text.
 */
public class DispatchModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ship_id;
	private String ship_name;
	private String yunfei;

	public int getShip_id() {
		return ship_id;
	}

	public String getShip_name() {
		return ship_name;
	}

	public String getYunfei() {
		return yunfei;
	}
}
