/*
 * Shows and hides a loading overlay. Construction inflates its layout into itself and injects the
 * text cell and image fields. Each show picks one of five strings and one of two frame animations
 * at random, starts the animation and then makes the view visible. Hiding reverses this: it makes
 * the view gone and stops the animation.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.musice.R;

public class CompLoadingLy extends RelativeLayout {
	@ViewInject(R.id.CompLoadingLy_mLoadingV)
	private CompLoadingCell mLoadingV;
	@ViewInject(R.id.CompLoadingLy_mLoadingImg)
	private ImageView mLoadingImg;
	
	public CompLoadingLy(Context context) {
		super(context);
		
		init();
	}
	
	public CompLoadingLy(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public CompLoadingLy(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init();
	}
	
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_loading_ly, this, true);
		// Injection must run after inflation, because the annotated fields are found among the
		// inflated children; until this line runs, both fields are null.
		ViewUtils.inject(this, view);
	}
	
	public void showLoading() {
		// Math.random() is in [0, 1), so this gives 1 to 5; for example 0.99 * 5 + 1 = 5.95, which
		// truncates to 5. A value with no case below keeps the default set on the next line.
		int random = (int)((Math.random() * 5) + 1);
		int strId = R.string.general_loading_1;
		switch (random) {
		case 1:
			strId = R.string.general_loading_1;
			break;
		case 2:
			strId = R.string.general_loading_2;
			break;
		case 3:
			strId = R.string.general_loading_3;
			break;
		case 4:
			strId = R.string.general_loading_4;
			break;
		case 5:
			strId = R.string.general_loading_5;
			break;
		}
		this.mLoadingV.setText(getContext().getString(strId));
		
		// This uses the same scheme as the one above, with two choices: 0.6 * 2 + 1 = 2.2, which
		// truncates to 2 and gives the second animation.
		random = (int)((Math.random() * 2) + 1);
		int rid = R.drawable.loading_anim_1;
		switch (random) {
		case 1:
			rid = R.drawable.loading_anim_1;
			break;
		case 2:
			rid = R.drawable.loading_anim_2;
			break;
		}
		this.mLoadingImg.setImageResource(rid);
		
		// The drawable is read back after setImageResource, so the animation that starts is the
		// one just chosen; it starts before the view turns visible.
		AnimationDrawable anim = (AnimationDrawable)this.mLoadingImg.getDrawable();
		if (anim != null) {
			anim.start();
		}
		
		this.setVisibility(View.VISIBLE);
	}
	
	public void hidLoading() {
		this.setVisibility(View.GONE);
		
		// Stopping reads the current drawable, so it halts whichever animation showLoading set
		// last.
		AnimationDrawable anim = (AnimationDrawable)this.mLoadingImg.getDrawable();
		if (anim != null) {
			anim.stop();
		}
	}

}
