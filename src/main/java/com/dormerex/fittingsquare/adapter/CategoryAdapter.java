/*
 * Shows goods categories as rows with a name and an image that xUtils BitmapUtils loads from the
 * category's image address. Views are recycled through a ViewHolder tag. The right-hand image view
 * is injected but never set here, so it keeps whatever the layout gives it.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.model.Category;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private ArrayList<Category> categoryList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * One BitmapUtils per adapter, built in the constructor. The no-argument constructor leaves
     * this, the inflater and the list null, so getView needs the two-argument constructor.
     */
    private BitmapUtils bitmapUtils = null;

    public CategoryAdapter() {
    }

    public CategoryAdapter(Context applicationContext,
            ArrayList<Category> categoryList) {
        inflater = LayoutInflater.from(applicationContext);
        this.context = applicationContext;
        this.categoryList = categoryList;
        bitmapUtils = new BitmapUtils(applicationContext);
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vholder;

        if (convertView == null) {
            vholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_category_item,
                    null);
            ViewUtils.inject(vholder, convertView);
            convertView.setTag(vholder);

        } else {
            vholder = (ViewHolder) convertView.getTag();
        }

        // Fonts are applied again on every bind.
        CommonUtils.changeFonts((ViewGroup) convertView, context);

        vholder.centerTitle.setText(categoryList.get(position).getCat_name());

        // Called on every bind, so a recycled row's image is requested again for its new position.
        bitmapUtils.display(vholder.ivLeftImage,
                categoryList.get(position).getImage());

        return convertView;
    }

    class ViewHolder {

        @ViewInject(R.id.iv_left_image)
        private ImageView ivLeftImage;

        @ViewInject(R.id.iv_right_image)
        private ImageView ivRightImage;

        @ViewInject(R.id.tv_center_text)
        private TextView centerTitle;

    }
}
