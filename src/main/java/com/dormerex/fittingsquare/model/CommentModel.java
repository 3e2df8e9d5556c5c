/*
 * Holds a list of Comment entries plus an integer quanxian, and builds both from a JSON object
 * string with the static json method, which turns each element's comment_id, goods_id, comment,
 * time and uname strings of the "comment" array into one Comment.
 */
package com.dormerex.fittingsquare.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表类实体
 */
public class CommentModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<Comment> list;
	private int quanxian;
	
	
	public CommentModel(int quanxian,List<Comment> list) {
		this.list = list;
		this.quanxian = quanxian;
	}


	public CommentModel() {
		super();
	}


	public int getQuanxian() {
		return quanxian;
	}

	public void setQuanxian(int quanxian) {
		this.quanxian = quanxian;
	}


	public List<Comment> getList() {
		return list;
	}


	public void setList(List<Comment> list) {
		this.list = list;
	}
	
	/**
	 * If the string does not parse, the model comes back with quanxian 0 and a null list, because
	 * the list is created only after parsing succeeds; if the "comment" key is missing, the list
	 * is empty.
	 */
	public static CommentModel json(String jsString){
		CommentModel commentModel = new CommentModel();
		try {
			JSONObject object = new JSONObject(jsString);
			commentModel.quanxian = object.optInt("quanxian");
			JSONArray array = object.optJSONArray("comment");
			commentModel.list = new ArrayList<Comment>();
			Comment comment;
			for(int i = 0;array != null && i<array.length();i++){
				comment = new Comment(array.optJSONObject(i).optString("comment_id"),array.optJSONObject(i).optString("goods_id"), array.optJSONObject(i).optString("comment"), array.optJSONObject(i).optString("time"), array.optJSONObject(i).optString("uname"));
				commentModel.list.add(comment);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentModel;
	}
	
}
