/*
 * Shows a full news article as a square thumbnail, a title and HTML content. Construction inflates
 * the detail layout into this FrameLayout and injects the views. It then sets the thumbnail's
 * layout width to the screen width and copies that value into the height. The setters then load
 * the image and fill the title and content text.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

import java.util.Date;

public class CompNewsDetailCell extends FrameLayout {
	
	@ViewInject(R.id.CompNewsDetailCell_mThumbilImg) private ImageView mThumbilImg;
	@ViewInject(R.id.CompNewsDetailCell_mTitleTxt) private TextView mTitleTxt;
	@ViewInject(R.id.CompNewsDetailCell_mContentTxt) private TextView mContentTxt;
	@ViewInject(R.id.CompNewsDetailCell_mTimeTxt) private TextView mTimeTxt;

	public CompNewsDetailCell(Context context) {
		super(context);
		init();
	}
	
	public CompNewsDetailCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompNewsDetailCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_news_detail_cell, this, true);
		
		ViewUtils.inject(this, view);
		
		// This must run after inject, because mThumbilImg is still null before it. Since height
		// copies width, a screen width of 720 gives a 720 by 720 image.
		ViewGroup.LayoutParams lp = mThumbilImg.getLayoutParams();
		lp.width = DeviceUtils.getScreenWidth(getContext());
		lp.height = lp.width;
		mThumbilImg.setLayoutParams(lp);
	}
	
	public void setThumbnailUrl(String url) {
		ImageLoader.getInstance().displayImage(url, mThumbilImg);
	}
	
	public void setPublishDate(Date publishDate) {
	}
	
	public void setNewsTitle(String title) {
		mTitleTxt.setText(title);
	}
	
	/**
	 * Each carriage return followed by two newlines becomes two <br/> tags before parsing, because
	 * fromHtml treats raw line breaks as plain spaces. For example, "A\r\n\nB" becomes
	 * "A<br/><br/>B". Null content leaves the previous text in place.
	 */
	public void setNewsContent(String content) {
		if (content != null) {
			String html = content.replaceAll("\r\n\n", "<br/><br/>");
			System.out.println("content >>> " + html);
			mContentTxt.setText(Html.fromHtml(html));
		}
		
	}
}
