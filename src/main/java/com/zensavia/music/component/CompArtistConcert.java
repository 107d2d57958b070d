/*
 * Concert entry view that inflates its own layout and exposes setters for a banner image, a title
 * and an about text. The banner is loaded by URL through the app's ImageLoader singleton into the
 * injected image view, while both texts are set directly. Each constructor calls init, which binds
 * the three annotated views by xUtils injection.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

public class CompArtistConcert extends FrameLayout {

	@ViewInject(R.id.CompArtistConcert_mBannerImg)
	private ImageView mBannerImg;
	@ViewInject(R.id.CompArtistConcert_mTitleTxt)
	private TextView mTitleTxt;
	@ViewInject(R.id.CompArtistConcert_mAboutTxt)
	private TextView mAboutTxt;
	
	public CompArtistConcert(Context context) {
		super(context);
		init();
	}

	public CompArtistConcert(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompArtistConcert(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_artist_concert, this, true);
		ViewUtils.inject(this, view);
	}
	
	/**
	 * Hands the URL and target view to the loader; this class sets no placeholder or error image
	 * of its own.
	 */
	public void setBannerImage(String url) {
		ImageLoader.getInstance().displayImage(url, mBannerImg);
	}

	public void setTitle(String title){
		mTitleTxt.setText(title);
	}
	
	public void setAbout(String about){
		mAboutTxt.setText(about);
	}
	
}
