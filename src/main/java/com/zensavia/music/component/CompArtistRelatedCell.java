/*
 * Related-artist cell that inflates its layout, sets an artist name and loads an artist image by
 * URL. The image goes through the app's ImageLoader with an inner listener that shows the profile
 * placeholder while loading and after a failure or cancel. On success it shows a rounded-corner
 * copy of the bitmap. The listener writes to the image view it was built with, not to the view
 * argument passed into its callbacks.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompArtistRelatedCell extends FrameLayout {

	@ViewInject(R.id.CompArtistRelatedCell_artistImg)
	private ImageView mArtistImg;
	@ViewInject(R.id.CompArtistRelatedCell_artistTxt)
	private ZensaviaTextView mArtistTxt;
	
	public CompArtistRelatedCell(Context context) {
		super(context);
		init();
	}

	public CompArtistRelatedCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompArtistRelatedCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_artist_related_cell, this, true);
		ViewUtils.inject(this, view);
	}
	
	public void setArtistTxt(String artistTxt) {
		mArtistTxt.setText(artistTxt);
	}
	
	public void setArtistImageUrl(String imgUrl) {
		// Each call creates a fresh listener bound to mArtistImg.
		ImageLoader.getInstance().loadImage(imgUrl, new MyImageListener(mArtistImg));
	}
	
	/**
	 * Holds its target view from construction, so every callback updates that same image view.
	 */
	class MyImageListener extends SimpleImageLoadingListener{
		private ImageView imageView;
		MyImageListener(ImageView imgView) {
			imageView = imgView;
		}
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Replaces any earlier image with the placeholder as soon as loading starts.
			imageView.setImageResource(R.mipmap.registration_img_profile);
			super.onLoadingStarted(imageUri, view);
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// Failure and cancel both fall back to the same placeholder, so the cell never stays
			// blank after a load that did not finish.
			imageView.setImageResource(R.mipmap.registration_img_profile);
			super.onLoadingFailed(imageUri, view, failReason);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Rounds the bitmap before showing it and passes the rounded copy, not the original,
			// on to the superclass callback.
			Bitmap bm = ZensaviaUtils.getRoundedCornerBitmap(loadedImage);
			imageView.setImageBitmap(bm);
			super.onLoadingComplete(imageUri, view, bm);
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			imageView.setImageResource(R.mipmap.registration_img_profile);
			super.onLoadingCancelled(imageUri, view);
		}
	}
	
}
