/*
 * Shows one news entry as a thumbnail, a title and HTML-formatted content. Each constructor
 * inflates the news cell layout into this FrameLayout and injects the three annotated views, and
 * the setters fill them afterwards. The thumbnail load writes its start, failure and completion to
 * the log under an empty tag.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

public class CompNewsCell extends FrameLayout {

	@ViewInject(R.id.CompNewsCell_mThumbilView)
	private ImageView mThumbilView;
	
	@ViewInject(R.id.CompNewsCell_mTitleTxt)
	private TextView mTitleTxt;
	
	@ViewInject(R.id.CompNewsCell_mContentTxt)
	private TextView mContentTxt;
	
	
	public CompNewsCell(Context context) {
		super(context);
		init();
	}

	public CompNewsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompNewsCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_news_cell, this, true);
		ViewUtils.inject(this, view);
	}
	
	public void setThumbil(String url) {
		// The anonymous listener here only writes log lines and does nothing on cancel. Showing
		// the image is left to the displayImage call itself.
		ImageLoader.getInstance().displayImage(url, mThumbilView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Log.i("", "onLoadingStarted  >>  " + imageUri);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				Log.i("", "onLoadingFailed  >>  " + imageUri);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				Log.i("", "onLoadingComplete  >>  " + imageUri);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
			
			
		});
	}
	
	public void setTitle(String title) {
		this.mTitleTxt.setText(title);
	}
	
	/**
	 * The content is parsed with Html.fromHtml, so markup tags render as styling instead of
	 * showing as text. Null clears the text and uses GONE, so the empty view takes no space.
	 * Non-null content makes the view visible again, undoing an earlier null.
	 */
	public void setContent(String content) {
		if (content != null) {
			this.mContentTxt.setText(Html.fromHtml(content));
			this.mContentTxt.setVisibility(View.VISIBLE);
		} else {
			this.mContentTxt.setText("");
			this.mContentTxt.setVisibility(View.GONE);
		}
		
	}
	
}
