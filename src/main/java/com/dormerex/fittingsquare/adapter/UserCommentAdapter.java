/*
 * Binds a list of Comment objects to rows that show the commenter name, the time and the comment
 * text. getView follows the holder pattern: it inflates and injects a ViewHolder only when no
 * recycled view is given. On each bind it reapplies fonts and sets the three texts.
 */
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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class UserCommentAdapter extends BaseAdapter {
	
	private ArrayList<Comment> clist;
    private BitmapUtils bitmapUtils = null;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Leaves the list and inflater unset; getCount and getView need the two-argument constructor.
     */
    public UserCommentAdapter() {
		super();
	}
    
    public UserCommentAdapter(Context context,ArrayList<Comment> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.clist = list;
        bitmapUtils = new BitmapUtils(context);
    }

    public int getCount() {
        return clist.size();
    }

    public Object getItem(int position) {
        return clist.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell comments apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vholder;
        // Recycled views are expected to carry the ViewHolder set in their tag by an earlier call.
        if (convertView == null) {
            vholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_user_comment_item, null);
            ViewUtils.inject(vholder, convertView);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolder) convertView.getTag();
        }
        // Fonts are applied on every bind, recycled rows included.
        CommonUtils.changeFonts((ViewGroup)convertView, context);
        vholder.titleTv.setText(clist.get(position).getUname());
        vholder.timeTv.setText(clist.get(position).getTime());
        vholder.commentTv.setText(clist.get(position).getComment());
       
        return convertView;
    }
    
    /**
     * Filled by ViewUtils.inject from the ids in activity_user_comment_item.
     */
    class ViewHolder {
        @ViewInject(R.id.tv_name)
        private TextView titleTv;
        @ViewInject(R.id.tv_time)
        private TextView timeTv;
        @ViewInject(R.id.tv_comment)
        private TextView commentTv; 
    }
}
