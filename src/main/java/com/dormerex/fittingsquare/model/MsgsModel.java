/*
 * Holds the message-center list and fills it from a JSON object's "msgcenter" array with jsonFrom.
 */
package com.dormerex.fittingsquare.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgsModel {
	private List<Msgs> msglist=new ArrayList<Msgs>();

	public List<Msgs> getMsglist() {
		return msglist;
	}
	public void setMsglist(List<Msgs> msglist) {
		this.msglist = msglist;
	}
	public static MsgsModel jsonFrom(String jsonString) {

	MsgsModel model = new MsgsModel();
	try {
		JSONObject object = new JSONObject(jsonString);
		JSONArray msgArray = object.optJSONArray("msgcenter");
		if(msgArray!=null){
			model.msglist.clear();
			for(int i =0;i<msgArray.length();i++){
				Msgs msgs=new Msgs();
				msgs.setMsgs(msgArray.optJSONObject(i).optString("msgs"));
				// The JSON key is msgTime, stored as date; missing keys become empty strings, and
				// a missing array or unparsable input leaves the list empty because the field
				// starts as an empty list.
				msgs.setDate(msgArray.optJSONObject(i).optString("msgTime"));
				model.msglist.add(msgs);
			}
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return model;
	}
 }
