/*
 * Displays a settings row with a title, a value and a trailing more image, each set independently
 * after the layout is inflated and injected. setDim and setMoreImgHidden change only how the row
 * looks.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompSettingCell extends RelativeLayout{
    public CompSettingCell(Context context) {
        super(context);

        init();
    }

    public CompSettingCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CompSettingCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }
    /**
     * These fields are filled by injection in init, so they are usable only after a constructor
     * has run it.
     */
    @ViewInject(R.id.CompSettingCell_mTitleTxt)
    private ZensaviaTextView mTitleTxt;
    
    @ViewInject(R.id.CompSettingCell_mValueTxt)
    private ZensaviaTextView mValueTxt;
    
    @ViewInject(R.id.CompSettingCell_mMoreImg)
    private ImageView mMoreImg;

    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_setting_cell, this, true);
        ViewUtils.inject(this, view);
    }
    
    public void setCellTitle(String title){
    	mTitleTxt.setText(title);
    }
    
    /**
     * Sets all three views to half alpha or back to full alpha. It does not disable clicks on the
     * row.
     */
    public void setDim(boolean bDim ){
    	if(bDim){
    		mTitleTxt.setAlpha(0.5f);
    		mValueTxt.setAlpha(0.5f);
    		mMoreImg.setAlpha(0.5f);
    	}
    	else
    	{
    		mTitleTxt.setAlpha(1.0f);
    		mValueTxt.setAlpha(1.0f);
    		mMoreImg.setAlpha(1.0f);
    	}
    }
    
    public void setCellValue(String value){
    	mValueTxt.setText(value);
    }
    
    /**
     * GONE frees the image's space in the layout rather than only hiding the image.
     */
    public void setMoreImgHidden(boolean bHidden){
    	if(bHidden)
    	{ 
    		mMoreImg.setVisibility(View.GONE);
    	}else {
    		mMoreImg.setVisibility(View.VISIBLE);
    	}
    }

}
