/*
 * Frame layout that inflates its own cell layout and shows one name in a text view, keeping the
 * name in a field so getName() returns what was last set.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompArtistComposeCell extends FrameLayout {
	
	@ViewInject(R.id.CompArtistCompose_mTitleTxt)
	private ZensaviaTextView mTitleTxt;
	/**
	 * Starts empty, so getName() returns "" rather than null until setName is called.
	 */
	private String name = "";

	public CompArtistComposeCell(Context context) {
		super(context);
		init();
	}
	
	public CompArtistComposeCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompArtistComposeCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		// Every constructor calls init, so the layout is attached to this frame and mTitleTxt is
		// injected before any setter can run.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_artist_compose_cell, this, true);
		ViewUtils.inject(this, view);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		mTitleTxt.setText(name);
	}

}
