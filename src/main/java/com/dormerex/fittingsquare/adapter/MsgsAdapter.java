/*
 * Feeds a ListView with message rows. Each new row inflates item_msg once and caches its two
 * TextViews in a Holder through xUtils injection. Every bind then sets the app font and fills the
 * message text and date from the Msgs at that position. The list is held by reference, so changes
 * to it show once the owner calls notifyDataSetChanged.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.fragment.Fragment_Msg;
import com.dormerex.fittingsquare.model.Msgs;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MsgsAdapter extends BaseAdapter {

	private List<Msgs> list;
	private Context context;
	private Fragment_Msg fragment;
	private LayoutInflater inflater;

	public MsgsAdapter(Context context, List<Msgs> list, Fragment_Msg fragment) {
		this.context = context;
		this.list = list;
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot and not the message when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg, null);
			holder = new Holder();
			// ViewUtils.inject fills the Holder's @ViewInject fields from this row, and the tag
			// keeps them, so a recycled row skips the id lookups.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Runs on every bind, recycled rows too; CommonUtils loads the typeface once and reuses
		// it.
		CommonUtils.changeFonts((ViewGroup) convertView, context);

		holder.msgTv.setText(list.get(position).getMsgs());
		holder.dateTv.setText(list.get(position).getDate());

		return convertView;
	}

	/**
	 * The field names differ from the ids: msgTv is bound to tv_main_name and dateTv to
	 * tv_main_date.
	 */
	class Holder {
		@ViewInject(R.id.tv_main_name)
		private TextView msgTv;
		@ViewInject(R.id.tv_main_date)
		private TextView dateTv;
	}
}
