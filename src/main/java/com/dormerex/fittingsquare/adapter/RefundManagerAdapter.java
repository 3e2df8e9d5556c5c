/*
 * Shows refund orders as rows that hold the order id, the freight cost and the final amount, each
 * price followed by the yuan sign. Under these sits a nested ScrollListView of the order's goods.
 * Each bind reuses the row's Holder from the view tag and then gives the nested list a new
 * RefundManagerItemAdapter built from that order's items.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.model.RefundModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.view.ScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class RefundManagerAdapter extends BaseAdapter {
    private Context mContext;
    private List<RefundModel> list;
    private LayoutInflater inflater;
    /**
     * Overwritten on every getView call, so it holds only the adapter of the row bound last.
     */
    private RefundManagerItemAdapter itemAdapter;

    public RefundManagerAdapter(Context context, List<RefundModel> list) {
        this.list = list;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        // The Holder is created, tagged and injected only for a fresh inflation. Recycled views
        // must already carry a Holder tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_refund_manager,
                    null);
            holder = new Holder();
            view.setTag(holder);
            ViewUtils.inject(holder, view);
        } else {
            holder = (Holder) view.getTag();

        }
        // Fonts are reapplied on every bind, including for recycled rows.
        CommonUtils.changeFonts((ViewGroup) view, mContext);


        holder.order_idTextView.setText("" + list.get(position).getOrder_id());
        holder.costTextView.setText(list.get(position).getCost_freight() + "元");
        holder.totalpriceTextView.setText(list.get(position).getFinal_amount() + "元");
        Log.e("order_item", "" + list.get(position).getOrder_item().size());

        // A new child adapter is made on every bind. It gets this row's ScrollListView so it can
        // attach its scroll listener to that list.
        itemAdapter = new RefundManagerItemAdapter(mContext, holder.scrollListView, list.get(position).getOrder_item());
        holder.scrollListView.setAdapter(itemAdapter);
        return view;
    }

    /**
     * Filled by ViewUtils.inject from the ids in item_refund_manager, including the nested list.
     */
    class Holder {
        @ViewInject(R.id.slv_refund_List)
        private ScrollListView scrollListView;
        @ViewInject(R.id.tv_order_id)
        private TextView order_idTextView;
        @ViewInject(R.id.tv_cost)
        private TextView costTextView;
        @ViewInject(R.id.tv_totalprice)
        private TextView totalpriceTextView;
        @ViewInject(R.id.btn_delete)
        private Button btn;
    }

}
