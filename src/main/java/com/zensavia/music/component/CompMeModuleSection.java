/*
 * A section header with a title and a pair of grid and list buttons. The title comes from a layout
 * attribute or from setTitleTxt. setGridViewBtnEnabled sets both button images and the flag that
 * decides which of the two clicks reaches the listener, so only one button forwards clicks at a
 * time. Clicks arrive through private handlers bound by view injection.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompMeModuleSection extends RelativeLayout {
	@ViewInject(R.id.CompMeModuleSection_mTitleTxt)
	private ZensaviaTextView mTitleTxt;
	@ViewInject(R.id.CompMeModuleSection_mGridViewBtn)
	private ImageView mGridViewBtn;
	@ViewInject(R.id.CompMeModuleSection_mListViewBtn)
	private ImageView mListViewBtn;
	
	/**
	 * The flag starts false, so until setGridViewBtnEnabled is called only list-button clicks are
	 * forwarded, and the button images are still the ones from the layout.
	 */
	private boolean mGridViewBtnEnabled = false;
	private CompMeModuleSectionListener compMeModuleSectionListener;
	
	public CompMeModuleSection(Context context) {
		super(context);
		
		init();
	}
	
	public CompMeModuleSection(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
		// Only the constructors that receive attributes read them; a section built from code alone
		// gets its title through setTitleTxt.
		setupViewsWithAttrs(context, attrs);
	}
	
	public CompMeModuleSection(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init();
		setupViewsWithAttrs(context, attrs);
	}
	
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_me_module_section, this, true);
		ViewUtils.inject(this, view);
	}
	
	private void setupViewsWithAttrs(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CompModuleHeader);
		// Index 0 is the first attribute of the CompModuleHeader styleable, and -1 is returned
		// when that attribute is absent. The array is recycled right after this, because only the
		// id is kept.
		int strId = ta.getResourceId(0, -1);
		ta.recycle();
		// A missing attribute yields -1, so in that case the title text from the layout stays.
		if (strId > 0) {
			this.mTitleTxt.setText(strId);
		}
	}
	
	public void setTitleTxt(String text) {
		this.mTitleTxt.setText(text);
	}
	
	public void setGridViewBtnEnabled(boolean enabled) {
		this.mGridViewBtnEnabled = enabled;
		// When the flag is true, the grid button shows its deselected image and the list button
		// its selected one; when false, the reverse. The click handlers below read the same flag.
		if (this.mGridViewBtnEnabled) {
			this.mGridViewBtn.setImageResource(R.mipmap.me_btn_grid_view_deselected);
			this.mListViewBtn.setImageResource(R.mipmap.me_btn_list_view_selected);
		} else {
			this.mGridViewBtn.setImageResource(R.mipmap.me_btn_grid_view_selected);
			this.mListViewBtn.setImageResource(R.mipmap.me_btn_list_view_deselected);
		}
	}
	
	@OnClick(value = R.id.CompMeModuleSection_mGridViewBtn)
	private void onGridViewBtnClick(View view) {
		// A grid click is passed on only while the flag is true and a listener is set.
		if (this.mGridViewBtnEnabled && this.compMeModuleSectionListener != null) {
			this.compMeModuleSectionListener.onGridViewBtnClick(this);
		}
	}
	
	@OnClick(value = R.id.CompMeModuleSection_mListViewBtn)
	private void onListViewBtnClick(View view) {
		// This mirrors the grid check: a list click is passed on only while the flag is false.
		if (!this.mGridViewBtnEnabled && this.compMeModuleSectionListener != null) {
			this.compMeModuleSectionListener.onListViewBtnClick(this);
		}
	}
	
	public void setCompMeModuleSectionListener(CompMeModuleSectionListener compMeModuleSectionListener) {
		this.compMeModuleSectionListener = compMeModuleSectionListener;
	}
	
	public interface CompMeModuleSectionListener {
		public void onGridViewBtnClick(CompMeModuleSection component);
		public void onListViewBtnClick(CompMeModuleSection component);
	}
}
