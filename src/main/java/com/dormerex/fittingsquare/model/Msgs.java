/*
 * Holds one message-center entry: its text in msgs and its time string in date.
 */
package com.dormerex.fittingsquare.model;

public class Msgs {
	private String date;
	private String msgs;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getMsgs() {
		return msgs;
	}
	public void setMsgs(String msgs) {
		this.msgs = msgs;
	}
}
