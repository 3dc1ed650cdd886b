/*
 * Shows an album photo in a full-screen dialog. The small image loads first as a preview, then the
 * large version loads through the shared image loader into a zoomable view. When the large image
 * arrives, the listener swaps it in with a scale animation and hides the preview and the tip text.
 * On error only the tip text changes. onCreate must run before onCreateView, because it reads the
 * photo and loader that the view code uses, and a single tap on the large image closes the dialog.
 */
package com.alsania.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.leisi.ui.R;
import com.alsania.domain.AlbumPhoto;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.zoom.ImageViewTouch;
import com.alsania.utils.zoom.ImageViewTouchBase;

public class BigAvatarFragment extends DialogFragment implements ImageViewTouch.OnImageViewTouchSingleTapListener{
	private NetworkImageView smallImage;
	private ImageViewTouch bigImage;
	private TextView tipText;
	private ImageLoader imageLoader;
	private AlbumPhoto photo;

	/**
	 * Puts the photo in the arguments bundle so it survives the fragment being recreated; onCreate
	 * reads it back under the same "photo" key, and getArguments would be null for an instance not
	 * built here.
	 */
	public static BigAvatarFragment newInstance(AlbumPhoto photo){
		BigAvatarFragment fragment = new BigAvatarFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("photo", photo);
		fragment.setArguments(bundle);
		return fragment;
	}

	
	private void loadSmallImage(){
		if(photo!=null&&photo.getUrl()!=null){
			smallImage.setImageUrl(photo.getUrl(), imageLoader);
		}
		
	}
	
	private void loadBigImage(){
		if(photo!=null&&photo.getBigUrl()!=null){
			bigImage.setImageUrl(photo.getBigUrl(), imageLoader, imageListener);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance(getActivity());
		photo = (AlbumPhoto) getArguments().getSerializable("photo");
		// DialogFragment applies a style only if it is set before its dialog is created, which is
		// why this call sits in onCreate and not in onCreateView.
		setStyle(R.style.dialog1, android.R.style.Theme_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bigphoto, null,false);
		bigImage = (com.alsania.utils.zoom.ImageViewTouch) view.findViewById(R.id.iv_big_photo);
		smallImage = (NetworkImageView) view.findViewById(R.id.iv_small_photo);
		tipText = (TextView) view.findViewById(R.id.tv_big_photo);
		bigImage.setSingleTapListener(this);
		loadSmallImage();
		loadBigImage();
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		bigImage.setImageBitmap(null);
		smallImage.setImageBitmap(null);
	}
	
	@Override
	public void onSingleTapConfirmed() {
		dismiss();
	}
	private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
		
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			bigImage.setImageBitmap(response.getBitmap());
			Animation animation = AnimationUtils.loadAnimation(ShowSelfApp.getInstance(), R.anim.scale);
			bigImage.startAnimation(animation);
			// The preview and tip stay visible until this success callback runs; the error
			// callback below leaves them in place and only replaces the tip's text.
			tipText.setVisibility(View.GONE);
			smallImage.setVisibility(View.GONE);
			bigImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			tipText.setText(R.string.big_img_load_fail);
		}
	};
}
