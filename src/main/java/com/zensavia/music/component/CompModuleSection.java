/*
 * A page-title row inside a module: it inflates its layout, has xUtils inject the title and
 * edit-button fields and bind the edit click handler, and optionally takes a title resource from
 * XML attributes. Edit-button taps are forwarded to a CompModuleSectionListener if one is
 * registered.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

/**
 * 模块中的page标题
 */
public class CompModuleSection extends RelativeLayout {
	
	@ViewInject(R.id.CompModuleSection_mTitleTxt) private ZensaviaTextView mTitleTxt;
	@ViewInject(R.id.CompModuleSection_mEditBtn) private ZensaviaTextView mEditBtn;
	
	public CompModuleSection(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		setupViewsWithAttrs(context,attrs);
	}
	
	public CompModuleSection(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
		setupViewsWithAttrs(context,attrs);
	}
	
	/**
	 * No attributes are read here, so the title is only set through setmTitleTxt.
	 */
	public CompModuleSection(Context context) {
		super(context);
		init();
	}
	
	
	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_module_section, this, true);
		ViewUtils.inject(CompModuleSection.this, view);
	}

	private void setupViewsWithAttrs(Context context,AttributeSet attrs){
		// Reads index 0 of the CompModuleHeader styleable as the title resource; a missing
		// attribute yields -1, so the text is left as the layout gives it.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CompModuleHeader);
		int titleSrcId = array.getResourceId(0,-1);
		if(titleSrcId > 0){
			mTitleTxt.setText(titleSrcId);
		}
		array.recycle();
	}
	
	public void setmTitleTxt(String titleTxt){
		mTitleTxt.setText(titleTxt);
	}
	
	public void setEditBtnText(String  editBtnText){
		mEditBtn.setText(editBtnText);
	}
	
	private CompModuleSectionListener compModuleSectionListener;

	public void setCompModuleSectionListener(CompModuleSectionListener compModuleSectionListener) {
		this.compModuleSectionListener = compModuleSectionListener;
	}
	
	/**
	 * Bound during init by ViewUtils.inject; taps before a listener is set are ignored.
	 */
	@OnClick(R.id.CompModuleSection_mEditBtn)
	public void onEditBtnClick(View view){
		if(compModuleSectionListener != null){
			compModuleSectionListener.onEditBtnClick(this);
		}
	}

	public interface CompModuleSectionListener{
		public void onEditBtnClick(CompModuleSection secion);
	}
}
