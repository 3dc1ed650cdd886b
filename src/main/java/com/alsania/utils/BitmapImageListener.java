/*
 * Sets a loaded bitmap into one ImageView, choosing the transform by which constructor built the
 * listener: a positive divisor selects rounded corners, a positive height selects scaling, and any
 * other case uses the round-bitmap path.
 */
package com.alsania.utils;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;

/**
 * 图片加载
 */
public class BitmapImageListener implements ImageLoader.ImageListener{

	private int divisor;
	private int width, height;
	private float radio;
	private ImageView iv;
	
	public BitmapImageListener( ImageView iv ){
		this.iv = iv;
	}
	
	public BitmapImageListener( ImageView iv, int divisor ){
		this.iv = iv;
		this.divisor = divisor;
	}
	
	public BitmapImageListener( ImageView iv, int width, int height ){
		this.iv = iv;
		this.width = width;
		this.height = height;
		this.radio = 1;
	}

	@Override
	public void onErrorResponse(VolleyError error) {  }

	@Override
	public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
		// A null bitmap is skipped, so the view keeps its current image; load errors are ignored
		// as well.
		if( container.getBitmap() == null ){
			return;
		}
		if( divisor > 0){
			// The corner radius is bitmap width divided by divisor in integer math, e.g. width 200
			// and divisor 4 give 50.
			iv.setImageBitmap( Utils.getRoundCornerBitmap( container.getBitmap(), container.getBitmap().getWidth() / divisor ) );
		}else if( height > 0 ){
			iv.setImageBitmap( Utils.getScaledBitmap( container.getBitmap(), width, height, radio) );
		}else{
			iv.setImageBitmap( Utils.getRoundBitmap( container.getBitmap(), 0.0F ) ) ;
		}
	}

}
