/*
 * Binds the goods of one refund order to rows inside a nested ScrollListView, showing name, price,
 * quantity and image. It is built per order by the parent adapter, which passes the ScrollListView
 * it will fill. Every getView inflates and injects a new row. It also attaches a
 * PauseOnScrollListener to that list and sizes image loads to the screen before starting an
 * asynchronous image load.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.model.Goods;
import com.dormerex.fittingsquare.model.RefundModel;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.view.ScrollListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class RefundManagerItemAdapter extends BaseAdapter {
    private Context mContext;

    private List<RefundModel> list;
    private LayoutInflater inflater;
    /**
     * One BitmapUtils per adapter instance. Its bitmap config and loading placeholder are set once
     * in the constructor, and its maximum size is set again on each bind.
     */
    private BitmapUtils bitmapUtils;

    ScrollListView scrollListView;
    /**
     * The list read by getCount and getView; the list field declared above is never set.
     */
    ArrayList<Goods> order_Items;


    public RefundManagerItemAdapter(Context context, ScrollListView scrollListView, ArrayList<Goods> order_Items) {
        mContext = context;
        this.scrollListView = scrollListView;
        this.order_Items = order_Items;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        // RGB_565 stores each pixel in 2 bytes instead of 4, halving the memory used by decoded
        // images.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_load);

    }



    @Override
    public int getCount() {
        return order_Items.size();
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

        // The recycled view is ignored, so each call inflates a new row, runs the font change and
        // injects a new Holder.
        view = inflater.inflate(R.layout.item_refund_manager_item,
                null);
        CommonUtils.changeFonts((ViewGroup) view, mContext);

        Holder holder = new Holder();
        view.setTag(holder);
        ViewUtils.inject(holder, view);

        Log.e("holder.nameTextView", holder.nameTextView.toString());
        Log.e("goods_name", order_Items.get(position).getGoods_name());
        holder.nameTextView.setText(order_Items.get(position).getGoods_name());
        // Price gets a yuan sign in front, and quantity an x in front: a count of 3 shows as x3.
        holder.priceTextView.setText("￥" + order_Items.get(position).getPrice());
        holder.numTextView.setText("x" + order_Items.get(position).getNum());


        // The listener is set on every bind, replacing the one set before on the same list. The
        // flags passed make loading pause during flings but not during ordinary scrolls.
        scrollListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
        // Decoded images are limited to the screen size reported for this context.
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mContext));
        bitmapUtils.display(holder.imageView, order_Items.get(position).getGoods_image(), new BitmapLoadCallBack<ImageView>() {

            @Override
            public void onLoadCompleted(ImageView container,
                                        String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {

                System.out.println(container.getWidth() + "=====" + container.getHeight());
                container.setImageBitmap(bitmap);
            }

            // On failure the ImageView is made square, with height equal to width, before the
            // failure drawable is shown.
            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                System.out.println(container.getWidth() + "------" + container.getHeight());
                // Width is 0 before the view has been laid out, and then the height is left
                // unchanged.
                if (container.getWidth() != 0)
                    container.getLayoutParams().height = container.getWidth();
                container.setImageDrawable(drawable);

            }
        });

        return view;
    }

    /**
     * Filled by ViewUtils.inject from the ids in item_refund_manager_item.
     */
    class Holder {
        @ViewInject(R.id.img_refund)
        private ImageView imageView;

        @ViewInject(R.id.tv_name)
        private TextView nameTextView;

        @ViewInject(R.id.tv_price)
        private TextView priceTextView;

        @ViewInject(R.id.tv_num)
        private TextView numTextView;
    }

}
