/*
 * Lists goods in the fitting list. Each row shows the name, a fixed color label, the quantity, the
 * price, and a goods image loaded with BitmapUtils. Rows are recycled through a ViewHolder stored
 * in the view tag.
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
import com.dormerex.fittingsquare.model.Goods;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class FittingColthesAdapter extends BaseAdapter {


    /**
     * Package-private, unlike the other fields, so code in the same package can reach the list
     * directly.
     */
    ArrayList<Goods> orderList;
    private LayoutInflater inflater;
    private Context context;
    private BitmapUtils bitmapUtils;

    public FittingColthesAdapter() {

    }

    public FittingColthesAdapter(Context applicationContext, ArrayList<Goods> orderList) {
        inflater = LayoutInflater.from(applicationContext);
        this.orderList = orderList;
        this.context = applicationContext;
        bitmapUtils = new BitmapUtils(applicationContext);
    }

    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers cannot fetch a Goods through the adapter and
        // must index orderList themselves.
        return null;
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
            convertView = inflater.inflate(R.layout.list_item_fitting_colthes,
                    null);
            ViewUtils.inject(vholder, convertView);
            convertView.setTag(vholder);

        } else {
            vholder = (ViewHolder) convertView.getTag();
        }

        CommonUtils.changeFonts((ViewGroup) convertView, context);

        vholder.titleTv.setText(orderList.get(position).getGoods_name());
        // The color text is the same fixed string for every row and is not read from the Goods.
        vholder.colorTv.setText("颜色：白色");
        // The empty-string prefix turns the value into text. If these getters return int,
        // setText(int) would treat the value as a string resource id, which the prefix avoids.
        vholder.numTv.setText(""+orderList.get(position).getNum());
        vholder.priceTv.setText(""+orderList.get(position).getPrice());

        // The image is requested on every bind, so a recycled row reloads the image for its new
        // goods.
        bitmapUtils.display(vholder.headIv, orderList.get(position).getGoods_image());

        return convertView;
    }

    class ViewHolder {

        @ViewInject(R.id.tv_title)
        private TextView titleTv;

        @ViewInject(R.id.tv_color)
        private TextView colorTv;

        @ViewInject(R.id.tv_num)
        private TextView numTv;

        @ViewInject(R.id.tv_price)
        private TextView priceTv;

        @ViewInject(R.id.iv_head)
        ImageView headIv;
    }

}
