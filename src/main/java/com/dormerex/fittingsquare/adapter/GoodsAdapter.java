/*
 * Fills a grid of goods cards, each with an image, a name and a price with a unit suffix. Rows are
 * recycled through a ViewHolder tag. Each bind sets the shared BitmapUtils defaults: placeholder,
 * failure image, RGB_565 and a screen-size cap. It then loads the image with a callback that makes
 * the image view square before setting the bitmap or fallback drawable.
 */
package com.dormerex.fittingsquare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class GoodsAdapter extends BaseAdapter {

    private ArrayList<Goods> goodsList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Built in the constructor. The no-argument constructor leaves this, the inflater and the list
     * null, so getView would throw a NullPointerException.
     */
    private BitmapUtils bitmapUtils = null;

    public GoodsAdapter() {
    }

    public GoodsAdapter(Context applicationContext, ArrayList<Goods> goodsList) {
        inflater = LayoutInflater.from(applicationContext);
        this.context = applicationContext;
        this.goodsList = goodsList;
        bitmapUtils = new BitmapUtils(applicationContext);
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
            convertView = inflater.inflate(R.layout.activity_goods_item, null);
            ViewUtils.inject(vholder, convertView);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolder) convertView.getTag();
        }

        CommonUtils.changeFonts((ViewGroup) convertView, context);

        // The same defaults are set on every bind. Setting them before display makes this load use
        // them.
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_load);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_load);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // Decoded bitmaps are capped at the screen size that BitmapCommonUtils reports for this
        // context.
        bitmapUtils.configDefaultBitmapMaxSize(
                BitmapCommonUtils.getScreenSize(context));
        bitmapUtils.display(vholder.goodsImageIv, goodsList.get(position).getGoods_image(), new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(final ImageView container,String url,final Bitmap bitmap,
                                        final BitmapDisplayConfig config,
                                        final BitmapLoadFrom from) {
                // make the image square once its width is known
                if (container.getWidth() != 0) {
                    // Example: a container 320 pixels wide gets a layout height of 320. A width of
                    // 0 means the view has not been laid out yet, so the height is left unchanged.
                    container.getLayoutParams().height = container.getWidth();
                }
                container.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(final ImageView container,String uri, final Drawable drawable) {
                // keep the placeholder square as well
                if (container.getWidth() != 0) {
                    container.getLayoutParams().height = container.getWidth();
                }
                container.setImageDrawable(drawable);
            }
        });
        vholder.titleTv.setText(goodsList.get(position).getGoods_name());
        // The price is converted to text and the fixed unit suffix is appended.
        vholder.priceTv.setText(goodsList.get(position).getPrice() + "元");

        return convertView;
    }

    class ViewHolder {

        @ViewInject(R.id.iv_goods_image)
        private ImageView goodsImageIv;

        @ViewInject(R.id.tv_goods_title)
        private TextView titleTv;

        @ViewInject(R.id.tv_goods_price)
        private TextView priceTv;
    }
}
