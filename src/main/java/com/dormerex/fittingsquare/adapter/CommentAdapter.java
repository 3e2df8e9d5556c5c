package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.model.Comment;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<Comment> list;
	private Context context;
	private LayoutInflater inflater;

	public CommentAdapter(Context context, List<Comment> list) {
		this.context = context;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_comment, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CommonUtils.changeFonts((ViewGroup) convertView, context);

		Comment comment = list.get(position);
		holder.nameTv.setText(comment.getUname() + "：" + comment.getComment());

		return convertView;
	}

	class Holder {
		@ViewInject(R.id.tv_comment_name)
		private TextView nameTv;
	}
}
