/*
 * Shows a playlist's about text in a single text view. Construction inflates the about-cell layout
 * into this LinearLayout and injects the view, and setPlaylistAbout replaces its text.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.musice.R;

/**
 * 给显示播放列表的about用
 */
public class CompPlayListAboutCell extends LinearLayout {

	@ViewInject(R.id.CompPlaylistAboutCell_mAboutTxt) private TextView mAboutTxt;

	public CompPlayListAboutCell(Context context) {
		super(context);
		this.initView();
	}

	public CompPlayListAboutCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public CompPlayListAboutCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView();
	}

	/**
	 * All three constructors call this, so mAboutTxt is injected before setPlaylistAbout can be
	 * used.
	 */
	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_play_list_about_cell, this, true);
		ViewUtils.inject(this, view);
	}

	public void setPlaylistAbout(String about) {
		mAboutTxt.setText(about);
	}

}
