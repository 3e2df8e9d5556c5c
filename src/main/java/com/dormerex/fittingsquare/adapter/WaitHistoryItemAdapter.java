/*
 * Binds the goods of one order into the nested ScrollListView, showing each item's image, name,
 * price, quantity and an optional attribute row. Every row is inflated fresh, and the adapter's
 * single BitmapUtils is reconfigured and asked to load that row's image. Its callback makes the
 * image view square when loading fails.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerex.fittingsquare.R;
import com.dormerex.fittingsquare.model.Goods;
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

public class WaitHistoryItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private BitmapUtils bitmapUtils = null;
	private ArrayList<Goods> goodsList;
	/**
	 * Kept only so getView can attach the image-pausing scroll listener to the list that shows
	 * these rows.
	 */
	private ScrollListView goodSListView;

	public WaitHistoryItemAdapter() {
		super();
	}
	public WaitHistoryItemAdapter(Context context,ScrollListView goodSListView,ArrayList<Goods> goodsList) {
		super();
		//通过传入的content来得到 LayoutInflater
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.goodsList = goodsList;
		// goodsList is kept by reference and read on every bind.
		this.goodSListView = goodSListView;
		bitmapUtils = new BitmapUtils(context);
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
		// Always 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vholder = new ViewHolder();
		// convertView is never reused, so every bind inflates a new row and builds a new holder.
		View view = inflater.inflate(R.layout.activity_person_goods_item, null);
		CommonUtils.changeFonts((ViewGroup) view, context);
		ViewUtils.inject(vholder, view);
		view.setTag(vholder);
		// These settings and the scroll listener below are applied again on every getView, each
		// time with the same values.
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_load);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_load);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// PauseOnScrollListener ties this BitmapUtils' image loading to the scrolling of the goods
		// list.
		goodSListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,false, true));
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
		bitmapUtils.display(vholder.goodsImageIv, goodsList.get(position).getGoods_image(),new BitmapLoadCallBack<ImageView>() {
			
			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				System.out.println(container.getWidth()+"====="+container.getHeight());
				container.setImageBitmap(bitmap);
			}
			
			@Override
			public void onLoadFailed(ImageView container, String uri,
					Drawable drawable) {
				System.out.println(container.getWidth()+"------"+container.getHeight());
				// A width of 0 means the view is not measured yet, so the height is left alone;
				// otherwise the height is set to the width, e.g. 120 wide becomes 120 by 120.
				if (container.getWidth()!=0) {
					container.getLayoutParams().height = container.getWidth();
				}
				container.setImageDrawable(drawable);
			}
		});
		vholder.titleTv.setText(goodsList.get(position).getGoods_name());
		// The price is shown with 元 appended, e.g. 25 shows as 25元.
		vholder.priceTv.setText(goodsList.get(position).getPrice()+"元");
		vholder.numTv.setText(goodsList.get(position).getNum()+"");
		// The attribute row is only ever made visible here, never hidden; because every row is
		// freshly inflated, its layout default applies when the description is empty.
		// getPdt_desc() must not return null, since equals is called on it.
		if (!goodsList.get(position).getPdt_desc().equals("")) {
			vholder.attrLl.setVisibility(View.VISIBLE);
		}
		vholder.attrTv.setText(goodsList.get(position).getPdt_desc());
		return view;
	}
	
	/**
	 * ViewHolder类
	 * 
	 * */
	 class ViewHolder {
		public ViewHolder() {
		}
		@ViewInject(R.id.iv_goods_image)
		private ImageView goodsImageIv;
		@ViewInject(R.id.ll_goods_attr)
		private LinearLayout attrLl;
		@ViewInject(R.id.tv_goods_title)
		private TextView titleTv;
		@ViewInject(R.id.tv_goods_price)
		private TextView priceTv;
		@ViewInject(R.id.tv_goods_num)
		private TextView numTv;
		@ViewInject(R.id.tv_goods_attr)
		private TextView attrTv;
	}
}
