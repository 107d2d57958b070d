/*
 * A module subheading view: it inflates its layout into itself, lets xUtils fill the annotated
 * fields and bind the more-button handler, then reads an optional title resource from XML
 * attributes. Callers set the title, the more button's text, arrow and visibility. They also
 * register a CompModuleHeaderListener that hears two kinds of click: on the whole header and on
 * the more button. init must run before setupViewsWithAttrs, since the latter writes into the
 * injected title view.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

/**
 * 模块的小标题
 */
public class CompModuleHeader extends RelativeLayout {

	@ViewInject(R.id.CompModuleHeader_mTitleTxt) private ZensaviaTextView mTitleTxt;
	@ViewInject(R.id.CompModuleHeader_mCellView) private View mCellView;

	public View getMoreBtn() {
		return mMoreBtn;
	}

	@ViewInject(R.id.CompModuleHeader_mMoreBtn) private ZensaviaTextView mMoreBtn;

	/**
	 * Both attribute-taking constructors inflate first and then apply attributes; the one-argument
	 * constructor skips attributes, so a header built in code gets no title from attributes.
	 */
	public CompModuleHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		setupViewsWithAttrs(context,attrs);
	}

	public CompModuleHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
		setupViewsWithAttrs(context,attrs);
	}

	public CompModuleHeader(Context context) {
		super(context);
		init();
	}


	private void init(){
		// attachToRoot is true, so the returned view is this header itself and the click listener
		// below covers the whole header.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_module_header, this, true);
		ViewUtils.inject(CompModuleHeader.this,view);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCompModuleHeaderListener != null){
					mCompModuleHeaderListener.onItemClick(CompModuleHeader.this);
				}
			}
		});

	}

	private void setupViewsWithAttrs(Context context,AttributeSet attrs){
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CompModuleHeader);
		// Index 0 of the styleable holds the title reference, and -1 is the fallback when the
		// attribute is absent, so only a positive id changes the text.
		int titleSrcId = array.getResourceId(0,-1);
		if(titleSrcId > 0){
			mTitleTxt.setText(titleSrcId);
		}
		array.recycle();
	}

	public void setHeaderTitle(int titleSrcId){
		mTitleTxt.setText(titleSrcId);

	}
	public void setHeaderTitle(String title){
		mTitleTxt.setText(title);

	}


	public void setMoreBtnTitle(String title){
		// A null title restores the default string resource rather than clearing the text.
		if(title == null){
			mMoreBtn.setText(R.string.more);
		}else {
			mMoreBtn.setText(title);
		}
	}


	public void setMoreBtnArrowHidden(boolean isHidden) {
		if(isHidden){
			mMoreBtn.setCompoundDrawables(null,null,null,null);
		}else {
			BitmapDrawable bitmapDrawable = ZensaviaUtils.getBitmapDrawable(R.mipmap.arrow_more,getContext());
			mMoreBtn.setCompoundDrawables(null,null,bitmapDrawable,null);
		}
	}

	public void setMoreBtnHidden(boolean isHidden){
		if(isHidden){
			mMoreBtn.setVisibility(GONE);
		}else {
			mMoreBtn.setVisibility(VISIBLE);
		}
	}

	/**
	 * Only mCellView is toggled, not the header itself.
	 */
	public void setHidden(boolean isHidden){
		if(isHidden){
			mCellView.setVisibility(GONE);
		}else {
			mCellView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Bound by ViewUtils.inject in init; taps do nothing until a listener is set.
	 */
	@OnClick(R.id.CompModuleHeader_mMoreBtn)
	public void onMoreButtonClick(View view){
		if(mCompModuleHeaderListener != null){
				mCompModuleHeaderListener.onMoreButtonClick(this);
		}
	}



	private CompModuleHeaderListener mCompModuleHeaderListener;

	public void setCompModuleHeaderListener(CompModuleHeaderListener compModuleHeaderListener) {
		mCompModuleHeaderListener = compModuleHeaderListener;
	}

	public interface CompModuleHeaderListener{
		void onMoreButtonClick(CompModuleHeader header);
		void onItemClick(CompModuleHeader moduleHeader);
	}
}
