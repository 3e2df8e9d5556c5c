/*
 * Built either through its five-string constructor or reflectively; with no setters an instance
 * never changes after creation. time stays text, and DateUtils.stringToTime turns it into
 * milliseconds when it has the yyyy-MM-dd HH:mm:ss form.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;

/**
 * One goods comment or reply (field names are the JSON keys).
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	private String comment_id;
	private String goods_id;
	private String comment;
	private String time;
	private String uname;

	/**
	 * Arguments are stored without checks; nulls stay null.
	 */
	public Comment(String comment_id, String goods_id, String comment, String time, String uname) {
		this.comment_id = comment_id;
		this.goods_id = goods_id;
		this.comment = comment;
		this.time = time;
		this.uname = uname;
	}

	public String getComment_id() {
		return comment_id;
	}

	public String getComment() {
		return comment;
	}

	public String getTime() {
		return time;
	}

	public String getUname() {
		return uname;
	}
}
