/*
 * Displays bitmaps from the xUtils loader after scaling them so their width equals the configured
 * maximum bitmap width, keeping the aspect ratio. The result always goes to the view given to the
 * constructor, not to the container passed to the callback.
 */
package com.dormerex.fittingsquare.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class MyBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {
	ImageView imageView;

	
	public MyBitmapLoadCallBack(ImageView imageView) {
		this.imageView = imageView;
	}
	
	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		float bitmapWidth, bitmapMax; 
		float scale = 0;
		bitmapMax= config.getBitmapMaxSize().getWidth();
		bitmapWidth = bitmap.getWidth();
		// 缩放到最大宽度：宽的图缩小，窄的图放大
		scale = bitmapMax/bitmapWidth;
		Bitmap newBitmap = null;
		Log.e("", "bitmapwidth:" + bitmapWidth + "\nbitmapMax" + bitmapMax + "\nsize : " + scale);
		
		// Scale is zero only when the configured maximum width is zero; then the original bitmap
		// is shown unscaled.
		if(scale != 0){
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		imageView.setImageBitmap(newBitmap != null ? newBitmap : bitmap);
	}

	@Override
	public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
		
	}

}
