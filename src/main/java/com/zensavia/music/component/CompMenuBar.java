/*
 * A bottom menu bar with four tab buttons and a player shortcut button, each image chosen by the
 * current language in Constants. Clicks are bound through annotations and forwarded to one
 * optional listener, with one callback per button. selectTab resets every tab to its deselected
 * image, marks the chosen tab and refreshes the shortcut image, so a language change shows on the
 * next call. setLeftHandside moves the shortcut to the front or the end of the root layout.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.Constants;
import com.zensavia.musice.R;

public class CompMenuBar extends FrameLayout {
	@ViewInject(R.id.CompMenuBar_mRootLy)
	private ViewGroup mRootLy;
	@ViewInject(R.id.CompMenuBar_mMeBtn)
	private ImageView mMeBtn;
	@ViewInject(R.id.CompMenuBar_mExploreBtn)
	private ImageView mExploreBtn;
	@ViewInject(R.id.CompMenuBar_mPlayerBtn)
	private ImageView mPlayerBtn;
	@ViewInject(R.id.CompMenuBar_mRadioBtn)
    private ImageView mRadioBtn;
    @ViewInject(R.id.CompMenuBar_mSearchBtn)
    private ImageView mSearchBtn;
	
	private CompMenuBarListener mCompMenuBarListener;
	
	public CompMenuBar(Context context) {
		super(context);
		
		init();
	}
	
	public CompMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public CompMenuBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_menu_bar, this, true);
		ViewUtils.inject(this, view);
		
		// The shortcut image is set at construction, since selectTab, the other place that sets
		// it, may not be called before the bar is shown.
		this.mPlayerBtn.setImageResource(getShortcutSrc());
	}
	
	@OnClick(value = R.id.CompMenuBar_mMeBtn)
	private void onMeBtnClick(View view) {
		if (mCompMenuBarListener != null) {
			mCompMenuBarListener.onMeButtonClick();
		}
	}
	
	@OnClick(value = R.id.CompMenuBar_mExploreBtn)
	private void onExploreClick(View view) {
		if (mCompMenuBarListener != null) {
			mCompMenuBarListener.onExploreButtonClick();
		}
	}
	
	/**
	 * This handler is public, unlike the others. The same radio id is also annotated on
	 * onRadioBtnClick below, and both handlers forward to onRadioButtonClick.
	 */
	@OnClick(value = R.id.CompMenuBar_mRadioBtn)
	public void onRadioClick(View view) {
		if (mCompMenuBarListener != null) {
			mCompMenuBarListener.onRadioButtonClick();
		}
	}
	
	@OnClick(value = R.id.CompMenuBar_mPlayerBtn)
	private void onPlayerBtnClick(View view) {
		if (mCompMenuBarListener != null) {
			mCompMenuBarListener.onPlayerButtonClick();
		}
	}
	
	@OnClick(value = R.id.CompMenuBar_mRadioBtn)
    private void onRadioBtnClick(View view) {
        if (mCompMenuBarListener != null) {
            mCompMenuBarListener.onRadioButtonClick();
        }   
    }
    
    @OnClick(value = R.id.CompMenuBar_mSearchBtn)
    private void onSearchBtnClick(View view) {
        if (mCompMenuBarListener != null) {
            mCompMenuBarListener.onSearchButtonClick();
        }
    }
	
	public void selectTab(Tab tab) {
	    // Every tab is reset first, so only the chosen one ends up selected, whatever was selected
	    // before.
	    this.mMeBtn.setImageResource(getMeBtnImageResource(false));
	    this.mExploreBtn.setImageResource(getExploerBtnImageResource(false));
	    this.mRadioBtn.setImageResource(getRadioBtnImageResource(false));
	    this.mSearchBtn.setImageResource(getSearchBtnImageResource(false));
	    
		if (Tab.Me.equals(tab)) {
			this.mMeBtn.setImageResource(getMeBtnImageResource(true));
		} else if (Tab.Explore.equals(tab)) {
			this.mExploreBtn.setImageResource(getExploerBtnImageResource(true));
		}else if (Tab.Radio.equals(tab)) {
	            this.mRadioBtn.setImageResource(getRadioBtnImageResource(true));
	    }else {
	            this.mSearchBtn.setImageResource(getSearchBtnImageResource(true));
	    }
		this.mPlayerBtn.setImageResource(getShortcutSrc());
	}
	
	public int getMeBtnImageResource(boolean isSelect){
	    int rId;
	    // The image is chosen first by language and then by selection. The language is sc, tc, or
	    // anything else, which falls to the unsuffixed pair. For example, tc with isSelect true
	    // returns general_menu_btn_me_select_tc.
	    if(Constants.currentLanguage.equals(Constants.Language.sc)){
	        if(isSelect){
	            rId = R.mipmap.general_menu_btn_me_select_sc;
	        }else{
	            rId = R.mipmap.general_menu_btn_me_deselect_sc;
	        }
	    }else if(Constants.currentLanguage.equals(Constants.Language.tc)){
	        if(isSelect){
	            rId = R.mipmap.general_menu_btn_me_select_tc;
	        }else{
	            rId = R.mipmap.general_menu_btn_me_deselect_tc;
	        }
	        
	    }else{
	        if(isSelect){
	            rId = R.mipmap.general_menu_btn_me_select;
	        }else{
	            rId = R.mipmap.general_menu_btn_me_deselect;
	        }
	    }
	    return rId;
	}
	
	/**
	 * This makes the same language-then-selection choice as the me button, using the explore
	 * images.
	 */
	public int getExploerBtnImageResource(boolean isSelect){
        int rId;
        if(Constants.currentLanguage.equals(Constants.Language.sc)){
            if(isSelect){
                rId = R.mipmap.general_menu_btn_explore_select_sc;
            }else{
                rId = R.mipmap.general_menu_btn_explore_deselect_sc;
            }
        }else if(Constants.currentLanguage.equals(Constants.Language.tc)){
            if(isSelect){
                rId = R.mipmap.general_menu_btn_explore_select_tc;
            }else{
                rId = R.mipmap.general_menu_btn_explore_deselect_tc;
            }
            
        }else{
            if(isSelect){
                rId = R.mipmap.general_menu_btn_explore_select;
            }else{
                rId = R.mipmap.general_menu_btn_explore_deselect;
            }
        }
        return rId;
    }
	
	/**
	 * This makes the same language-then-selection choice as the me button, using the radio images.
	 */
	public int getRadioBtnImageResource(boolean isSelect){
        int rId;
        if(Constants.currentLanguage.equals(Constants.Language.sc)){
            if(isSelect){
                rId = R.mipmap.general_menu_btn_radio_select_sc;
            }else{
                rId = R.mipmap.general_menu_btn_radio_deselect_sc;
            }
        }else if(Constants.currentLanguage.equals(Constants.Language.tc)){
            if(isSelect){
                rId = R.mipmap.general_menu_btn_radio_select_tc;
            }else{
                rId = R.mipmap.general_menu_btn_radio_deselect_tc;
            }
            
        }else{
            if(isSelect){
                rId = R.mipmap.general_menu_btn_radio_select;
            }else{
                rId = R.mipmap.general_menu_btn_radio_deselect;
            }
        }
        return rId;
    }
	
	/**
	 * This makes the same language-then-selection choice as the me button, using the search
	 * images.
	 */
	public int getSearchBtnImageResource(boolean isSelect){
        int rId;
        if(Constants.currentLanguage.equals(Constants.Language.sc)){
            if(isSelect){
                rId = R.mipmap.general_menu_btn_search_select_sc;
            }else{
                rId = R.mipmap.general_menu_btn_search_deselect_sc;
            }
        }else if(Constants.currentLanguage.equals(Constants.Language.tc)){
            if(isSelect){
                rId = R.mipmap.general_menu_btn_search_select_tc;
            }else{
                rId = R.mipmap.general_menu_btn_search_deselect_tc;
            }
            
        }else{
            if(isSelect){
                rId = R.mipmap.general_menu_btn_search_select;
            }else{
                rId = R.mipmap.general_menu_btn_search_deselect;
            }
        }
        return rId;
    }
	
	public void setCompMenuBarListener(CompMenuBarListener compMenuBarListener) {
		this.mCompMenuBarListener = compMenuBarListener;
	}
	
	public View getPlayerBtn() {
		return this.mPlayerBtn;
	}
	
	public void setLeftHandside(boolean toLeft) {
		// The button is removed first because a view that still has a parent cannot be added
		// again. addView at index 0 puts it first, and addView with no index puts it last.
		mRootLy.removeView(this.mPlayerBtn);
		
		if (toLeft) {
			mRootLy.addView(this.mPlayerBtn, 0);
		} else {
			mRootLy.addView(this.mPlayerBtn);
		}
	}
	
	public int getShortcutSrc() {
		// The unsuffixed image is the default. tc is checked before sc, and any other language
		// keeps the default.
		int rId = R.mipmap.general_menu_btn_shortcut;
		if (Constants.currentLanguage.equals(Constants.Language.tc)) {
    		rId = R.mipmap.general_menu_btn_shortcut_tc;
    	} else if (Constants.currentLanguage.equals(Constants.Language.sc)) {
    		rId = R.mipmap.general_menu_btn_shortcut_sc;
    	}
		
		return rId;
	}
	
	/**
	 * Each method answers one button and takes no argument; the owner of the bar registers an
	 * implementation through setCompMenuBarListener.
	 */
	public interface CompMenuBarListener {
		public void onMeButtonClick();
		public void onExploreButtonClick();
		public void onPlayerButtonClick();
		public void onRadioButtonClick();
		public void onSearchButtonClick();
	}
	
	/**
	 * selectTab compares values with equals, so the order of the constants does not matter to it.
	 */
	public enum Tab {
		Me,
		Explore,
		Radio,
		Search
	}
}
