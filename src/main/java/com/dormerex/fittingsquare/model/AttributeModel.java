/*
 * Holds one product attribute: its prop_name, integer prop_id and list of PropertyModel values,
 * set through the constructor or the setters.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;
import java.util.List;

//商品属性
public class AttributeModel implements Serializable{

	public AttributeModel() {
		super();
	}


	/**
	 * The props list is stored by reference, not copied, so the caller and this model share the
	 * same list.
	 */
	public AttributeModel(String prop_name, int prop_id,
			List<PropertyModel> props) {
		super();
		this.prop_name = prop_name;
		this.prop_id = prop_id;
		this.props = props;
	}
	private String prop_name;
	private int prop_id;
	private List<PropertyModel> props;
	public String getProp_name() {
		return prop_name;
	}
	public void setProp_name(String prop_name) {
		this.prop_name = prop_name;
	}
	public int getProp_id() {
		return prop_id;
	}
	public void setProp_id(int prop_id) {
		this.prop_id = prop_id;
	}
	public List<PropertyModel> getProps() {
		return props;
	}
	public void setProps(List<PropertyModel> props) {
		this.props = props;
	}
	

}
