/*
 * Binds a list of Goods to rows that show each item's name, price and image in a list view.
 * getView reuses recycled rows through a Holder kept in the view tag; ViewUtils fills that
 * Holder's fields from the layout ids. Each bind sets the texts and starts an asynchronous image
 * load through the shared BitmapUtils, passing a MyBitmapLoadCallBack built for that row's
 * ImageView. A second callback, callBack, is also defined here; it scales a loaded bitmap up by a
 * whole-number factor before showing it.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.fragment.Fragment_Main;
import com.dormerex.fittingsquare.model.Goods;
import com.dormerex.fittingsquare.utils.CommonUtils;
import com.dormerex.fittingsquare.utils.MyBitmapLoadCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class NewGoodsAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, not a copy, and getCount and getView read it on each call. A
     * change made to it shows once the list view asks the adapter again.
     */
    public List<Goods> goods;
    Context context;
    Fragment_Main main;
    private BitmapUtils bitmapUtils;
    private LayoutInflater inflater;

    public NewGoodsAdapter(Context context, List<Goods> goods, Fragment_Main main) {
        this.goods = goods;
        bitmapUtils = new BitmapUtils(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.main = main;
    }

    @Override
    public int getCount() {
        return goods.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated and injected only when there is no recycled view. Otherwise the
        // Holder stored in the tag by an earlier call is reused, so every row view must carry a
        // Holder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Fonts are applied on every bind, recycled rows included, not only when a row is first
        // inflated.
        CommonUtils.changeFonts((ViewGroup) convertView, context);

        holder.name.setText(goods.get(position).getGoods_name());
        holder.price.setText("￥" + goods.get(position).getPrice() + "元");
        Log.e("", goods.get(position).getGoods_image());

        // The load runs asynchronously. The callback gets the same ImageView, so the result lands
        // in whichever row that view holds at that time.
        bitmapUtils.display(holder.imageView, goods.get(position).getGoods_image(), new MyBitmapLoadCallBack(holder.imageView));

        return convertView;
    }

    /**
     * The scale factor is the configured maximum width divided by the bitmap width, in integer
     * division. For example, a maximum of 1080 and a 500-pixel bitmap give 2, so the bitmap is
     * scaled 2x; a 1200-pixel bitmap gives 0.
     */
    BitmapLoadCallBack<ImageView> callBack = new BitmapLoadCallBack<ImageView>() {
        @Override
        public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
            Bitmap resize = null;
            int value = bitmapDisplayConfig.getBitmapMaxSize().getWidth() / bitmap.getWidth();
            // A zero factor means the bitmap is wider than the maximum. No scaled copy is made and
            // the original bitmap is shown.
            if (value != 0) {
                Matrix matrix = new Matrix();
                matrix.postScale(value, value);
                resize = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            System.out.println(resize == null);
            imageView.setImageBitmap(resize != null ? resize : bitmap);
        }

        @Override
        public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
        }
    };

    /**
     * Fields are set by ViewUtils.inject from the ViewInject ids, so each id must exist in the
     * item layout.
     */
    class Holder {
        @ViewInject(R.id.img_main)
        private ImageView imageView;
        @ViewInject(R.id.tv_main_name)
        private TextView name;
        @ViewInject(R.id.tv_price_main)
        private TextView price;
    }
}
