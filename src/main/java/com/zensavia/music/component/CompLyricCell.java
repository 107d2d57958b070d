/*
 * Displays one lyric search result: a title, an HTML-formatted subtitle, a cover image loaded by
 * URL and a lyric body with a keyword highlighted. Construction inflates the layout and injects
 * the four fields. After that the setters are independent and may be called in any order.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompLyricCell extends LinearLayout {
	@ViewInject(R.id.compLyric_title)
	private ZensaviaTextView mTitleTxt;
	@ViewInject(R.id.compLyric_subTitle)
	private ZensaviaTextView mSubTitleTxt;
	@ViewInject(R.id.compLyric_cover)
	private ImageView mCoverImage;
	@ViewInject(R.id.compLyric_lyric)
	private ZensaviaTextView mLyric;
	
	public CompLyricCell(Context context) {
		super(context);
		
		initView();
	}
	
	public CompLyricCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	
	public CompLyricCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
	}
	
	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_lyric_cell, this, true);
		ViewUtils.inject(this, view);
	}
	
	public void setThumbil(String imageUrl) {
		ImageLoader.getInstance().displayImage(imageUrl, this.mCoverImage);
	}
	
	public void setMainTitle(String text) {
		this.mTitleTxt.setText(text);
	}
	
	public void setSubTitle(String keyword) {
		// The keyword string is parsed as HTML, so any markup in it is rendered as styled text
		// rather than shown literally.
		this.mSubTitleTxt.setText(Html.fromHtml(keyword));
	}
	
	public void setLyric(String text, String highlight) {
		// A null text returns early, so the lyric set by the previous call stays on screen.
		if (text == null) return;
		// Only the first newline is dropped, wherever it appears: "\nA\nB" becomes "A\nB", and
		// "A\nB" becomes "AB".
		String txt = text.replaceFirst("\n", "");
		this.mLyric.setText(StringUtils.highlightKeyword(txt, highlight));
	}
}
