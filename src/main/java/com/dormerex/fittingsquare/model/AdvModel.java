/*
 * A setter-only Serializable holder: the three strings are written through setters, and with no
 * getters they are read only by reflection or serialization.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

/**
 * One home page advert: the goods id it points at, its link and its image.
 */
public class AdvModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String url;
	private String ad_image;

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAd_image(String ad_image) {
		this.ad_image = ad_image;
	}
}
