/*
 * Supplies image pages to a Gallery that seems to scroll without end: the count is
 * Integer.MAX_VALUE, and each position maps back onto the URL list by modulo. Each bind loads the
 * image through one BitmapUtils, which the constructor configures with a placeholder, a failure
 * image and RGB_565 bitmaps. It then passes the wrapped index to the hosting activity's
 * changePointView.
 */
package com.dormerex.fittingsquare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dormerex.fittingsquare.GoodsDetailActivity_0;
import com.dormerex.fittingsquare.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class DetailImageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * A shared field that each getView overwrites, so it only refers to the most recently bound
	 * image.
	 */
	ImageView imageView;
	/**
	 * This adapter's own list of image URLs.
	 */
	public List<String> imageUrls;
	Intent intent;
	private BitmapUtils bitmapUtils;
	/**
	 * Reference to this adapter, used inside the anonymous Handler below.
	 */
	private DetailImageAdapter self;
	private Uri uri;

	public DetailImageAdapter(Context applicationContext, List<String> imageList) {
		imageUrls = imageList;
		this.context = applicationContext;
		self = this;

		bitmapUtils = new BitmapUtils(applicationContext);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_load);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_load);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	public int getCount() {
		// Example with three URLs: positions 0, 3 and 6 all show the first image, and 7 shows the
		// second.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// With an empty list the modulo divides by zero and throws ArithmeticException. getView
		// checks urlCount for this case, but getItem has no such check.
		return imageUrls.get(position % imageUrls.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		int urlCount = imageUrls.size();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.detail_gallery_item, null);
			Gallery.LayoutParams params = new Gallery.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);
			// The tag holds the URL list itself rather than a holder, so the image view is looked
			// up again on every bind.
			convertView.setTag(imageUrls);
		}

		imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
		if (urlCount != 0) {
		    bitmapUtils.display(imageView, imageUrls.get(position % urlCount));
		}

		imageView.setScaleType(ScaleType.FIT_XY);
		// The cast requires the context passed to the constructor to be a GoodsDetailActivity_0;
		// any other context throws ClassCastException here.
		if (urlCount != 0) {
			((GoodsDetailActivity_0)context).changePointView(position % urlCount);
		}

		return convertView;
	}

	/**
	 * Main-thread handler that refreshes the adapter through self when it receives a message whose
	 * what is 0. IndexOutOfBoundsException and any other Exception raised while handling are
	 * swallowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					self.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			} catch (IndexOutOfBoundsException e) {

			} catch (Exception e) {
			}
		}

	};
}
