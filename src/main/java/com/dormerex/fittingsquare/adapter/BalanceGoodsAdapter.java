/*
 * Lists goods in a checkout summary, each row showing the goods name, the quantity prefixed by X,
 * and the price followed by a fixed unit suffix. Rows are recycled through a ViewHolder stored in
 * the view tag, and fonts are applied to each row as it is bound.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.model.Goods;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class BalanceGoodsAdapter extends BaseAdapter {

    private ArrayList<Goods> goodsList;
    private LayoutInflater inflater;
    private Context context;

    public BalanceGoodsAdapter() {
    }

    public BalanceGoodsAdapter(Context applicationContext, ArrayList<Goods> goodsList) {
        inflater = LayoutInflater.from(applicationContext);
        this.context = applicationContext;
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vholder;

        if (convertView == null) {
            vholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_balance_book_item, null);
            ViewUtils.inject(vholder, convertView);
            convertView.setTag(vholder);

        } else {
            vholder = (ViewHolder) convertView.getTag();
        }

        // Runs on every bind, including recycled rows whose fonts were already changed.
        CommonUtils.changeFonts((ViewGroup) convertView, context);

        vholder.titleTv.setText(goodsList.get(position).getGoods_name());
        // Example: a num of 3 displays as X3.
        vholder.numTv.setText("X" + goodsList.get(position).getNum());
        // The price is converted to text as is, then the suffix is appended.
        vholder.priceTv.setText(goodsList.get(position).getPrice() + "元");

        return convertView;
    }

    class ViewHolder {

        @ViewInject(R.id.tv_good_name)
        private TextView titleTv;

        @ViewInject(R.id.tv_unit_price)
        private TextView priceTv;

        @ViewInject(R.id.tv_count)
        private TextView numTv;
    }
}
