/*
 * Holds one name/value pair, fixed at construction; it has no setters, so a changed value needs a
 * new instance.
 */
package com.dormerex.fittingsquare.http;

/**
 * One request parameter: MyRequestParams puts the value into the jsonstr object as it is, so
 * numbers stay JSON numbers.
 */
public class HttpParam {
	private String paramName;
	private Object paramValue;

	public HttpParam(String paramName, Object paramValue) {
		this.paramName = paramName;
		this.paramValue = paramValue;
	}

	public String getParamName() {
		return paramName;
	}

	public Object getParamValue() {
		return paramValue;
	}
}
